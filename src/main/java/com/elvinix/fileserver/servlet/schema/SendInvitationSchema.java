/*
 * Serializable request for a user to invite a friend by email, with the creating JVM's default
 * Locale.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;
import java.util.Locale;

public class SendInvitationSchema implements Serializable {
  public int UserID = 0;
  public String friendEmail = "";
  public Locale locale = Locale.getDefault();
  public SendInvitationSchema () {}
}
