/*
 * Answers one remote folder again with all its content, as the first child of the root.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;
import com.elvinix.fileserver.servlet.schema.RefreshSchema;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultMutableTreeNode;

public class RefreshServlet extends TreeServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    RefreshSchema schema = (RefreshSchema) readSchema(request);
    File dir = toFile(schema.Folder);
    // The converted path becomes a path relative to the storage root: "~ann~docs~a" becomes
    // "ann/docs/a" where the separator is "/".
    String path = (schema.Folder.startsWith("~") ? schema.Folder.substring(1) : schema.Folder).replace("~", File.separator);
    // The owner is the first segment, "ann" above, and a bare "~ann" gives "ann". Its ID picks the
    // share keys used to mark shared folders.
    String owner = path.indexOf(File.separator) == -1 ? path : path.substring(0, path.indexOf(File.separator));
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(new RemoteTreeNodeSchema("Remote"), true);
    // The read, write and neighbour flags are taken from the client's request as sent.
    root.add(folderNode(dir, path, dir.getName(), schema.canRead, schema.canWrite, schema.isBelonged2NetworkNeighbour,
      shareKeys(userID(owner))));
    writeObject(response, root);
  }
}
