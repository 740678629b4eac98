/*
 * Wraps the child-user table for the business layer. Each public method creates its own DB, opens
 * it and a cursor, calls one DBChildUser bound to it, then closes the cursor and the DB, so calls
 * share no connection. Lookups build SQL condition strings, with user text passed through
 * BLUser.escapeSql. A null Vector from select means no rows. login chains these lookups after
 * BLUser's parent-account checks and returns one of the code constants.
 */
package com.elvinix.fileserver.bl;

import com.elvinix.fileserver.db.DB;
import com.elvinix.fileserver.db.DBChildUser;
import com.elvinix.fileserver.schema.ChildUserSchema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class BLChildUser
{
	
    /**
     * Result codes of login, numbered 15 to 19 so they differ from every BLUser code (0 to 13).
     */
    public static final int LOGIN_SUCCESS=15;
    public static final int PARENT_NOT_EXIST=16;
    public static final int PARENT_EXPIRED=17;
    public static final int USER_NOT_EXIST=18;
    public static final int PASSWORD_NOT_CORRECT=19;


    public BLChildUser()
	{
	}
	/**
	 * Each write method wraps one DBChildUser call in its own open and close, and returns that
	 * call's boolean.
	 */
	public boolean insert(ChildUserSchema pValue) throws ClassNotFoundException,
            SQLException,IllegalAccessException
	{
		DB db=new DB();
        db.open();
		db.openCursor();
		DBChildUser dbChildUser=new DBChildUser(db);
		boolean b=dbChildUser.insert(pValue);
		db.closeCursor();
		db.close();
		return b;
	}
	public boolean update(ChildUserSchema pValue) throws ClassNotFoundException,
            SQLException,IllegalAccessException
	{
		DB db=new DB();
        db.open();
		db.openCursor();
		DBChildUser dbChildUser=new DBChildUser(db);
		boolean b=dbChildUser.update(pValue);
		db.closeCursor();
		db.close();
		return b;
	}
	public boolean delete(int pID) throws ClassNotFoundException,
            SQLException
	{
		DB db=new DB();
        db.open();
		db.openCursor();
		DBChildUser dbChildUser=new DBChildUser(db);
		boolean b=dbChildUser.delete(pID);
		db.closeCursor();
		db.close();
		return b;
	}
	public int getCount(String pCondition) throws ClassNotFoundException,
            SQLException
	{
		int i=0;
		DB db=new DB();
		DBChildUser dbChildUser=new DBChildUser(db);
        db.open();
		db.openCursor();
		i=dbChildUser.getCount(pCondition);
		db.closeCursor();
		db.close();
		return i;
	}
	/**
	 * Fetches every match with the range 0 to count+1, so the count query runs here and again
	 * inside the ranged select; for 3 matches fetch gets 0 and 4.
	 */
	public Vector select(String pCondition) throws ClassNotFoundException,
			SQLException, IllegalAccessException, InstantiationException
	{
        int start=0;
        int end=getCount(pCondition)+1;
        return select(pCondition,start,end);
	}
    /**
     * Returns null, not an empty Vector, when the count is zero or preFetch fails; userExists and
     * getSchema depend on that null.
     */
    public Vector select(String pCondition,int pStart,int pEnd)
                  throws ClassNotFoundException,
            SQLException, IllegalAccessException, InstantiationException
	{
		DB db=new DB();
		Vector vector=null;
		db.open();
		// Opened scrollable and read-only, unlike the default cursor the other methods use; fetch
		// then receives the start and end range.
		db.openCursor( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
		DBChildUser dbChildUser=new DBChildUser(db);
		if(dbChildUser.getCount(pCondition)>0)
		{
			if(dbChildUser.preFetch(pCondition))
			{
				vector=dbChildUser.fetch(pStart,pEnd);
			}
		}
		db.closeCursor();
		db.close();
		return vector;
	}
	public ChildUserSchema getSchema(int pID) throws ClassNotFoundException,
            SQLException, IllegalAccessException, InstantiationException
	{
		DB db=new DB();
		ChildUserSchema schema=null;
		db.open();
        db.openCursor();
		DBChildUser dbChildUser=new DBChildUser(db);
		schema=dbChildUser.getInfo(pID);
		db.closeCursor();
		db.close();
		return schema;
	}
    /**
     * A child name is matched together with its parent ID, so the same name under two parents
     * counts as two users.
     */
    public boolean userExists(ChildUserSchema pValue)throws ClassNotFoundException,SQLException,
            IllegalAccessException, InstantiationException
{
        boolean b=false;
        if(select("ParentUserID="+pValue.ParentUserID+" and User='"+BLUser.escapeSql(pValue.User)+"'")!=null) b=true;
            return b;
}
    /**
     * Returns the first matching row, or null when select finds none.
     */
    public ChildUserSchema getSchema(int pParentUserID,String pUser)throws ClassNotFoundException,SQLException,
                IllegalAccessException, InstantiationException
{
        ChildUserSchema schema=null;
        Vector v=select("ParentUserID="+pParentUserID+" and User='"+BLUser.escapeSql(pUser)+"'");
        if(v!=null)
        {
            schema=(ChildUserSchema)v.elementAt(0);
        }
        return schema;
    }
    /**
     * Checks run in order and the first failure decides the code: missing parent ID gives
     * PARENT_NOT_EXIST, an expired parent gives PARENT_EXPIRED, an unknown child name gives
     * USER_NOT_EXIST, and a wrong password gives PASSWORD_NOT_CORRECT. Otherwise the result is
     * LOGIN_SUCCESS; every branch assigns a code, so -1 never comes back.
     */
    public int login(ChildUserSchema pValue) throws ClassNotFoundException, SQLException,IllegalAccessException, InstantiationException
    {
        int result=-1;
        BLUser blUser=new BLUser();
        if(blUser.userExists(pValue.ParentUserID))
        {
            if(blUser.isExpired(pValue.ParentUserID))
            {
                result=PARENT_EXPIRED;
            }
            else
            {
                if(userExists(pValue))
                {
                    // The name is already known to exist here, so a null result means only the
                    // password differs.
                    Vector v=select("ParentUserID="+pValue.ParentUserID+" and "+"User='"+BLUser.escapeSql(pValue.User)+"' and "
                        +"Password='"+BLUser.escapeSql(pValue.Password)+"'");
                    if(v!=null)
                        result=LOGIN_SUCCESS;
                    else
                        result=PASSWORD_NOT_CORRECT;
                }
                else
                {
                    result=USER_NOT_EXIST;
                }
            }
        }
        else
        {
            result=PARENT_NOT_EXIST;
        }
        return result;
    }
	public static void main( String[] args )
	{

	}
}
