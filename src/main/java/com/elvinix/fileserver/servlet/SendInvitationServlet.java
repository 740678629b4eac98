/*
 * Mails a user's invitation to a friend, while the user has invitations left of the Invitations
 * setting, and records it; answers the line true when sent.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.servlet.schema.SendInvitationSchema;
import com.elvinix.fileserver.util.MailUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SendInvitationServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    SendInvitationSchema schema = (SendInvitationSchema) readSchema(request);
    UserSchema user = new BLUser().getSchema(schema.UserID);
    // count(*) always returns one row, so the parse gets a number, which is 0 when nothing has
    // been sent.
    int sent = Integer.parseInt(queryValue("select count(*) from Invitation where UserID=?", schema.UserID));
    boolean invited = false;
    // With Invitations set to 5, counts from 0 to 4 allow another mail, and a count of 5 stops it.
    if (user != null && sent < Integer.parseInt(setting("Invitations"))) {
      MailUtil mail = newMail();
      mail.setTo(schema.friendEmail);
      mail.setSubject(user.User + " invites you to the file server");
      mail.setMsg(user.User + " invites you to keep your files on the file server: "
        + request.getRequestURL().toString().replace(request.getServletPath(), "/") + "\n");
      mail.send();
      // The invitation is recorded only after send returns. If send throws, nothing is recorded
      // and the invitation does not count against the limit.
      invited = execute("insert into Invitation (UserID, FriendEmail) values (?, ?)", schema.UserID, schema.friendEmail) > 0;
    }
    // The answer is false when the user is unknown or has no invitations left.
    writeLine(response, invited);
  }
}
