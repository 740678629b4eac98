/*
 * Serializable upload request: a user, an Operation string, a target file and its byte payload,
 * which is null by default.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class UploadSchema implements Serializable {
  public String User = "";
  public String Operation = "";
  public String File = "";
  public byte[] Bytes = null;
  public UploadSchema() {
  }
}
