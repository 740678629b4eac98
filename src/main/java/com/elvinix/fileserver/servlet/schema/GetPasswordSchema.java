/*
 * Serializable password request by user name and email, with the creating JVM's default Locale.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;
import java.util.Locale;

public class GetPasswordSchema implements Serializable {
  public String User = "";
  public String Email = "";
  public Locale locale = Locale.getDefault();
  public GetPasswordSchema() {
  }
}
