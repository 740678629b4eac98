/*
 * Ends one share, by ShareFolderID or EntShareFolderID; answers the line true when a row went.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.servlet.schema.DeleteShareFolderSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteShareFolderServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    DeleteShareFolderSchema schema = (DeleteShareFolderSchema) readSchema(request);
    int deleted = execute("delete from ShareFolder where ID=?", schema.ShareFolderID)
      + execute("delete from EntShareFolder where ID=?", schema.EntShareFolderID);
    writeLine(response, deleted > 0);
  }
}
