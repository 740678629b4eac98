/*
 * Answers the Vector of ChildUserSchema under UserID (empty when there is none).
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLChildUser;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListChildUserServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    Vector children = new BLChildUser().select("ParentUserID=" + Integer.parseInt(request.getParameter("UserID")));
    writeObject(response, children == null ? new Vector() : children);
  }
}
