/*
 * Answers the UserSchema of UserID.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoadProfileServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    // The UserSchema is sent with all its fields. When getSchema finds no user, a serialized null
    // is written.
    writeObject(response, new BLUser().getSchema(Integer.parseInt(request.getParameter("UserID"))));
  }
}
