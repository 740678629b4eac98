/*
 * Header Timeout is true when the caller's login session no longer exists.
 */
package com.elvinix.fileserver.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TimeoutServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    response.setHeader("Timeout", String.valueOf(request.getSession(false) == null));
  }
}
