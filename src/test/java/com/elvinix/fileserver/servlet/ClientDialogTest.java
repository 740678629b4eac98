/*
 * Client dialogs against the servlets; needs a display (Xvfb in .ci/run). Every message box the
 * code opens is recorded and answered with its first button (OK or Yes).
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.client.AppLoginDialog;
import com.elvinix.fileserver.client.ChangePwdDialog;
import com.elvinix.fileserver.client.ChangeProfileDialog;
import com.elvinix.fileserver.client.ChildUserListPanel;
import com.elvinix.fileserver.client.ChildUserPanel;
import com.elvinix.fileserver.client.Helper;
import com.elvinix.fileserver.client.MainFrameApp;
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

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class ClientDialogTest extends ServerBase {
  static final List<String> shown = new CopyOnWriteArrayList<String>();

  @BeforeClass
  public static void answerMessageBoxes() {
    Helper.setResouceStream(Helper.class.getResourceAsStream("resources/charset.properties"));
    Helper.setEdition("JWS");
    Set<JOptionPane> answered = new HashSet<JOptionPane>();
    Thread answerer = new Thread(() -> {
      while (true) {
        for (Window window : Window.getWindows()) {
          if (window.isShowing() && window instanceof JDialog
              && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane
              && answered.add((JOptionPane) ((JDialog) window).getContentPane().getComponent(0))) {
            JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
            Object message = pane.getMessage();
            shown.add(message instanceof JLabel ? ((JLabel) message).getText() : String.valueOf(message));
            SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
          }
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    });
    answerer.setDaemon(true);
    answerer.start();
  }

  @Before
  public void clearShown() {
    shown.clear();
  }

  static <T> T field(Object owner, String name) throws Exception {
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
    assertEquals("[Change password succeeded]", shown.toString());
    assertEquals("pw2", Helper.getSessionSchema().password);
  }

  @Test
  public void childUserInTheShareTableIsNotDeleted() throws Exception {
    SessionSchema parent = newUser("keep");
    Helper.setSessionSchema(parent);
    AddChildUserSchema add = new AddChildUserSchema();
    add.UserID = parent.userID;
    add.ChildUser = "kid";
    assertTrue(line(post("AddChildUserServlet", add)));
    ShareFolderTableModel shares = new ShareFolderTableModel();
    shares.setColumnIdentifiers(new Object[] {"User", "ReadOnly", "FullControl"});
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
    String home = System.getProperty("user.home");
    File dir = new File("target/home/.ElvinixFS");
    dir.mkdirs();
    FileWriter saved = new FileWriter(new File(dir, "AppLoginDialog-userBox.xml"));
    saved.write("not a user list");
    saved.close();
    System.setProperty("user.home", new File("target/home").getAbsolutePath());
    try {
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
    when(app.getCodeBase()).thenReturn(new URL(codeBase + "/missing"));
    ChangeProfileDialog dialog = new ChangeProfileDialog(null, app);
    assertTrue(shown.get(0).startsWith("ChangeProfilePanel:"));
    assertEquals("", ((JTextComponent) field(dialog, "userField")).getText());
  }

  @Test
  public void sharesAreKeptWhenTheShareListCannotBeLoaded() throws Exception {
    SessionSchema owner = newUser("keepshare");
    Helper.setSessionSchema(owner);
    AddChildUserSchema add = new AddChildUserSchema();
    add.UserID = owner.userID;
    add.ChildUser = "kid";
    assertTrue(line(post("AddChildUserServlet", add)));
    ShareFolderSchema share = new ShareFolderSchema();
    share.ChildUserID = ((ChildUserSchema) ((Vector) object(get("ListChildUserServlet?UserID=" + owner.userID))).elementAt(0)).ID;
    share.Previlege = "R";
    StoreShareFolderSchema store = new StoreShareFolderSchema();
    store.UserID = owner.userID;
    store.SharedFolder = "^docs";
    store.ShareFolderSchemas.add(share);
    assertTrue(line(post("StoreShareFolderServlet", store)));

    Helper.setCodeBase(new URL("http://localhost:1/FileServer"));
    ShareFolderDialog dialog;
    try {
      dialog = new ShareFolderDialog(null, owner.user + File.separator + "docs");
    }
    finally {
      Helper.setCodeBase(new URL(codeBase));
    }
    ActionListener panel = (ActionListener) dialog.getContentPane().getComponent(0);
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
    shares.setValueAt(new VirtualShareFolderSchema(new ShareFolderSchema(), "kid"), 0);
    assertEquals(Boolean.class, shares.getColumnClass(ShareFolderTableModel.READ_ONLY));
  }

  @Test
  public void upgradeCanBeClosedWhenThereIsNoLocalClient() throws Exception {
    SessionSchema session = newUser("upgrade");
    session.clientJar = "no-such-client.jar";
    Helper.setSessionSchema(session);
    JButton ok = field(new UpgradeDialog(null), "okButton");
    for (int i = 0; i < 50 && !ok.isVisible(); i++) Thread.sleep(100);
    assertTrue(ok.isVisible());
  }
}
