/*
 * Maps a schema's public fields to table columns of the same name: the column list, the SQL
 * literal list for insert, the values for an update's parameters, and schemas read back from a
 * ResultSet.
 */
package com.elvinix.fileserver.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class SchemaReflect {

  /**
   * Only public instance fields count, inherited ones included; every method here builds on this
   * vector, so names, literals and values line up column by column.
   */
  private static Vector getColumns(Object schema) {
    Vector columns = new Vector();
    Field[] fields = schema.getClass().getFields();
    for (int i = 0; i < fields.length; i++) {
      if (!Modifier.isStatic(fields[i].getModifiers())) columns.add(fields[i]);
    }
    return columns;
  }

  public static String getColumnNameList(Object schema) {
    Vector columns = getColumns(schema);
    String list = "";
    for (int i = 0; i < columns.size(); i++) {
      // For fields ID and User this yields "ID,User", with no separator before the first.
      list += (i > 0 ? "," : "") + ((Field) columns.elementAt(i)).getName();
    }
    return list;
  }

  public static String getColumnValueList(Object schema, String separator) throws IllegalAccessException {
    Vector columns = getColumns(schema);
    String list = "";
    for (int i = 0; i < columns.size(); i++) {
      Field field = (Field) columns.elementAt(i);
      Object value = field.get(schema);
      String literal;
      if (field.getType() == String.class) {
        // Backslashes and single quotes are doubled inside the quotes, so O'Brien becomes
        // 'O''Brien' and a null String ''; other types use String.valueOf, so ID 7 gives 7 and a
        // null object gives null.
        literal = "'" + (value == null ? "" : ((String) value).replace("\\", "\\\\").replace("'", "''")) + "'";
      }
      else {
        literal = String.valueOf(value);
      }
      list += (i > 0 ? separator : "") + literal;
    }
    return list;
  }

  /** The field values in column order, with "" for a null String, as getColumnValueList writes them. */
  public static Vector getColumnValues(Object schema) throws IllegalAccessException {
    Vector columns = getColumns(schema);
    Vector values = new Vector();
    for (int i = 0; i < columns.size(); i++) {
      Object value = ((Field) columns.elementAt(i)).get(schema);
      values.add(value == null && ((Field) columns.elementAt(i)).getType() == String.class ? "" : value);
    }
    return values;
  }

  public static Object getSchemaValueFromeRS(Object schema, ResultSet rs, int index) throws SQLException, IllegalAccessException {
    // index rows are skipped and the next one read: index 0 reads the next row, index 2 the third;
    // the result is null when the rows run out first.
    for (int i = 0; i <= index; i++) {
      if (!rs.next()) return null;
    }
    Vector columns = getColumns(schema);
    for (int i = 0; i < columns.size(); i++) {
      Field field = (Field) columns.elementAt(i);
      Class type = field.getType();
      String name = field.getName();
      // Columns are found by field name; int, long and double fields take the column's numeric
      // value, and every other field is set from getString, with "" for SQL NULL.
      if (type == int.class) field.setInt(schema, rs.getInt(name));
      else if (type == long.class) field.setLong(schema, rs.getLong(name));
      else if (type == double.class) field.setDouble(schema, rs.getDouble(name));
      else {
        String value = rs.getString(name);
        field.set(schema, value == null ? "" : value);
      }
    }
    return schema;
  }

  public static Vector getSchemaVectorFromeRS(Object schema, ResultSet rs, int start, int count) throws SQLException, IllegalAccessException, InstantiationException {
    Vector vector = new Vector();
    // Each item is a new instance of schema's class, so the argument serves only as a type. With
    // count 2 the loop adds two items and stops without reading a third row; a negative count
    // reads to the end, and count 0 gives an empty vector after one row is read.
    Object item = getSchemaValueFromeRS(schema.getClass().newInstance(), rs, start);
    while (item != null && (count < 0 || vector.size() < count)) {
      vector.add(item);
      item = vector.size() < count || count < 0 ? getSchemaValueFromeRS(schema.getClass().newInstance(), rs, 0) : null;
    }
    return vector;
  }
}
