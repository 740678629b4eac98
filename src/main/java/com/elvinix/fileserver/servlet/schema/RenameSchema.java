/*
 * Serializable request to rename a user's file from OldFile to NewFile.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class RenameSchema implements Serializable {
  public String User = "";
  public String OldFile = "";
  public String NewFile = "";
  public RenameSchema() {
  }
}
