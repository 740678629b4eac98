/*
 * Modal form that takes an EmailSchema already holding attachment names, lets the user fill in
 * recipients, subject and body, and posts the schema to a servlet. The panel lists the attachments
 * read-only. Send first runs verify, then copies the fields into the schema and writes it as a
 * serialized object over a URLConnection. It then reads a one-line true/false reply and closes the
 * dialog only on success.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.EmailSchema;
import com.elvinix.fileserver.swing.XLPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SendMailDialog extends JDialog implements ActionListener{

	/**
	 * Supplied by the caller. Its Files array fills the attachment list, and its other fields are
	 * overwritten from the form before sending.
	 */
	private EmailSchema emailSchema;

	private static final int LEN=45;

	private JLabel 		titleLabel=new JLabel(Helper.get("SendMailDialogMsg3"));
	private JLabel		toLabel=new JLabel(Helper.get("Recipients"));
	private JTextField	toField=new JTextField(LEN);
	private JLabel		ccLabel=new JLabel(Helper.get("CC"));
	private JTextField	ccField=new JTextField(LEN);
	private JLabel		bccLabel=new JLabel(Helper.get("BCC"));
	private JTextField	bccField=new JTextField(LEN);
	private JLabel		subjectLabel=new JLabel(Helper.get("Subject"));
	private JTextField	subjectField=new JTextField(LEN);
	private JLabel		attachmentLabel=new JLabel(Helper.get("Attachment"));
	private JTextArea   	attachementArea=new JTextArea(3,20);
	private JLabel      	textLabel=new JLabel(Helper.get("Body"));
	private JTextArea	textArea=new JTextArea(10,20);

	private JPanel 		controlPanel=new JPanel();

	private JButton 	sendButton=new JButton(Helper.get("Send"));
	private JButton		cancelButton=new JButton(Helper.get("Cancel"));

	public SendMailDialog(Frame parent,EmailSchema emailSchema){
		super(parent,true);
		// Must be assigned before SendMailPanel is built below, because the panel reads
		// emailSchema.Files.
		this.emailSchema=emailSchema;
		setTitle(Helper.get("SendFile"));
		setSize(400,430);

		addWindowListener(
			new WindowAdapter(){ 
				public void windowClosing(WindowEvent event){	
					dispose();
				}
			}
		);

		Container contentPane=this.getContentPane();
		contentPane.add(new SendMailPanel(),BorderLayout.CENTER);
		
		sendButton.addActionListener(this);
		cancelButton.addActionListener(this);

		controlPanel.add(sendButton);
		controlPanel.add(cancelButton);
		contentPane.add(controlPanel,BorderLayout.SOUTH);
	}


	public void actionPerformed(ActionEvent event){
		Object source=event.getSource();


		if(source ==sendButton){
			if(verify()){
				// The trimmed values go into the caller's own schema object. Cc, Bcc and Subject
				// may be empty strings.
				emailSchema.To=toField.getText().trim();
				emailSchema.Cc=ccField.getText().trim();
				emailSchema.Bcc=bccField.getText().trim();
				emailSchema.Subject=subjectField.getText().trim();
				emailSchema.Text=textArea.getText().trim();

				try{
					// The servlet path is appended to Helper.getCodeBase(); the body is Java
					// serialization, so the receiver needs a compatible EmailSchema class.
					String scurl=Helper.getCodeBase()+"/servlet/SendMailServlet";

					URL url=new URL(scurl);
					URLConnection urlConnection=url.openConnection();
					urlConnection.setDoOutput(true);
                			urlConnection.setDoInput(true);
					urlConnection.setUseCaches(false);
					urlConnection.setDefaultUseCaches(false);
					urlConnection.setRequestProperty("Content-Type","application/octet-stream");
					ObjectOutputStream bufferedWriter=new ObjectOutputStream(urlConnection.getOutputStream());
					bufferedWriter.writeObject(emailSchema);
					bufferedWriter.flush();
					// The output stream is written and closed before getInputStream, which
					// completes the request and waits for the reply.
					bufferedWriter.close();
					
					InputStream inputstream=urlConnection.getInputStream();
					boolean success;
					try{
						InputStreamReader inputstreamreader=new InputStreamReader(inputstream);
						BufferedReader bufferedReader=new BufferedReader(inputstreamreader);
						// Only "true", in any letter case, gives true. Any other text, or no line at
						// all (null), gives false, and the dialog then stays open with no message.
						success=new Boolean(bufferedReader.readLine()).booleanValue();
					}
					finally{
						inputstream.close();
					}
		
					if(success){
						JOptionPane.showMessageDialog(this,Helper.get("SendFileResult"));
						dispose();
					}
				}
				catch(IOException ioe){
					// I/O failures show the exception message and leave the form filled in for
					// another try.
					JOptionPane.showMessageDialog(this,ioe.getMessage());
					ioe.printStackTrace();
				}
			}
		}
		else if(source==cancelButton){
			dispose();
		}

	}

	/**
	 * Checks the recipients before the body, reports only the first empty one and moves focus to
	 * it; the caller sends only when this returns true.
	 */
	public boolean verify(){
		boolean ok=true;
		if(toField.getText().trim().length()==0){
			JOptionPane.showMessageDialog(this,Helper.get("SendMailDialogMsg1"));
			ok=false;
			toField.requestFocus();
		}
		else if(textArea.getText().trim().length()==0){
			JOptionPane.showMessageDialog(this,Helper.get("SendMailDialogMsg2"));
			ok=false;
			textArea.requestFocus();
		}

		return ok;
	}

	class SendMailPanel extends XLPanel{

		public SendMailPanel(){
			int fill=GridBagConstraints.HORIZONTAL;
			int anchor=GridBagConstraints.WEST;
			int ix=0,iy=0,w=1,h=1,ipadX=0,ipadY=100;

			add(toLabel,ix,iy,w,h,fill,anchor,ipadX,ipadY);
			add(toField,++ix,iy,w,h,fill,anchor,ipadX,ipadY);
			ix=0;iy++;
			add(ccLabel,ix,iy,w,h,fill,anchor,ipadX,ipadY);
			add(ccField,++ix,iy,w,h,fill,anchor,ipadX,ipadY);
			ix=0;iy++;
			add(bccLabel,ix,iy,w,h,fill,anchor,ipadX,ipadY);
			add(bccField,++ix,iy,w,h,fill,anchor,ipadX,ipadY);
			ix=0;iy++;
			add(subjectLabel,ix,iy,w,h,fill,anchor,ipadX,ipadY);
			add(subjectField,++ix,iy,w,h,fill,anchor,ipadX,ipadY);
			ix=0;iy++;
			String s;
			// Names are joined with a comma and a line break between them and nothing after the
			// last one, so a and b give "a," then "b" on the next line. An empty array leaves the
			// area empty, but Files must not be null.
			for(int i=0;i<emailSchema.Files.length;i++){
				s=emailSchema.Files[i];
				if(i!=emailSchema.Files.length-1){
					s+=",\n";
					attachementArea.append(s);
				}
				else{
					attachementArea.append(s);
				}
			}
			// Read-only, since the attachments come only from the schema passed in.
			attachementArea.setEditable(false);
			attachementArea.setWrapStyleWord(true);
			attachementArea.setLineWrap(true);
			add(attachmentLabel,ix,iy,w,h,fill,anchor,ipadX,ipadY);
			add(new JScrollPane(attachementArea),++ix,iy,w,h,fill,anchor,ipadX,ipadY);
			ix=0;iy++;
			textArea.setWrapStyleWord(true);
			textArea.setLineWrap(true);
			add(textLabel,ix,iy,w,h,fill,anchor,ipadX,ipadY);
			add(new JScrollPane(textArea),++ix,iy,w,h,fill,anchor,ipadX,ipadY);
		}
	}
}
