/*
 * Provides table access for User on a shared DB, like the child-user class but updating every
 * column and adding a lookup by user name. Plain SQL text runs on the DB's statement, while update
 * and getSchema use its single prepared statement. Result sets are stored in the rs field, which
 * the fetch methods read after preFetch. Because the DB keeps only one prepared statement, an
 * update after getSchema closes the result set that getSchema left in rs.
 */
package com.elvinix.fileserver.db;

import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.util.SchemaReflect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

public class DBUser {

  private DB db;
  private ResultSet rs;

  public DBUser(DB db) {
    this.db = db;
  }

  public boolean insert(UserSchema userSchema) throws SQLException,IllegalAccessException {
    String sql = "insert into User (" + SchemaReflect.getColumnNameList(userSchema) + ") values(" +
      SchemaReflect.getColumnValueList(userSchema,",") + ")";
    return db.update(sql);
  }

  public boolean delete(int id) throws SQLException {
    String sql = "delete from User where id=" + id;
    return db.update(sql);
  }

  public boolean update(UserSchema userSchema) throws SQLException,IllegalAccessException {
    String columnNameList = SchemaReflect.getColumnNameList(userSchema);
    // the values go in as parameters, so no character in them can shift them out of their columns
    Vector valueVector = SchemaReflect.getColumnValues(userSchema);

    StringTokenizer st = new StringTokenizer(columnNameList,",");
    Vector columnVector = new Vector();
    while(st.hasMoreTokens()) {
      columnVector.add(st.nextToken());
    }

    String setString = "";
    // Every column, including the first, is set: for a list A,B the SQL becomes set A=?,B=?, and
    // values 0 and 1 are bound to parameters 1 and 2.
    for(int i=0;i<columnVector.size();i++)
      setString += columnVector.elementAt(i) + "=?,";
    // An empty column list would make this end index negative, so the schema must yield at least
    // one column.
    setString = setString.substring(0,setString.length()-1);
    String sql = "update User set " + setString +
      " where id=" + userSchema.ID;
    PreparedStatement ps = db.preparedUpdate(sql);
    for(int i=0;i<columnVector.size();i++)
      ps.setObject(i+1, valueVector.elementAt(i));
    return ps.executeUpdate() > 0;
  }

  public UserSchema getInfo(int id) throws SQLException,IllegalAccessException,InstantiationException {
     String sql = "select * from User where id=" + id;
     rs = db.query(sql);
     // Index 0 is the single row for that id.
     return (UserSchema) SchemaReflect.getSchemaValueFromeRS(new UserSchema(),rs,0);
  }

  public UserSchema getSchema(String userName) throws SQLException,IllegalAccessException,InstantiationException {
     // The name is bound as a parameter, so every character in it stays part of the compared
     // value.
     String sql = "select * from User where user=?";
     PreparedStatement ps = db.preparedUpdate(sql);
     ps.setString(1, userName);
     // This result set belongs to the DB's shared prepared statement and stays in rs until the
     // next preparedUpdate closes it.
     rs = ps.executeQuery();
     return (UserSchema) SchemaReflect.getSchemaValueFromeRS(new UserSchema(),rs,0);
  }

  public int getCount(String whereclause) throws SQLException {
    // whereclause is raw SQL; -1 is returned only when no row comes back.
    String sql = "select count(*) from User where " + whereclause;
    rs = db.query(sql);
    if(rs.next()) {
      return rs.getInt(1);
    }
    else
      return -1;
  }

  public boolean preFetch(String whereclause) throws SQLException {
    try {
      String sql = "select * from User where " + whereclause;
      rs = db.query(sql);
      return true;
    }
    catch (SQLException se) {
      throw se;
    }
  }

  /**
   * Requires a prior preFetch with no getInfo, getSchema or getCount since, because those replace
   * rs.
   */
  public UserSchema fetch(int index) throws SQLException,IllegalAccessException,InstantiationException {
    return (UserSchema) SchemaReflect.getSchemaValueFromeRS(new UserSchema(),rs,index);
  }

  /**
   * Follows the same rule as the single-row fetch, passing start and count to SchemaReflect as
   * given.
   */
  public Vector fetch(int start,int count) throws SQLException,IllegalAccessException,InstantiationException {
    return SchemaReflect.getSchemaVectorFromeRS(new UserSchema(),rs,start,count);
  }
}
