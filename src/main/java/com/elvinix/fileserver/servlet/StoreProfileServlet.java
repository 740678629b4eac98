/*
 * Stores a changed UserSchema. Header ChangeProfileFlag tells whether the row was updated.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.UserSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StoreProfileServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    UserSchema user = (UserSchema) readSchema(request);
    response.setHeader("ChangeProfileFlag", String.valueOf(new BLUser().update(user)));
  }
}
