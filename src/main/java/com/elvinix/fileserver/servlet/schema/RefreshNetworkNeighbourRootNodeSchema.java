/*
 * Serializable request naming a parent user and a user, both empty by default.
 */
package com.elvinix.fileserver.servlet.schema;

import java.io.Serializable;

public class RefreshNetworkNeighbourRootNodeSchema implements Serializable {
  public String ParentUser = "";
  public String User = "";
  public RefreshNetworkNeighbourRootNodeSchema() {
  }
}
