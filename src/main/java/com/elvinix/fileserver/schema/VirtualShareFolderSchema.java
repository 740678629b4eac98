/*
 * Pairs a ShareFolderSchema with a child user name; toString returns that name, so the pair
 * displays as the child user.
 */
package com.elvinix.fileserver.schema;

import java.io.Serializable;

public class VirtualShareFolderSchema implements Serializable {
  public static final long serialVersionUID = 283795423963943014L;
  public ShareFolderSchema shareFolderSchema = null;
  public String childUser = "";

  /**
   * Stores the given reference, so later changes to that share object show through this wrapper.
   */
  public VirtualShareFolderSchema(ShareFolderSchema shareFolderSchema, String childUser) {
    this.shareFolderSchema = shareFolderSchema;
    this.childUser = childUser;
  }

  public String toString() {
    return childUser;
  }
}
