/*
 * Writes one chunk of an upload to the remote File: New and Overwrite start the file, Append
 * adds to its end. Answers the line true.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.servlet.schema.UploadSchema;

import java.io.File;
import java.io.FileOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    UploadSchema schema = (UploadSchema) readSchema(request);
    File file = toFile(schema.File);
    boolean written = false;
    if (file != null && file.getParentFile().isDirectory()) {
      FileOutputStream out = new FileOutputStream(file, schema.Operation.equals("Append"));
      out.write(schema.Bytes);
      out.close();
      written = true;
    }
    writeLine(response, written);
  }
}
