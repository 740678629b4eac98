/*
 * Client dialogs and trees against the servlets; needs a display (Xvfb in .ci/run). Every message
 * box the code opens is recorded and answered with its first button (OK or Yes); an input box
 * takes the next text of typed, or is cancelled when there is none.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.client.AppLoginDialog;
import com.elvinix.fileserver.client.ChangePwdDialog;
import com.elvinix.fileserver.client.ChangeProfileDialog;
import com.elvinix.fileserver.client.ChildUserListPanel;
import com.elvinix.fileserver.client.ChildUserPanel;
import com.elvinix.fileserver.client.FileNode;
import com.elvinix.fileserver.client.Helper;
import com.elvinix.fileserver.client.LocalTree;
import com.elvinix.fileserver.client.MainFrameApp;
import com.elvinix.fileserver.client.RemoteTree;
import com.elvinix.fileserver.client.ShareFolderDialog;
import com.elvinix.fileserver.client.ShareFolderTableModel;
import com.elvinix.fileserver.client.UpgradeDialog;
import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.schema.SessionSchema;
import com.elvinix.fileserver.schema.ShareFolderSchema;
import com.elvinix.fileserver.schema.VirtualShareFolderSchema;
import com.elvinix.fileserver.servlet.schema.AddChildUserSchema;
import com.elvinix.fileserver.servlet.schema.LoadShareFolderSchema;
import com.elvinix.fileserver.servlet.schema.StoreShareFolderSchema;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

/**
 * shown and typed, both static, are the only channel to the answerer thread; each test builds a
 * real client component, calls its listeners directly, and checks shown, the server or the storage
 * under target/test-storage.
 */
public class ClientDialogTest extends ServerBase {
  /**
   * Thread-safe collections, since the answerer thread writes shown and takes from typed while the
   * test thread reads and fills them.
   */
  static final List<String> shown = new CopyOnWriteArrayList<String>();
  static final Queue<String> typed = new ConcurrentLinkedQueue<String>();

  @BeforeClass
  public static void answerMessageBoxes() {
    // Helper gets its resource stream and edition once, before any test builds a client component.
    Helper.setResouceStream(Helper.class.getResourceAsStream("resources/charset.properties"));
    Helper.setEdition("JWS");
    // A dialog stays showing until the event thread handles setValue, so several 100 ms scans can
    // see it; the set makes sure each pane is recorded and answered only once.
    Set<JOptionPane> answered = new HashSet<JOptionPane>();
    Thread answerer = new Thread(() -> {
      while (true) {
        for (Window window : Window.getWindows()) {
          // Only a showing JDialog whose first content component is a JOptionPane counts as a
          // message box; other windows, such as a test's frame, are left alone.
          if (window.isShowing() && window instanceof JDialog
              && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane
              && answered.add((JOptionPane) ((JDialog) window).getContentPane().getComponent(0))) {
            JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
            Object message = pane.getMessage();
            // A JLabel message is recorded by its text, anything else by String.valueOf; tests
            // compare against these strings.
            shown.add(message instanceof JLabel ? ((JLabel) message).getText() : String.valueOf(message));
            // typed is polled here, off the event thread, and only for input boxes, so each input
            // box uses up one text and a message box uses none.
            String text = pane.getWantsInput() ? typed.poll() : null;
            // The pane is changed on the event thread; setting its value closes the dialog that
            // JOptionPane made for it.
            SwingUtilities.invokeLater(() -> {
              if (text != null) pane.setInputValue(text);
              // An input box with nothing typed is cancelled; everything else gets YES_OPTION,
              // whose value 0 is also OK_OPTION, so the first button is chosen.
              pane.setValue(pane.getWantsInput() && text == null ? JOptionPane.CANCEL_OPTION : JOptionPane.YES_OPTION);
            });
          }
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    });
    // A daemon thread, so the endless loop never keeps the test JVM alive.
    answerer.setDaemon(true);
    answerer.start();
  }

  @Before
  public void clearShown() {
    // Both are static and outlive each test, so messages and unused texts from an earlier test are
    // dropped here.
    shown.clear();
    typed.clear();
  }

  /** A new main user in the session, with a child user "kid". */
  static SessionSchema parentOfKid(String prefix) throws Exception {
    SessionSchema parent = newUser(prefix);
    Helper.setSessionSchema(parent);
    AddChildUserSchema add = new AddChildUserSchema();
    add.UserID = parent.userID;
    add.ChildUser = "kid";
    // The parent becomes Helper's session before the child is added, and the child gets no
    // password.
    assertTrue(line(post("AddChildUserServlet", add)));
    return parent;
  }

  /**
   * Calls the component's own actionPerformed with the named button field as source, as a click on
   * that button would, without needing a visible window.
   */
  static void press(Object owner, String button) throws Exception {
    ((ActionListener) owner).actionPerformed(new ActionEvent(field(owner, button), 0, ""));
  }

  /** The remote tree of a new user, with the given folders made first and nothing selected. */
  static RemoteTree remoteTree(SessionSchema session, String... folders) throws Exception {
    TreeServletTest.tree(session);
    for (String folder : folders) assertTrue(TreeServletTest.newFolder(session.user, "~" + session.user + "~" + folder));
    Helper.setSessionSchema(session);
    // selectedNode is static, so it is cleared to keep a node from an earlier test from acting as
    // the selection.
    RemoteTree.selectedNode = null;
    return new RemoteTree(new URL(codeBase), session.user);
  }

  /** The home folder's node, or its child of the given name. */
  static DefaultMutableTreeNode node(RemoteTree tree, String name) throws Exception {
    // The model root's first child is taken as the home folder; a null name, or no child of that
    // name, returns home itself.
    DefaultMutableTreeNode home = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) ((JTree) field(tree, "remoteTree")).getModel().getRoot()).getChildAt(0);
    for (int i = 0; name != null && i < home.getChildCount(); i++) {
      if (home.getChildAt(i).toString().equals(name)) return (DefaultMutableTreeNode) home.getChildAt(i);
    }
    return home;
  }

