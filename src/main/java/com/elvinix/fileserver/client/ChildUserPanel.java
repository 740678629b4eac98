/*
 * A form for one child user's name, password, email-notify choice and email text, laid out in two
 * grid columns through XLPanel's add. The constructor's mode decides how it behaves: ADD starts
 * blank, VIEW fills the form from the schema and locks every input, and UPDATE fills it from the
 * schema and keeps the ID and parent ID so that getSchema can send them back. getSchema runs
 * verify first and returns null if a check fails, after showing a message and focusing the field
 * at fault. The Yes/No radio buttons switch whether the email area can be edited.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.swing.XLPanel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ChildUserPanel
    extends XLPanel
    implements ActionListener {

  /**
   * Mode codes: any other value acts like ADD, both in the constructor and in getSchema.
   */
  public static final int ADD = 1;
  public static final int VIEW = 3;
  public static final int UPDATE = 5;

  private int currentType;

  /**
   * Copied from the schema by setSchema, and put back into the result only in UPDATE mode.
   */
  private int ID;
  private int parentUserID = 0;

  private JLabel userLabel = new JLabel(Helper.get("UserLabel"));
  private JTextField userField = new JTextField(20);
  private JLabel passwordLabel = new JLabel(Helper.get("PasswordLabel"));
  private JTextField passwordField = new JTextField(20);
  private JLabel needNotifyLabel = new JLabel(Helper.get("NeedEmailNotify"));
  private ButtonGroup group = new ButtonGroup();
  private JRadioButton yesRB = new JRadioButton(Helper.get("Yes"));
  private JRadioButton noRB = new JRadioButton(Helper.get("No"));
  private JLabel emailLabel = new JLabel(Helper.get("EmailLabel"));
  private JTextArea emailArea = new JTextArea(3, 16);

  /**
   * schema is dereferenced for VIEW and UPDATE, so only ADD may pass null.
   */
  public ChildUserPanel(int type, ChildUserSchema schema) {
    this.currentType = type;
    initComponents();
    if (type == VIEW) {
      // filled first, as a disabled radio button ignores setSchema's doClick
      setSchema(schema);
      setReadOnly();
    }
    else if (type == UPDATE) {
      setSchema(schema);
    }
  }

  private void initComponents() {
    // Each row places its label at gridx 0, and its field at gridx 1 through ++gridx inside the
    // call; then gridx is reset and gridy advances.
    int gridWidth = 1,
        gridHeight = 1,
        fill = GridBagConstraints.HORIZONTAL,
        anchor = GridBagConstraints.WEST,
        ipadx = 0,
        ipady = 500,
        gridx = 0,
        gridy = 0;

    add(userLabel,
        gridx,
        gridy,
        gridWidth,
        gridHeight,
        fill,
        anchor,
        ipadx,
        ipady);
    add(userField,
        ++gridx,
        gridy,
        gridWidth,
        gridHeight,
        fill,
        anchor,
        ipadx,
        ipady);
    gridx = 0;
    ++gridy;

    add(passwordLabel,
        gridx,
        gridy,
        gridWidth,
        gridHeight,
        fill,
        anchor,
        ipadx,
        ipady);
    add(passwordField,
        ++gridx,
        gridy,
        gridWidth,
        gridHeight,
        fill,
        anchor,
        ipadx,
        ipady);
    gridx = 0;
    ++gridy;

    add(needNotifyLabel,
        gridx,
        gridy,
        gridWidth,
        gridHeight,
        fill,
        anchor,
        ipadx,
        ipady);
    JPanel radioPanel = new JPanel();
    yesRB.addActionListener(this);
    noRB.addActionListener(this);
    radioPanel.add(yesRB);
    radioPanel.add(noRB);
    group.add(yesRB);
    group.add(noRB);
    // setSelected fires no action event, so the email area keeps its default editable state until
    // a radio button is clicked.
    noRB.setSelected(true);
    add(radioPanel,
        ++gridx,
        gridy,
        gridWidth,
        gridHeight,
        fill,
        anchor,
        ipadx,
        ipady);
    gridx = 0;
    ++gridy;

    add(emailLabel,
        gridx,
        gridy,
        gridWidth,
        gridHeight,
        fill,
        anchor,
        ipadx,
        ipady);
    add(new JScrollPane(emailArea),
        ++gridx,
        gridy,
        gridWidth,
        gridHeight,
        fill,
        anchor,
        ipadx,
        ipady);
    gridx = 0;
    ++gridy;
    emailArea.setToolTipText(Helper.get("ChildUserPanelMsg1"));
  }

  /**
   * Clears only the three text inputs; the radio choice and the stored IDs stay as they were.
   */
  public void refresh() {
    userField.setText("");
    passwordField.setText("");
    emailArea.setText("");
  }

  private void setReadOnly() {
    userField.setEditable(false);
    passwordField.setEditable(false);
    yesRB.setEnabled(false);
    noRB.setEnabled(false);
    emailArea.setEditable(false);
  }

  /**
   * Checks run in order, and only the first failure is reported: empty name, name over 15
   * characters, password over 15 characters, then Yes chosen with no email. Lengths are taken
   * after trimming, so "   " counts as an empty name, while a 16-character name fails. An empty
   * password passes.
   */
  public boolean verify() {
    boolean result = true;

    String user = userField.getText().trim();
    String password = passwordField.getText().trim();
    String email = emailArea.getText().trim();

    if (user.length() == 0) {
      JOptionPane.showMessageDialog(this, Helper.get("ChildUserPanelMsg2"));
      result = false;
      userField.requestFocus();
    }
    else if (user.length() > 15) {
      JOptionPane.showMessageDialog(this, Helper.get("ChildUserPanelMsg3"));
      result = false;
      userField.requestFocus();
    }
    else if (password.length() > 15) {
      JOptionPane.showMessageDialog(this, Helper.get("ChildUserPanelMsg4"));
      result = false;
      passwordField.requestFocus();
    }
    else {
      if (yesRB.isSelected()) {
        if (email.length() == 0) {
          JOptionPane.showMessageDialog(this, Helper.get("ChildUserPanelMsg5"));
          result = false;
          emailArea.requestFocus();
        }
      }
    }
    return result;
  }

  /**
   * In UPDATE mode, doClick fires actionPerformed, unlike setSelected, so the email area's
   * editability follows the stored notify flag.
   */
  private void setSchema(ChildUserSchema schema) {
    ID = schema.ID;
    parentUserID = schema.ParentUserID;
    userField.setText(schema.User);
    passwordField.setText(schema.Password);
    emailArea.setText(schema.Email);
    if (schema.NeedNotify.equals("1")) {
      yesRB.doClick();
    }
    else {
      noRB.doClick();
    }
  }

  /**
   * Builds a new schema from the trimmed inputs, with NeedNotify "1" for Yes and "0" otherwise; ID
   * and parent ID are set only in UPDATE mode.
   */
  public ChildUserSchema getSchema() {
    ChildUserSchema schema;
    if (verify()) {
      schema = new ChildUserSchema();
      if (currentType == UPDATE) {
        schema.ID = this.ID;
        schema.ParentUserID = parentUserID;
      }
      schema.User = userField.getText().trim();
      schema.Password = passwordField.getText().trim();
      schema.Email = emailArea.getText().trim();
      if (yesRB.isSelected()) {
        schema.NeedNotify = "1";
      }
      else {
        schema.NeedNotify = "0";
      }
    }
    else {
      schema = null;
    }
    return schema;
  }

  // //////////////// test method
  public static void main(String[] args) {
    // Standalone launcher showing an empty ADD form inside a scroll pane.
    JFrame frame = new JFrame("test");
    frame.setSize(400, 400);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    frame.getContentPane().add(new JScrollPane(new ChildUserPanel(ADD, null)));
    frame.show();
  }

  /**
   * Choosing No makes the email area read-only but keeps its text, so getSchema still returns
   * whatever email was typed.
   */
  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    if (obj == yesRB) {
      emailArea.setEditable(true);
    }
    else if (obj == noRB) {
      emailArea.setEditable(false);
    }
  }
}
