/*
 * Provides table access for ChildUser on a shared DB. Inserts, deletes and single-row reads build
 * SQL text and run it on the DB's plain statement, while update binds its values through the DB's
 * prepared statement. SchemaReflect supplies column names and values from a ChildUserSchema and
 * turns result rows back into schema objects. preFetch stores a result set in the rs field and the
 * fetch methods read from it, so any getInfo or getCount between them replaces that cursor.
 */
package com.elvinix.fileserver.db;

import com.elvinix.fileserver.schema.ChildUserSchema;
import com.elvinix.fileserver.util.SchemaReflect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

public class DBChildUser {

  private DB db;
  private ResultSet rs;

  public DBChildUser(DB db) {
    this.db = db;
  }

  public boolean insert(ChildUserSchema ChildUserSchema) throws SQLException,IllegalAccessException {
    String sql = "insert into ChildUser(" + SchemaReflect.getColumnNameList(ChildUserSchema) + ") values(" +
      SchemaReflect.getColumnValueList(ChildUserSchema,",") + ")";
    // Returns true when the insert changed a row; the DB's cursor must already be open.
    return db.update(sql);
  }

  public boolean delete(int id) throws SQLException {
    String sql = "delete from ChildUser where id=" + id;
    return db.update(sql);
  }

  public boolean update(ChildUserSchema ChildUserSchema) throws SQLException,IllegalAccessException {
    String columnNameList = SchemaReflect.getColumnNameList(ChildUserSchema);
    // the values go in as parameters, so no character in them can shift them out of their columns
    Vector valueVector = SchemaReflect.getColumnValues(ChildUserSchema);

    StringTokenizer st = new StringTokenizer(columnNameList,",");
    Vector columnVector = new Vector();
    while(st.hasMoreTokens()) {
      columnVector.add(st.nextToken());
    }

    // the first column is skipped
    String setString = "";
    // For a column list A,B,C this builds B=?,C=?, and the second loop binds values 1 and 2 to
    // parameters 1 and 2; at least two columns are needed, or the substring below gets a negative
    // end index.
    for(int i=1;i<columnVector.size();i++)
      setString += columnVector.elementAt(i) + "=?,";
    // Drops the trailing comma.
    setString = setString.substring(0,setString.length()-1);
    // The row is chosen by the schema's ID field, appended to the SQL text rather than bound as a
    // parameter.
    String sql = "update ChildUser set " + setString +
      " where id=" + ChildUserSchema.ID;
    PreparedStatement ps = db.preparedUpdate(sql);
    for(int i=1;i<columnVector.size();i++)
      ps.setObject(i, valueVector.elementAt(i));
    return ps.executeUpdate() > 0;
  }

  public ChildUserSchema getInfo(int id) throws SQLException,IllegalAccessException,InstantiationException {
    String sql = "select * from ChildUser where id=" + id;
    rs = db.query(sql);
    // Reads index 0 of the new result set, the single row matching the id.
    return (ChildUserSchema) SchemaReflect.getSchemaValueFromeRS(new ChildUserSchema(),rs,0);
  }

  public int getCount(String whereclause) throws SQLException {
    // whereclause is inserted as raw SQL, so "1=1" counts every row; -1 is returned only when no
    // row comes back.
    String sql = "select count(*) from ChildUser where " + whereclause;
    rs = db.query(sql);
    if(rs.next()) {
      return rs.getInt(1);
    }
    else
      return -1;
  }

  public boolean preFetch(String whereclause) throws SQLException {
    try {
      String sql = "select * from ChildUser where " + whereclause;
      rs = db.query(sql);
      return true;
    }
    catch (SQLException se) {
      throw se;
    }
  }

  /**
   * Reads from the rs left by preFetch, which must have run first.
   */
  public ChildUserSchema fetch(int index) throws SQLException,IllegalAccessException,InstantiationException {
    return (ChildUserSchema) SchemaReflect.getSchemaValueFromeRS(new ChildUserSchema(),rs,index);
  }

  /**
   * Reads from the same rs as the single-row fetch, passing start and count to SchemaReflect as
   * given.
   */
  public Vector fetch(int start,int count) throws SQLException,IllegalAccessException,InstantiationException {
    return SchemaReflect.getSchemaVectorFromeRS(new ChildUserSchema(),rs,start,count);
  }
}
