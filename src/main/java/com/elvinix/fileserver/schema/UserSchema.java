/*
 * Serializable account record for a main user: login credentials, contact and company details, a
 * password recovery question and answer, registration and expiry dates as strings, storage
 * capacity and a memo. toString returns the user name.
 */
package com.elvinix.fileserver.schema;

import java.io.Serializable;

public class UserSchema implements Serializable {
  public static final long serialVersionUID = 4667625101665238082L;
  public int ID = 0;
  public String User = "";
  public int EnterpriseUserID = 0;
  public String Password = "";
  public String Email = "";
  public String Name = "";
  public String WorkPhone = "";
  public String Mobile = "";
  public String HomePhone = "";
  public String Address = "";
  public String Postcode = "";
  public String Company = "";
  public String JobTitle = "";
  public String PasswordQuestion = "";
  public String PasswordAnswer = "";
  public String RegistrationDate = "";
  public String ExpiredDate = "";
  public int Capacity = 0;
  public String Memo = "";
  public UserSchema() {
  }

  public String toString () {
    return User;
  }
}
