/*
 * Common part of the file server's servlets: GET is served like POST, request schemas arrive as
 * one serialized object, answers go out as a serialized object or a single text line, settings
 * are the web application's context parameters, and each user's files lie under the folder named
 * by the StorageRoot setting. Remote paths come in the client's converted form "~user~a~b".
 */
package com.elvinix.fileserver.servlet;

import com.elvinix.fileserver.db.DB;
import com.elvinix.fileserver.util.MailUtil;
import com.elvinix.fileserver.util.MiscTool;
import com.elvinix.fileserver.util.SchemaReflect;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseServlet extends HttpServlet {

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      serve(request, response);
    }
    catch (IOException e) {
      throw e;
    }
    catch (Exception e) {
      throw new ServletException(e);
    }
  }

  protected abstract void serve(HttpServletRequest request, HttpServletResponse response) throws Exception;

  protected Object readSchema(HttpServletRequest request) throws IOException, ClassNotFoundException {
    ObjectInputStream in = new ObjectInputStream(request.getInputStream());
    Object schema = in.readObject();
    in.close();
    return schema;
  }

  protected void writeObject(HttpServletResponse response, Object object) throws IOException {
    response.setContentType("application/octet-stream");
    ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());
    out.writeObject(object);
    out.close();
  }

  protected void writeLine(HttpServletResponse response, boolean value) throws IOException {
    response.setContentType("text/plain");
    PrintWriter out = response.getWriter();
    out.println(value);
    out.close();
  }

  protected String setting(String name) {
    return getServletContext().getInitParameter(name);
  }

  /** A mail through the SMTP server of the MailServer setting, sent from MailFrom. */
  protected MailUtil newMail() {
    MailUtil mail = new MailUtil(setting("MailServer"), setting("MailUser"), setting("MailPassword"));
    mail.setFrom(setting("MailFrom"));
    return mail;
  }

  protected File storageRoot() {
    return new File(setting("StorageRoot"));
  }

  /** The file of a converted path, or null when a segment would climb out of the storage root. */
  protected File toFile(String convertedPath) {
    File file = storageRoot();
    StringTokenizer st = new StringTokenizer(convertedPath, "~");
    while (st.hasMoreTokens()) {
      String segment = st.nextToken();
      if (segment.equals("..") || segment.equals(".")) return null;
      file = new File(file, segment);
    }
    return file;
  }

  protected String usedCapacity(String user) {
    return String.valueOf(MiscTool.getFolderSize(new File(storageRoot(), user)));
  }

  /** Runs a parameterized update and returns the number of rows changed. */
  protected int execute(String sql, Object... values) throws Exception {
    DB db = new DB();
    db.open();
    try {
      return prepare(db, sql, values).executeUpdate();
    }
    finally {
      db.close();
    }
  }

  /** Runs a parameterized query and gives the first column of the first row, or null. */
  protected String queryValue(String sql, Object... values) throws Exception {
    DB db = new DB();
    db.open();
    try {
      ResultSet rs = prepare(db, sql, values).executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
    finally {
      db.close();
    }
  }

  /** Runs a parameterized query and maps every row to a schema of the given one's class. */
  protected Vector select(Object schema, String sql, Object... values) throws Exception {
    DB db = new DB();
    db.open();
    try {
      return SchemaReflect.getSchemaVectorFromeRS(schema, prepare(db, sql, values).executeQuery(), 0, -1);
    }
    finally {
      db.close();
    }
  }

  protected PreparedStatement prepare(DB db, String sql, Object... values) throws Exception {
    PreparedStatement ps = db.preparedUpdate(sql);
    for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
    return ps;
  }
}
