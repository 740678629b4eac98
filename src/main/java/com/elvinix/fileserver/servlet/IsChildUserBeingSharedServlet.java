/*
 * Header isShared is true when some folder is shared with the child user ChildUserID.
 */
package com.elvinix.fileserver.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IsChildUserBeingSharedServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    String count = queryValue("select count(*) from ShareFolder where ChildUserID=?", Integer.valueOf(request.getParameter("ChildUserID")));
    response.setHeader("isShared", String.valueOf(Integer.parseInt(count) > 0));
  }
}