  static <T> T field(Object owner, String name) throws Exception {
    // getDeclaredField finds only fields declared by the object's own class, not inherited ones;
    // setAccessible lets private fields be read, and the cast to T is unchecked.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner);
  }

  @Test
  public void changedPasswordReplacesTheSessionPassword() throws Exception {
    SessionSchema session = newUser("chpwd");
    Helper.setSessionSchema(session);
    MainFrameApp app = mock(MainFrameApp.class);
    when(app.getCodeBase()).thenReturn(new URL(codeBase));
    ChangePwdDialog dialog = new ChangePwdDialog(null, app);
    ((JTextComponent) field(dialog, "oldPwdField")).setText("pw");
    ((JTextComponent) field(dialog, "pwdField")).setText("pw2");
    ((JTextComponent) field(dialog, "pwd_confirmField")).setText("pw2");
    dialog.actionPerformed(new ActionEvent(field(dialog, "okButton"), 0, ""));
    // Exactly one message box opens, with the success text, and the session password held by
    // Helper is replaced.
    assertEquals("[Change password succeeded]", shown.toString());
    assertEquals("pw2", Helper.getSessionSchema().password);
  }

  @Test
  public void childUserInTheShareTableIsNotDeleted() throws Exception {
    SessionSchema parent = parentOfKid("keep");
    ShareFolderTableModel shares = new ShareFolderTableModel();
    shares.setColumnIdentifiers(new Object[] {"User", "ReadOnly", "FullControl"});
    // kid sits in the share table given to Helper; the test expects the panel to find it there,
    // refuse the deletion and leave the child on the server.
    shares.addRow(new Object[] {new VirtualShareFolderSchema(new ShareFolderSchema(), "kid"), Boolean.TRUE, Boolean.FALSE});
    Helper.setUserTable(new JTable(shares));

    ChildUserListPanel panel = new ChildUserListPanel(null);
    ((JTable) field(panel, "table")).setRowSelectionInterval(0, 0);
    panel.actionPerformed(new ActionEvent(field(panel, "deleteButton"), 0, ""));
    assertEquals("Child user\"kid\" is in the share list; remove it from there before deleting it.", shown.get(shown.size() - 1));
    assertEquals(1, ((Vector) object(get("ListChildUserServlet?UserID=" + parent.userID))).size());
  }

  @Test
  public void viewedChildUserShowsItsNotifyChoice() throws Exception {
    ChildUserSchema schema = new ChildUserSchema();
    schema.User = "kid";
    schema.NeedNotify = "1";
    ChildUserPanel panel = new ChildUserPanel(ChildUserPanel.VIEW, schema);
    assertTrue(((JRadioButton) field(panel, "yesRB")).isSelected());
  }

  @Test
  public void loginDialogOpensOverAnUnreadableSavedUserList() throws Exception {
    // user.home is pointed at target/home, where an unreadable saved user list waits, and is
    // restored in finally so later tests see the real home.
    String home = System.getProperty("user.home");
    File dir = new File("target/home/.ElvinixFS");
    dir.mkdirs();
    FileWriter saved = new FileWriter(new File(dir, "AppLoginDialog-userBox.xml"));
    saved.write("not a user list");
    saved.close();
    System.setProperty("user.home", new File("target/home").getAbsolutePath());
    try {
      // The dialog still opens, with an editable user box, instead of failing on the bad file.
      assertTrue(((JComboBox) field(new AppLoginDialog(null), "userBox")).isEditable());
    }
    finally {
      System.setProperty("user.home", home);
    }
  }

