/*
 * Describes one node of a remote file tree as a serializable bean: name, path, size, modification
 * time, permission flags, and category flags for system, public-resource and network-neighbour
 * nodes. Callers fill it through setters and read it back through matching getters. toString
 * returns the name so the node can be labelled by it. getConvertedPath flattens the path into a
 * single tilde-separated string.
 */
package com.elvinix.fileserver.schema;

import java.io.File;
import java.io.Serializable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class RemoteTreeNodeSchema implements Serializable {
  public final static long serialVersionUID = 6930195099618967946L;
  /**
   * isFile and isDirectory are separate flags; nothing here keeps them exclusive, and both start
   * false.
   */
  private boolean isFile = false;
  private boolean isDirectory = false;
  private String name;
  private String path;
  private long size;
  private long lastModifiedTime;
  private boolean isShared;

  /**
   * The caller sets these permission flags; the class does not check them against any file system.
   */
  private boolean canRead = false;
  private boolean canWrite = false;
  private ImageIcon icon = null;
  private boolean explored = false;
  /**
   * Six independent category flags, all false by default; setting one does not clear the others.
   */
  private boolean isSystemNode = false;
  private boolean isPublicResourceNode = false;
  private boolean isNetworkNeighbourNode = false;
  private boolean isNetworkNeighbourUserNode = false;
  private boolean isBelonged2NetworkNeighbour = false;
  private boolean isBelonged2PublicResource = false;

  public RemoteTreeNodeSchema() {}

  public RemoteTreeNodeSchema(String name) {
    this.name = name;
  }

  public void setFile(boolean isFile) {
    this.isFile = isFile;
  }

  public boolean isFile() {
    return isFile;
  }

  public void setDirectory(boolean isDirectory) {
    this.isDirectory = isDirectory;
  }

  public boolean isDirectory() {
    return isDirectory;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the bare name, which is null if neither the constructor nor setName supplied one.
   */
  public String toString() {
    return name;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  /**
   * Requires path to be set, since a null path throws NullPointerException at indexOf. Each
   * separator-delimited segment gets a tilde in front, so where the separator is "/" the path
   * "a/b/c" becomes "~a~b~c".
   */
  public String getConvertedPath() {
    String tmp = "";
    if (path.indexOf(File.separator) != -1) {
      // StringTokenizer drops empty tokens, so leading, trailing or doubled separators add no
      // tilde: "/x//y/" yields "~x~y".
      StringTokenizer stringTokenizer = new StringTokenizer(path, File.separator);
      while (stringTokenizer.hasMoreTokens()) {
        tmp += "~";
        tmp += stringTokenizer.nextToken();
      }
    }
    else {
      // A path with no separator, like "docs", comes back unchanged, without a leading tilde.
      tmp = path;
    }
    return tmp;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getSize() {
    return size;
  }

  public void setLastModifiedTime(long lastModifiedTime) {
    this.lastModifiedTime = lastModifiedTime;
  }

  public long getLastModifiedTime() {
    return lastModifiedTime;
  }

  public void setShared(boolean isShared) {
    this.isShared = isShared;
  }

  public boolean isShared() {
    return isShared;
  }

  public void setRead(boolean canRead) {
    this.canRead = canRead;
  }

  public boolean canRead() {
    return canRead;
  }

  public void setWrite(boolean canWrite) {
    this.canWrite = canWrite;
  }

  public boolean canWrite() {
    return canWrite;
  }

  public void setIcon(ImageIcon icon) {
    this.icon = icon;
  }

  public ImageIcon getIcon() {
    return icon;
  }

  public boolean isExplored () {
    return explored;
  }

  public void setSystemNode (boolean isSystemNode) {
    this.isSystemNode = isSystemNode;
  }

  public boolean isSystemNode () {
    return isSystemNode;
  }

  public void setPublicResourceNode (boolean isPublicResourceNode) {
    this.isPublicResourceNode = isPublicResourceNode;
  }

  public boolean isPublicResourceNode () {
    return isPublicResourceNode;
  }

  public void setNetworkNeighbourNode (boolean isNetworkNeighbourNode) {
    this.isNetworkNeighbourNode = isNetworkNeighbourNode;
  }

  public boolean isNetworkNeighbourNode () {
    return isNetworkNeighbourNode;
  }

  public void setNetworkNeighbourUserNode (boolean isNetworkNeighbourUserNode) {
    this.isNetworkNeighbourUserNode = isNetworkNeighbourUserNode;
  }

  public boolean isNetworkNeighbourUserNode () {
    return isNetworkNeighbourUserNode;
  }

  public void setBelonged2NetworkNeighbour (boolean isBelonged2NetworkNeighbour) {
    this.isBelonged2NetworkNeighbour = isBelonged2NetworkNeighbour;
  }

  public boolean isBelonged2NetworkNeighbour () {
    return isBelonged2NetworkNeighbour;
  }

  public void setBelonged2PublicResource (boolean isBelonged2PublicResource) {
    this.isBelonged2PublicResource = isBelonged2PublicResource;
  }

  public boolean isBelonged2PublicResource () {
    return isBelonged2PublicResource;
  }
}
