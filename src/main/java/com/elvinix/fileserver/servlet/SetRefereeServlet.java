/*
 * Records once who referred a user; the referee, an existing other user, gets the
 * BonusCapacityForReferee setting (MB) added to its capacity. Answers the line true when set.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLUser;
import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.servlet.schema.SetRefereeSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SetRefereeServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    SetRefereeSchema schema = (SetRefereeSchema) readSchema(request);
    BLUser blUser = new BLUser();
    UserSchema referee = blUser.getSchema(schema.Referee);
    boolean set = false;
    if (referee != null && referee.ID != schema.UserID
        && queryValue("select Referee from Referee where UserID=?", schema.UserID) == null) {
      set = execute("insert into Referee (UserID, Referee) values (?, ?)", schema.UserID, referee.User) > 0;
      execute("update User set Capacity=Capacity+? where ID=?", Integer.valueOf(setting("BonusCapacityForReferee")), referee.ID);
    }
    writeLine(response, set);
  }
}
