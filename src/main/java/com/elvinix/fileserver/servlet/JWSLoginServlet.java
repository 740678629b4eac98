/*
 * Logs a user in from the client. "parent\child" logs in a child user under its parent. The
 * header returnValue carries the BLUser or BLChildUser code; on success the body is the
 * SessionSchema. A main user's first login starts the twelve months of the account.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLChildUser;
import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.schema.SessionSchema;
import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.servlet.schema.LoginSchema;
import com.elvinix.fileserver.util.MiscTool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JWSLoginServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    LoginSchema login = (LoginSchema) readSchema(request);
    BLUser blUser = new BLUser();
    SessionSchema session = new SessionSchema();
    int result;
    UserSchema user;
    // A backslash splits parent and child: for "ann\bob" the parent is "ann" and the child is
    // "bob".
    int slash = login.User.indexOf('\\');
    if (slash != -1) {
      user = blUser.getSchema(login.User.substring(0, slash));
      ChildUserSchema child = new ChildUserSchema();
      // An unknown parent name gives ParentUserID 0, so BLChildUser.login runs against no parent
      // instead of failing here.
      child.ParentUserID = user == null ? 0 : user.ID;
      child.User = login.User.substring(slash + 1);
      child.Password = login.Password;
      BLChildUser blChildUser = new BLChildUser();
      result = blChildUser.login(child);
      if (result == BLChildUser.LOGIN_SUCCESS) {
        // The child is reloaded by parent ID and name to get its ID and stored password for the
        // session.
        child = blChildUser.getSchema(user.ID, child.User);
        session.isMainUser = false;
        session.childUser = child.User;
        session.childUserID = child.ID;
        session.password = child.Password;
      }
    }
    else {
      user = new UserSchema();
      user.User = login.User;
      user.Password = login.Password;
      result = blUser.login(user);
      // NOT_INITIALIZED marks a main user who has never logged in. The dates are set to today and
      // twelve months on, and if the update fails the result stays NOT_INITIALIZED.
      if (result == BLUser.NOT_INITIALIZED) {
        user = blUser.getSchema(login.User);
        user.RegistrationDate = MiscTool.getToday();
        user.ExpiredDate = MiscTool.getFutureDayByMonth(12);
        result = blUser.update(user) ? BLUser.LOGIN_SUCCESS : BLUser.NOT_INITIALIZED;
      }
      // The user is reloaded in every case so the session gets the ID, capacity and dates,
      // including any written just above.
      user = blUser.getSchema(login.User);
      session.password = login.Password;
    }
    // The code goes out as a header whatever the outcome, so the client can tell failures apart;
    // only a success also gets a body.
    response.setHeader("returnValue", String.valueOf(result));
    // Both constants are checked because a child login gives BLChildUser's code.
    if (result == BLUser.LOGIN_SUCCESS || result == BLChildUser.LOGIN_SUCCESS) {
      // The HTTP session keeps the login as typed, so a child login keeps its "parent\child" form.
      request.getSession(true).setAttribute("user", login.User);
      // For a child login, user is the parent, so the name, ID, capacity and available days all
      // come from the parent.
      session.user = user.User;
      session.userID = user.ID;
      session.enterpriseUserID = user.EnterpriseUserID;
      session.totalCapacity = user.Capacity;
      session.availableDays = MiscTool.getAvailableEffectiveDays(user.ExpiredDate);
      // These settings are parsed on every successful login, and a missing one makes the parse
      // throw, which doPost turns into a ServletException.
      session.uploadBuffer = Long.parseLong(setting("UploadBuffer"));
      session.downloadBuffer = Long.parseLong(setting("DownloadBuffer"));
      session.insertDownloadedBytesBuffer = Long.parseLong(setting("InsertDownloadedBytesBuffer"));
      session.isRecordDownload = Boolean.valueOf(setting("RecordDownload")).booleanValue();
      session.tempFileExt = setting("TempFileExt");
      session.clientJar = "ElvinixFileServerClient.jar";
      session.bonusCapacityForReferee = Integer.parseInt(setting("BonusCapacityForReferee"));
      String sent = queryValue("select count(*) from Invitation where UserID=?", user.ID);
      // Invitations left are the setting minus the Invitation rows, never below 0: with 5 allowed
      // and 7 sent the result is 0, and with 5 allowed and 2 sent it is 3.
      session.availableInvitations = Math.max(0, Integer.parseInt(setting("Invitations")) - Integer.parseInt(sent));
      session.referee = queryValue("select Referee from Referee where UserID=?", user.ID);
      String bytes = queryValue("select Bytes from DownloadedBytes where UserID=?", user.ID);
      // A user with no DownloadedBytes row counts as 0 bytes.
      session.downloadedBytes = bytes == null ? 0 : Long.parseLong(bytes);
      writeObject(response, session);
    }
  }
}
