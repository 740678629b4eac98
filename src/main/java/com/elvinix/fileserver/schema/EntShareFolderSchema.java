/*
 * Serializable row naming a folder a parent user shares with a child user, plus the privilege
 * string for that share.
 */
package com.elvinix.fileserver.schema;

import java.io.Serializable;

public class EntShareFolderSchema implements Serializable{
  public static final long serialVersionUID = -8725643279232682287L;
  public int ID = 0;
  public int ParentUserID = 0;
  public int ChildUserID = 0;
  public String Folder = "";
  public String Previlege = "";
  public EntShareFolderSchema() {
  }
}
