/*
 * A JPanel laid out by a GridBagLayout; add places a component at a grid cell with its span,
 * fill, anchor and weights in one call.
 */
package com.elvinix.fileserver.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class XLPanel extends JPanel {

  public XLPanel() {
    setLayout(new GridBagLayout());
  }

  public void add(Component component, int gridx, int gridy, int gridwidth, int gridheight,
                  int fill, int anchor, int weightx, int weighty) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = gridx;
    c.gridy = gridy;
    c.gridwidth = gridwidth;
    c.gridheight = gridheight;
    c.fill = fill;
    c.anchor = anchor;
    c.weightx = weightx;
    c.weighty = weighty;
    c.insets = new Insets(2, 2, 2, 2);
    add(component, c);
  }
}
