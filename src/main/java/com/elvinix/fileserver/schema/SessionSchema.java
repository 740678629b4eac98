/*
 * Serializable state of one session: main or child user identity and password, capacity and
 * remaining days, transfer buffer and download counters, invitation and referee details, and
 * client settings.
 */
package com.elvinix.fileserver.schema;

import java.io.Serializable;

public class SessionSchema implements Serializable {
  public final static long serialVersionUID = 2518846720441423229L;
  public boolean isMainUser = true;
  public String user = null;
  public int userID = 0;
  public String childUser = null;
  public int childUserID = 0;
  public String password = null;
  public int totalCapacity = 0;
  public int enterpriseUserID = 0;
  public double availableDays = 0;
  /**
   * Starts at -1, so a result that was never set can be told apart from zero or any positive
   * value.
   */
  public int returnValue = -1;
  public long uploadBuffer = 0l;
  public long downloadBuffer = 0l;
  public long insertDownloadedBytesBuffer = 0l;
  public long downloadedBytes = 0l;
  public boolean isRecordDownload = false;
  public String clientJar = "";
  public int availableInvitations = 0;
  public String referee = null;
  public int bonusCapacityForReferee = 0;
  public String tempFileExt = "";

  public SessionSchema() {
  }
}
