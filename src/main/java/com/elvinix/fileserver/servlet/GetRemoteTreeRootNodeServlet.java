/*
 * Answers the whole remote tree of a login: for a main user its own folder and the network
 * neighbours, the users that share folders with it; for a child user the folders that its
 * parent shares with it. Headers TotalCapacity (MB), UsedCapacity (bytes) and isMainUser.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.db.DB;
import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;
import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.servlet.schema.GetRemoteTreeNodeSchema;

import java.io.File;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree nodes come from the helpers it inherits from TreeServlet: folderNode, shareKeys,
 * networkUserNode and addSharedFolders.
 */
public class GetRemoteTreeRootNodeServlet extends TreeServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    GetRemoteTreeNodeSchema schema = (GetRemoteTreeNodeSchema) readSchema(request);
    UserSchema user = new BLUser().getSchema(schema.UserID);
    // The client takes its branches from under this "Remote" wrapper node.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(new RemoteTreeNodeSchema("Remote"), true);
    if (schema.isMainUser) {
      File home = new File(storageRoot(), user.User);
      // mkdirs creates the home folder on a user's first visit so there is a folder to walk; it
      // changes nothing when the folder already exists.
      home.mkdirs();
      // The path and the label are both the user name. The flags give read and write rights and
      // mark the folder as not a neighbour's, in the order RefreshServlet passes canRead, canWrite
      // and isBelonged2NetworkNeighbour. shareKeys(user.ID) supplies this user's shares.
      DefaultMutableTreeNode homeNode = folderNode(home, user.User, user.User, true, true, false, shareKeys(user.ID));
      ((RemoteTreeNodeSchema) homeNode.getUserObject()).setSystemNode(true);
      root.add(homeNode);
      RemoteTreeNodeSchema neighbours = new RemoteTreeNodeSchema("Network Neighbour");
      neighbours.setDirectory(true);
      neighbours.setNetworkNeighbourNode(true);
      DefaultMutableTreeNode neighboursNode = new DefaultMutableTreeNode(neighbours, true);
      DB db = new DB();
      db.open();
      try {
        // Neighbours are the distinct owners (ParentUserID) of the EntShareFolder rows whose
        // ChildUserID is this user, sorted by name. An owner sharing three folders with the user
        // is listed once.
        ResultSet rs = prepare(db, "select distinct u.User from EntShareFolder e join User u on u.ID=e.ParentUserID where e.ChildUserID=? order by u.User",
          user.ID).executeQuery();
        while (rs.next()) neighboursNode.add(networkUserNode(rs.getString(1), user.ID));
      }
      finally {
        // The connection is closed in finally, even when building a neighbour node throws.
        db.close();
      }
      root.add(neighboursNode);
    }
    else {
      // A child login sees only the ShareFolder rows of the user found by UserID that name
      // schema.ChildUserID. The final flag is false, the same value given for the main user's own
      // folder.
      addSharedFolders(root, "ShareFolder", user.User, user.ID, schema.ChildUserID, false);
    }
    // TotalCapacity comes from the user record, while UsedCapacity is the measured size of the
    // user's folder. Both headers must be set before writeObject starts the body.
    response.setHeader("TotalCapacity", String.valueOf(user.Capacity));
    response.setHeader("UsedCapacity", usedCapacity(user.User));
    response.setHeader("isMainUser", String.valueOf(schema.isMainUser));
    writeObject(response, root);
  }
}