  @Test
  public void profileDialogOpensEmptyWhenTheProfileCannotBeLoaded() throws Exception {
    Helper.setSessionSchema(newUser("noprofile"));
    MainFrameApp app = mock(MainFrameApp.class);
    // The code base under /missing makes the profile request fail; the dialog reports it in a box
    // whose text starts with "ChangeProfilePanel:" and leaves the fields empty.
    when(app.getCodeBase()).thenReturn(new URL(codeBase + "/missing"));
    ChangeProfileDialog dialog = new ChangeProfileDialog(null, app);
    assertTrue(shown.get(0).startsWith("ChangeProfilePanel:"));
    assertEquals("", ((JTextComponent) field(dialog, "userField")).getText());
  }

  @Test
  public void sharesAreKeptWhenTheShareListCannotBeLoaded() throws Exception {
    SessionSchema owner = parentOfKid("keepshare");
    ShareFolderSchema share = new ShareFolderSchema();
    share.ChildUserID = ((ChildUserSchema) ((Vector) object(get("ListChildUserServlet?UserID=" + owner.userID))).elementAt(0)).ID;
    share.Previlege = "R";
    StoreShareFolderSchema store = new StoreShareFolderSchema();
    store.UserID = owner.userID;
    store.SharedFolder = "^docs";
    store.ShareFolderSchemas.add(share);
    // A share of ^docs for kid is stored through the servlet first, so the server has one share
    // that could be lost.
    assertTrue(line(post("StoreShareFolderServlet", store)));

    // The code base is broken only while the dialog loads its share list, and is restored in
    // finally before anything else is sent.
    Helper.setCodeBase(new URL(codeBase + "/missing"));
    ShareFolderDialog dialog;
    try {
      dialog = new ShareFolderDialog(null, owner.user + File.separator + "docs");
    }
    finally {
      Helper.setCodeBase(new URL(codeBase));
    }
    ActionListener panel = (ActionListener) dialog.getContentPane().getComponent(0);
    // Cancelling after a failed load must not store the empty list, so the server still returns
    // one share.
    panel.actionPerformed(new ActionEvent(field(panel, "cancelButton"), 0, ""));
    LoadShareFolderSchema load = new LoadShareFolderSchema();
    load.UserID = owner.userID;
    load.SharedFolder = "^docs";
    assertEquals(1, ((Vector) object(post("LoadShareFolderServlet", load))).size());
    assertTrue(shown.get(0).startsWith("ShareFolderPanel:"));
  }

  @Test
  public void aShareOfAnotherPrivilegeStillHasCheckBoxColumns() {
    ShareFolderTableModel shares = new ShareFolderTableModel();
    shares.setColumnIdentifiers(new Object[] {"User", "ReadOnly", "FullControl"});
    shares.addRow(new Object[] {null, null, null});
    // The two-argument setValueAt of ShareFolderTableModel puts a share into row 0; the check
    // columns must still report Boolean afterwards.
    shares.setValueAt(new VirtualShareFolderSchema(new ShareFolderSchema(), "kid"), 0);
    assertEquals(Boolean.class, shares.getColumnClass(ShareFolderTableModel.READ_ONLY));
  }

  @Test
  public void upgradeCanBeClosedWhenThereIsNoLocalClient() throws Exception {
    SessionSchema session = newUser("upgrade");
    session.clientJar = "no-such-client.jar";
    Helper.setSessionSchema(session);
    JButton ok = field(new UpgradeDialog(null), "okButton");
    // Polls up to 50 times, 100 ms apart, about five seconds in all, for the OK button to appear
    // once the missing local jar is noticed.
    for (int i = 0; i < 50 && !ok.isVisible(); i++) Thread.sleep(100);
    assertTrue(ok.isVisible());
  }

  @Test
  public void remoteToolbarIsOffWithoutASelectedNode() throws Exception {
    SessionSchema session = newUser("notree");
    for (Component button : ((JToolBar) field(remoteTree(session), "toolbar")).getComponents()) {
      assertFalse(button.isEnabled());
    }
    // Nothing is expected to listen on port 1, so loading fails and is shown in a box starting
    // with "RemoteTree:".
    new RemoteTree(new URL("http://localhost:1/FileServer"), session.user);
    assertTrue(shown.get(0).startsWith("RemoteTree:"));
  }

