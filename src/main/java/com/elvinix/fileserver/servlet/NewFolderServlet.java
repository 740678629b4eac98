/*
 * Makes the remote folder Folder; answers the line true when it was made.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.servlet.schema.NewfolderSchema;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NewFolderServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    File folder = toFile(((NewfolderSchema) readSchema(request)).Folder);
    writeLine(response, folder != null && folder.mkdir());
  }
}
