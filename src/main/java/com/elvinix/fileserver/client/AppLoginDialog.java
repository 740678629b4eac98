/*
 * Drives the desktop client's modal login window and its two side actions, password recovery and
 * registration. At construction it picks a logo by locale, builds the form, restores the
 * remembered user-name list from an XML file in a per-user folder and creates that folder tree.
 * Login posts a serialized LoginSchema to JWSLoginServlet, saves the name list, reads a numeric
 * code from the "returnValue" response header, and on success reads a SessionSchema from the body
 * into Helper before disposing; other codes show matching messages. Password recovery posts a
 * GetPasswordSchema and keeps re-prompting for an email until the server confirms or the user
 * cancels. Closing the window ends the process.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.bl.BLChildUser;
import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.SessionSchema;
import com.elvinix.fileserver.servlet.schema.GetPasswordSchema;
import com.elvinix.fileserver.servlet.schema.LoginSchema;
import com.elvinix.fileserver.swing.XLPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class AppLoginDialog extends JDialog implements ActionListener {

    /**
     * Rows are laid out with the counter iy, which is incremented only on the last component of a
     * row, so each label shares its row with its field. The panel reads the outer dialog's fields,
     * so titleLabel must be set before it is built.
     */
    class LoginPanel extends XLPanel {

        public LoginPanel() {
            int iy = 0;
            titleLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            add(titleLabel, 0, iy++, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 100);
            // The file holds a whole JComboBox written by XMLEncoder after a login attempt, and
            // reading it back restores the remembered names.
            if (userBoxFile.exists()) {
                XMLDecoder d = null;
                try {
                    d = new XMLDecoder(new BufferedInputStream(new FileInputStream(userBoxFile)));
                    userBox = (JComboBox) d.readObject();
                } catch (Exception e) {
                    // a saved list that cannot be read leaves an empty one, as when there is none
                    userBox = new JComboBox(new Object[] {""});
                } finally {
                    if (d != null) {
                        d.close();
                    }
                }
            } else {
                // A single empty item gives the box a blank entry to start from, so its selected
                // item is not null before anything is typed.
                Object[] ob = {""};
                userBox = new JComboBox(ob);
            }
            // Editing lets the user type a name not in the list, and the typed text becomes the
            // selected item read at login.
            userBox.setEditable(true);
            userBox.addActionListener(AppLoginDialog.this);
            add(userLabel, 0, iy, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 100);
            add(userBox, 1, iy++, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 100);
            passwordField.setPreferredSize(new Dimension(20, 25));
            passwordField.addActionListener(AppLoginDialog.this);
            add(passwordLabel, 0, iy, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 100);
            add(passwordField, 1, iy++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 100);
            okButton.addActionListener(AppLoginDialog.this);
            registerButton.addActionListener(AppLoginDialog.this);
            getPasswordButton.addActionListener(AppLoginDialog.this);
            controlPanel.add(okButton);
            controlPanel.add(registerButton);
            controlPanel.add(getPasswordButton);
            add(controlPanel, 0, iy++, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 100);
        }

    }

    /**
     * Used to load the logos and the home.url resource relative to this class's package.
     */
    private Class dialogClass = this.getClass();
    /**
     * This per-user folder holds the saved name list and the Temp folder; mkdir makes only the
     * last folder of a path, so the constructor creates it before Temp.
     */
    private File elvinixHome = new File(System.getProperty("user.home") + File.separator + ".ElvinixFS");
    private File temp = new File(elvinixHome, "Temp");
    private File elvinixFavorites = new File(System.getProperty("user.home") + File.separator + "Favorites" + File.separator + ".ElvinixFS");
    private JLabel msgLabel = new JLabel();

    private MainFrameApp handle;

    private ImageIcon loginAdsLogo;

    private JLabel titleLabel;
    private JLabel userLabel = new JLabel(Helper.get("LoginDialog_User"));
    private JComboBox userBox;
    /**
     * Written after every login attempt that returns a result code, and read when the panel is
     * built.
     */
    private File userBoxFile = new File(elvinixHome + File.separator + "AppLoginDialog-userBox.xml");

    private JLabel passwordLabel = new JLabel(Helper.get("LoginDialog_Password"));
    private JPasswordField passwordField = new JPasswordField(20);
    private JButton getPasswordButton = new JButton(Helper.get("LoginDialog_GetPassword"));

    private JPanel controlPanel = new JPanel();
    private JButton okButton = new JButton(Helper.get("LoginDialog_Login"));
    private JButton registerButton = new JButton(Helper.get("LoginDialog_Register"));
    private RegisterDialog registerDialog;

    /**
     * Only one of these three logos is shown, chosen by the default locale in the constructor.
     */
    private ImageIcon ELogoIcon = new ImageIcon(dialogClass.getResource("resources/ELogo300x64.jpg"));
    private ImageIcon JTLogoIcon = new ImageIcon(dialogClass.getResource("resources/JTLogo300x64 .jpg"));
    private ImageIcon FTLogoIcon = new ImageIcon(dialogClass.getResource("resources/FTLogo300x64 .jpg"));

    public AppLoginDialog(MainFrameApp handle) {
        super(handle, true);
        // Closing the login window exits the whole application through System.exit rather than
        // just hiding the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                System.exit(0);
            }
        });
        this.handle = handle;
        // Locale.toString gives forms such as "zh_CN"; only exact matches of "zh_CN" or "zh_TW"
        // pick those logos, so "zh" alone or "zh_HK" gets the default one.
        String localeString = Locale.getDefault().toString();
        if (localeString.equals("zh_CN")) {
            titleLabel = new JLabel(JTLogoIcon);
        } else if (localeString.equals("zh_TW")) {
            titleLabel = new JLabel(FTLogoIcon);
        } else {
            titleLabel = new JLabel(ELogoIcon);
        }
        setSize(450, 300);
        setTitle(Helper.get("LoginDialog_Title"));
        // The panel is built here, after titleLabel is chosen, because its constructor adds the
        // label.
        getContentPane().add(new LoginPanel(), BorderLayout.CENTER);
        // The folders are created after the panel, so on a first run the saved list is absent and
        // the empty list is used.
        if (!elvinixHome.exists()) {
            elvinixHome.mkdir();
        }
        if (!temp.exists()) {
            temp.mkdir();
        }
        if (!elvinixFavorites.exists()) {
            elvinixFavorites.mkdir();
        }
    }

    /**
     * addItem does not check for an equal entry, so a name already in the list is added a second
     * time before being selected.
     */
    public void setUser(String user) {
        userBox.addItem(user);
        userBox.setSelectedItem(user);
        passwordField.requestFocus();
    }

    // Opens the given file through the Windows command shell; does nothing on other systems.
    private void open(String sFile) {
        String sOS = System.getProperty("os.name");
        String sCmd = "";
        // The test is case-insensitive, so any os.name containing "windows" takes this path.
        if (sOS.toLowerCase().indexOf("windows") != -1) {
            try {
                Runtime rt = Runtime.getRuntime();
                // only the old Windows 9x family lacks cmd.exe
                if (sOS.equals("Windows 95") || sOS.equals("Windows 98") || sOS.equals("Windows Me")) {
                    sCmd += "command.com /C \"";
                } else {
                    sCmd += "cmd.exe /C \"";
                }
                // The path is wrapped in quotes so the shell treats it as one name even with
                // spaces, and the shell then opens the file by its type's association.
                sCmd += sFile + "\"";
                rt.exec(sCmd);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public void actionPerformed(ActionEvent ae) {
        Object o = ae.getSource();
        if (o == getPasswordButton) {
            // For the editable box, the selected item is the text currently typed in it.
            String user = userBox.getSelectedItem().toString();
            // The prompt repeats after invalid input, a refused request or an exception; only
            // cancelling, which returns null, or a confirmed send ends the loop.
            while (true) {
                JLabel label2 = new JLabel(Helper.get("AppLoginDialog_EnterEmail"));
                String email = JOptionPane.showInputDialog(this, label2, Helper.get("AppLoginDialog_GetPasswordTitle"), JOptionPane.INFORMATION_MESSAGE);
                if (email == null) {
                    return;
                } else if (email.length() == 0 || email.indexOf(".") == -1 || email.indexOf("@") == -1) {
                    JLabel label3 = new JLabel(Helper.get("AppLoginDialog_EmailInvalid"));
                    JOptionPane.showMessageDialog(this, label3);
                } else if (user.length() == 0) {
                    JLabel label4 = new JLabel(Helper.get("AppLoginDialog_UserNull"));
                    JOptionPane.showMessageDialog(this, label4);
                } else {
                    try {
                        URL url = new URL(handle.getCodeBase() + "/servlet/GetPasswordServlet");
                        URLConnection connection = url.openConnection();
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.setDefaultUseCaches(false);
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                        GetPasswordSchema schema = new GetPasswordSchema();
                        schema.User = userBox.getSelectedItem().toString();
                        schema.Email = email;
                        ObjectOutputStream oos = new ObjectOutputStream(connection.getOutputStream());
                        oos.writeObject(schema);
                        oos.flush();
                        oos.close();
                        // getHeaderField sends the request and reads the response headers; a
                        // missing "GetPassword" header or any value other than "true" counts as
                        // failure, and the user is asked again.
                        boolean pwdSent = new Boolean(connection.getHeaderField("GetPassword")).booleanValue();
                        if (pwdSent) {
                            JLabel label5 = new JLabel(Helper.get("AppLoginDialog_GetPwdSuc") + email);
                            JOptionPane.showMessageDialog(this, label5);
                            break;
                        } else {
                            JLabel label6 = new JLabel(Helper.get("AppLoginDialog_GetPwdFailed"));
                            JOptionPane.showMessageDialog(this, label6);
                        }
                    } catch (Exception e) {
                        // An exception is only printed, and the loop shows the email prompt again.
                        e.printStackTrace();
                    }
                }
            }
        } else if (o == registerButton) {
            // The registration dialog is created on the first click and the same instance is shown
            // on every later click.
            if (registerDialog == null) {
                registerDialog = new RegisterDialog(this, handle);
            }
            registerDialog.setLocationRelativeTo(this);
            registerDialog.setVisible(true);
        } else if (o == userBox) {
            // Picking a name or pressing Enter in the box moves focus to the password field.
            if (userBox.getSelectedItem() != null) {
                passwordField.requestFocus();
            }
        } else if (o == okButton || o == passwordField) {
            // Both the Login button and pressing Enter in the password field submit the form.
            String user = userBox.getSelectedItem().toString();
            String password = new String(passwordField.getPassword());
            // A name or password containing a single or double quote is refused locally, with its
            // own message, and focus goes to that field; no request is sent.
            if (user.indexOf("'") != -1) {
                JLabel label = new JLabel(Helper.get("LoginDialog_UserError1"));
                JOptionPane.showMessageDialog(this, label);
                userBox.requestFocus();
            } else if (user.indexOf("\"") != -1) {
                JLabel label = new JLabel(Helper.get("LoginDialog_UserError2"));
                JOptionPane.showMessageDialog(this, label);
                userBox.requestFocus();
            } else if (password.indexOf("'") != -1) {
                JLabel label = new JLabel(Helper.get("LoginDialog_PasswordError1"));
                JOptionPane.showMessageDialog(this, label);
                passwordField.requestFocus();
            } else if (password.indexOf("\"") != -1) {
                JLabel label = new JLabel(Helper.get("LoginDialog_PasswordError2"));
                JOptionPane.showMessageDialog(this, label);
                passwordField.requestFocus();
            } else if (user.indexOf("'") == -1 && user.indexOf("\"") == -1 && password.indexOf("'") == -1 && password.indexOf("\"") == -1) {
                try {
                    URL url = new URL(handle.getCodeBase() + "/servlet/JWSLoginServlet");
                    URLConnection connection = url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setDefaultUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    LoginSchema schema = new LoginSchema();
                    schema.User = user;
                    schema.Password = password;
                    ObjectOutputStream oos = new ObjectOutputStream(connection.getOutputStream());
                    oos.writeObject(schema);
                    oos.flush();
                    oos.close();
                    // The result code travels in a response header; when the header is missing,
                    // nothing is shown and the dialog stays open.
                    String result = connection.getHeaderField("returnValue");
                    // The name list is saved for every returned code, before the code is checked,
                    // so a name is remembered even when the login fails.
                    if (result != null) {
                        try {
                            boolean exist = false;
                            Object o2 = userBox.getSelectedItem();
                            // The scan removes empty placeholder items and stops at the first item
                            // equal to the selection, which marks the name as already known.
                            for (int i = 0; i < userBox.getItemCount(); i++) {
                                Object o3 = userBox.getItemAt(i);
                                if (o3.toString().length() == 0) {
                                    userBox.removeItem(o3);
                                }
                                if (o2.equals(o3)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                userBox.addItem(userBox.getSelectedItem());
                            }
                            // The whole combo box is written with XMLEncoder so that the panel's
                            // XMLDecoder can restore it; a failure here is only printed, and the
                            // login still proceeds.
                            XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(userBoxFile)));
                            e.writeObject(userBox);
                            e.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A header that is not a number throws NumberFormatException, which none
                        // of the catches below handle, so it leaves this method.
                        int code = new Integer(result).intValue();
                        // Either the main or the child account success code accepts the login, and
                        // the session object is then read from the response body of the same
                        // connection.
                        if (code == BLUser.LOGIN_SUCCESS || code == BLChildUser.LOGIN_SUCCESS) {
                            ObjectInputStream ois = new ObjectInputStream(connection.getInputStream());
                            SessionSchema ss = (SessionSchema) ois.readObject();
                            ois.close();
                            // The session is stored in Helper, where later dialogs such as
                            // AddChildUserDialog read the user ID.
                            Helper.setSessionSchema(ss);
                            dispose();
                        } else if (code == BLUser.PASSWORD_NOT_CORRECT || code == BLUser.USER_NOT_EXITST) {
                            msgLabel.setText(Helper.get("LoginDialog_UserOrPasswordError"));
                            JOptionPane.showMessageDialog(this, msgLabel);
                            userBox.requestFocus();
                        } else if (code == BLChildUser.PASSWORD_NOT_CORRECT || code == BLChildUser.USER_NOT_EXIST) {
                            msgLabel.setText(Helper.get("LoginDialog_ChildUserOrPasswordError"));
                            JOptionPane.showMessageDialog(this, msgLabel);
                            passwordField.requestFocus();
                        } else if (code == BLUser.EXPIRED_ERROR) {
                            msgLabel.setText(Helper.get("LoginDialog_ExpiredError") + Helper.get("SubscribeHint"));
                            JOptionPane.showMessageDialog(this, msgLabel);
                            try {
                                String content = "";
                                InputStream in = dialogClass.getResourceAsStream("resources/home.url");
                                InputStreamReader isr = new InputStreamReader(in);
                                BufferedReader br = new BufferedReader(isr);
                                String line = "";
                                while ((line = br.readLine()) != null) {
                                    content += line + "\n";
                                }
                                br.close();
                                isr.close();
                                in.close();
                                // The folder is checked again because it may have been removed
                                // since the constructor ran.
                                if (!elvinixFavorites.exists()) {
                                    elvinixFavorites.mkdir();
                                }
                                File url_file = new File(elvinixFavorites + File.separator + "login.url");
                                PrintWriter pw = new PrintWriter(new FileOutputStream(url_file));
                                pw.println(content);
                                pw.close();
                                open(url_file.toString());
                            } catch (Exception e3) {
                                // Any failure while copying or opening the file is shown as a
                                // message with the exception's text.
                                JLabel label4 = new JLabel(e3.getMessage());
                                JOptionPane.showMessageDialog(this, label4);
                            }
                        } else if (code == BLChildUser.PARENT_NOT_EXIST) {
                            msgLabel.setText(Helper.get("LoginDialog_ParentUserNotExists"));
                            JOptionPane.showMessageDialog(this, msgLabel);
                            userBox.requestFocus();
                        } else if (code == BLChildUser.PARENT_EXPIRED) {
                            msgLabel.setText(Helper.get("LoginDialog_ParentUserExpired"));
                            JOptionPane.showMessageDialog(this, msgLabel);
                        }
                    }
                } catch (MalformedURLException e) {
                    // Each of the three checked exceptions is shown with its class name in front,
                    // and the dialog stays open for another attempt.
                    JOptionPane.showMessageDialog(this, "MalformedURLException:" + e.getMessage());
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, "IOException:" + e.getMessage());
                } catch (ClassNotFoundException e) {
                    JOptionPane.showMessageDialog(this, "ClassNotFoundException:" + e.getMessage());
                }
            }
        }
    }

}
