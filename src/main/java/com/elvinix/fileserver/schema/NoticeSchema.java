/*
 * Serializable notice for a receiver ID: a default message plus three Chinese-locale variants, an
 * issue time string and a read flag.
 */
package com.elvinix.fileserver.schema;

import java.io.Serializable;

public class NoticeSchema implements Serializable {
  public static final long serialVersionUID = 6799586181051362676L;
  public int ID = 0;
  public int ReceiverID = 0;
  public String Msg = "";
  public String Msg_zh_CN = "";
  public String Msg_zh_TW = "";
  public String Msg_zh_HK = "";

  public String IssueTime = "";
  public int HasRead = 0;

  public NoticeSchema() {
  }
}
