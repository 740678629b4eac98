/*
 * Adds a child user under UserID; answers the line true, or false when the name is taken.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.bl.BLChildUser;
import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.servlet.schema.AddChildUserSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A child user is saved only when its name is free under the parent; the answer is a single text
 * line, not a serialized object.
 */
public class AddChildUserServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    AddChildUserSchema schema = (AddChildUserSchema) readSchema(request);
    ChildUserSchema child = new ChildUserSchema();
    // The child belongs to the parent through ParentUserID, which is taken from the request's
    // UserID.
    child.ParentUserID = schema.UserID;
    child.User = schema.ChildUser;
    child.Password = schema.Password;
    child.Email = schema.Email;
    child.NeedNotify = schema.NeedNotify;
    BLChildUser blChildUser = new BLChildUser();
    // The && short-circuits, so insert runs only when userExists finds no such child. A taken name
    // answers false without writing anything, and a failed insert also answers false.
    writeLine(response, !blChildUser.userExists(child) && blChildUser.insert(child));
  }
}
