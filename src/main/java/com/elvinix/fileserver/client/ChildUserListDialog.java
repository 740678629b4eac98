/*
 * Builds a modal dialog, titled through Helper, whose only content is a ChildUserListPanel given
 * this dialog as its constructor argument; closing the window disposes it.
 */
package com.elvinix.fileserver.client;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class ChildUserListDialog
    extends JDialog
{
    private ChildUserListPanel childUserListPanel;

    public ChildUserListDialog(Frame parent)
    {
        super(parent, true);
        this.setTitle(Helper.get("ShareUserInfo"));
        // No pack follows, so this size is kept.
        this.setSize(350,300);
        this.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    ChildUserListDialog.this.dispose();
                }
            }
        );
        Container contentPane = this.getContentPane();
        this.childUserListPanel = new ChildUserListPanel(this);
        contentPane.add(this.childUserListPanel,BorderLayout.CENTER);
    }
}
