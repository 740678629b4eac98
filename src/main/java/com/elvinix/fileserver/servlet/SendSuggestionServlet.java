/*
 * Stores a user's suggestion; answers the line true when stored.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.schema.SuggestionSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SendSuggestionServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    // The cast is unchecked, so a body holding any other schema fails with a ClassCastException
    // before the insert.
    SuggestionSchema schema = (SuggestionSchema) readSchema(request);
    // The answer is the test execute(...) > 0, so a result of zero gives false.
    writeLine(response, execute("insert into Suggestion (UserID, Suggestion) values (?, ?)", schema.UserID, schema.Suggestion) > 0);
  }
}
