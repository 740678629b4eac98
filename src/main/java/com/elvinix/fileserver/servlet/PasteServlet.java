/*
 * Copies (COPY) or moves (CUT) the remote Source into the remote folder Destination; answers
 * the line true when done, and the user's UsedCapacity header.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.servlet.schema.PasteSchema;
import com.elvinix.fileserver.util.MiscTool;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PasteServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    PasteSchema schema = (PasteSchema) readSchema(request);
    File source = toFile(schema.Source);
    File destination = toFile(schema.Destination);
    boolean pasted = false;
    if (source != null && destination != null && source.exists() && destination.isDirectory()) {
      if (schema.Type.equals("CUT")) {
        pasted = source.renameTo(new File(destination, source.getName()));
      }
      else if (schema.Type.equals("COPY")) {
        MiscTool.copyDir(source, destination);
        pasted = true;
      }
    }
    response.setHeader("UsedCapacity", usedCapacity(schema.User));
    writeLine(response, pasted);
  }
}
