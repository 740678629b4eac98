/*
 * Sets the password of UserID to NewPwd when OldPwd is its current one; the client posts them as
 * form fields. Header ChangePwdFlag tells whether it was stored.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.UserSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangePwdServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    BLUser blUser = new BLUser();
    UserSchema user = blUser.getSchema(Integer.parseInt(request.getParameter("UserID")));
    boolean changed = false;
    if (user != null) {
      changed = blUser.changePassword(user.User, request.getParameter("OldPwd"), request.getParameter("NewPwd")) == BLUser.CHANGE_PASSWORD_SUCCESS;
    }
    response.setHeader("ChangePwdFlag", String.valueOf(changed));
  }
}
