/*
 * Shows a small borderless modal dialog that upgrades the client jar in the background and reports
 * its progress. The constructor builds the panel and starts an UpgradeThread. That thread sends
 * the local jar's last-modified time to the server's UpgradeServlet, backs up the current jar if a
 * newer one exists, and then overwrites the jar with the downloaded bytes. The worker writes the
 * shared msg and value fields and passes the setValue runnable to the event thread to display
 * them. The OK button starts hidden and each branch of the run reveals it; its label decides
 * whether pressing it closes the dialog or logs the parent frame off.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.swing.XLPanel;
import com.elvinix.fileserver.util.MiscTool;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class UpgradeDialog extends JDialog implements ActionListener{

  private MainFrameApp parent;
  private JLabel msgLabel = new JLabel();
  private JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
  private JButton okButton = new JButton(Helper.get("OK"));


  /**
   * The thread starts here, so the check begins even before the caller shows the dialog; being
   * modal, showing it blocks the caller until the dialog is disposed.
   */
  public UpgradeDialog(MainFrameApp parent) {
    super(parent, true);
    this.parent = parent;

    this.setSize(300,100);
    this.setUndecorated(true);

    this.getContentPane().add(new UpgradePanel(),BorderLayout.CENTER);

    new UpgradeThread().start();
  }

  /**
   * The button's current label picks the action: OK disposes the dialog, while the restart label,
   * set only after a successful download, calls logoff on the parent.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      if(okButton.getText().equals(Helper.get("OK")))
        this.dispose();
      else if(okButton.getText().equals(Helper.get("UpgradeDialog_RestartClient"))) {
        parent.logoff();
      }
    }
  }

  /**
   * Runs the whole check, backup and download sequence off the event thread; its msg and value
   * fields are read by setValue on the event thread.
   */
  class UpgradeThread extends Thread {
    Runnable getValue;
    Runnable setValue;
    int value;
    int currentValue;

    long length = 0;
    long downloadedBytes = 0;

    String msg = "";

    public UpgradeThread() {

      getValue = new Runnable() {
        public void run() {
          currentValue = progressBar.getValue();
        }
      };

      // Reads msg and value when it runs, not when it is queued, so the label shows whatever was
      // last assigned; the short sleeps after each invokeLater give the event thread a chance to
      // run it.
      setValue = new Runnable() {
        public void run() {
          msgLabel.setText(msg);
          progressBar.setValue(value);
        }
      };
    }

    public void run() {
      try {
        // The client jar is looked up in the parent of the running JRE's directory, and the backup
        // folder is created beside it.
        File jreDir = new File(System.getProperty("java.home")).getParentFile();

        long localClientLMT = -1;
        File localClient = new File(jreDir,Helper.getSessionSchema().clientJar);
        if(localClient.exists()) {
          msg = Helper.get("UpgradeDialog_CheckingNewVersion");
          SwingUtilities.invokeLater(setValue);
          sleep(1000);

          // The local jar's last-modified time in milliseconds is the value the server receives
          // for deciding whether a newer version exists.
          localClientLMT = localClient.lastModified();
          URLConnection conn = new URL(Helper.getCodeBase() + "/servlet/UpgradeServlet?localClientLMT="+localClientLMT).openConnection();
          // A missing hasNewVersion header parses as false, so the run falls through to the
          // no-new-version message.
          boolean hasNewVersion = (new Boolean(conn.getHeaderField("hasNewVersion"))).booleanValue();

          if(hasNewVersion) {
            //brief message
            msg = Helper.get("UpgradeDialog_FoundNewVersion");
            SwingUtilities.invokeLater(setValue);
            sleep(10);

            msg = Helper.get("UpgradeDialog_BackOldVersion");
            SwingUtilities.invokeLater(setValue);
            sleep(10);

            File upgradeBakDir = new File(jreDir,"upgrade_bak");
            if(!upgradeBakDir.exists())
              upgradeBakDir.mkdir();

            // The backup must be taken before the download opens the jar for writing, because the
            // write replaces the jar's content.
            MiscTool.copyDir(localClient,upgradeBakDir);

            //begin download
            progressBar.setVisible(true);
            msg = Helper.get("UpgradeDialog_DownloadingNewVersion");
            SwingUtilities.invokeLater(setValue);
            sleep(10);

            // A missing or non-numeric length header throws here and is shown by the catch block;
            // a zero or negative length is reported as a failed upgrade without touching the jar.
            length = (new Long(conn.getHeaderField("length"))).longValue();
            if(length > 0) {
              InputStream in = conn.getInputStream();
              RandomAccessFile out = new RandomAccessFile(localClient,"rw");
              try {
                //drop the old content so a shorter new version leaves no trailing bytes
                out.setLength(0);
                int rByte = 0;
                byte[] b = new byte[(int)Helper.getSessionSchema().downloadBuffer];
                while ((rByte = in.read(b)) != -1) {
                  out.write(b, 0, rByte);
                  downloadedBytes += rByte;
                  // Percent is bytes so far times 100 over the announced length, for example 512
                  // of 2048 bytes gives 51200/2048 = 25; multiplying before dividing keeps integer
                  // division from yielding 0 until the end.
                  value = (int)(downloadedBytes*100/length);

                  SwingUtilities.invokeLater(setValue);
                  sleep(10);
                }
              }
              finally {
                out.close();
                in.close();
              }

              // The new label makes the same button call logoff in actionPerformed instead of
              // closing the dialog.
              okButton.setVisible(true);
              okButton.setText(Helper.get("UpgradeDialog_RestartClient"));

              progressBar.setVisible(false);
              msg = Helper.get("UpgradeDialog_UpgradSuc");
              SwingUtilities.invokeLater(setValue);
              sleep(10);
            }
            else {
              okButton.setVisible(true);
              progressBar.setVisible(false);
              msg = Helper.get("UpgradeDialog_UpgradFailed");
              SwingUtilities.invokeLater(setValue);
              sleep(10);
            }
          }
          else {
            okButton.setVisible(true);
            msg = Helper.get("UpgradeDialog_NoNewVersion");
            SwingUtilities.invokeLater(setValue);
            sleep(10);
          }
        }
        else {
          // without a local client there is nothing to upgrade; OK closes the undecorated dialog
          okButton.setVisible(true);
          msg = Helper.get("UpgradeDialog_UpgradFailed");
          SwingUtilities.invokeLater(setValue);
        }
      }
      catch (Exception e) {
        // Network, header parsing and file errors all end here; the message box is modal over this
        // dialog, and the revealed OK button then lets the user close it.
        okButton.setVisible(true);
        JOptionPane.showMessageDialog(UpgradeDialog.this,e.getMessage());
      }
    }
  }

  /**
   * Lays out three rows: the message label, the progress bar and the button panel. The bar and
   * button start hidden until the worker shows them; they are field initialisers of the dialog, so
   * they already exist when this constructor runs.
   */
  class UpgradePanel extends XLPanel {
    public UpgradePanel() {
      this.setBorder(BorderFactory.createEtchedBorder());

      int anchor = GridBagConstraints.WEST;
      int fill = GridBagConstraints.HORIZONTAL;
      int wx = 500;
      int wy = 0;
      int currentRow = 0;

      add(msgLabel,0,currentRow,1,1,fill,anchor,wy,wx);
      currentRow ++;
      progressBar.setVisible(false);
      progressBar.setStringPainted(true);
      add(progressBar,0,currentRow,1,1,fill,anchor,wy,wx);
      currentRow ++;
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(okButton);
      okButton.setVisible(false);
      // Routes clicks to the enclosing dialog's actionPerformed.
      okButton.addActionListener(UpgradeDialog.this);
      add(buttonPanel,0,currentRow,1,1,fill,anchor,wy,wx);
    }
  }
}
