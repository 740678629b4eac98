/*
 * Carries an outgoing mail's headers, text and attachment names; toFile turns those names into
 * File objects under a root directory that setRootDir must set first, and refuses any name that
 * climbs above that directory.
 */
package com.elvinix.fileserver.schema;

import java.io.File;
import java.io.Serializable;

public class EmailSchema implements Serializable {
  public String From = null;
  public String To = null;
  public String Cc = null;
  public String Bcc = null;
  public String Subject = null;
  public String[] Files = null;
  public String Text = null;
  private String rootDir = null;

  public void setRootDir(String rootDir) {
    this.rootDir = rootDir;
  }

  public File[] toFile() {
    if (rootDir == null || Files == null) return null;
    File[] files = new File[Files.length];
    for (int i = 0; i < Files.length; i++) {
      // A single name with a ".." segment, such as "a/../b" or "a\..\b", makes the whole call
      // return null rather than a partial array.
      if (leavesRootDir(Files[i])) return null;
      files[i] = new File(rootDir + Files[i]);
    }
    return files;
  }

  private static boolean leavesRootDir(String name) {
    if (name == null) return false;
    String[] segments = name.split("[/\\\\]");
    for (int i = 0; i < segments.length; i++) {
      if (segments[i].equals("..")) return true;
    }
    return false;
  }
}
