/*
 * Serializable request to load the shares of one folder for a user ID.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class LoadShareFolderSchema implements Serializable {
  public int UserID = 0;
  public String SharedFolder = "";
  public LoadShareFolderSchema() {
  }
}
