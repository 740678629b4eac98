/*
 * Answers the Vector of the unread NoticeSchemas of UserID, oldest first, and marks them read.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.schema.NoticeSchema;
import com.elvinix.fileserver.servlet.schema.GetNoticeSchema;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetNoticeServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    GetNoticeSchema schema = (GetNoticeSchema) readSchema(request);
    // HasRead=0 selects only unread notices, and notices with the same IssueTime fall back to ID
    // order.
    Vector notices = select(new NoticeSchema(), "select * from Notice where ReceiverID=? and HasRead=0 order by IssueTime, ID", schema.UserID);
    // Each notice is marked read by its own update, and every update opens its own connection;
    // three notices cost three updates.
    for (int i = 0; i < notices.size(); i++) {
      execute("update Notice set HasRead=1 where ID=?", ((NoticeSchema) notices.elementAt(i)).ID);
    }
    // The notices are already marked read before this write, so a failure while sending leaves
    // them read.
    writeObject(response, notices);
  }
}
