/*
 * Modal password prompt with no title bar that checks the current user's password again. The user
 * name is shown read-only: it comes from the session schema in the JWS edition and from
 * Helper.getUser in the APPLET edition. actionPerformed checks the typed password when OK is
 * pressed or Enter is hit in the password field. It disposes the dialog on a match and otherwise
 * shows an error.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.swing.XLPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SecurityDialog extends JDialog implements ActionListener{

	private JLabel 		title1Label=new JLabel(Helper.get("SecurityDialogTitle1"));
	private JLabel 		title2Label=new JLabel(Helper.get("SecurityDialogTitle2"));

	private JLabel 		userLabel=new JLabel(Helper.get("UserLabel"));
	private JTextField 	userField=new JTextField(15);

	private JLabel 		passwordLabel=new JLabel(Helper.get("PasswordLabel"));
	private JPasswordField 	passwordField=new JPasswordField(15);

	private JPanel 		controlPanel=new JPanel();

	private JButton 	okButton=new JButton(Helper.get("OK"));
	private JButton		cancelButton=new JButton(Helper.get("Cancel"));

	public SecurityDialog(Frame parent){
		// Modal, so setVisible blocks the caller; the shown code disposes the dialog only after a
		// matching password, and Cancel is disabled below.
		super(parent,true);
		setSize(300,200);
		setUndecorated(true);
		getContentPane().add(new SecurityPanel(),BorderLayout.CENTER);
	}
	
	public void initFocus(){
		passwordField.requestFocus();
	}
	
	/**
	 * Clears the password and puts the caret back in the field, ready for another attempt.
	 */
	public void reset(){
		passwordField.setText("");
		passwordField.requestFocus();
	}

	public void actionPerformed(ActionEvent event){
		Object source=event.getSource();

		if(source ==okButton || source==passwordField){
			String password=new String(passwordField.getPassword());
			// APPLET edition: Helper.getPassword(password) must be non-null and equal the typed
			// text. JWS edition: the typed text must equal the session password. Any other edition
			// string always fails and shows the error.
			if((Helper.getEdition().equals("APPLET") &&
				Helper.getPassword(password)!=null && password.equals(Helper.getPassword(password)))||
				(Helper.getEdition().equals("JWS") && password.equals(Helper.getSessionSchema().password))){
				dispose();
			}
			else{
				JOptionPane.showMessageDialog(this,Helper.get("SecurityDialogPasswordError"),Helper.get("SecurityDialogPasswordErrorTitle"),JOptionPane.ERROR_MESSAGE);
				passwordField.requestFocus();
			}
		}
	}


	class SecurityPanel extends XLPanel{
		public SecurityPanel(){
			setBorder(BorderFactory.createEtchedBorder());

			int fill=GridBagConstraints.HORIZONTAL;
			int anchor=GridBagConstraints.WEST;
			int ix=0,iy=0,w=2,h=1,ipadX=0,ipadY=500;

			add(title1Label,ix,iy,w,h,fill,anchor,ipadX,ipadY);
			iy++;

			add(title2Label,ix,iy,w,h,fill,anchor,ipadX,ipadY);
			iy++;

			userField.setEditable(false);
			if(Helper.getEdition().equals("JWS"))
				userField.setText(Helper.getSessionSchema().user);	
			else if(Helper.getEdition().equals("APPLET"))
				userField.setText(Helper.getUser());
			// ix++ passes column 0 and then moves to 1, and ix-- passes 1 and then returns to 0,
			// so each label and field share a row. The titles above were added with w still 2.
			add(userLabel, ix++,iy,1,h,fill,anchor,ipadX,ipadY);
			w=1;
			add(userField, ix--,iy,w,h,fill,anchor,ipadX,ipadY);

			iy++;

			passwordField.addActionListener(SecurityDialog.this);	

			add(passwordLabel, ix++,iy,w,h,fill,anchor,ipadX,ipadY);
			add(passwordField, ix--,iy,w,h,fill,anchor,ipadX,ipadY);
			iy++;
			

			okButton.addActionListener(SecurityDialog.this);

			cancelButton.setEnabled(false);
	
			controlPanel.add(okButton);
			controlPanel.add(cancelButton);

			ix=0;
			// The OK and Cancel row gets width 2 and starts at column 0.
			add(controlPanel,ix++,iy,2,h,fill,anchor,ipadX,ipadY);
		}
	}

}
