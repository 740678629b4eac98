/*
 * Deletes the child user ID; answers the line true when a row was deleted.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLChildUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteChildUserServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    writeLine(response, new BLChildUser().delete(Integer.parseInt(request.getParameter("ID"))));
  }
}
