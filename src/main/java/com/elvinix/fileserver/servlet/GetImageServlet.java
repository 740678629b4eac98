/*
 * Sends the remote image File for the image viewer.
 */
package com.elvinix.fileserver.servlet;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetImageServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Here File is a plain request parameter in the converted "~user~a~b" form, not a serialized
    // schema.
    File file = toFile(request.getParameter("File"));
    if (file == null || !file.isFile()) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    // Offset 0 streams the whole image. No length header is set, unlike DownloadServlet.
    DownloadServlet.send(file, 0, response);
  }
}
