/*
 * Adds Bytes to the bytes that UserID has downloaded.
 */
package com.elvinix.fileserver.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InsertDownloadedBytesServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    Long bytes = Long.valueOf(request.getParameter("Bytes"));
    // Each UserID has at most one row. On a duplicate key the second bound value is added, so 500
    // bytes and then 300 bytes leave 800. Bytes is passed twice because each placeholder is bound
    // on its own.
    execute("insert into DownloadedBytes (UserID, Bytes) values (?, ?) on duplicate key update Bytes=Bytes+?",
      Integer.valueOf(request.getParameter("UserID")), bytes, bytes);
  }
}
