/*
 * Answers who a folder of UserID is shared with: header isShared and, when true, a Vector of
 * VirtualShareFolderSchema (child users) and VirtualEntShareFolderSchema (other users).
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.schema.EntShareFolderSchema;
import com.elvinix.fileserver.schema.ShareFolderSchema;
import com.elvinix.fileserver.schema.VirtualEntShareFolderSchema;
import com.elvinix.fileserver.schema.VirtualShareFolderSchema;
import com.elvinix.fileserver.servlet.schema.LoadShareFolderSchema;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoadShareFolderServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    LoadShareFolderSchema schema = (LoadShareFolderSchema) readSchema(request);
    Vector shares = new Vector();
    // These are shares with child users, matched on the owner and on the exact folder string.
    Vector rows = select(new ShareFolderSchema(), "select * from ShareFolder where ParentUserID=? and Folder=? order by ID",
      schema.UserID, schema.SharedFolder);
    for (int i = 0; i < rows.size(); i++) {
      ShareFolderSchema share = (ShareFolderSchema) rows.elementAt(i);
      // Each row needs one more query to get the child's name from ChildUser.
      shares.add(new VirtualShareFolderSchema(share, queryValue("select User from ChildUser where ID=?", share.ChildUserID)));
    }
    rows = select(new EntShareFolderSchema(), "select * from EntShareFolder where ParentUserID=? and Folder=? order by ID",
      schema.UserID, schema.SharedFolder);
    for (int i = 0; i < rows.size(); i++) {
      EntShareFolderSchema share = (EntShareFolderSchema) rows.elementAt(i);
      // In EntShareFolder, ChildUserID points to a row of User, not of ChildUser, so the name is
      // read from User.
      shares.add(new VirtualEntShareFolderSchema(share, queryValue("select User from User where ID=?", share.ChildUserID)));
    }
    // The Vector is written even when empty, so the client always reads an object. Child shares
    // come before the other users' shares, each group in ID order.
    response.setHeader("isShared", String.valueOf(shares.size() > 0));
    writeObject(response, shares);
  }
}
