/*
 * Drives the account servlets over HTTP with ServerBase helpers: registration, login refusals,
 * profile and password changes, the mailed forgotten password, and a child user from creation to
 * deletion. Each test makes users with unique names, so tests don't share rows, and mail holds the
 * messages the server sent.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLChildUser;
import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.client.Helper;
import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.schema.SessionSchema;
import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.servlet.schema.AddChildUserSchema;
import com.elvinix.fileserver.servlet.schema.GetPasswordSchema;
import com.elvinix.fileserver.servlet.schema.RegisterSchema;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import javax.mail.internet.MimeMessage;
import javax.swing.JLabel;

import com.icegreen.greenmail.util.GreenMailUtil;
import org.junit.Test;

import static org.junit.Assert.*;

public class AccountServletTest extends ServerBase {

  /** Posts the passwords as form fields, as ChangePwdDialog does. */
  static URLConnection changePassword(int userID, String oldPassword, String newPassword) throws Exception {
    // setDoOutput(true) must come before getOutputStream; the response and its headers are read
    // only when the caller asks for a header.
    URLConnection uc = new URL(codeBase + "/servlet/ChangePwdServlet").openConnection();
    uc.setDoOutput(true);
    OutputStream out = uc.getOutputStream();
    // The passwords are URL-encoded so characters such as ~, & or = stay inside their own field.
    out.write(("UserID=" + userID + "&OldPwd=" + URLEncoder.encode(oldPassword, "UTF-8") + "&NewPwd=" + URLEncoder.encode(newPassword, "UTF-8")).getBytes("UTF-8"));
    out.close();
    return uc;
  }

  @Test
  public void registerRefusesTakenNamesAndEmails() throws Exception {
    String user = unique("reg");
    assertEquals("0", register(user));
    assertEquals("1", register(user));
    RegisterSchema register = new RegisterSchema();
    register.User = unique("other");
    register.Password = "pw";
    register.Email = user + "@localhost";
    // The new name reuses the email of the first registration, so "2" marks a taken email, unlike
    // "1" for a taken name.
    assertEquals("2", post("RegisterServlet", register).getHeaderField("RegisterReturnValue"));
  }

  @Test
  public void firstLoginStartsTheYearAndOpensASession() throws Exception {
    SessionSchema session = newUser("login");
    // More than 360 days rather than an exact count, so the check holds across year lengths and
    // the time of day.
    assertTrue(session.availableDays > 360);
    assertEquals(100, session.totalCapacity);
    assertEquals(5, session.availableInvitations);
    // isTimeout is false because the login opened a session that still exists.
    assertFalse(Helper.isTimeout(Helper.getCodeBase(), new JLabel()));
  }

  @Test
  public void loginRefusesWrongPasswordUnknownUserAndExpiredAccount() throws Exception {
    SessionSchema session = newUser("refuse");
    assertEquals(String.valueOf(BLUser.PASSWORD_NOT_CORRECT), login(session.user, "bad").getHeaderField("returnValue"));
    assertEquals(String.valueOf(BLUser.USER_NOT_EXITST), login(unique("nobody"), "pw").getHeaderField("returnValue"));
    BLUser blUser = new BLUser();
    UserSchema user = blUser.getSchema(session.user);
    // Only the expiry date is changed, so with the right password the login fails solely on being
    // expired.
    user.ExpiredDate = "2000-01-01";
    assertTrue(blUser.update(user));
    assertEquals(String.valueOf(BLUser.EXPIRED_ERROR), login(session.user, "pw").getHeaderField("returnValue"));
  }

  @Test
  public void profileAndPasswordChange() throws Exception {
    SessionSchema session = newUser("profile");
    UserSchema user = (UserSchema) object(get("LoadProfileServlet?UserID=" + session.userID));
    // A value holding ~ must come back unchanged, and Capacity, untouched by the client, must
    // survive the store.
    user.Company = "Acme~West";
    assertEquals("true", post("StoreProfileServlet", user).getHeaderField("ChangeProfileFlag"));
    UserSchema stored = (UserSchema) object(get("LoadProfileServlet?UserID=" + session.userID));
    assertEquals("Acme~West", stored.Company);
    assertEquals(user.Capacity, stored.Capacity);

    // A wrong old password gives false; after the change Helper.getPassword is expected to give
    // back the new password and "NULL" for the old one.
    assertEquals("false", changePassword(session.userID, "wrong", "new").getHeaderField("ChangePwdFlag"));
    assertEquals("true", changePassword(session.userID, "pw", "n~w").getHeaderField("ChangePwdFlag"));
    Helper.setUser(session.user);
    assertEquals("n~w", Helper.getPassword("n~w"));
    assertEquals("NULL", Helper.getPassword("pw"));
  }

  @Test
  public void forgottenPasswordIsMailedOnlyToTheUsersEmail() throws Exception {
    SessionSchema session = newUser("forgot");
    GetPasswordSchema schema = new GetPasswordSchema();
    schema.User = session.user;
    schema.Email = "someone@localhost";
    // An email not belonging to the user gives false; the user's own address gives true, and
    // exactly one message reaches it, holding the password.
    assertEquals("false", post("GetPasswordServlet", schema).getHeaderField("GetPassword"));
    schema.Email = session.user + "@localhost";
    assertEquals("true", post("GetPasswordServlet", schema).getHeaderField("GetPassword"));
    MimeMessage[] messages = mail.getReceivedMessagesForDomain(schema.Email);
    assertEquals(1, messages.length);
    assertTrue(GreenMailUtil.getBody(messages[0]).contains("Password: pw"));
  }

  @Test
  public void childUsersAreAddedListedLoggedInUpdatedAndDeleted() throws Exception {
    SessionSchema parent = newUser("parent");
    AddChildUserSchema add = new AddChildUserSchema();
    add.UserID = parent.userID;
    add.ChildUser = "kid";
    add.Password = "kpw";
    assertTrue(line(post("AddChildUserServlet", add)));
    // The same child name under the same parent is refused the second time.
    assertFalse(line(post("AddChildUserServlet", add)));

    Vector users = (Vector) object(get("ListChildUserServlet?UserID=" + parent.userID));
    assertEquals(1, users.size());
    ChildUserSchema child = (ChildUserSchema) users.elementAt(0);
    assertEquals("kid", child.User);

    // A child logs in as parent name, one backslash, then child name; "\\kid" in Java source holds
    // one backslash.
    URLConnection uc = login(parent.user + "\\kid", "kpw");
    assertEquals(String.valueOf(BLChildUser.LOGIN_SUCCESS), uc.getHeaderField("returnValue"));
    SessionSchema session = (SessionSchema) object(uc);
    assertFalse(session.isMainUser);
    assertEquals(child.ID, session.childUserID);
    assertEquals(String.valueOf(BLChildUser.PASSWORD_NOT_CORRECT), login(parent.user + "\\kid", "x").getHeaderField("returnValue"));

    child.Password = "k~2";
    assertTrue(line(post("UpdateChildUserServlet", child)));
    assertEquals(String.valueOf(BLChildUser.LOGIN_SUCCESS), login(parent.user + "\\kid", "k~2").getHeaderField("returnValue"));
    // The child is in no share, so it reports false and can be deleted, leaving the list empty.
    assertEquals("false", get("IsChildUserBeingSharedServlet?ChildUserID=" + child.ID).getHeaderField("isShared"));
    assertTrue(line(get("DeleteChildUserServlet?ID=" + child.ID)));
    assertEquals(0, ((Vector) object(get("ListChildUserServlet?UserID=" + parent.userID))).size());
  }
}
