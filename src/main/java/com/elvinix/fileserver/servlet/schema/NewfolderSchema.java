/*
 * Serializable request to create a folder for a user.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class NewfolderSchema implements Serializable {
  public String User = "";
  public String Folder = "";
  public NewfolderSchema() {
  }
}
