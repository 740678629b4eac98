/*
 * Modal dialog for editing one shared user. It shows a ChildUserPanel filled from the given
 * ChildUserSchema and, on OK, sends the panel's schema to UpdateChildUserServlet. The panel's
 * verify runs first, and the first line of the reply decides whether the dialog closes or shows a
 * failure message and stays open.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.ChildUserSchema;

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

public class UpdateChildUserDialog extends JDialog implements ActionListener {
   private ChildUserPanel updateChildUserPanel;
   private JPanel controlPanel = new JPanel();
   private JButton updateButton = new JButton(Helper.get("OK"));
   private JButton cancelButton = new JButton(Helper.get("Cancel"));

   public UpdateChildUserDialog(Frame owner, ChildUserSchema childUserSchema) {
      super(owner, true);

      setTitle(Helper.get("UpdateSharedUser"));
      int newWidth = 350;
      int newHeight = 400;
      setSize(newWidth, newHeight);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent we) {
            dispose();
         }
      } );

      // The panel sits in a scroll pane so its fields stay reachable inside the fixed 350 by 400
      // dialog.
      updateChildUserPanel = new ChildUserPanel(ChildUserPanel.UPDATE, childUserSchema);
      Container co = getContentPane();
      co.add(new JScrollPane(updateChildUserPanel), BorderLayout.CENTER);
      controlPanel.add(updateButton);
      controlPanel.add(cancelButton);
      updateButton.addActionListener(this);
      cancelButton.addActionListener(this);
      co.add(controlPanel, BorderLayout.SOUTH);

   }

   public void actionPerformed(ActionEvent actionEvent) {
      Object obj = actionEvent.getSource();
      // Cancel and closing the window both only dispose; nothing is sent.
      if (obj == cancelButton) {
         dispose();
      }
      else if (obj == updateButton) {
         if (updateChildUserPanel.verify()) {
            try {
               URLConnection uc = (new URL(Helper.getCodeBase() + "/servlet/UpdateChildUserServlet")).openConnection();

               uc.setDoOutput(true);
               uc.setDoInput(true);

               ObjectOutputStream oos = new ObjectOutputStream(uc.getOutputStream());

               oos.writeObject(updateChildUserPanel.getSchema());
               // Closing the output stream finishes the request body before the reply is read.
               oos.close();

               InputStream is = uc.getInputStream();
               InputStreamReader isr = new InputStreamReader(is);
               BufferedReader bfr = new BufferedReader(isr);

               String statusUpdate = bfr.readLine();
               // Only 'true', in any case, counts as success; a missing line counts as failure.
               boolean isUpdate = (new Boolean(statusUpdate)).booleanValue();
               bfr.close();
               isr.close();
               is.close();

               if (isUpdate == true) {
                  dispose();
               }
               else {
                  JOptionPane.showMessageDialog(this, Helper.get("UpdateSharedUserFailed"));
               }
            }
            catch (Exception ex) {
               // The dialog stays open after the message, so the user can try again.
               ex.printStackTrace();
               JOptionPane.showMessageDialog(this, Helper.get("UpdateSharedUserFailed") + ":" + ex.getLocalizedMessage());
            }
         }
      }
   }
}
