/*
 * Serializable registration request with user name, password, email and the creating JVM's default
 * Locale.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;
import java.util.Locale;

public class RegisterSchema implements Serializable {
  public String User = "";
  public String Password = "";
  public String Email = "";
  public Locale locale = Locale.getDefault();

  public RegisterSchema() {
  }
}
