/*
 * Sends a remote file from Offset on; header length is the whole file's length.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.servlet.schema.DowloadSchema;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    DowloadSchema schema = (DowloadSchema) readSchema(request);
    File file = toFile(schema.File);
    // toFile gives null when a segment is "." or "..", and isFile is false for folders and missing
    // paths. Each of these answers 404 with no length header.
    if (file == null || !file.isFile()) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    // The header carries the whole file's length, not the bytes left after Offset. For a 1000-byte
    // file asked from Offset 400, the body is 600 bytes while length says 1000.
    response.setHeader("length", String.valueOf(file.length()));
    send(file, schema.Offset, response);
  }

  /**
   * It is static and package-visible so that GetImageServlet can stream a file through the same
   * code.
   */
  static void send(File file, long offset, HttpServletResponse response) throws Exception {
    response.setContentType("application/octet-stream");
    FileInputStream in = new FileInputStream(file);
    // An Offset at or past the end leaves nothing to read, so the body comes out empty.
    in.skip(offset);
    OutputStream out = response.getOutputStream();
    // The file is copied in 64 KiB chunks, and each write sends only the count that its read
    // returned.
    byte[] buffer = new byte[65536];
    int read;
    while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    in.close();
    out.close();
  }
}
