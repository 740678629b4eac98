/*
 * Stores a changed ChildUserSchema; answers the line true when the row was updated.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLChildUser;
import com.elvinix.fileserver.schema.ChildUserSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdateChildUserServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    writeLine(response, new BLChildUser().update((ChildUserSchema) readSchema(request)));
  }
}
