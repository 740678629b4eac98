/*
 * Shows the child users and enterprise users that a servlet returns for the session's user, in a
 * single-selection table, and lets the operator add, edit or delete child users or copy ticked
 * users into the shared-folder user table that Helper holds. The constructor builds the columns,
 * loads rows through query, then wires the buttons to actionPerformed. query decodes a serialized
 * Vector through a stream that refuses classes outside the com.elvinix.fileserver. prefix and a
 * fixed list of JDK types, and turns each ChildUserSchema or UserSchema element into a row.
 * actionPerformed uses a table row index as an index into the decoded Vector, and refresh clears
 * both before querying again.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.schema.EntShareFolderSchema;
import com.elvinix.fileserver.schema.ShareFolderSchema;
import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.schema.VirtualEntShareFolderSchema;
import com.elvinix.fileserver.schema.VirtualShareFolderSchema;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ChildUserListPanel
    extends JPanel
    implements ActionListener {

  /**
   * JDK class names that openResultStream accepts besides anything whose name starts with
   * com.elvinix.fileserver.; names are compared after array and object-type wrapping has been
   * stripped.
   */
  private static final List RESULT_CLASSES = Arrays.asList(new String[] {
      "java.util.Vector", "java.lang.Object", "java.lang.String",
      "java.lang.Number", "java.lang.Integer", "java.lang.Long",
      "java.lang.Short", "java.lang.Byte", "java.lang.Double",
      "java.lang.Float", "java.lang.Boolean", "java.lang.Character",
      "java.util.Date"});

  /**
   * Owning dialog; Cancel and OK close it through dispose.
   */
  private ChildUserListDialog handle;

  /**
   * Last decoded servlet response; query replaces it, and actionPerformed reads it by table row
   * index and by position in the OK loop.
   */
  private Vector result = new Vector();

  private XLTableModel model = new XLTableModel();

  private JTable table = new JTable(model);

  private JScrollPane tableSP = new JScrollPane(table);

  private JPanel controlPanel = new JPanel();

  private JButton selectButton = new JButton(Helper.get("Select"));

  private JButton addButton = new JButton(Helper.get("New"));

  private JButton updateButton = new JButton(Helper.get("Edit"));

  private JButton deleteButton = new JButton(Helper.get("Delete"));

  private JPanel control1Panel = new JPanel();

  private JButton okButton = new JButton(Helper.get("OK"));

  private JButton cancelButton = new JButton(Helper.get("Cancel"));

  /**
   * query runs before the table is added, so rows are already loaded, over the network, when the
   * panel is first shown.
   */
  public ChildUserListPanel(ChildUserListDialog handle) {
    this.handle = handle;
    setLayout(new BorderLayout());
    initTable();
    query();
    add(tableSP, BorderLayout.CENTER);

    addButton.addActionListener(this);
    controlPanel.add(addButton);

    updateButton.addActionListener(this);
    controlPanel.add(updateButton);

    deleteButton.addActionListener(this);
    controlPanel.add(deleteButton);

    okButton.addActionListener(this);
    controlPanel.add(okButton);

    cancelButton.addActionListener(this);
    controlPanel.add(cancelButton);

    add(controlPanel, BorderLayout.SOUTH);
  }

  /**
   * Column order matters: query builds rows by position, and the OK handler reads column 0 as the
   * tick box.
   */
  private void initTable() {
    table.setRowHeight(20);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    Object[] columns = new Object[] {
        Helper.get("Select"), Helper.get("User"), Helper.get("Password"),
        Helper.get("Email"),
        Helper.get("EmailNotify")};

    for (int i = 0; i < columns.length; i++) {
      model.addColumn(columns[i]);
    }
  }

  private void query() {
    try {
      // Asks ListChildUserServlet for the users under the current session's user ID.
      URL url = new URL(Helper.getCodeBase() + "/servlet/ListChildUserServlet" +
                        "?UserID=" +
                        Helper.getSessionSchema().userID);
      URLConnection urlCon = url.openConnection();
      InputStream stream = urlCon.getInputStream();
      // Any failure here or below, including a response that is not a Vector, is shown, leaving
      // the table with whatever rows were added so far.
      try {
        result = (Vector) openResultStream(stream).readObject();
      }
      finally {
        stream.close();
      }

      if (result != null) {
        for (int i = 0; i < result.size(); i++) {
          Object obj = result.elementAt(i);
          if (obj instanceof ChildUserSchema) {
            ChildUserSchema childUserSchema = (ChildUserSchema) obj;
            Boolean isNeedNoti = Boolean.FALSE;
            // Only the value "1" ticks the notify column; any other string leaves it false.
            if (childUserSchema.NeedNotify.equals("1")) {
              isNeedNoti = Boolean.TRUE;
            }
            Object[] o = new Object[] {
                Boolean.FALSE, childUserSchema, childUserSchema.Password,
                childUserSchema.Email,
                isNeedNoti};
            model.addRow(o);
          }
          else if (obj instanceof UserSchema) {
            // Enterprise users get a masked password column and a notify flag that is always
            // false.
            UserSchema entUserSchema = (UserSchema) obj;
            Boolean isNeedNoti = Boolean.FALSE;
            Object[] o = new Object[] {
                Boolean.FALSE, entUserSchema, "*******", entUserSchema.Email,
                isNeedNoti};
            model.addRow(o);
          }

        }
        // Preselects the first row so Edit and Delete have a target straight away.
        if (table.getRowCount() > 0) {
          table.addRowSelectionInterval(0, 0);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "ChildUserListPanel:" + e.getMessage());
    }
  }

  /**
   * Wraps the response stream so that each class is checked before resolution. For example,
   * "[Ljava.lang.String;" loses its leading "[" and then its "L" and ";" to become
   * "java.lang.String", which is in the list and resolves. Any name outside the prefix and the
   * list throws InvalidClassException, which query's catch reports. A one-character name, such as
   * "I" left from "[I", skips the check.
   */
  private ObjectInputStream openResultStream(InputStream stream) throws
      IOException {
    return new ObjectInputStream(stream) {
      protected Class resolveClass(ObjectStreamClass desc) throws IOException,
          ClassNotFoundException {
        String name = desc.getName();
        while (name.startsWith("[")) {
          name = name.substring(1);
        }
        if (name.startsWith("L") && name.endsWith(";")) {
          name = name.substring(1, name.length() - 1);
        }
        if (name.length() > 1 && !name.startsWith("com.elvinix.fileserver.") &&
            !RESULT_CLASSES.contains(name)) {
          throw new InvalidClassException(desc.getName(),
                                          "Unexpected class in response");
        }
        return super.resolveClass(desc);
      }
    };
  }

  /**
   * Empties result and all model rows before querying again, so rows are not duplicated.
   * Afterwards the last row is selected, replacing the first-row selection that query made.
   */
  public void refresh() {
    if (result != null) {
      result.clear();
    }
    while (model.getRowCount() > 0) {
      model.removeRow(0);
    }
    query();
    if (table.getRowCount() > 0) {
      table.addRowSelectionInterval(table.getRowCount() - 1,
                                    table.getRowCount() - 1);
    }
  }

  /**
   * Returns true only when DeleteChildUserServlet answers "true". The delete is refused first if a
   * row in Helper's user table has the same name in column 0, and then if the server reports the
   * user as shared. Each refusal or failure shows a message and returns false, so the caller skips
   * refresh.
   */
  private boolean delete(ChildUserSchema childUserSchema) {
    boolean result = false;
    ShareFolderTableModel model = (ShareFolderTableModel) Helper.
        getUserTable().getModel();

    boolean exists = false;
    for (int row = 0; row < model.getRowCount(); row++) {
      if (model.getValueAt(row, 0).toString().equals(childUserSchema.User)) {
        exists = true;
        break;
      }
    }
    if (exists == false) {
      try {
        URL url;
        URLConnection urlCon;
        InputStream in;
        InputStreamReader reader;
        BufferedReader breader;

        url = new URL(Helper.getCodeBase() +
                      "/servlet/IsChildUserBeingSharedServlet?ChildUserID=" +
                      childUserSchema.ID);
        urlCon = url.openConnection();
        // new Boolean(String) is true only for "true" ignoring case, so a missing isShared header
        // reads as not shared and the delete goes ahead.
        boolean isShared = new Boolean(urlCon.getHeaderField("isShared")).
            booleanValue();

        if (!isShared) {
          url = new URL(Helper.getCodeBase() +
                        "/servlet/DeleteChildUserServlet?ID=" +
                        childUserSchema.ID);
          urlCon = url.openConnection();
          in = urlCon.getInputStream();
          try {
            reader = new InputStreamReader(in);
            breader = new BufferedReader(reader);

            String ret = breader.readLine();
            // Only the first response line is read; any text other than "true" (any case), or an
            // empty stream, counts as failure.
            result = new Boolean(ret).booleanValue();
          }
          finally {
            in.close();
          }
          if (result == false) {
            JOptionPane.showMessageDialog(this,
                                          Helper.get("DeleteChildUser") +
                "\"" + childUserSchema.User + "\"" +
                Helper.get("DeleteChildUser2"));
          }
        }
        else {
          JOptionPane.showMessageDialog(this,
                                        Helper.get("ChildUser") +
                                        " \"" + childUserSchema.User + "\" " +
                                        Helper.get(
              "DeleteChildUser3"));
        }
      }
      catch (Exception ex) {
        // A network or parse error keeps result false after showing the error text.
        ex.printStackTrace();
        JOptionPane.showMessageDialog(this,
                                      Helper.get("DeleteChildUser4") +
                                      ex.getLocalizedMessage());
      }
    }
    else {
      JOptionPane.showMessageDialog(this,
                                    Helper.get("ChildUser") + "\"" +
                                    childUserSchema.User + "\" " +
                                    Helper.get("DeleteChildUser5"));
    }
    return result;
  }

  // //////////////// test method
  public static void main(String[] args) {
    // Standalone launcher that places the panel in a frame with a null owner; query still needs
    // Helper's code base and session.
    JFrame frame = new JFrame("test");
    frame.setSize(466, 400);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    ChildUserListPanel panel = new ChildUserListPanel(null);

    frame.getContentPane().add(panel);

    frame.setVisible(true);
  }

  /**
   * Add, Cancel and OK are handled first. The selected-row section below then runs for every
   * source, but only Edit and Delete act on the row.
   */
  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    if (obj == addButton) {
      AddChildUserDialog dialog = new AddChildUserDialog(JOptionPane.
          getFrameForComponent(this));
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      refresh();
    }
    else if (obj == cancelButton) {
      handle.dispose();
    }
    else if (obj == okButton) {
      // Each ticked row is copied into Helper's user table with read privilege, unless that table
      // already has a row whose column 0 text equals the user name, in which case a duplicate
      // message is shown instead.
      if (result != null) {
        for (int i = 0; i < result.size(); i++) {
          boolean isSelected = ((Boolean) this.model.
                                getValueAt(i, 0)).booleanValue();
          Object resultObj = result.elementAt(i);
          if (isSelected == true) {
            UserSchema entUserSchema = null;
            ChildUserSchema childUserSchema = null;
            if (resultObj instanceof ChildUserSchema) {
              childUserSchema = (ChildUserSchema) resultObj;
            }
            else if (resultObj instanceof UserSchema) {
              entUserSchema = (UserSchema) resultObj;
            }

            ShareFolderTableModel model = (ShareFolderTableModel) Helper.
                getUserTable().getModel();
            int rows = model.getRowCount();
            boolean exists = false;
            for (int row = 0; row < rows; row++) {
              String str = "";
              if (resultObj instanceof UserSchema) {
                str = entUserSchema.User;
              }
              else if (resultObj instanceof ChildUserSchema) {
                str = childUserSchema.User;
              }
              if (model.getValueAt(row, 0).toString().equals(str)) {
                exists = true;
                break;
              }
            }
            if (!exists) {
              if (resultObj instanceof UserSchema) {
                EntShareFolderSchema schema = new EntShareFolderSchema();
                // The privilege is fixed at "R", so the test below always gives read true and
                // read-write false; the enterprise branch follows the same pattern.
                schema.Previlege = "R";
                schema.ChildUserID = entUserSchema.ID;
                VirtualEntShareFolderSchema virtualEntShareFolderSchema = new
                    VirtualEntShareFolderSchema(schema,
                                                entUserSchema.User);
                Boolean previlegeRead = null;
                Boolean previlegeReadWrite = null;
                if (schema.Previlege.equals("R")) {
                  previlegeRead = Boolean.TRUE;
                  previlegeReadWrite = Boolean.FALSE;
                }
                else if (schema.Previlege.equals("RW")) {
                  previlegeRead = Boolean.FALSE;
                  previlegeReadWrite = Boolean.TRUE;
                }
                model.addRow(new Object[] {
                             virtualEntShareFolderSchema, previlegeRead,
                             previlegeReadWrite});
              }
              else if (resultObj instanceof ChildUserSchema) {
                ShareFolderSchema schema = new ShareFolderSchema();
                schema.Previlege = "R";
                schema.ParentUserID = childUserSchema.ParentUserID;
                schema.ChildUserID = childUserSchema.ID;
                VirtualShareFolderSchema virtualShareFolderSchema = new
                    VirtualShareFolderSchema(schema,
                                             childUserSchema.User);
                Boolean previlegeRead = null;
                Boolean previlegeReadWrite = null;
                if (schema.Previlege.equals("R")) {
                  previlegeRead = Boolean.TRUE;
                  previlegeReadWrite = Boolean.FALSE;
                }
                else if (schema.Previlege.equals("RW")) {
                  previlegeRead = Boolean.FALSE;
                  previlegeReadWrite = Boolean.TRUE;
                }
                model.addRow(new Object[] {
                             virtualShareFolderSchema, previlegeRead,
                             previlegeReadWrite});
              }
              // Selects the row just appended so the newly shared user is highlighted.
              Helper.getUserTable().setRowSelectionInterval(model.getRowCount() -
                  1,
                  model.getRowCount() -
                  1);
            }
            else {
              if (resultObj instanceof ChildUserSchema) {
                JOptionPane.showMessageDialog(this,
                                              Helper.get("ChildUser") + "\"" +
                                              childUserSchema.User + "\" " +
                                              Helper.get("DuplicateChildUser"));
              }
              else if (resultObj instanceof UserSchema) {
                JOptionPane.showMessageDialog(this,
                                              Helper.get("ChildUser") + "\"" +
                                              entUserSchema.User + "\" " +
                                              Helper.get("DuplicateChildUser"));
              }
            }

          }
        }
      }
      handle.dispose();
    }
    // The selected row is used directly as an index into result.
    int row = table.getSelectedRow();
    if (row != -1) {
      Object resultObj = result.elementAt(row);
      if (obj == updateButton) {
        if (resultObj instanceof ChildUserSchema) {
          ChildUserSchema childUserSchema = (ChildUserSchema) resultObj;
          UpdateChildUserDialog dialog = new UpdateChildUserDialog(JOptionPane.
              getFrameForComponent(this), childUserSchema);
          dialog.setLocationRelativeTo(this);
          dialog.setVisible(true);
          refresh();
        }
        else if (resultObj instanceof UserSchema) {
          JOptionPane.showMessageDialog(this,
                                        new JLabel(Helper.get(
              "ChildUserListPanel_EntUserUpdateError")));
        }
      }
      else if (obj == deleteButton) {
        if (resultObj instanceof ChildUserSchema) {
          ChildUserSchema childUserSchema = (ChildUserSchema) resultObj;
          // Any answer other than Yes, including closing the dialog, cancels the delete.
          int option = JOptionPane.showConfirmDialog(this,
              Helper.get("DeleteChildUserConfirm?") + " \"" +
              childUserSchema.User + "\"" + Helper.get("Ma"),
              Helper.get("DeleteChildUserConfirm"),
              JOptionPane.YES_NO_OPTION);
          if (option != JOptionPane.YES_OPTION) {
            return;
          }
          // Reloads the list only when the server confirmed the delete.
          if (delete(childUserSchema)) {
            refresh();
          }
        }
        else if (resultObj instanceof UserSchema) {
          JOptionPane.showMessageDialog(this,
                                        new JLabel(Helper.get(
              "ChildUserListPanel_EntUserDeleteError")));
        }
      }
    }
  }
}
