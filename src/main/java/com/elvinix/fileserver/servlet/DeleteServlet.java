/*
 * Deletes a remote file or folder with its content; answers the line true when it is gone, and
 * the user's UsedCapacity header.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.servlet.schema.DeleteSchema;
import com.elvinix.fileserver.util.MiscTool;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    DeleteSchema schema = (DeleteSchema) readSchema(request);
    File file = toFile(schema.File);
    boolean deleted = file != null && file.exists() && (MiscTool.delete(file) || !file.exists());
    response.setHeader("UsedCapacity", usedCapacity(schema.User));
    writeLine(response, deleted);
  }
}
