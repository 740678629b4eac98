/*
 * Shows a modal form for changing the signed-in user's password, where Enter moves from the old to
 * the new to the confirm field and then presses OK. On OK, verify checks the entries against the
 * password cached in Helper's session schema. The user id and the URL-encoded old and new
 * passwords are then posted as a form to the change-password servlet, whose answer comes back in a
 * response header. A confirmed change also updates the cached session password, which the next
 * verify compares against.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.swing.XLPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class ChangePwdDialog
    extends JDialog implements ActionListener
{
    /**
     * Gives the server base address for the change request; set in the constructor.
     */
    private MainFrameApp   handle=null;
    private JLabel         oldPwdLabel=new JLabel(Helper.get("OldPassword"));
    private JPasswordField oldPwdField=new JPasswordField(LEN);
    private JLabel         pwdLabel=new JLabel(Helper.get("NewPassword"));
    private JPasswordField pwdField=new JPasswordField(LEN);
    private JLabel         pwd_confirmLabel=new JLabel(Helper.get("NewPasswordConfirm"));
    private JPasswordField pwd_confirmField=new JPasswordField(LEN);
    private JPanel         controlPanel=new JPanel();
    private JButton        okButton=new JButton(Helper.get("OK"));
    private JButton        cancelButton=new JButton(Helper.get("Cancel"));

    /**
     * Column width of the three password fields.
     */
    private static final int LEN = 20;

    /**
     * Constructs a ChangePwdDialog.
     */
    public ChangePwdDialog (Frame parent,MainFrameApp handle)
    {
        super(parent, true);
        this.handle=handle;
        this.setTitle(Helper.get("ChangePwdDialog_Title"));
        // No pack follows, so the dialog keeps this 400 by 300 size.
        this.setSize(400,300);
        this.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    ChangePwdDialog.this.dispose();
                }
            }
        );

        Container contentPane = this.getContentPane();
        contentPane.add(new ChangePwdPanel(),BorderLayout.CENTER);

        /** Constructs and add ok,cancel button**/
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.controlPanel.add(okButton);
        this.controlPanel.add(cancelButton);
        contentPane.add(controlPanel,BorderLayout.SOUTH);
    }

    /**
     * The panel registers this dialog on all three password fields, so Enter in a field arrives
     * here with that field as source and moves focus on; Enter in the confirm field calls doClick,
     * which re-enters this method with okButton as source.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source == this.oldPwdField)
        {
            this.pwdField.requestFocus();
        }
        else if (source == this.pwdField)
        {
            this.pwd_confirmField.requestFocus();
        }
        else if (source == this.pwd_confirmField)
        {
            this.okButton.doClick();
        }
        else if (source == this.okButton)
        {
            if(this.verify())
            {
                try
                {
                    String urlstr=this.handle.getCodeBase()
                        +"/servlet/"+"ChangePwdServlet";
                    java.net.URL url=new java.net.URL(urlstr);
                    java.net.URLConnection connection=url.openConnection();
                    // the passwords go in the form body of a POST, so that the server checks the
                    // old one and neither shows in a logged URL
                    connection.setDoOutput(true);
                    java.io.Writer form=new java.io.OutputStreamWriter(connection.getOutputStream(),"UTF-8");
                    // Each password is URL-encoded in UTF-8 so characters such as "&" or "=" stay
                    // inside its value, e.g. "a&b" is sent as "a%26b"; the user id is appended as
                    // it is.
                    form.write("UserID="+Helper.getSessionSchema().userID
                        +"&OldPwd="+java.net.URLEncoder.encode(new String(this.oldPwdField.getPassword()),"UTF-8")
                        +"&NewPwd="+java.net.URLEncoder.encode(new String(this.pwdField.getPassword()),"UTF-8"));
                    form.close();

                    // the servlet reports the outcome in a response header
                    boolean b=new Boolean(connection.getHeaderField("ChangePwdFlag")).booleanValue();
                    // Anything but "true" in any letter case, including a missing header, counts
                    // as a refusal.
                    if(b)
                    {
                        // Keeps the cached copy in step with the server, so a second change in the
                        // same session checks the old password against the new value.
                        Helper.getSessionSchema().password=new String(this.pwdField.getPassword());
                        JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangePwdDialog_Suc")));
                        this.dispose();
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangePwdDialog_Failed")));
                    }
                }
                catch(Exception ex)
                {
                    // Any URL or I/O error lands here and the dialog stays open for another try.
                    JOptionPane.showMessageDialog(this,"ChangePwdDialog:"+ex.getMessage());
                }
            }
        }
        else if (source == this.cancelButton)
        {
            this.dispose();
        }
    }

    /**
     * In the JWS edition, checks run in order and stop at the first failure with one message and
     * focus on that field: the old password must equal the cached session password, the new one
     * must hold no single or double quote, and it must equal the confirmation. An empty new
     * password passes when the confirmation is also empty. Other editions return true without
     * checking.
     */
    public boolean verify()
    {
        boolean b=true;

        if(Helper.getEdition().equals("JWS"))
        {
            String oldPwd=new String(this.oldPwdField.getPassword());
            String newPwd=new String(this.pwdField.getPassword());
            String confirmPwd=new String(this.pwd_confirmField.getPassword());

            if(!Helper.getSessionSchema().password.equals(oldPwd))
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangePwdDialog_OldPwdError")));
                this.oldPwdField.requestFocus();
                b=false;
            }
            if( (b==true) && (newPwd.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangePwdDialog_NewPwdError1")));
                this.pwdField.requestFocus();
                b=false;
            }
            if( (b==true) && (newPwd.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangePwdDialog_NewPwdError2")));
                this.pwdField.requestFocus();
                b=false;
            }
            if( (b==true) && (!newPwd.equals(confirmPwd)) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangePwdDialog_NewPwdError3")));
                this.pwdField.requestFocus();
                b=false;
            }
        }
        return b;
    }

    /**
     * Places the three password fields in label and field rows and wires each field's Enter key to
     * the dialog's actionPerformed.
     */
    class ChangePwdPanel extends XLPanel
    {
        public ChangePwdPanel()
        {
            int i=0;

            this.setBorder(BorderFactory.createEtchedBorder());

            ChangePwdDialog.this.oldPwdField.addActionListener(ChangePwdDialog.this);
            this.add(ChangePwdDialog.this.oldPwdLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangePwdDialog.this.oldPwdField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;

            ChangePwdDialog.this.pwdField.addActionListener(ChangePwdDialog.this);
            this.add(ChangePwdDialog.this.pwdLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangePwdDialog.this.pwdField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;

            ChangePwdDialog.this.pwd_confirmField.addActionListener(ChangePwdDialog.this);
            this.add(ChangePwdDialog.this.pwd_confirmLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangePwdDialog.this.pwd_confirmField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
        }
    }
}
