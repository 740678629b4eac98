/*
 * A JPanel laid out by a GridBagLayout; add places a component at a grid cell with its span,
 * fill, anchor and weights in one call.
 */
package com.elvinix.fileserver.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridBagLayoutInfo;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class XLPanel extends JPanel {

  public XLPanel() {
    // Components keep their preferred sizes even where the panel is smaller than that, rather
    // than dropping every one of them to its minimum size; doLayout then fits them in its width.
    setLayout(new GridBagLayout() {
      protected GridBagLayoutInfo getLayoutInfo(Container parent, int sizeflag) {
        return super.getLayoutInfo(parent, PREFERREDSIZE);
      }
    });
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

  /** Where the grid is wider than the panel, lays it out at its own width and cuts off its right. */
  public void doLayout() {
    int width = getWidth();
    int preferred = getPreferredSize().width;
    if (width >= preferred) {
      super.doLayout();
      return;
    }
    setSize(preferred, getHeight());
    super.doLayout();
    setSize(width, getHeight());
    Component[] components = getComponents();
    for (int i = 0; i < components.length; i++) {
      Rectangle r = components[i].getBounds();
      r.width = Math.max(0, Math.min(r.width, width - getInsets().right - r.x));
      components[i].setBounds(r);
    }
  }
}
