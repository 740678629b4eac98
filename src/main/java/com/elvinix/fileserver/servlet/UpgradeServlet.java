/*
 * Tells the client whether the client jar of the ClientJar setting is newer than its own
 * (localClientLMT, its last-modified time): header hasNewVersion, and when
 * newer the jar's length and bytes.
 */
package com.elvinix.fileserver.servlet;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpgradeServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    File jar = new File(setting("ClientJar"));
    boolean newer = jar.isFile() && jar.lastModified() > Long.parseLong(request.getParameter("localClientLMT"));
    response.setHeader("hasNewVersion", String.valueOf(newer));
    if (newer) {
      response.setHeader("length", String.valueOf(jar.length()));
      DownloadServlet.send(jar, 0, response);
    }
  }
}
