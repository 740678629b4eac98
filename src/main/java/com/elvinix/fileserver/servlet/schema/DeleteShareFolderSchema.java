/*
 * Serializable request to delete a share for a user, carrying an EntShareFolderID and a
 * ShareFolderID, each zero by default.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class DeleteShareFolderSchema implements Serializable {
  public String User = "";
  public int EntShareFolderID = 0;
  public int ShareFolderID = 0;
  public DeleteShareFolderSchema() {
  }
}
