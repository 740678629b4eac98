/*
 * Shows a modal form for editing the signed-in user's profile. While the dialog is built, its
 * inner panel fetches the current profile from the server, stores it through Helper and fills the
 * fields from it. On OK, verify runs first, then getSchema copies the trimmed field texts into the
 * schema Helper holds. actionPerformed sends that object, serialized with Java object streams, to
 * the store servlet and reads the outcome from a response header. The dialog and the inner panel
 * share the fields, and the panel places them; both network calls block the thread that makes them
 * until the server answers.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.UserSchema;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ChangeProfileDialog
    extends JDialog implements ActionListener
{
    /**
     * Source of the server base address for both the load and the store request; it is assigned in
     * the constructor before the panel that loads the profile is created.
     */
    private MainFrameApp handle;
    private JLabel      titleLabel                = new JLabel(Helper.get("ChangeProfileDialog_titleLabel"));
    private JLabel      userLabel                 = new JLabel(Helper.get("User")+"*");
    /**
     * Each text field is LEN columns wide; the two labels marked with an asterisk, user and email,
     * are the fields that verify, in the JWS edition, requires to be non-empty.
     */
    private JTextField  userField                 = new JTextField(LEN);
    private JLabel      emailLabel                = new JLabel(Helper.get("Email")+"*");
    private JTextField  emailField                = new JTextField(LEN);
    private JLabel      nameLabel                 = new JLabel(Helper.get("Name"));
    private JTextField  nameField                 = new JTextField(LEN);
    private JLabel      workPhoneLabel            = new JLabel(Helper.get("WorkPhone"));
    private JTextField  workPhoneField            = new JTextField(LEN);
    private JLabel      mobileLabel               = new JLabel(Helper.get("Mobile"));
    private JTextField  mobileField               = new JTextField(LEN);
    private JLabel      homePhoneLabel            = new JLabel(Helper.get("HomePhone"));
    private JTextField  homePhoneField            = new JTextField(LEN);
    private JLabel      addressLabel              = new JLabel(Helper.get("Address"));
    /**
     * Three rows by ten columns; the panel wraps it in a scroll pane and turns on word wrapping,
     * and its text is checked and sent like the single-line fields.
     */
    private JTextArea   addressArea               = new JTextArea(3,10);
    private JLabel      postcodeLabel             = new JLabel(Helper.get("Postcode"));
    private JTextField  postcodeField             = new JTextField(LEN);
    private JLabel      companyLabel              = new JLabel(Helper.get("Company"));
    private JTextField  companyField              = new JTextField(LEN);
    private JLabel      jobTitleLabel             = new JLabel(Helper.get("Title"));
    private JTextField  jobTitleField             = new JTextField(LEN);
    private JLabel      passwordQuestionLabel     = new JLabel(Helper.get("ForgetPwdQuestion"));
    private JTextField  passwordQuestionField     = new JTextField(LEN);
    private JLabel      passwordAnswerLabel       = new JLabel(Helper.get("ForgetPwdAnswer"));
    private JTextField  passwordAnswerField       = new JTextField(LEN);
    private JPanel      controlPanel              = new JPanel();
    private JButton     okButton                  = new JButton(Helper.get("OK"));
    private JButton     cancelButton              = new JButton(Helper.get("Cancel"));

    /**
     * A static final int with a constant initializer is a compile-time constant, so the instance
     * field initializers above can use it although it is declared after them.
     */
    private static final int LEN = 35;

    /**
     * Constructs a ChangeProfileDialog.
     */
    public ChangeProfileDialog (Frame parent,MainFrameApp handle)
    {
        // Modal: the parent frame gets no input until the dialog is disposed.
        super(parent, true);
        this.handle=handle;
        this.setTitle(Helper.get("ChangeProfileDialog_Title"));
        this.setSize(550,650);
        // Closing the window disposes the dialog without saving, the same as Cancel.
        this.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    ChangeProfileDialog.this.dispose();
                }
            }
        );

        Container contentPane = this.getContentPane();
        // Creating the panel loads the profile from the server, so a slow or failing request
        // delays the dialog or shows an error before it appears; this relies on handle having been
        // set above.
        contentPane.add(new ChangeProfilePanel(),BorderLayout.CENTER);

        /** Constructs and add ok,cancel button**/
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.controlPanel.add(this.okButton);
        this.controlPanel.add(this.cancelButton);
        contentPane.add(this.controlPanel,BorderLayout.SOUTH);

        // pack resizes the dialog to the preferred size of its contents, replacing the 550 by 650
        // set earlier.
        pack();
    }

    /**
     * Starts from the schema Helper currently holds, which the panel set after a successful load,
     * and overwrites only the twelve members the form shows, so any other members keep their
     * loaded values. Every value is trimmed, e.g. "  Bob " is stored as "Bob".
     */
    private UserSchema getSchema()
    {
        UserSchema schema=Helper.getUserSchema();
        schema.User=this.userField.getText().trim();
        schema.Email=this.emailField.getText().trim();
        schema.Name=this.nameField.getText().trim();
        schema.WorkPhone=this.workPhoneField.getText().trim();
        schema.Mobile=this.mobileField.getText().trim();
        schema.HomePhone=this.homePhoneField.getText().trim();
        schema.Address=this.addressArea.getText().trim();
        schema.Postcode=this.postcodeField.getText().trim();
        schema.Company=this.companyField.getText().trim();
        schema.JobTitle=this.jobTitleField.getText().trim();
        schema.PasswordQuestion=this.passwordQuestionField.getText().trim();
        schema.PasswordAnswer=this.passwordAnswerField.getText().trim();
        return schema;
    }

    /**
     * Cancel disposes at once; OK saves only when verify passes, and the dialog stays open after a
     * failed verify, a refused save or an exception so the user can correct and retry.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source == this.okButton)
        {
            if(this.verify())
            {
                try
                {
                    // Same base address as the load request in the panel, but the profile travels
                    // in the request body instead of a query parameter.
                    String urlstr=this.handle.getCodeBase()+"/servlet/"+"StoreProfileServlet";
                    java.net.URL url=new java.net.URL(urlstr);
                    java.net.URLConnection connection=url.openConnection();
                    // Output must be enabled before getOutputStream is called; input is enabled so
                    // the response header can be read afterwards.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    // setDefaultUseCaches changes the default for URL connections created later as
                    // well, not only for this one.
                    connection.setDefaultUseCaches(false);
                    // Marks the body as binary, since it is a serialized Java object rather than
                    // form data.
                    connection.setRequestProperty("Content-Type", "application/octet-stream");

                    java.io.OutputStream os=connection.getOutputStream();
                    java.io.ObjectOutputStream toServlet=new java.io.ObjectOutputStream(os);
                    // The servlet has to read this with an ObjectInputStream and a compatible
                    // UserSchema class for the object to deserialize.
                    toServlet.writeObject(this.getSchema());
                    toServlet.flush();
                    // Closing finishes the body; reading a response header afterwards makes the
                    // connection send the request and wait for the reply.
                    toServlet.close();

                    // the servlet reports the outcome in a response header
                    boolean b=new Boolean(connection.getHeaderField("ChangeProfileFlag")).booleanValue();
                    // new Boolean(String) is true only for "true" in any letter case; a missing
                    // header (null) or any other value such as "yes" or "1" counts as a failure.
                    if(b)
                    {
                        JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_Suc")));
                        // The dialog closes only after a confirmed save.
                        this.dispose();
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_Failed")));
                    }
                }
                catch(Exception ex)
                {
                    // Any URL or I/O error lands here; its message is shown with a class-name
                    // prefix and the dialog stays open.
                    JOptionPane.showMessageDialog(this,"ChangeProfileDialog:"+ex.getMessage());
                }
            }
        }
        else if (source == this.cancelButton)
        {
            this.dispose();
        }
    }

    /**
     * Checks fields in display order and stops at the first problem: each check runs only while b
     * is still true, so at most one message appears and focus moves to the field at fault. When
     * the edition is not "JWS", it returns true without checking anything.
     */
    public boolean verify()
    {
        boolean b=true;

        // All checks sit inside this branch.
        if(Helper.getEdition().equals("JWS"))
        {
            String str_user=this.userField.getText().trim();
            if(str_user.length()==0)
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_userError1")));
                this.userField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_user.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_userError2")));
                this.userField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_user.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_userError3")));
                this.userField.requestFocus();
                b=false;
            }

            String str_email=this.emailField.getText().trim();
            if( (b==true) && (str_email.length()==0) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_emailError1")));
                this.emailField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_email.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_emailError2")));
                this.emailField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_email.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_emailError3")));
                this.emailField.requestFocus();
                b=false;
            }
            // Only the presence of both characters is tested, not their order or position: "x.y@"
            // passes, while "x@y" fails.
            if( (b==true) && ((str_email.indexOf('.')==-1) || (str_email.indexOf('@')==-1)) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_emailError4")));
                this.emailField.requestFocus();
                b=false;
            }

            // From here on, fields may be empty; only single and double quotes are rejected.
            String str_name=this.nameField.getText().trim();
            if( (b==true) && (str_name.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_nameError1")));
                this.nameField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_name.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_nameError2")));
                this.nameField.requestFocus();
                b=false;
            }

            String str_workPhone=this.workPhoneField.getText().trim();
            if( (b==true) && (str_workPhone.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_workPhoneError1")));
                this.workPhoneField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_workPhone.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_workPhoneError2")));
                this.workPhoneField.requestFocus();
                b=false;
            }

            String str_mobile=this.mobileField.getText().trim();
            if( (b==true) && (str_mobile.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_mobileError1")));
                this.mobileField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_mobile.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_mobileError2")));
                this.mobileField.requestFocus();
                b=false;
            }

            String str_homePhone=this.homePhoneField.getText().trim();
            if( (b==true) && (str_homePhone.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_homeError1")));
                this.homePhoneField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_homePhone.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_homeError2")));
                this.homePhoneField.requestFocus();
                b=false;
            }

            String str_address=this.addressArea.getText().trim();
            if( (b==true) && (str_address.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_addressError1")));
                this.addressArea.requestFocus();
                b=false;
            }
            if( (b==true) && (str_address.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_addressError2")));
                this.addressArea.requestFocus();
                b=false;
            }

            String str_postcode=this.postcodeField.getText().trim();
            if( (b==true) && (str_postcode.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_postcodeError1")));
                this.postcodeField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_postcode.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_postcodeError2")));
                this.postcodeField.requestFocus();
                b=false;
            }

            String str_company=this.companyField.getText().trim();
            if( (b==true) && (str_company.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_companyError1")));
                this.companyField.requestFocus();
                b=false;
            }
            if( (b==true) && (str_company.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_companyError2")));
                this.companyField.requestFocus();
                b=false;
            }

            String str_jobTitle=this.jobTitleField.getText().trim();
            if( (b==true) && (str_jobTitle.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_titleError1")));
                this.jobTitleField.requestFocus();
                b=false;
            }
            if( (b == true) && (str_jobTitle.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_titleError2")));
                this.jobTitleField.requestFocus();
                b = false;
            }

            // The password question and answer follow the same rule: empty is allowed, quotes are
            // not.
            String str_passwordQuestion=this.passwordQuestionField.getText().trim();
            if( (b == true) && (str_passwordQuestion.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_passwordQestionError1")));
                this.passwordQuestionField.requestFocus();
                b = false;
            }
            if( (b == true) && (str_passwordQuestion.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_passwordQestionError2")));
                this.passwordQuestionField.requestFocus();
                b = false;
            }

            String str_passwordAnswer=this.passwordAnswerField.getText().trim();
            if( (b == true) && (str_passwordAnswer.indexOf("'")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_passwordAnswerError1")));
                this.passwordAnswerField.requestFocus();
                b = false;
            }
            if( (b == true) && (str_passwordAnswer.indexOf("\"")!=-1) )
            {
                JOptionPane.showMessageDialog(this,new JLabel(Helper.get("ChangeProfileDialog_passwordAnswerError2")));
                this.passwordAnswerField.requestFocus();
                b = false;
            }
        }//if
        // True when every check passed or the edition skipped them.
        return b;
    }

    /**
     * Lays out and fills the form using the outer dialog's fields directly, so it has to be
     * created inside the dialog's constructor, after the field initializers and after handle is
     * set.
     */
    class ChangeProfilePanel extends XLPanel
    {
        public ChangeProfilePanel()
        {
            int i=0;

            this.setBorder(BorderFactory.createEtchedBorder());

            UserSchema schema=null;
            try
            {
                // GET request with the session's user id appended as is as the UserID query
                // parameter; the response body is a serialized UserSchema.
                String urlstr=ChangeProfileDialog.this.handle.getCodeBase()+"/servlet/LoadProfileServlet"+"?UserID="+Helper.getSessionSchema().userID;
                java.net.URL url=new java.net.URL(urlstr);
                java.net.URLConnection connection=url.openConnection();
                // For an HTTP connection, an unreachable server or an error status makes this
                // throw, which lands in the catch below.
                java.io.InputStream is=connection.getInputStream();
                try
                {
                    java.io.ObjectInputStream fromServlet=new java.io.ObjectInputStream(is);
                    schema=(UserSchema)fromServlet.readObject();
                }
                finally
                {
                    // The stream is closed whether the read succeeds or throws, for example on an
                    // unknown class or a failed cast.
                    is.close();
                }

                // Reached only after a successful read, so Helper keeps its previous schema when
                // loading fails; getSchema later starts from this object.
                Helper.setUserSchema(schema);
            }
            catch (Exception ex)
            {
                // The form still opens after an error, with the message shown first.
                JOptionPane.showMessageDialog(this,new JLabel("ChangeProfilePanel:"+ex.getMessage()));
                // an empty form, whose blank user name verify refuses to store
                schema=new UserSchema();
            }


            i=0;
            // The user name is shown but cannot be edited, so getSchema sends back the loaded
            // name.
            ChangeProfileDialog.this.userField.setEditable(false);
            ChangeProfileDialog.this.userField.setText(schema.User);
            // i is the row index passed to XLPanel.add; each label and field pair shares one
            // value, and i grows by one after each pair, giving twelve rows numbered 0 to 11.
            this.add(ChangeProfileDialog.this.userLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.userField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.emailField.setText(schema.Email);
            this.add(ChangeProfileDialog.this.emailLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.emailField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.nameField.setText(schema.Name);
            this.add(ChangeProfileDialog.this.nameLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.nameField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.workPhoneField.setText(schema.WorkPhone);
            this.add(ChangeProfileDialog.this.workPhoneLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.workPhoneField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.mobileField.setText(schema.Mobile);
            this.add(ChangeProfileDialog.this.mobileLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.mobileField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.homePhoneField.setText(schema.HomePhone);
            this.add(ChangeProfileDialog.this.homePhoneLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.homePhoneField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            // Long addresses wrap at word boundaries within the area's ten columns instead of
            // scrolling sideways; the scroll pane added below handles text beyond three rows.
            ChangeProfileDialog.this.addressArea.setLineWrap(true);
            ChangeProfileDialog.this.addressArea.setWrapStyleWord(true);
            ChangeProfileDialog.this.addressArea.setText(schema.Address);
            this.add(ChangeProfileDialog.this.addressLabel,    0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(new JScrollPane(ChangeProfileDialog.this.addressArea), 1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.postcodeField.setText(schema.Postcode);
            this.add(ChangeProfileDialog.this.postcodeLabel,   0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.postcodeField,   1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.companyField.setText(schema.Company);
            this.add(ChangeProfileDialog.this.companyLabel,    0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.companyField,    1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.jobTitleField.setText(schema.JobTitle);
            this.add(ChangeProfileDialog.this.jobTitleLabel,    0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.jobTitleField,    1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.passwordQuestionField.setText(schema.PasswordQuestion);
            this.add(ChangeProfileDialog.this.passwordQuestionLabel,    0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.passwordQuestionField,    1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            i++;
            ChangeProfileDialog.this.passwordAnswerField.setText(schema.PasswordAnswer);
            this.add(ChangeProfileDialog.this.passwordAnswerLabel,    0,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
            this.add(ChangeProfileDialog.this.passwordAnswerField,    1,i,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST,0,100);
        }
    }

}
