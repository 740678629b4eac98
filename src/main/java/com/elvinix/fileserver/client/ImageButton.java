/*
 * A thumbnail button of the image viewer; it remembers where its full image comes from and
 * whether that is a remote URL (type 1) or a local file name (type 5).
 */
package com.elvinix.fileserver.client;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ImageButton extends JButton {
  private int type;
  private String url;

  public ImageButton(ImageIcon icon, int type) {
    super(icon);
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public void setURL(String url) {
    this.url = url;
  }

  public String getURL() {
    return url;
  }
}
