/*
 * Serializable paste request: a user, a Type string, and source and destination paths.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class PasteSchema implements Serializable {
  public String User = "";
  public String Type = "";
  public String Source = "";
  public String Destination = "";
  public PasteSchema() {
  }
}
