/*
 * Serializable request for a user's notices, carrying the Locale that was the creating JVM's
 * default.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;
import java.util.Locale;

public class GetNoticeSchema implements Serializable {
  public int UserID = 0;
  public Locale locale = Locale.getDefault();
  public GetNoticeSchema () {}
}
