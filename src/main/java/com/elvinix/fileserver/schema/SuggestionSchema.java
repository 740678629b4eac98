/*
 * Serializable record of one text suggestion, keyed by its own ID and the submitting user's ID.
 */
package com.elvinix.fileserver.schema;

import java.io.Serializable;

public class SuggestionSchema implements Serializable {
  public static final long serialVersionUID = 240006914366573265L;
  public int ID = 0;
  public int UserID = 0;
  public String Suggestion = "";
  public SuggestionSchema() {
  }
}
