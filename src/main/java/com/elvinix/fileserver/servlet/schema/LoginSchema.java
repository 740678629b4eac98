/*
 * Serializable login request with user name, password and the creating JVM's default Locale.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;
import java.util.Locale;

public class LoginSchema implements Serializable {
  public String User = "";
  public String Password = "";
  public Locale locale = Locale.getDefault();
  public LoginSchema() {
  }
}
