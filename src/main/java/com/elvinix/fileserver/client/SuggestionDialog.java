/*
 * Modal dialog where the user types a suggestion and sends it to SendSuggestionServlet as a
 * serialized SuggestionSchema carrying the session user ID. OK runs verify first and sends only
 * when the check passes. The server's one-line reply decides whether the dialog closes with a
 * success message or stays open with a failure message.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.SuggestionSchema;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SuggestionDialog extends JDialog implements ActionListener
{

    /**
     * Supplies the code base URL for the request; the other dialogs get it from Helper instead.
     */
    private MainFrameApp handle;

    private JLabel titleLabel = new JLabel(Helper.get("SuggestionDialog_TitleLabel"));
    private JTextArea suggestionArea = new JTextArea(20, 20);

    private JPanel controlPanel = new JPanel();
    private JButton okButton = new JButton(Helper.get("OK"));
    private JButton cancelButton = new JButton(Helper.get("Cancel"));

    public SuggestionDialog(Frame frame, MainFrameApp handle)
    {
        super(frame, true);

        this.handle = handle;

        this.setTitle(Helper.get("SuggestionDialog_Title"));
        this.setSize(400, 300);
        addWindowListener(new WindowAdapter()
                          {
                              public void windowClosing(WindowEvent we)
                              {
                                  dispose();
                              }
                          } );

        Container contentPane = this.getContentPane();

        contentPane.add(new SuggestionPanel(), BorderLayout.CENTER);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        controlPanel.add(okButton);
        controlPanel.add(cancelButton);
        contentPane.add(controlPanel, BorderLayout.SOUTH);

        // pack sizes the dialog from its components' preferred sizes, including the 20 by 20 text
        // area, and so replaces the earlier setSize.
        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();

        if (obj == okButton)
        {
            if (verify() == true)
            {

                try
                {

                    URLConnection uc = (new URL(handle.getCodeBase() + "/servlet/SendSuggestionServlet")).openConnection();
                    uc.setDoOutput(true);
                    uc.setDoInput(true);
                    uc.setUseCaches(false);
                    uc.setDefaultUseCaches(false);
                    uc.setRequestProperty("Content-Type", "application/octet-stream");

                    SuggestionSchema ss = new SuggestionSchema();
                    ss.UserID = Helper.getSessionSchema().userID;
                    // The untrimmed text is sent, while verify checked only the trimmed copy.
                    ss.Suggestion = suggestionArea.getText();

                    ObjectOutputStream oos = new ObjectOutputStream(uc.getOutputStream());
                    oos.writeObject(ss);
                    oos.flush();
                    oos.close();

                    InputStream is = uc.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader bfr = new BufferedReader(isr);
                    String ps = bfr.readLine();
                    bfr.close();

                    // Only a first line reading 'true', in any case, counts as success; a missing
                    // line counts as failure.
                    if ((new Boolean(ps)).booleanValue() == true)
                    {
                        this.dispose();
                        JOptionPane.showMessageDialog(this, new JLabel(Helper.get("SuggestionDialog_Suc")));
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(this, new JLabel(Helper.get("SuggestionDialog_Failed")));
                    }
                }
                catch (Exception ex)
                {
                    // Any exception, from building the URL to reading the reply, is shown as its
                    // message text and leaves the dialog open.
                    JOptionPane.showMessageDialog(this, ex.getMessage());
                }
            }
        }
        else if (obj == cancelButton)
        {
            this.dispose();
        }
    }

    /**
     * Checks the trimmed text in two steps and stops at the first problem, showing a message and
     * returning focus to the text area. The text may not contain a single quote, double quote,
     * tilde or caret, and it must not be empty. Example: 'a~b' fails the first step, while three
     * spaces pass it but fail the second.
     */
    public boolean verify()
    {

        boolean result = true;

        String suggestion = suggestionArea.getText().trim();

        if (suggestion.indexOf("\'") != -1 ||
                suggestion.indexOf("\"") != -1 ||
                suggestion.indexOf("~") != -1 ||
                suggestion.indexOf("^") != -1)
        {
            // The message ends with the four rejected characters, so the user sees which ones to
            // remove.
            JOptionPane.showMessageDialog(this, new JLabel(Helper.get("SuggestionDialog_SuggestionError") + "\'\"~^"));
            result = false;
            suggestionArea.requestFocus();
        }

        // The empty check runs only when the character check passed, so at most one message
        // appears.
        if (result == true)
        {

            if (suggestion.length() == 0)
            {
                JOptionPane.showMessageDialog(this, new JLabel(Helper.get("SuggestionDialog_SuggestionNull")));
                result = false;
                suggestionArea.requestFocus();
            }
        }

        return result;
    }

    /**
     * Places the title label above the scrolling text area, and fill BOTH stretches each of them
     * across its grid cell.
     */
    class SuggestionPanel extends XLPanel
    {
        public SuggestionPanel()
        {

            int row = 0;
            int column = 0;
            int width = 1;
            int height = 1;
            int fill = GridBagConstraints.BOTH;
            int anchor = GridBagConstraints.WEST;
            int weightx = 0;
            int weighty = 100;

            this.setBorder(BorderFactory.createEtchedBorder());

            this.add(titleLabel, column, row, width, height, fill, anchor, weightx, weighty);
            row++;
            column = 0;

            // Wrapping at word boundaries keeps long lines within the area's width, so the text
            // scrolls only vertically.
            suggestionArea.setLineWrap(true);
            suggestionArea.setWrapStyleWord(true);

            this.add(new JScrollPane(suggestionArea), column, row, width, height, fill, anchor, weightx, weighty);

        }

    }

}
