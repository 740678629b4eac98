/*
 * Serializable request naming a user and the file to delete.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class DeleteSchema implements Serializable {
  public String User = "";
  public String File = "";
  public DeleteSchema() {
  }
}
