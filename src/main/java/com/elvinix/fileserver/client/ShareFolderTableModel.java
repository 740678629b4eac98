/*
 * Table model for the share dialog, whose rows pair a share schema in column 0 with read-only and
 * full-control check boxes taken from that schema's Previlege string. The two Boolean columns
 * change as a pair. After an edit, update writes the new privilege into the schema, and setValueAt
 * rebuilds the row from it, so one box is ticked for 'R' and the other for 'RW'.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.VirtualEntShareFolderSchema;
import com.elvinix.fileserver.schema.VirtualShareFolderSchema;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ShareFolderTableModel extends DefaultTableModel
{
    /**
     * Column indexes of the two privilege check boxes, matching the order in which the dialog adds
     * its columns.
     */
    public final static int READ_ONLY = 1;
    public final static int FULL_CONTROL = 2;

    public Class getColumnClass(int columnIndex)
    {
        // The class comes from the value in the first row, so the Boolean columns are drawn by
        // JTable as check boxes; a privilege box left null there is still a Boolean column. A
        // class can be reported only while the model holds at least one row.
        Object value = dataVector.elementAt(0).elementAt(columnIndex);
        return value == null ? Boolean.class : value.getClass();
    }

    public boolean isCellEditable(int row, int column)
    {
        // Column 0, the user, cannot be edited; only the privilege boxes can.
        return column == READ_ONLY || column == FULL_CONTROL;
    }

    /**
     * An overload without a column argument. It replaces the whole row at the same index by
     * removing and reinserting it, which fires delete and insert events rather than an update. A
     * privilege other than 'R' or 'RW', or an object of another type, leaves both boxes null.
     */
    public void setValueAt(Object obj, int row)
    {
        removeRow(row);

        Boolean isReadOnly = null;
        Boolean isFullControl = null;

        if (obj instanceof VirtualShareFolderSchema)
        {
            VirtualShareFolderSchema vsfs = (VirtualShareFolderSchema)obj;
            if (vsfs.shareFolderSchema.Previlege.equals("R"))
            {
                isReadOnly = Boolean.TRUE;
                isFullControl = Boolean.FALSE;
            }
            else if (vsfs.shareFolderSchema.Previlege.equals("RW"))
            {
                isReadOnly = Boolean.FALSE;
                isFullControl = Boolean.TRUE;
            }
        }
        else if (obj instanceof VirtualEntShareFolderSchema)
        {
            VirtualEntShareFolderSchema vesfs = (VirtualEntShareFolderSchema)obj;

            if (vesfs.entShareFolderSchema.Previlege.equals("R"))
            {
                isReadOnly = Boolean.TRUE;
                isFullControl = Boolean.FALSE;
            }
            else if (vesfs.entShareFolderSchema.Previlege.equals("RW"))
            {
                isReadOnly = Boolean.FALSE;
                isFullControl = Boolean.TRUE;
            }
        }

        Object[] rowData = {obj, isReadOnly, isFullControl};
        insertRow(row, rowData);
    }

    /**
     * Called after a check-box edit, when the cell already holds the new Boolean. Example: a row
     * with 'R' has read-only ticked; unticking it sets 'RW', and the rebuilt row shows full
     * control ticked and read-only clear. Any column other than 1 or 2 leaves Previlege unchanged
     * but still rebuilds the row.
     */
    public void update(int row, int column)
    {
        Object obj = getValueAt(row, 0);

        if (obj instanceof VirtualShareFolderSchema)
        {
            VirtualShareFolderSchema vsfs = (VirtualShareFolderSchema)obj;

            if (column == READ_ONLY)
            {
                if (((Boolean)getValueAt(row, column)).booleanValue() == true)
                {
                    vsfs.shareFolderSchema.Previlege = "R";
                }
                else
                {
                    vsfs.shareFolderSchema.Previlege = "RW";
                }
            }
            else if (column == FULL_CONTROL)
            {
                if (((Boolean)getValueAt(row, column)).booleanValue() == true)
                {
                    vsfs.shareFolderSchema.Previlege = "RW";
                }
                else
                {
                    vsfs.shareFolderSchema.Previlege = "R";
                }
            }
        }
        else if (obj instanceof VirtualEntShareFolderSchema)
        {
            VirtualEntShareFolderSchema vesfs = (VirtualEntShareFolderSchema)obj;

            if (column == READ_ONLY)
            {
                if (((Boolean)getValueAt(row, column)).booleanValue() == true)
                {
                    vesfs.entShareFolderSchema.Previlege = "R";
                }
                else
                {
                    vesfs.entShareFolderSchema.Previlege = "RW";
                }
            }
            else if (column == FULL_CONTROL)
            {
                if (((Boolean)getValueAt(row, column)).booleanValue() == true)
                {
                    vesfs.entShareFolderSchema.Previlege = "RW";
                }
                else
                {
                    vesfs.entShareFolderSchema.Previlege = "R";
                }
            }
        }

        setValueAt(obj, row);
    }
}
