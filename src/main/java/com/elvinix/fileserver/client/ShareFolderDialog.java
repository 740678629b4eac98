/*
 * Lets the user see and change who a remote folder is shared with, and at which privilege, by
 * posting one Java-serialized request object to a servlet per action. The dialog keeps the path,
 * and its inner panel reads that path when it is built. The panel derives a '^'-joined folder key
 * and loads the current shares into a ShareFolderTableModel. Privilege edits change the schema
 * objects held in column 0. OK stores every row in one request, Delete removes one share on the
 * server and then drops its row, and the outcome of OK marks RemoteTree's selected node shared or
 * not.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.EntShareFolderSchema;
import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;
import com.elvinix.fileserver.schema.ShareFolderSchema;
import com.elvinix.fileserver.schema.VirtualEntShareFolderSchema;
import com.elvinix.fileserver.schema.VirtualShareFolderSchema;
import com.elvinix.fileserver.servlet.schema.DeleteShareFolderSchema;
import com.elvinix.fileserver.servlet.schema.LoadShareFolderSchema;
import com.elvinix.fileserver.servlet.schema.StoreShareFolderSchema;
import com.elvinix.fileserver.swing.XLPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ShareFolderDialog extends JDialog
{
    /**
     * Set before the panel is created, because the panel's constructor copies it into the
     * read-only field, and every request derives its folder key from that field.
     */
    private String sharedFolder;

    /**
     * A non-static inner class, so it reads the enclosing dialog's path and its dispose() calls
     * close that dialog. It is also the one listener for all five buttons and tells them apart by
     * event source.
     */
    class ShareFolderPanel extends XLPanel implements ActionListener
    {
        private JLabel sharedFolderLabel = new JLabel(Helper.get("ShareFolderLabel"));
        private JTextField sharedFolderField = new JTextField(20);

        private JLabel userLabel = new JLabel(Helper.get("SharedUser"));
        /**
         * Each row holds the share schema in column 0 and the read-only and full-control Booleans
         * in columns 1 and 2, in the order initTable adds the columns.
         */
        private ShareFolderTableModel tableModel = new ShareFolderTableModel();
        private JTable table = new JTable(tableModel);
        private JScrollPane tableSP = new JScrollPane(table);
        private JButton addButton = new JButton(Helper.get("Add"));
        private JButton removeButton = new JButton(Helper.get("Delete"));
        private JButton nameListButton = new JButton(Helper.get("UserList"));

        private JPanel controlPanel = new JPanel();
        private JButton okButton = new JButton(Helper.get("OK"));
        private JButton cancelButton = new JButton(Helper.get("Cancel"));

        public ShareFolderPanel()
        {
            // Grid position and constraint values passed to XLPanel.add. The post-increment of
            // column after each add places the next component to its right.
            int row = 0;
            int column = 0;
            int width = 1;
            int height = 1;
            int fill = GridBagConstraints.HORIZONTAL;
            int anchor = GridBagConstraints.WEST;
            int weightx = 0;
            int weighty = 100;

            sharedFolderField.setEditable(false);
            sharedFolderField.setText(sharedFolder);
            add(sharedFolderLabel, column++, row, 1, 1, fill, anchor, weightx, weighty);
            add(sharedFolderField, column++, row, 2, 1, fill, anchor, weightx, weighty);

            // The columns must exist before initUserList adds rows, since DefaultTableModel fits
            // each added row to the current column count.
            initTable();
            Helper.setUserTable(table);
            initUserList();

            // Keep the privilege columns of an edited row consistent with each other
            tableModel.addTableModelListener(new TableModelListener()
                                             {
                                                 // Reacts only to UPDATE events, which come from the
                                                 // user editing a check box. The remove-and-insert
                                                 // that update performs fires DELETE and INSERT
                                                 // events instead, so this handler does not trigger
                                                 // itself again.
                                                 public void tableChanged(TableModelEvent e)
                                                 {
                                                     if (e.getType() == TableModelEvent.UPDATE)
                                                     {
                                                         // The edited cell is found from the table's
                                                         // selection, which single-selection mode limits to
                                                         // one row.
                                                         int row = table.getSelectedRow();

                                                         tableModel.update(row, table.getSelectedColumn());
                                                         // update replaced the row by removing and
                                                         // reinserting it, which drops the selection, so the
                                                         // row is selected again to keep the user's place.
                                                         table.setRowSelectionInterval(row, row);
                                                         table.repaint();
                                                     }
                                                 }
                                             }
                                            );
            column = 0;
            row++;
            add(userLabel, column++, row, 1, 1, fill, anchor, weightx, weighty);
            column = 1;
            add(tableSP, column++, row, 1, 1, fill, anchor, weightx, weighty);
            tableSP.setPreferredSize(new Dimension(200, 180));

            column = 2;
            Box buttonBox = Box.createVerticalBox();
            buttonBox.add(addButton);
            addButton.addActionListener(this);
            buttonBox.add(Box.createVerticalStrut(20));
            buttonBox.add(removeButton);
            removeButton.addActionListener(this);
            buttonBox.add(Box.createVerticalStrut(20));
            buttonBox.add(nameListButton);
            nameListButton.addActionListener(this);
            add(buttonBox, column++, row, width, height, fill, anchor, weightx, weighty);
            column = 0;
            row++;

            controlPanel.add(okButton);
            // Two 40-pixel struts put an 80-pixel gap between OK and Cancel.
            controlPanel.add(Box.createHorizontalStrut(40));
            controlPanel.add(Box.createHorizontalStrut(40));
            controlPanel.add(cancelButton);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            // The button bar spans all three grid columns in the last row.
            add(controlPanel, column, row, 3, 1, fill, anchor, weightx, weighty);
        }

        private void initTable()
        {
            table.setRowHeight(20);
            // Single selection matters because the edit listener and Delete both act on
            // getSelectedRow alone.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // This order fixes the column indexes that ShareFolderTableModel.READ_ONLY (1) and
            // FULL_CONTROL (2) refer to.
            Object[] identifiers = {Helper.get("User"),
                                    Helper.get("ReadOnly"),
                                    Helper.get("FullControl")
                                   };

            for (int i = 0; i < identifiers.length; i++)
            {
                tableModel.addColumn(identifiers[i]);
            }
        }

        /**
         * Asks LoadShareFolderServlet for the current shares of this folder and adds one row per
         * share. Any exception, from opening the URL to deserializing, is shown and disables OK,
         * since storing the incomplete table would replace the shares on the server.
         */
        private void initUserList()
        {
            try
            {
                // Skip the first path element and join the rest with '^'
                String key = sharedFolderField.getText().trim();
                // Example with '/' as the separator: '/share/docs/plans' gives the tokens share,
                // docs and plans, so folder becomes '^docs^plans'. A path with a single element
                // yields an empty key.
                StringTokenizer st = new StringTokenizer(key, File.separator);
                String folder = "";
                if (st.hasMoreTokens())
                {
                    st.nextElement();
                }
                while (st.hasMoreTokens())
                {
                    folder += ("^" + st.nextToken());
                }
                URLConnection uc = (new URL(Helper.getCodeBase() + "/servlet/LoadShareFolderServlet")).openConnection();
                uc.setDoOutput(true);
                uc.setDoInput(true);
                // Caching is turned off so each load reflects the server's current list rather
                // than an earlier response.
                uc.setUseCaches(false);
                uc.setDefaultUseCaches(false);
                uc.setRequestProperty("Content-Type", "application/octet-stream");

                LoadShareFolderSchema lsfs = new LoadShareFolderSchema();
                lsfs.UserID = Helper.getSessionSchema().userID;
                lsfs.SharedFolder = folder;

                ObjectOutputStream oos = new ObjectOutputStream(uc.getOutputStream());
                oos.writeObject(lsfs);
                oos.flush();
                oos.close();

                String isShared = uc.getHeaderField("isShared");
                // The servlet always sends the header, so a reply without it (a server error) is a
                // failed load rather than an empty list.
                if (isShared == null)
                {
                    throw new IOException(Helper.get("ShareFailedError"));
                }

                // new Boolean gives true only for the text 'true', in any case.
                if (new Boolean(isShared).booleanValue() == true)
                {
                    // The body is one serialized Vector of share wrappers. The filtering stream
                    // checks each class name before the object is built.
                    ObjectInputStream ois = openShareListStream(uc.getInputStream());
                    Vector vector = (Vector)ois.readObject();
                    for (int i = 0; i < vector.size(); i++)
                    {
                        Object obj = vector.elementAt(i);
                        Boolean isReadOnly = null;
                        Boolean isFullControl = null;

                        // Both kinds of share become the same three-cell row. 'R' ticks read-only,
                        // 'RW' ticks full control, and any other privilege leaves both cells null.
                        // Elements of any other type add no row.
                        if (obj instanceof VirtualEntShareFolderSchema)
                        {
                            VirtualEntShareFolderSchema vesfs = (VirtualEntShareFolderSchema)obj;

                            if (vesfs.entShareFolderSchema.Previlege.equals("R"))
                            {
                                isReadOnly = new Boolean(true);
                                isFullControl = new Boolean(false);
                            }
                            else if (vesfs.entShareFolderSchema.Previlege.equals("RW"))
                            {
                                isReadOnly = new Boolean(false);
                                isFullControl = new Boolean(true);
                            }

                            Object[] rowData = {vesfs, isReadOnly, isFullControl};
                            tableModel.addRow(rowData);
                        }
                        else if (obj instanceof VirtualShareFolderSchema)
                        {
                            VirtualShareFolderSchema vsfs = (VirtualShareFolderSchema)obj;

                            if (vsfs.shareFolderSchema.Previlege.equals("R"))
                            {
                                isReadOnly = new Boolean(true);
                                isFullControl = new Boolean(false);
                            }
                            else if (vsfs.shareFolderSchema.Previlege.equals("RW"))
                            {
                                isReadOnly = new Boolean(false);
                                isFullControl = new Boolean(true);
                            }

                            Object[] rowData = {vsfs, isReadOnly, isFullControl};
                            tableModel.addRow(rowData);
                        }
                    }
                    ois.close();

                    // When the server sent entries, the first row is selected so Delete has a
                    // target. An empty list disables Delete instead.
                    if (vector.size() > 0)
                    {
                        table.addRowSelectionInterval(0, 0);
                    }
                    else
                    {
                        removeButton.setEnabled(false);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                okButton.setEnabled(false);
                JOptionPane.showMessageDialog(this, "ShareFolderPanel:" + e.getMessage());
            }
        }

        /**
         * Wraps the response in an ObjectInputStream whose resolveClass accepts classes under
         * com.elvinix.fileserver., java.util.Vector, classes directly in java.lang, arrays of
         * these and arrays of primitives. Any other class stops the read with
         * InvalidClassException.
         */
        private ObjectInputStream openShareListStream(InputStream in) throws IOException
        {
            return new ObjectInputStream(in)
            {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    String name = desc.getName();
                    // Counts the leading '[' characters to find the array depth. For '[I' the
                    // depth is 1 and the element 'I' is a primitive, resolved at once. For
                    // '[[Ljava.lang.String;' the depth is 2 and the element is unwrapped to
                    // 'java.lang.String'.
                    int dims = 0;
                    while (dims < name.length() && name.charAt(dims) == '[')
                    {
                        dims++;
                    }
                    String element = name.substring(dims);
                    if (dims > 0)
                    {
                        if (element.length() == 1)
                        {
                            return super.resolveClass(desc);
                        }
                        if (element.startsWith("L") && element.endsWith(";"))
                        {
                            element = element.substring(1, element.length() - 1);
                        }
                    }
                    // 'java.lang.' is ten characters long, so looking for a dot from index 10
                    // rejects subpackages: 'java.lang.Integer' passes, while
                    // 'java.lang.reflect.Proxy' has a dot at index 17 and is refused.
                    boolean allowed = element.startsWith("com.elvinix.fileserver.")
                            || element.equals("java.util.Vector")
                            || (element.startsWith("java.lang.") && element.indexOf('.', 10) == -1);
                    if (!allowed)
                    {
                        throw new InvalidClassException(name, "Unexpected class in share folder list");
                    }
                    return super.resolveClass(desc);
                }
            };
        }

        public void actionPerformed(ActionEvent e)
        {
            Object o = e.getSource();

            if (o == okButton)
            {
                try
                {
                    // Uses the same '^'-joined key as initUserList, but the first token is taken
                    // without a hasMoreTokens check, so an empty path throws here and ends in the
                    // catch below.
                    String key = sharedFolderField.getText().trim();
                    StringTokenizer st = new StringTokenizer(key, File.separator);
                    String folder = "";
                    st.nextElement();
                    while (st.hasMoreTokens())
                    {
                        folder += ("^" + st.nextToken());
                    }

                    URLConnection uc = (new URL(Helper.getCodeBase() + "/servlet/StoreShareFolderServlet")).openConnection();
                    uc.setDoOutput(true);
                    uc.setDoInput(true);
                    uc.setUseCaches(false);
                    uc.setDefaultUseCaches(false);
                    uc.setRequestProperty("Content-Type", "application/octet-stream");

                    // Collects the plain schema objects from the wrappers in column 0 and stamps
                    // each with the folder key. The stamp changes the objects the table still
                    // holds, and rows of any other type are left out.
                    Vector vector = new Vector();
                    for (int i = 0; i < tableModel.getRowCount(); i++)
                    {
                        Object obj = tableModel.getValueAt(i, 0);
                        if (obj instanceof VirtualEntShareFolderSchema)
                        {
                            EntShareFolderSchema efs = ((VirtualEntShareFolderSchema)obj).entShareFolderSchema;
                            efs.Folder = folder;
                            vector.addElement(efs);
                        }
                        else if (obj instanceof VirtualShareFolderSchema)
                        {
                            ShareFolderSchema sfs = ((VirtualShareFolderSchema)obj).shareFolderSchema;
                            sfs.Folder = folder;
                            vector.addElement(sfs);
                        }
                    }

                    // The whole current list goes in one request, including an empty vector when
                    // every row has been removed.
                    StoreShareFolderSchema ssfs = new StoreShareFolderSchema();
                    ssfs.User = Helper.getSessionSchema().user;
                    ssfs.UserID = Helper.getSessionSchema().userID;
                    ssfs.SharedFolder = folder;
                    ssfs.ShareFolderSchemas = vector;

                    ObjectOutputStream oos = new ObjectOutputStream(uc.getOutputStream());

                    oos.writeObject(ssfs);
                    oos.flush();
                    oos.close();

                    InputStream is = uc.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader bfr = new BufferedReader(isr);
                    // The reply is one text line, and only 'true', in any case, counts as success.
                    String statusIsShared = bfr.readLine();
                    boolean isShared = (new Boolean(statusIsShared)).booleanValue();
                    bfr.close();
                    isr.close();
                    is.close();
                    // On success the dialog closes and the node selected in RemoteTree is marked
                    // shared. On failure the dialog stays open with its rows, so the user can try
                    // again.
                    if (isShared == true)
                    {
                        dispose();

                        ((RemoteTreeNodeSchema)RemoteTree.selectedNode.getUserObject()).setShared(true);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(this, Helper.get("ShareFailedError"));
                    }
                    // Runs after the success branch, so an empty list leaves the node marked not
                    // shared whether or not the store reported success.
                    if (tableModel.getRowCount() == 0)
                    {
                        ((RemoteTreeNodeSchema)RemoteTree.selectedNode.getUserObject()).setShared(false);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(this, Helper.get("ShareFailedError") + ":" + ex.getLocalizedMessage());
                }
            }
            else if (o == cancelButton)
            {
                // Cancelling with no rows still sends the empty list through OK, so the server
                // gets it and the tree node is updated; not when OK is off because the list could
                // not be loaded. With rows left, Cancel only closes the dialog, and shares already
                // removed by Delete stay removed.
                if (tableModel.getRowCount() == 0 && okButton.isEnabled())
                {
                    okButton.doClick();
                }
                else
                {
                    dispose();
                }
            }
            else if (o == addButton || o == nameListButton)
            {
                // Add and User List both open the same child user dialog, centred over this panel.
                ChildUserListDialog dialog = new ChildUserListDialog(JOptionPane.getFrameForComponent(this));
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
            }
            else if (o == removeButton)
            {
                // Delete asks the server first and changes the table only after the server
                // confirms.
                int row = table.getSelectedRow();
                if (row != -1)
                {
                    try
                    {
                        Object obj = tableModel.getValueAt(row, 0);

                        URLConnection uc = (new URL(Helper.getCodeBase() + "/servlet/DeleteShareFolderServlet")).openConnection();
                        uc.setDoOutput(true);
                        uc.setDoInput(true);
                        uc.setUseCaches(false);
                        uc.setDefaultUseCaches(false);
                        uc.setRequestProperty("Content-Type", "application/octet-stream");

                        // Only the ID field matching the selected share's kind is filled in; the
                        // other stays unset.
                        DeleteShareFolderSchema sfs = new DeleteShareFolderSchema();
                        sfs.User = Helper.getSessionSchema().user;

                        if (obj instanceof VirtualEntShareFolderSchema)
                        {
                            sfs.EntShareFolderID = ((VirtualEntShareFolderSchema)obj).entShareFolderSchema.ID;
                        }
                        else if (obj instanceof VirtualShareFolderSchema)
                        {
                            sfs.ShareFolderID = ((VirtualShareFolderSchema)obj).shareFolderSchema.ID;
                        }

                        ObjectOutputStream oos = new ObjectOutputStream(uc.getOutputStream());
                        oos.writeObject(sfs);
                        oos.flush();
                        oos.close();

                        InputStream is = uc.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader bfr = new BufferedReader(isr);
                        String statusDeleted = bfr.readLine();
                        boolean flag = (new Boolean(statusDeleted)).booleanValue();
                        bfr.close();
                        isr.close();
                        is.close();
                        // A reply other than 'true' leaves the row in place, so the table keeps
                        // matching the server.
                        if (flag)
                        {
                            tableModel.removeRow(row);
                        }
                    }
                    catch (MalformedURLException ee)
                    {
                        ee.printStackTrace();
                    }
                    catch (IOException io)
                    {
                        io.printStackTrace();
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(this, Helper.get("ShareFolderDialogMsg1"));
                }
            }
        }
    }

    /**
     * Modal, so the caller's setVisible(true) blocks until one of the dispose paths runs.
     */
    public ShareFolderDialog(Frame parent, String path)
    {
        super(parent, true);

        sharedFolder = path;

        setTitle(Helper.get("ShareFolder"));
        int newWidth = 400;
        int newHeight = 300;
        setSize(newWidth, newHeight);
        addWindowListener(new WindowAdapter()
                          {
                              // Closing the window only disposes. Unlike Cancel, it never sends an
                              // empty list.
                              public void windowClosing(WindowEvent we)
                              {
                                  dispose();
                              }
                          } );
        getContentPane().add(new ShareFolderPanel());
    }

}
