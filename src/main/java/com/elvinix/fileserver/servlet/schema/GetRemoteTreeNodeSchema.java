/*
 * Serializable request for a user's remote tree: main or child user identity, total capacity and
 * the creating JVM's default Locale.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;
import java.util.Locale;

public class GetRemoteTreeNodeSchema implements Serializable {
  public boolean isMainUser = true;
  public String User = "";
  public int UserID = 0;
  public String ChildUser = "";
  public int ChildUserID = 0;
  public long TotalCapacity = 0l;
  public Locale locale = Locale.getDefault();

  public GetRemoteTreeNodeSchema() {
  }
}
