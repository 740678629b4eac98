/*
 * Answers the Vector of the users that UserID can share folders with: its ChildUserSchemas, then
 * the UserSchemas of the other users of its enterprise (the enterprise user and the users whose
 * EnterpriseUserID it is), their passwords left out.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.schema.UserSchema;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListChildUserServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    int userID = Integer.parseInt(request.getParameter("UserID"));
    Vector users = select(new ChildUserSchema(), "select * from ChildUser where ParentUserID=? order by User", userID);
    UserSchema user = new BLUser().getSchema(userID);
    int enterprise = user == null || user.EnterpriseUserID == 0 ? userID : user.EnterpriseUserID;
    Vector colleagues = select(new UserSchema(), "select * from User where ID<>? and (ID=? or EnterpriseUserID=?) order by User",
      userID, enterprise, enterprise);
    for (int i = 0; i < colleagues.size(); i++) {
      ((UserSchema) colleagues.elementAt(i)).Password = "";
      users.add(colleagues.elementAt(i));
    }
    writeObject(response, users);
  }
}
