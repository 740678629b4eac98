/*
 * Serializable request to add a child user under UserID, with password, email and a notify flag
 * that defaults to "0".
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class AddChildUserSchema implements Serializable {
  public int UserID = 0;
  public String ChildUser = "";
  public String Password = "";
  public String Email = "";
  public String NeedNotify = "0";
  public AddChildUserSchema() {
  }
}
