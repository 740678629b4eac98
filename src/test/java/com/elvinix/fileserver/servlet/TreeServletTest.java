/*
 * Drives the file-tree servlets over HTTP. The tests create, upload, download, rename, paste,
 * refresh and delete files in a user's storage, check that paths climbing out of storage are
 * refused, and share a folder with a child user and with another user. Small static helpers wrap
 * each servlet post, and the message tests reuse tree(). Remote paths are strings whose parts are
 * joined by "~" and start with the user's name. The tree answers come back as Swing tree nodes
 * whose user objects are RemoteTreeNodeSchema.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLChildUser;
import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.schema.EntShareFolderSchema;
import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;
import com.elvinix.fileserver.schema.SessionSchema;
import com.elvinix.fileserver.schema.ShareFolderSchema;
import com.elvinix.fileserver.schema.VirtualEntShareFolderSchema;
import com.elvinix.fileserver.schema.VirtualShareFolderSchema;
import com.elvinix.fileserver.servlet.schema.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import static org.junit.Assert.*;

public class TreeServletTest extends ServerBase {

  /**
   * Returns the schema stored in the i-th child of parent, and throws when parent has fewer than
   * i+1 children.
   */
  static RemoteTreeNodeSchema node(DefaultMutableTreeNode parent, int i) {
    return (RemoteTreeNodeSchema) ((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject();
  }

  /**
   * Sends the session's identity fields, so the same call serves main users and child users.
   */
  static DefaultMutableTreeNode tree(SessionSchema session) throws Exception {
    GetRemoteTreeNodeSchema schema = new GetRemoteTreeNodeSchema();
    schema.isMainUser = session.isMainUser;
    schema.User = session.user;
    schema.UserID = session.userID;
    schema.ChildUserID = session.childUserID;
    return (DefaultMutableTreeNode) object(post("GetRemoteTreeRootNodeServlet", schema));
  }

  static boolean newFolder(String user, String folder) throws Exception {
    NewfolderSchema schema = new NewfolderSchema();
    schema.User = user;
    schema.Folder = folder;
    return line(post("NewFolderServlet", schema));
  }

  /**
   * operation is "New" to create the file or "Append" to add to its end.
   */
  static boolean upload(String user, String file, String operation, String text) throws Exception {
    UploadSchema schema = new UploadSchema();
    schema.User = user;
    schema.File = file;
    schema.Operation = operation;
    schema.Bytes = text.getBytes();
    return line(post("UploadServlet", schema));
  }

  static URLConnection paste(String user, String type, String source, String destination) throws Exception {
    PasteSchema schema = new PasteSchema();
    schema.User = user;
    schema.Type = type;
    schema.Source = source;
    schema.Destination = destination;
    return post("PasteServlet", schema);
  }

  /**
   * Decodes with the platform default charset, which is enough for the ASCII test data.
   */
  static String read(InputStream in) throws Exception {
    String text = new String(in.readAllBytes());
    in.close();
    return text;
  }

  @Test
  public void filesAreCreatedUploadedDownloadedRenamedPastedAndDeleted() throws Exception {
    SessionSchema session = newUser("tree");
    String u = session.user;
    DefaultMutableTreeNode root = tree(session);
    // The root's first child is the user's home folder and the second is the network
    // neighbourhood.
    assertEquals(u, node(root, 0).getName());
    assertTrue(node(root, 1).isNetworkNeighbourNode());

    assertTrue(newFolder(u, "~" + u + "~docs"));
    assertTrue(newFolder(u, "~" + u + "~backup"));
    assertTrue(upload(u, "~" + u + "~docs~a.txt", "New", "hello "));
    // After the append the file holds "hello world", 11 bytes.
    assertTrue(upload(u, "~" + u + "~docs~a.txt", "Append", "world"));

    DowloadSchema download = new DowloadSchema();
    download.User = u;
    download.File = "~" + u + "~docs~a.txt";
    // Offset 6 skips "hello ", so the body is "world". The "length" header still reports the full
    // 11-byte file.
    download.Offset = 6;
    URLConnection uc = post("DownloadServlet", download);
    assertEquals("11", uc.getHeaderField("length"));
    assertEquals("world", read(uc.getInputStream()));
    get("InsertDownloadedBytesServlet?UserID=" + session.userID + "&Bytes=5").getInputStream().close();
    get("InsertDownloadedBytesServlet?UserID=" + session.userID + "&Bytes=6").getInputStream().close();
    // The two recorded downloads add up to 5 + 6 = 11 bytes.
    assertEquals(11, ((SessionSchema) object(login(u, "pw"))).downloadedBytes);
    // The image servlet returns the whole file, regardless of the earlier offset.
    assertEquals("hello world", read(get("GetImageServlet?File=~" + u + "~docs~a.txt").getInputStream()));

    RenameSchema rename = new RenameSchema();
    rename.User = u;
    rename.OldFile = "~" + u + "~docs~a.txt";
    rename.NewFile = "~" + u + "~docs~b.txt";
    assertTrue(line(post("RenameServlet", rename)));
    assertTrue(line(paste(u, "COPY", "~" + u + "~docs~b.txt", "~" + u + "~backup")));
    uc = paste(u, "CUT", "~" + u + "~docs~b.txt", "~" + u);
    assertTrue(line(uc));
    // The copy in backup and the cut file in the home folder each hold 11 bytes, so 22 bytes are
    // used.
    assertEquals("22", uc.getHeaderField("UsedCapacity"));

    RefreshSchema refresh = new RefreshSchema();
    refresh.User = u;
    refresh.Folder = u;
    refresh.canRead = refresh.canWrite = true;
    // The refresh answer's first child is the home folder itself.
    DefaultMutableTreeNode home = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) object(post("RefreshServlet", refresh))).getChildAt(0);
    // Children come back in name order: "b.txt" sorts before "backup" because '.' is lower than
    // 'a'.
    assertEquals(u + File.separator + "b.txt", node(home, 0).getPath());
    assertEquals("backup", node(home, 1).getName());
    assertEquals("docs", node(home, 2).getName());
    // docs is empty because the cut moved b.txt out of it.
    assertEquals(0, ((DefaultMutableTreeNode) home.getChildAt(2)).getChildCount());

    DeleteSchema delete = new DeleteSchema();
    delete.User = u;
    delete.File = "~" + u + "~backup";
    uc = post("DeleteServlet", delete);
    assertTrue(line(uc));
    // Deleting backup removes one 11-byte copy, which leaves 11 bytes used.
    assertEquals("11", uc.getHeaderField("UsedCapacity"));
    // Checks the disk directly. The path assumes user folders live under target/test-storage.
    assertFalse(new File("target/test-storage/" + u + "/backup").exists());
  }

  @Test
  public void pathsThatClimbOutOfTheStorageAreRefused() throws Exception {
    SessionSchema session = newUser("climb");
    // From target/test-storage/<user>, two ".." steps would reach target, so this checks both the
    // refusal and that nothing was created there.
    assertFalse(newFolder(session.user, "~" + session.user + "~..~..~escaped"));
    assertFalse(new File("target/escaped").exists());
    assertFalse(upload(session.user, "~..~pom.xml", "New", "x"));
    DowloadSchema download = new DowloadSchema();
    download.File = "~..~..~pom.xml";
    // An escaping download fails with HTTP 404 rather than a "false" line. The status is checked
    // without setting a user.
    assertEquals(404, ((HttpURLConnection) post("DownloadServlet", download)).getResponseCode());
  }

  @Test
  public void aSharedFolderReachesTheChildUserAndTheOtherUser() throws Exception {
    SessionSchema owner = newUser("owner");
    SessionSchema friend = newUser("friend");
    // The result is ignored. The request is made before the owner creates folders.
    tree(owner);
    assertTrue(newFolder(owner.user, "~" + owner.user + "~docs"));
    ChildUserSchema kid = new ChildUserSchema();
    kid.ParentUserID = owner.userID;
    kid.User = "kid";
    kid.Password = "kpw";
    BLChildUser blChildUser = new BLChildUser();
    assertTrue(blChildUser.insert(kid));
    // Reloaded to obtain the ID the database assigned to the child user.
    kid = blChildUser.getSchema(owner.userID, "kid");

    ShareFolderSchema toKid = new ShareFolderSchema();
    toKid.ChildUserID = kid.ID;
    // "RW" grants the child user write access, while the other user gets "R" only.
    toKid.Previlege = "RW";
    EntShareFolderSchema toFriend = new EntShareFolderSchema();
    toFriend.ChildUserID = friend.userID;
    toFriend.Previlege = "R";
    StoreShareFolderSchema store = new StoreShareFolderSchema();
    store.User = owner.user;
    store.UserID = owner.userID;
    // The shared folder is named in the "^" form rather than the "~" path form.
    store.SharedFolder = "^docs";
    store.ShareFolderSchemas.add(toKid);
    store.ShareFolderSchemas.add(toFriend);
    assertTrue(line(post("StoreShareFolderServlet", store)));

    LoadShareFolderSchema load = new LoadShareFolderSchema();
    load.UserID = owner.userID;
    load.SharedFolder = "^docs";
    URLConnection uc = post("LoadShareFolderServlet", load);
    assertEquals("true", uc.getHeaderField("isShared"));
    Vector shares = (Vector) object(uc);
    // One entry per recipient, in the order they were added: the child user's share first, then
    // the other user's.
    assertEquals(2, shares.size());
    assertEquals("true", get("IsChildUserBeingSharedServlet?ChildUserID=" + kid.ID).getHeaderField("isShared"));
    assertTrue(node(tree(owner), 0).getName().equals(owner.user));
    assertTrue(node((DefaultMutableTreeNode) tree(owner).getChildAt(0), 0).isShared());

    // A child user logs in as "parent\child" with their own password.
    SessionSchema kidSession = (SessionSchema) object(login(owner.user + "\\kid", "kpw"));
    RemoteTreeNodeSchema docs = node(tree(kidSession), 0);
    assertEquals("docs", docs.getName());
    // Write access follows from the "RW" privilege granted above.
    assertTrue(docs.canWrite());

    DefaultMutableTreeNode neighbours = (DefaultMutableTreeNode) tree(friend).getChildAt(1);
    DefaultMutableTreeNode ownerNode = (DefaultMutableTreeNode) neighbours.getChildAt(0);
    assertEquals(owner.user, ((RemoteTreeNodeSchema) ownerNode.getUserObject()).getName());
    // The other user sees the owner under the network neighbourhood, and the folder is read-only
    // for them.
    assertFalse(node(ownerNode, 0).canWrite());
    RefreshNetworkNeighbourRootNodeSchema refresh = new RefreshNetworkNeighbourRootNodeSchema();
    refresh.ParentUser = owner.user;
    refresh.User = friend.user;
    DefaultMutableTreeNode refreshed = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) object(post("RefreshNetworkNeighbourRootNodeServlet", refresh))).getChildAt(0);
    assertEquals("docs", node(refreshed, 0).getName());

    DeleteShareFolderSchema delete = new DeleteShareFolderSchema();
    delete.User = owner.user;
    // Uses the IDs from the earlier load, relying on the child user's share coming first in the
    // vector.
    delete.ShareFolderID = ((VirtualShareFolderSchema) shares.elementAt(0)).shareFolderSchema.ID;
    delete.EntShareFolderID = ((VirtualEntShareFolderSchema) shares.elementAt(1)).entShareFolderSchema.ID;
    assertTrue(line(post("DeleteShareFolderServlet", delete)));
    assertEquals(0, ((Vector) object(post("LoadShareFolderServlet", load))).size());
    // Once the share is removed, the child user's tree has nothing in it.
    assertEquals(0, tree(kidSession).getChildCount());
  }
}
