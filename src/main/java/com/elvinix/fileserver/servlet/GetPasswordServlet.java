/*
 * Mails a forgotten password to the user's registered address. Header GetPassword is true when
 * the user and email match and the mail went out.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.servlet.schema.GetPasswordSchema;
import com.elvinix.fileserver.util.MailUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetPasswordServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    GetPasswordSchema schema = (GetPasswordSchema) readSchema(request);
    UserSchema user = new BLUser().getSchema(schema.User);
    boolean sent = false;
    if (user != null && user.Email.equalsIgnoreCase(schema.Email)) {
      MailUtil mail = newMail();
      mail.setTo(user.Email);
      mail.setSubject("Your password");
      mail.setMsg("User: " + user.User + "\nPassword: " + user.Password + "\n");
      mail.send();
      sent = true;
    }
    response.setHeader("GetPassword", String.valueOf(sent));
  }
}
