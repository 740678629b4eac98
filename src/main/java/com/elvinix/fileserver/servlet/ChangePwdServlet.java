/*
 * Sets the password of UserID to NewPwd. Header ChangePwdFlag tells whether it was stored.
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
      user.Password = request.getParameter("NewPwd");
      changed = blUser.update(user);
    }
    response.setHeader("ChangePwdFlag", String.valueOf(changed));
  }
}