  @Test
  public void rightClickWithNothingSelectedOpensTheRemoteMenu() throws Exception {
    RemoteTree tree = remoteTree(newUser("popup"));
    JFrame frame = new JFrame();
    frame.add(tree);
    frame.setSize(600, 400);
    // The frame is shown so the tree has row bounds and the popup can open; it is disposed in
    // finally.
    frame.setVisible(true);
    try {
      JTree remote = field(tree, "remoteTree");
      Rectangle row = remote.getRowBounds(0);
      // A right-button press with popupTrigger true inside row 0 goes only to listeners whose
      // class name starts with RemoteTree's, so RemoteTree's own and nested listeners get it and
      // look-and-feel ones do not.
      MouseEvent click = new MouseEvent(remote, MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3);
      for (MouseListener listener : remote.getMouseListeners()) {
        if (listener.getClass().getName().startsWith(RemoteTree.class.getName())) listener.mousePressed(click);
      }
      assertTrue(((JPopupMenu) field(tree, "menu")).isVisible());
    }
    finally {
      frame.dispose();
    }
  }

  @Test
  public void blankNamesThenCancelMakeAndRenameNoFolder() throws Exception {
    SessionSchema session = newUser("blank");
    RemoteTree tree = remoteTree(session, "docs");
    RemoteTree.selectedNode = node(tree, null);
    // Each empty text answers one input box with a blank name; any further box finds typed empty
    // and is cancelled, so no folder is made or renamed and only docs remains.
    typed.add("");
    press(tree, "newFolderButton");
    RemoteTree.selectedNode = node(tree, "docs");
    typed.add("");
    press(tree, "renameButton");
    assertArrayEquals(new String[] {"docs"}, new File("target/test-storage/" + session.user).list());
  }

  @Test
  public void aFolderIsPastedIntoASiblingThatStartsWithItsName() throws Exception {
    SessionSchema session = newUser("sibling");
    // "docs2" starts with "docs" yet is not inside it, so pasting docs there must create
    // docs2/docs.
    RemoteTree tree = remoteTree(session, "docs", "docs2");
    RemoteTree.selectedNode = node(tree, "docs");
    press(tree, "copyButton");
    RemoteTree.selectedNode = node(tree, "docs2");
    press(tree, "pasteButton");
    assertTrue(new File("target/test-storage/" + session.user + "/docs2/docs").isDirectory());
  }

  @Test
  public void cancellingADownloadBeforeItsFileIsOpenHidesTheProgress() throws Exception {
    RemoteTree tree = remoteTree(newUser("cancel"));
    Field thread = RemoteTree.class.getDeclaredField("downloadThread");
    thread.setAccessible(true);
    // downloadThread is set to a Thread that never ran, with the progress panel visible; cancel
    // must still hide the panel.
    thread.set(tree, new Thread());
    JPanel progress = field(tree, "progressPanel");
    progress.setVisible(true);
    press(tree, "cancelButton");
    assertFalse(progress.isVisible());
  }

  @Test
  public void aFileCutAndPastedIntoItsOwnFolderIsKept() throws Exception {
    Helper.setSessionSchema(newUser("localpaste"));
    LocalTree tree = new LocalTree(new URL(codeBase), 365);
    File folder = new File("target/localpaste").getAbsoluteFile();
    folder.mkdirs();
    File file = new File(folder, "a.txt");
    Files.write(file.toPath(), "hello".getBytes());
    LocalTree.selectedNode = new FileNode(file);
    press(tree, "cutButton");
    LocalTree.selectedNode = new FileNode(folder);
    press(tree, "pasteButton");
    assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
  }

  @Test
  public void anUploadTheServerDoesNotStoreIsReported() throws Exception {
    SessionSchema session = newUser("upfail");
    RemoteTree remote = remoteTree(session, "gone");
    RemoteTree.selectedNode = node(remote, "gone");
    // The folder chosen as the upload target is deleted on disk after the tree was built, so the
    // server cannot store the file there.
    assertTrue(new File("target/test-storage/" + session.user + "/gone").delete());
    LocalTree tree = new LocalTree(new URL(codeBase), 365);
    File file = new File("target/upload.txt").getAbsoluteFile();
    Files.write(file.toPath(), "hello".getBytes());
    LocalTree.selectedNode = new FileNode(file);
    LocalTree.localTree.setSelectionPath(new TreePath(LocalTree.selectedNode));
    press(tree, "uploadButton");
    ((Thread) field(tree, "uploadThread")).join(10000);
    // The upload runs on uploadThread, joined for up to 10 seconds before checking that the
    // UploadError message was shown.
    assertTrue(shown.contains(Helper.get("UploadError")));
  }
}
