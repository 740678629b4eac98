/*
 * Pairs an EntShareFolderSchema with a child user name; toString returns that name, so the pair
 * displays as the child user.
 */
package com.elvinix.fileserver.schema;

import java.io.Serializable;

public class VirtualEntShareFolderSchema implements Serializable {
  public static final long serialVersionUID = 283795423963943014L;
  public EntShareFolderSchema entShareFolderSchema = null;
  public String childUser = "";

  /**
   * Stores the given reference, so later changes to that share object show through this wrapper.
   */
  public VirtualEntShareFolderSchema(EntShareFolderSchema entShareFolderSchema, String childUser) {
    this.entShareFolderSchema = entShareFolderSchema;
    this.childUser = childUser;
  }

  public String toString() {
    return childUser;
  }
}
