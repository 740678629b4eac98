/*
 * Serializable request naming a user's referee, with the creating JVM's default Locale.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;
import java.util.Locale;

public class SetRefereeSchema implements Serializable {
  public int UserID = 0;
  public String Referee = "";
  public Locale locale = Locale.getDefault();

  public SetRefereeSchema() {}
}
