/*
 * Runs a modal dialog that collects a new share user's details in a ChildUserPanel and sends them
 * to the server. On Add, the panel's verify gates the request. The panel's ChildUserSchema and the
 * current session's user ID are then copied into an AddChildUserSchema, which is written as a
 * serialized Java object to AddChildUserServlet. One text line read back decides the outcome: true
 * closes the dialog, while false or any exception shows an error and leaves it open for another
 * try. Cancel and the window's close button only dispose it.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.servlet.schema.AddChildUserSchema;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AddChildUserDialog extends JDialog implements ActionListener {
    private ChildUserPanel addChildUserPanel;
    private JPanel controlPanel = new JPanel();
    private JButton addButton = new JButton(Helper.get("Add"));
    private JButton cancelButton = new JButton(Helper.get("Cancel"));

    public AddChildUserDialog(Frame frame) {
        super(frame, true);
        setTitle(Helper.get("AddShareUser"));
        setSize(350, 400);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                dispose();
            }
        });
        addChildUserPanel = new ChildUserPanel(ChildUserPanel.ADD, null);
        Container c = getContentPane();
        c.add(new JScrollPane(addChildUserPanel), BorderLayout.CENTER);
        controlPanel.add(addButton);
        controlPanel.add(cancelButton);
        addButton.addActionListener(this);
        cancelButton.addActionListener(this);
        c.add(controlPanel, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent ae) {
        Object o = ae.getSource();
        if (o == cancelButton) {
            dispose();
        } else if (o == addButton) {
            // When verify returns false, nothing is sent and no message is shown here; the dialog
            // simply stays open.
            boolean b = addChildUserPanel.verify();
            if (b) {
                try {
                    ChildUserSchema cus = addChildUserPanel.getSchema();
                    URL url = new URL(Helper.getCodeBase() + "/servlet/AddChildUserServlet");
                    URLConnection connection = url.openConnection();
                    // Output and input are both enabled so the request carries a body and a reply
                    // can be read, and caching is turned off so every add reaches the server.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setDefaultUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    AddChildUserSchema schema = new AddChildUserSchema();
                    // The parent account's ID comes from the session that AppLoginDialog stores in
                    // Helper after a successful login.
                    schema.UserID = Helper.getSessionSchema().userID;
                    schema.ChildUser = cus.User;
                    schema.Password = cus.Password;
                    schema.Email = cus.Email;
                    schema.NeedNotify = cus.NeedNotify;
                    ObjectOutputStream oos = new ObjectOutputStream(connection.getOutputStream());
                    oos.writeObject(schema);
                    oos.flush();
                    // The object stream is closed before getInputStream so the whole request body
                    // is written before the reply is read.
                    oos.close();
                    InputStream in = connection.getInputStream();
                    boolean r;
                    try {
                        InputStreamReader isr = new InputStreamReader(in); // 把输入流转换成字符流
                        BufferedReader br = new BufferedReader(isr); // 把独立字符整合成字符数组
                        // Boolean(String) is true only for "true" in any letter case, so "TRUE"
                        // gives true, while "1", any other text or a null line from an empty reply
                        // gives false and the error message.
                        r = new Boolean(br.readLine()).booleanValue();
                    } finally {
                        // The finally block closes the reply stream even when reading the line
                        // throws, and the exception then reaches the outer catch.
                        in.close();
                    }
                    if (r) {
                        dispose();
                    } else {
                        JOptionPane.showMessageDialog(this, Helper.get("AddShareUserError"));
                    }
                } catch (Exception e) {
                    // Any failure along the way, from building the URL to reading the reply, is
                    // shown with its localized message after a colon, and the dialog stays open.
                    JOptionPane.showMessageDialog(this, Helper.get("AddShareUserError") + ":" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
    }

}
