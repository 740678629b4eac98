/*
 * Serializable download request holding a user, a file and an Offset that is zero by default.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class DowloadSchema implements Serializable {
  public String User = "";
  public String File = "";
  public long Offset = 0;
  public DowloadSchema() {
  }
}
