/*
 * Table model whose column types come from the first row's values and whose cells are editable
 * only in column 0.
 */
package com.elvinix.fileserver.client;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class XLTableModel extends DefaultTableModel {

  //需要重写getColumnClass方法，才能用renderer,editor
  public Class getColumnClass(int j) {
    // Requires at least one row and a non-null cell in column j, since the type is read from row
    // 0's actual value.
    Object obj = dataVector.elementAt(0);
    return ((Vector)obj).elementAt(j).getClass();
  }

  //只有第一列可编辑
  public boolean isCellEditable(int row, int col) {
    return (col==0)?true:false;
  }
}
