/*
 * Replaces the shares of a folder of UserID with the ShareFolderSchemas and
 * EntShareFolderSchemas sent; answers the line true when stored.
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.db.DB;
import com.elvinix.fileserver.schema.EntShareFolderSchema;
import com.elvinix.fileserver.schema.ShareFolderSchema;
import com.elvinix.fileserver.servlet.schema.StoreShareFolderSchema;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StoreShareFolderServlet extends BaseServlet {

  protected void serve(HttpServletRequest request, HttpServletResponse response) throws Exception {
    StoreShareFolderSchema schema = (StoreShareFolderSchema) readSchema(request);
    DB db = new DB();
    db.open();
    try {
      // Both deletes and every insert share one transaction; commitTransaction is reached only
      // when all of them succeeded, otherwise the exception skips it, close still runs in the
      // finally block, and serve ends without writing a line.
      db.beginTransaction();
      // All share rows of this owner and folder are removed from both tables first, so the stored
      // shares become exactly the list sent; an empty list unshares the folder.
      prepare(db, "delete from ShareFolder where ParentUserID=? and Folder=?", schema.UserID, schema.SharedFolder).executeUpdate();
      prepare(db, "delete from EntShareFolder where ParentUserID=? and Folder=?", schema.UserID, schema.SharedFolder).executeUpdate();
      for (int i = 0; i < schema.ShareFolderSchemas.size(); i++) {
        Object share = schema.ShareFolderSchemas.elementAt(i);
        // Each element goes to the table matching its own class, so one list may mix both kinds;
        // an element of any other class is skipped.
        if (share instanceof ShareFolderSchema) {
          prepare(db, "insert into ShareFolder (ParentUserID, ChildUserID, Folder, Previlege) values (?, ?, ?, ?)",
            schema.UserID, ((ShareFolderSchema) share).ChildUserID, schema.SharedFolder, ((ShareFolderSchema) share).Previlege).executeUpdate();
        }
        else if (share instanceof EntShareFolderSchema) {
          prepare(db, "insert into EntShareFolder (ParentUserID, ChildUserID, Folder, Previlege) values (?, ?, ?, ?)",
            schema.UserID, ((EntShareFolderSchema) share).ChildUserID, schema.SharedFolder, ((EntShareFolderSchema) share).Previlege).executeUpdate();
        }
      }
      db.commitTransaction();
    }
    finally {
      db.close();
    }
    // Reached only when nothing threw, so the answer is always true and failures appear as an
    // exception instead.
    writeLine(response, true);
  }
}
