/*
 * Serializable request storing a folder's shares for a user; the raw Vector starts empty rather
 * than null.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;
import java.util.Vector;

public class StoreShareFolderSchema implements Serializable {
  public String User = "";
  public int UserID = 0;
  public String SharedFolder = "";
  public Vector ShareFolderSchemas = new Vector();
  public StoreShareFolderSchema() {
  }
}
