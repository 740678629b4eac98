/*
 * Registers a main user. Header RegisterReturnValue: 0 registered, 1 user exists, 2 email
 * exists, 3 failed. The account's year starts at its first login.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.servlet.schema.RegisterSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegisterServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    RegisterSchema register = (RegisterSchema) readSchema(request);
    BLUser blUser = new BLUser();
    int result;
    // The name is checked before the email, so a request where both are taken answers 1.
    if (blUser.userExists(register.User)) result = 1;
    else if (blUser.emailExists(register.Email)) result = 2;
    else {
      UserSchema user = new UserSchema();
      user.User = register.User;
      user.Password = register.Password;
      user.Email = register.Email;
      // A new account starts with the capacity given in the DefaultCapacity setting.
      user.Capacity = Integer.parseInt(setting("DefaultCapacity"));
      result = blUser.insert(user) ? 0 : 3;
    }
    // The result is sent only as a header, and the body is left empty.
    response.setHeader("RegisterReturnValue", String.valueOf(result));
  }
}
