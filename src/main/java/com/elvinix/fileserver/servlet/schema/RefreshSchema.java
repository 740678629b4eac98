/*
 * Serializable request to refresh one folder, carrying user identity and node flags named as in
 * RemoteTreeNodeSchema.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class RefreshSchema implements Serializable {
  public String User = "";
  public String ChildUser = "";
  /**
   * Defaults to false here, while SessionSchema and GetRemoteTreeNodeSchema default it to true.
   */
  public boolean isMainUser = false;
  public String Folder = "";
  public boolean canRead = false;
  public boolean canWrite = false;
  public boolean isBelonged2NetworkNeighbour = false;
  public boolean isBelonged2PublicResource = false;
  public RefreshSchema() {
  }
}
