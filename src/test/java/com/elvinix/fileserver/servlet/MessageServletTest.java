/*
 * Exercises the messaging, invitation, referral, mail and upgrade servlets of a running server
 * over HTTP, using the posting helpers and GreenMail inbox from ServerBase. Each test registers
 * its own user, so tests share no rows. Some results are checked through the HTTP answer, some by
 * reading the database with value(), and some by logging in again and reading the returned
 * session.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.db.DB;
import com.elvinix.fileserver.schema.EmailSchema;
import com.elvinix.fileserver.schema.NoticeSchema;
import com.elvinix.fileserver.schema.SessionSchema;
import com.elvinix.fileserver.schema.SuggestionSchema;
import com.elvinix.fileserver.servlet.schema.GetNoticeSchema;
import com.elvinix.fileserver.servlet.schema.SendInvitationSchema;
import com.elvinix.fileserver.servlet.schema.SetRefereeSchema;
import com.elvinix.fileserver.servlet.schema.UploadSchema;

import java.io.File;
import java.net.URLConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMailUtil;
import org.junit.Test;

import static org.junit.Assert.*;

public class MessageServletTest extends ServerBase {

  /**
   * Runs one statement with positional parameters on a fresh DB connection. A statement whose text
   * begins with the lowercase word "select" returns the first column of the first row, or null
   * when no row matches. Any other statement returns its affected row count as text, for example
   * "1" after a single insert. The connection is closed in every case.
   */
  static String value(String sql, Object... values) throws Exception {
    DB db = new DB();
    db.open();
    try {
      PreparedStatement ps = db.preparedUpdate(sql);
      // JDBC parameters are 1-based, so values[0] binds to the first "?".
      for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
      if (!sql.startsWith("select")) return String.valueOf(ps.executeUpdate());
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
    finally {
      db.close();
    }
  }

  @Test
  public void unreadNoticesAreShownOnce() throws Exception {
    SessionSchema session = newUser("notice");
    // Inserts the notice directly, so only the servlet's reading side is under test.
    value("insert into Notice (ReceiverID, Msg) values (?, ?)", session.userID, "Maintenance tonight");
    GetNoticeSchema schema = new GetNoticeSchema();
    schema.UserID = session.userID;
    Vector notices = (Vector) object(post("GetNoticeServlet", schema));
    assertEquals(1, notices.size());
    assertEquals("Maintenance tonight", ((NoticeSchema) notices.elementAt(0)).Msg);
    // A second request for the same user returns an empty vector, so a notice is delivered only
    // once.
    assertEquals(0, ((Vector) object(post("GetNoticeServlet", schema))).size());
  }

  @Test
  public void suggestionIsStored() throws Exception {
    SessionSchema session = newUser("suggest");
    SuggestionSchema schema = new SuggestionSchema();
    schema.UserID = session.userID;
    schema.Suggestion = "More space";
    // The servlet's reply is a single "true" or "false" line.
    assertTrue(line(post("SendSuggestionServlet", schema)));
    assertEquals("More space", value("select Suggestion from Suggestion where UserID=?", session.userID));
  }

  @Test
  public void invitationsAreMailedUpToTheAllowance() throws Exception {
    SessionSchema session = newUser("invite");
    SendInvitationSchema schema = new SendInvitationSchema();
    schema.UserID = session.userID;
    // Five invitations are expected to succeed, which uses up the whole allowance checked at the
    // end of the test.
    for (int i = 0; i < 5; i++) {
      schema.friendEmail = "friend" + i + "@" + session.user + ".test";
      assertTrue(line(post("SendInvitationServlet", schema)));
    }
    schema.friendEmail = "late@" + session.user + ".test";
    // The sixth invitation is refused, and the next assertion checks that it sent no mail either.
    assertFalse(line(post("SendInvitationServlet", schema)));
    assertEquals(0, mail.getReceivedMessagesForDomain("late@" + session.user + ".test").length);
    MimeMessage[] messages = mail.getReceivedMessagesForDomain("friend0@" + session.user + ".test");
    assertEquals(1, messages.length);
    // The invitation body is expected to contain the web application's "/FileServer/" context
    // path.
    assertTrue(GreenMailUtil.getBody(messages[0]).contains("/FileServer/"));
    // Logging in again reads the remaining allowance from the server, which is zero after the five
    // invitations sent above.
    assertEquals(0, ((SessionSchema) object(login(session.user, "pw"))).availableInvitations);
  }

  @Test
  public void refereeIsSetOnceAndEarnsTheBonus() throws Exception {
    SessionSchema referee = newUser("referee");
    SessionSchema session = newUser("referred");
    SetRefereeSchema schema = new SetRefereeSchema();
    schema.UserID = session.userID;
    schema.Referee = session.user;
    // A user naming themselves as referee is refused.
    assertFalse(line(post("SetRefereeServlet", schema)));
    schema.Referee = referee.user;
    assertTrue(line(post("SetRefereeServlet", schema)));
    // A second referee for the same user is refused even when it names the same user.
    assertFalse(line(post("SetRefereeServlet", schema)));
    // The referee's capacity is read through BLUser in the test JVM, which reaches the same
    // database the server uses.
    assertEquals(200, new BLUser().getSchema(referee.user).Capacity);
    assertEquals(referee.user, ((SessionSchema) object(login(session.user, "pw"))).referee);
  }

  @Test
  public void remoteFilesAreMailedAsAttachments() throws Exception {
    SessionSchema session = newUser("mailer");
    // The returned tree is ignored. Only the request itself is needed before the upload.
    TreeServletTest.tree(session);
    UploadSchema upload = new UploadSchema();
    upload.File = "~" + session.user + "~report.txt";
    upload.Operation = "New";
    upload.Bytes = "figures".getBytes();
    assertTrue(line(post("UploadServlet", upload)));

    EmailSchema email = new EmailSchema();
    email.To = "boss@" + session.user + ".test";
    email.Cc = email.Bcc = "";
    email.Subject = "Report";
    email.Text = "Attached.";
    // Unlike the upload's "~"-separated path, attachments are named with the platform file
    // separator, relative to the storage area.
    email.Files = new String[] {session.user + File.separator + "report.txt"};
    assertTrue(line(post("SendMailServlet", email)));
    MimeMessage[] messages = mail.getReceivedMessagesForDomain(email.To);
    assertEquals(1, messages.length);
    Multipart parts = (Multipart) messages[0].getContent();
    // Body part 0 is the message text, and part 1 is the first attachment.
    assertEquals("report.txt", parts.getBodyPart(1).getFileName());

    email.Files = new String[] {session.user + File.separator + ".." + File.separator + "other.txt"};
    // A path that climbs out of the user's folder with ".." makes the whole send fail.
    assertFalse(line(post("SendMailServlet", email)));
  }

  @Test
  public void upgradeSendsTheClientJarOnlyWhenNewer() throws Exception {
    // The assertions below compare the servlet's headers and body against pom.xml's timestamp and
    // size.
    File jar = new File("pom.xml");
    // A client timestamp one second older than the file makes the server report a newer version
    // and stream the whole file.
    URLConnection uc = get("UpgradeServlet?localClientLMT=" + (jar.lastModified() - 1000));
    assertEquals("true", uc.getHeaderField("hasNewVersion"));
    assertEquals(String.valueOf(jar.length()), uc.getHeaderField("length"));
    assertEquals(jar.length(), uc.getInputStream().readAllBytes().length);
    // An equal timestamp is not considered older, so no new version is reported.
    assertEquals("false", get("UpgradeServlet?localClientLMT=" + jar.lastModified()).getHeaderField("hasNewVersion"));
  }
}
