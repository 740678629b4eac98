/*
 * Renames the remote OldFile to NewFile, replacing a file of that name (an upload's temporary
 * file becomes the file it overwrites); answers the line true when renamed.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.servlet.schema.RenameSchema;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RenameServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    RenameSchema schema = (RenameSchema) readSchema(request);
    File oldFile = toFile(schema.OldFile);
    File newFile = toFile(schema.NewFile);
    boolean renamed = false;
    if (oldFile != null && newFile != null && oldFile.exists()) {
      if (newFile.isFile()) newFile.delete();
      renamed = oldFile.renameTo(newFile);
    }
    writeLine(response, renamed);
  }
}
