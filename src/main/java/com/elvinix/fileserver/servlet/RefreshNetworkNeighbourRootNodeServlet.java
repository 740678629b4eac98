/*
 * Answers a network neighbour's node again, as the first child of the root.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;
import com.elvinix.fileserver.servlet.schema.RefreshNetworkNeighbourRootNodeSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultMutableTreeNode;

public class RefreshNetworkNeighbourRootNodeServlet extends TreeServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    RefreshNetworkNeighbourRootNodeSchema schema = (RefreshNetworkNeighbourRootNodeSchema) readSchema(request);
    // The same "Remote" wrapper as the full tree is used, so the client takes its first child.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(new RemoteTreeNodeSchema("Remote"), true);
    // ParentUser names the neighbour whose shares are shown. userID turns the viewer's name into
    // the ID that networkUserNode expects, just as the full tree passes user.ID.
    root.add(networkUserNode(schema.ParentUser, userID(schema.User)));
    writeObject(response, root);
  }
}
