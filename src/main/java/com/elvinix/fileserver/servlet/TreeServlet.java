/*
 * Builds the remote tree that the client's RemoteTree shows: DefaultMutableTreeNodes holding
 * RemoteTreeNodeSchemas, folders with all their content, files as leaves. A node's path is
 * "owner/a/b" with File.separator; the share key of that folder is "^a^b", as ShareFolderDialog
 * makes it.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.db.DB;
import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Keeps no state; subclasses combine folderNode, addSharedFolders and networkUserNode, and each
 * query helper opens and closes its own DB.
 */
public abstract class TreeServlet extends BaseServlet {

  protected int userID(String user) throws Exception {
    String id = queryValue("select ID from User where User=?", user);
    // An unknown user name gives 0 rather than an exception, and callers then query with
    // ParentUserID 0.
    return id == null ? 0 : Integer.parseInt(id);
  }

  /** The keys of the folders that ownerID shares with child users or other users. */
  protected Set shareKeys(int ownerID) throws Exception {
    Set keys = new HashSet();
    DB db = new DB();
    db.open();
    try {
      // union drops keys found in both tables and the set absorbs any duplicate left, so each
      // shared folder key is held once.
      ResultSet rs = prepare(db, "select Folder from ShareFolder where ParentUserID=? union select Folder from EntShareFolder where ParentUserID=?",
        ownerID, ownerID).executeQuery();
      while (rs.next()) keys.add(rs.getString(1));
    }
    finally {
      db.close();
    }
    return keys;
  }

  protected static String shareKey(String path) {
    int first = path.indexOf(File.separator);
    // With separator "/", "alice/a/b" has its first separator at 5, keeps "/a/b" and gives "^a^b";
    // the bare owner path "alice" has none and gives "", and replace swaps every separator, not
    // only the first.
    return first == -1 ? "" : path.substring(first).replace(File.separator, "^");
  }

  protected DefaultMutableTreeNode folderNode(File dir, String path, String name, boolean canRead, boolean canWrite,
      boolean belonged2NetworkNeighbour, Set keys) {
    RemoteTreeNodeSchema schema = new RemoteTreeNodeSchema(name);
    schema.setDirectory(true);
    schema.setPath(path);
    schema.setLastModifiedTime(dir.lastModified());
    schema.setRead(canRead);
    schema.setWrite(canWrite);
    schema.setBelonged2NetworkNeighbour(belonged2NetworkNeighbour);
    // Each folder looks up its own key, so a subfolder is marked shared only when it was shared
    // itself, not because a parent was.
    schema.setShared(keys.contains(shareKey(path)));
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(schema, true);
    File[] files = dir.listFiles();
    // listFiles gives null when dir cannot be listed; the node is then returned without children.
    if (files == null) return node;
    // Files sort by path name, so folders and files come mixed in name order.
    java.util.Arrays.sort(files);
    for (int i = 0; i < files.length; i++) {
      String childPath = path + File.separator + files[i].getName();
      if (files[i].isDirectory()) {
        // The recursion passes the same rights, neighbour flag and key set down, reading the whole
        // subtree below dir in one call.
        node.add(folderNode(files[i], childPath, files[i].getName(), canRead, canWrite, belonged2NetworkNeighbour, keys));
      }
      else {
        RemoteTreeNodeSchema file = new RemoteTreeNodeSchema(files[i].getName());
        file.setFile(true);
        file.setPath(childPath);
        file.setSize(files[i].length());
        file.setLastModifiedTime(files[i].lastModified());
        file.setRead(canRead);
        file.setWrite(canWrite);
        file.setBelonged2NetworkNeighbour(belonged2NetworkNeighbour);
        node.add(new DefaultMutableTreeNode(file, false));
      }
    }
    return node;
  }

  /** The folders of owner named in the rows of table that share them with userID. */
  protected void addSharedFolders(DefaultMutableTreeNode parent, String table, String owner, int ownerID, int userID,
      boolean belonged2NetworkNeighbour) throws Exception {
    Set keys = shareKeys(ownerID);
    DB db = new DB();
    db.open();
    try {
      ResultSet rs = prepare(db, "select Folder, Previlege from " + table + " where ParentUserID=? and ChildUserID=? order by Folder",
        ownerID, userID).executeQuery();
      while (rs.next()) {
        String key = rs.getString(1);
        // For owner "bob" and key "^docs^x" this gives "bob/docs/x", the inverse of shareKey.
        String path = owner + key.replace("^", File.separator);
        File dir = new File(storageRoot(), path);
        // A share row whose folder is gone from disk is skipped instead of failing.
        if (!dir.isDirectory()) continue;
        // Reading is always granted; writing only when Previlege is exactly "RW", so "R" or any
        // other text means read-only, and the top node is then marked shared whatever keys holds.
        DefaultMutableTreeNode node = folderNode(dir, path, dir.getName(), true, rs.getString(2).equals("RW"),
          belonged2NetworkNeighbour, keys);
        ((RemoteTreeNodeSchema) node.getUserObject()).setShared(true);
        parent.add(node);
      }
    }
    finally {
      db.close();
    }
  }

  /** A network neighbour's node holding the folders that owner shares with userID. */
  protected DefaultMutableTreeNode networkUserNode(String owner, int userID) throws Exception {
    RemoteTreeNodeSchema schema = new RemoteTreeNodeSchema(owner);
    schema.setDirectory(true);
    schema.setPath(owner);
    schema.setNetworkNeighbourUserNode(true);
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(schema, true);
    addSharedFolders(node, "EntShareFolder", owner, userID(owner), userID, true);
    return node;
  }
}
