/*
 * Checks a password typed to unlock the client. Header Password is the password when it is
 * the user's, else "NULL".
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.UserSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CheckUserAndPasswordServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    UserSchema user = new BLUser().login(request.getParameter("User"), request.getParameter("Password"));
    response.setHeader("Password", user == null ? "NULL" : user.Password);
  }
}
