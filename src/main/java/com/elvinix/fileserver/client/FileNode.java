/*
 * A tree node that wraps a File for a directory tree filled on demand: children are created only
 * when explore is called. Subdirectories are listed first and then files, and hidden entries are
 * skipped unless Helper says system files are shown. Whether the file is a directory decides both
 * isLeaf and getAllowsChildren. toString shows the last backslash-separated path segment, or the
 * drive label for a drive root, and refresh drops the children and explores again.
 */
package com.elvinix.fileserver.client;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public class FileNode
    extends DefaultMutableTreeNode {

  /**
   * Set by explore and never cleared here, so callers can test isExplored to avoid listing a
   * directory twice.
   */
  private boolean explored = false;
  // label shown for drive roots instead of the bare path
  private String driveLabel = null;

  public FileNode(File file) {
    setUserObject(file);
  }

  public FileNode(String driveLabel, File file) {
    this.driveLabel = driveLabel;
    setUserObject(file);
  }

  public File getFile() {
    return (File) getUserObject();
  }

  public boolean isDirectory() {
    return getFile().isDirectory();
  }

  public boolean getAllowsChildren() {
    return isDirectory();
  }

  public boolean isLeaf() {
    return !isDirectory();
  }

  public boolean isExplored() {
    return explored;
  }

  /**
   * For example, "C:\Docs\a.txt" gives "a.txt". For "C:\" the backslash is the last character, so
   * the result is the drive label if one was given, else the whole path. A path with no backslash
   * is returned whole.
   */
  public String toString() {
    String path = ( (File) getUserObject()).toString();
    String fileName = "";
    // find last separator (\) location
    int sepLoc = path.lastIndexOf("\\");
    if (driveLabel == null) {
      // True if "\\" appears somewhere in path, except as the last char
      if (sepLoc != -1 && sepLoc != path.length() - 1) {
        // Get the filename
        fileName = path.substring(sepLoc + 1);
      }
      else {
        fileName = path;
      }
    }
    else {
      if (sepLoc != -1 && sepLoc != path.length() - 1) {
        fileName = path.substring(sepLoc + 1);
      }
      else {
        fileName = driveLabel;
      }
    }
    return fileName;
  }

  public void explore() {
    File origin = getFile();
    // listFiles returns null for a non-directory or on an I/O error; an empty array is used
    // instead, so the node is still marked explored.
    File[] elements = origin.listFiles();
    if (elements == null) {
      elements = new File[0];
    }
    for (int i = 0; i < elements.length; i++) {
      if (Helper.isShowSysFile()) {
        if (elements[i].isDirectory()) {
          add(new FileNode(elements[i]));
        }
      }
      else {
        if (!elements[i].isHidden() && elements[i].isDirectory()) {
          add(new FileNode(elements[i]));
        }
      }
    }
    // A second pass over the same array adds plain files, so they always follow the directories
    // among the children.
    for (int i = 0; i < elements.length; i++) {
      if (Helper.isShowSysFile()) {
        if (elements[i].isFile()) {
          add(new FileNode(elements[i]));
        }
      }
      else {
        if (!elements[i].isHidden() && elements[i].isFile()) {
          add(new FileNode(elements[i]));
        }
      }
    }
    explored = true;
  }

  /**
   * Removing the children first stops explore from appending a second copy of each entry.
   */
  public void refresh() {
    this.removeAllChildren();
    explore();
  }
}
