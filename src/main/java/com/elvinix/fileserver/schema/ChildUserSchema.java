/*
 * Serializable record of a sub-account under a parent user, with login, email and a notify flag;
 * toString shows the user name.
 */
package com.elvinix.fileserver.schema;

import java.io.Serializable;

public class ChildUserSchema implements Serializable {
  public static final long serialVersionUID = 7198497458408656878L;
  public int ID = 0;
  public int ParentUserID = 0;
  public String User = "";
  public String Password = "";
  public String Email = "";
  public String NeedNotify = "0";

  public ChildUserSchema() {
  }

  public String toString () {
    return User;
  }
}
