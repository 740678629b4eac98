/*
 * Business-layer operations on the main user table. Each method opens its own DB, either with
 * default settings or with an explicit address, port, credentials and database name, wraps it in a
 * DBUser, and closes it before returning. Existence, expiry and login checks are SQL conditions
 * handed to select, whose null result means no match. login returns numeric codes that
 * changePassword passes on. upgrade and changePassword read a row, change it and write it back
 * with update. Two single-row counter tables supply new user names and bill numbers, and bulk or
 * online-payment account creation also writes a spreadsheet or sends a mail.
 */
package com.elvinix.fileserver.bl;

import com.elvinix.fileserver.db.DB;
import com.elvinix.fileserver.db.DBUser;
import com.elvinix.fileserver.schema.UserSchema;
import com.elvinix.fileserver.util.MailUtil;
import com.elvinix.fileserver.util.MiscTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class BLUser
{
	/**
	 * Result codes for login and changePassword; none overlaps BLChildUser's codes 15 to 19.
	 */
	public static final int LOGIN_SUCCESS=0;
	public static final int USER_NOT_EXITST=1;
	public static final int PASSWORD_NOT_CORRECT=3;
	public static final int EXPIRED_ERROR=5;
    public static final int CHANGE_PASSWORD_SUCCESS=7;
    public static final int CHANGE_PASSWORD_FAILED=9;
    public static final int NOT_INITIALIZED=11;
    public static final int EMAIL_NOT_INITIALIZED=13;
    /**
     * Assigned only in getUserByOnlinePayment, just before its notice mail is sent.
     */
    private MailUtil mailUtil;
    public BLUser()
	{
	}
    // Escapes a value for use inside a single-quoted SQL literal
    static String escapeSql(String pValue)
    {
        // Null passes through. Otherwise backslashes are doubled, then quotes, so it's becomes
        // it''s and a\b becomes a\\b; BLChildUser calls this as well.
        if(pValue==null) return null;
        return pValue.replace("\\","\\\\").replace("'","''");
    }
	/**
	 * Each write method wraps one DBUser call in its own open and close, and returns that call's
	 * boolean.
	 */
	public boolean insert(UserSchema pValue) throws ClassNotFoundException,
            SQLException,IllegalAccessException
	{
		DB db=new DB();
        db.open();
		db.openCursor();
		DBUser dbUser=new DBUser(db);
		boolean b=dbUser.insert(pValue);
		db.closeCursor();
		db.close();
		return b;
	}
    /**
     * Same as insert(UserSchema), but against the database given by the arguments instead of the
     * default open().
     */
    public boolean insert(String pDBAddress,int pPort,String pUserName,String pPassword,String pDBName,UserSchema pSchema)
                throws ClassNotFoundException,SQLException,IllegalAccessException
{

        boolean b=false;
        DB db=new DB();
        db.open(pDBAddress,pPort,pUserName,pPassword,pDBName);
        db.openCursor();
        DBUser dbUser=new DBUser(db);
        b=dbUser.insert(pSchema);
        db.closeCursor();
        db.close();
        return b;
    }
    /**
     * Creates one account per integer from pFromUserName to pToUserName inclusive, each named by
     * that number and given a random password and pCapacity, and writes a sheet listing them to
     * pFile. Only the last insert's result is returned: for 100 to 102, three rows are added and b
     * holds the third insert's outcome.
     */
    public boolean insert(String pDBAddress,int pPort,String pUserName,String pPassword,String pDBName,int pFromUserName,int pToUserName,int pCapacity,File pFile)
                throws ClassNotFoundException,SQLException,IllegalAccessException,IOException, InstantiationException
{
        boolean b=false;
        UserSchema userSchema;
        HSSFWorkbook wb=new HSSFWorkbook();
        HSSFSheet sheet=wb.createSheet();
        wb.setSheetName(0, "e家卡", HSSFWorkbook.ENCODING_UTF_16);
        HSSFRow row;
        HSSFCell cell;
        int x;

        // Row 0 is the header; its four cells line up with data cells 0 to 3 filled in the loop.
        int i=0;
        row=sheet.createRow((short)i);
        x=0;
        cell=row.createCell((short)x++);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("用户名"); //0

        cell=row.createCell((short)x++);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("密码");  //1

        cell=row.createCell((short)x++);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("容量(M)"); //2

        cell=row.createCell((short)x++);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
        cell.setCellValue("用户ID");  //3

        DB db=new DB();
        db.open(pDBAddress,pPort,pUserName,pPassword,pDBName);
        db.openCursor();
        DBUser dbUser=new DBUser(db);
        // One UserSchema is reused for every row: User, Password and Memo are overwritten on each
        // pass, while Capacity stays pCapacity.
        userSchema=new UserSchema();
        userSchema.Capacity=pCapacity;
        int k=0;
        for(int j=pFromUserName;j<=pToUserName;j++)
        {
            x=0;
            // Data rows start at 1 because row 0 holds the header; k counts the rows written.
            row=sheet.createRow(k+1);
            userSchema.User=j+"";
            cell=row.createCell((short)x++);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setEncoding(HSSFCell.ENCODING_UTF_16);
            cell.setCellValue(userSchema.User); //0
            // Generated before the insert so the same password goes into the sheet, the Memo and
            // the database.
            userSchema.Password=MiscTool.getRandomPassword();
            cell=row.createCell((short)x++);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setEncoding(HSSFCell.ENCODING_UTF_16);
            cell.setCellValue(userSchema.Password);  //1
            cell=row.createCell((short)x++);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setEncoding(HSSFCell.ENCODING_UTF_16);
            cell.setCellValue(pCapacity);  //2
            userSchema.Memo="原始用户名：" + userSchema.User + "\n\n" +
                "原 始密 码："+userSchema.Password;
            b=dbUser.insert(userSchema);
            k++;
            // Reads the row back by user name to get the ID the database gave it, which column 3
            // shows.
            UserSchema us=dbUser.getSchema(userSchema.User);
            cell=row.createCell((short)x++);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setEncoding(HSSFCell.ENCODING_UTF_16);
            cell.setCellValue(us.ID);  //3

        }
        FileOutputStream fout=null;
        try
        {
            // The file is written only when at least one row was added, that is when pFromUserName
            // <= pToUserName; once the loop is done, the finally closes both the stream and the
            // DB.
            if(k>0)
            {
                fout=new FileOutputStream(pFile);
                wb.write(fout);
            }
        }
        finally
        {
            if(fout!=null) fout.close();
            db.closeCursor();
            db.close();
        }
        return b;
    }
	public boolean update(UserSchema pValue) throws ClassNotFoundException,
            SQLException,IllegalAccessException
	{
		DB db=new DB();
        db.open();
		db.openCursor();
		DBUser dbUser=new DBUser(db);
		boolean b=dbUser.update(pValue);
		db.closeCursor();
		db.close();
		return b;
	}
	public boolean update(String pDBAddress,int pPort,String pUserName,String pPassword,String pDBName,UserSchema pSchema)
                throws ClassNotFoundException, SQLException,IllegalAccessException
{
        boolean b=false;
        DB db=new DB();
        db.open(pDBAddress,pPort,pUserName,pPassword,pDBName);
        db.openCursor();
        DBUser dbUser=new DBUser(db);
        b=dbUser.update(pSchema);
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
		DBUser dbUser=new DBUser(db);
		boolean b=dbUser.delete(pID);
		db.closeCursor();
		db.close();
		return b;
	}
	public int getCount(String pCondition) throws ClassNotFoundException,
            SQLException
	{
		int i=0;
		DB db=new DB();
		DBUser dbUser=new DBUser(db);
        db.open();
		db.openCursor();
		i=dbUser.getCount(pCondition);
		db.closeCursor();
		db.close();
		return i;
	}
    public int getCount(String pDBAddress,int pPort,String pUserName,String pPassword,String pDBName,String pCondition)
                throws ClassNotFoundException, SQLException
{
        int i=0;
        DB db=new DB();
        DBUser dbUser=new DBUser(db);
        db.open(pDBAddress,pPort,pUserName,pPassword,pDBName);
        db.openCursor();
        i=dbUser.getCount(pCondition);
        db.closeCursor();
        db.close();
        return i;
    }

	/**
	 * Covers all matches with the range 0 to count+1; the count query runs twice, here and inside
	 * the ranged select.
	 */
	public Vector select(String pCondition) throws ClassNotFoundException,
			SQLException, IllegalAccessException, InstantiationException
	{
        int start=0;
        int end=getCount(pCondition)+1;
        return select(pCondition,start,end);
	}
	/**
	 * Returns null rather than an empty Vector when nothing matches or preFetch fails; every
	 * userExists, emailExists and isExpired check depends on that null.
	 */
	public Vector select(String pCondition,int pStart,int pEnd)
                    throws ClassNotFoundException,
            SQLException, IllegalAccessException, InstantiationException
	{
		DB db=new DB();
		Vector vector=null;
		db.open();
		// Scrollable, read-only cursor, unlike the default one the write methods open; fetch then
		// receives the start and end range.
		db.openCursor( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
		DBUser dbUser=new DBUser(db);
		if(dbUser.getCount(pCondition)>0)
		{
			if(dbUser.preFetch(pCondition))
			{
				vector=dbUser.fetch(pStart,pEnd);
			}
		}
		db.closeCursor();
		db.close();
		return vector;
	}
    public Vector select(String pDBAddress,int pPort,String pUserName,String pPassword,String pDBName,String pCondition)
                throws ClassNotFoundException,SQLException,IllegalAccessException,InstantiationException
{
		// Same whole-result range as select(String), but both the count and the fetch go to the
		// given database.
		return select(pDBAddress,pPort,pUserName,pPassword,pDBName,pCondition,0,getCount(pDBAddress,pPort,pUserName,pPassword,pDBName,pCondition)+1);
	}
	public Vector select(String pDBAddress,int pPort,String pUserName,String pPassword,String pDBName,String pCondition,int pStart,int pEnd)
                throws ClassNotFoundException,SQLException,IllegalAccessException,InstantiationException
{

        DB db=new DB();
        Vector vector=null;
        db.open(pDBAddress,pPort,pUserName,pPassword,pDBName);
        db.openCursor( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
        DBUser dbUser=new DBUser(db);
        if(dbUser.getCount(pCondition)>0)
        {
            if(dbUser.preFetch(pCondition))
            {
                vector=dbUser.fetch(pStart,pEnd);
            }
        }
        db.closeCursor();
        db.close();
        return vector;
     }
	public UserSchema getSchema(int pID) throws ClassNotFoundException,
            SQLException, IllegalAccessException, InstantiationException
	{
		DB db=new DB();
		UserSchema schema=null;
		db.open();
        db.openCursor();
		DBUser dbUser=new DBUser(db);
		schema=dbUser.getInfo(pID);
        db.closeCursor();
        db.close();
		return schema;
	}
	/**
	 * Only User is tested; the password and other fields of pValue play no part.
	 */
	public boolean userExists(UserSchema pValue)throws ClassNotFoundException, SQLException,IllegalAccessException,InstantiationException
{
		boolean b=false;
		if(select("User='"+escapeSql(pValue.User)+"'")!=null) b=true;
		return b;
	}
    public boolean userExists(String pUser)throws ClassNotFoundException, SQLException,IllegalAccessException,InstantiationException
{
        boolean b=false;
        if(select("User='"+escapeSql(pUser)+"'")!=null) b=true;
        return b;
    }
    public boolean userExists(int pID)throws ClassNotFoundException, SQLException,IllegalAccessException,InstantiationException
{
        boolean b=false;
        if(select("ID="+pID)!=null) b=true;
        return b;
    }


    public boolean userExists(String pDBAddress,int pPort,String pUserName,String pPassword,String pDBName,String pUser)throws ClassNotFoundException, SQLException,
        IllegalAccessException,InstantiationException
{
        boolean b=false;
        Vector v=select(pDBAddress,pPort,pUserName,pPassword,pDBName,"User='"+escapeSql(pUser)+"'");
        if(v!=null) b=true;
        return b;
    }
    public boolean emailExists(String pEmail)throws ClassNotFoundException, SQLException,IllegalAccessException,InstantiationException
{
        boolean b=false;
        if(select("Email='"+escapeSql(pEmail)+"'")!=null) b=true;
        return b;
    }
    /**
     * Starts true and turns false only when a row with this name has ExpiredDate on or after
     * MiscTool.getToday(), so an unknown user also counts as expired.
     */
    public boolean isExpired(String pUser)throws ClassNotFoundException, SQLException,IllegalAccessException,InstantiationException
{
        boolean b=true;

        if(select("User='"+escapeSql(pUser)+"' And "+"ExpiredDate>='"+MiscTool.getToday()+"'")!=null) {b=false;}
        return b;
    }
    /**
     * Same test keyed by row ID; BLChildUser.login uses it for the parent account.
     */
    public boolean isExpired(int pID)throws ClassNotFoundException, SQLException,IllegalAccessException,InstantiationException
{
        boolean b=true;
        if(select("ID="+pID+" And "+"ExpiredDate>='"+MiscTool.getToday()+"'")!=null) {b=false;}
        return b;
    }
    /**
     * An unknown name gives USER_NOT_EXITST, and a wrong password gives PASSWORD_NOT_CORRECT. A
     * matching but uninitialized account gives NOT_INITIALIZED. A matching, initialized account
     * gives LOGIN_SUCCESS when ExpiredDate is today or later, otherwise EXPIRED_ERROR. Up to three
     * selects run, each on its own connection.
     */
    public int login(UserSchema pValue) throws ClassNotFoundException, SQLException,IllegalAccessException, InstantiationException
    {
            int result=-1;
            Vector v;
            boolean b1,b2;
            b1=b2=false;

            if(userExists(pValue))
            {
            b1=true;
            result=LOGIN_SUCCESS;
            v=select("User='"+escapeSql(pValue.User)+"' AND "
                    +"Password='"+escapeSql(pValue.Password)+"'");
            if(v!=null)
            {
                UserSchema us=(UserSchema)v.elementAt(0);
                // A RegistrationDate of 0000-00-00 clears b1, which skips the expiry query and
                // leaves NOT_INITIALIZED as the result.
                if(us.RegistrationDate.equals("0000-00-00"))
                {
                    b1=false;
                    result=NOT_INITIALIZED;
                }
                b2=true;
            }
            else
            {
                result=PASSWORD_NOT_CORRECT;
            }
            // Reached only for a matching, initialized account; adding the expiry condition to the
            // same query tells EXPIRED_ERROR apart from success.
            if(b1&&b2)
            {
                v=select("User='"+escapeSql(pValue.User)+"' AND "
                    +"Password='"+escapeSql(pValue.Password)+"' And "+"ExpiredDate>='"+MiscTool.getToday()+"'");
                if(v!=null)
                    result=LOGIN_SUCCESS;
                else
                    result=EXPIRED_ERROR;
            }
        }
        else
        {
            result=USER_NOT_EXITST;
        }
        return result;
}
    /**
     * Unlike login(UserSchema), this checks only name and password and ignores expiry and
     * initialization. It returns the first row, or null when nothing matches or when an exception
     * is caught and printed.
     */
    public UserSchema login(String pUser,String pPassword)
{
        UserSchema schema=null;
        Vector v;
        try
        {
            v=select("User='"+escapeSql(pUser)+"' AND "+"Password='"+escapeSql(pPassword)+"'");
            if(v!=null&&v.size()>0)
            {
                schema=(UserSchema)v.elementAt(0);
            }
        }
        catch(Exception ex)
        {
            System.out.println("BLUser->login(String user,String password)->"+ex.getMessage());
        }
        return schema;
    }
    /**
     * Sets the capacity to pCapacity and moves ExpiredDate pMonth months on. An expired account
     * uses MiscTool.getFutureDayByMonth; otherwise the count starts from the stored date.
     * Exceptions are printed and the schema is returned as it stands, so an unknown user, where
     * getSchema gives null, returns null.
     */
    public UserSchema upgrade(String pUser,int pCapacity,int pMonth)
    {
        UserSchema schema=null;
            try
            {
                schema=getSchema(pUser);
                schema.Capacity=pCapacity;
                if(isExpired(pUser))
                    schema.ExpiredDate=MiscTool.getFutureDayByMonth(pMonth);
                else
                {
                    String expiredDate=schema.ExpiredDate;
                    // ExpiredDate must be three dash-separated integers; a non-numeric part throws
                    // NumberFormatException, which the catch below handles.
                    StringTokenizer st=new StringTokenizer(expiredDate,"-");
                    int year=new Integer(st.nextToken()).intValue();
                    int month=new Integer(st.nextToken()).intValue();
                    int day=new Integer(st.nextToken()).intValue();
                    schema.ExpiredDate=MiscTool.getFutureDay(year,month,day,pMonth);
                    System.out.println(year+"-"+month+"-"+day+"->"+schema.ExpiredDate);
                }
                update(schema);
            }
            catch(Exception ex)
            {
                System.out.println("BLUser->upgrade->"+ex.getMessage());
            }
            return schema;
    }
    /**
     * When login does not succeed, its code is returned as is. On success the row is reloaded by
     * name, given pNewPassword and written back, and update's outcome picks
     * CHANGE_PASSWORD_SUCCESS or CHANGE_PASSWORD_FAILED. If the reload finds no row, the result
     * stays LOGIN_SUCCESS.
     */
    public int changePassword(String pUser,String pPassword,String pNewPassword) throws ClassNotFoundException,SQLException,IllegalAccessException, InstantiationException
{
        int result=-1;
        UserSchema us=new UserSchema();
        us.User=pUser;
        us.Password=pPassword;
        if((result=login(us))==LOGIN_SUCCESS)
        {
            Vector v=select("User='"+escapeSql(us.User)+"'");
            if(v!=null && v.size()>0)
            {
                us=(UserSchema)v.elementAt(0);
                us.Password=pNewPassword;
                if(update(us))
                    result=CHANGE_PASSWORD_SUCCESS;
                else
                    result=CHANGE_PASSWORD_FAILED;
            }
        }

    return result;
    }
    public UserSchema getSchema(String pUser) throws ClassNotFoundException,SQLException,IllegalAccessException,InstantiationException
{
        UserSchema us=null;
        Vector v;
        v=select("User='"+escapeSql(pUser)+"'");
        if(v!=null && v.size()>0) us=(UserSchema)v.elementAt(0);
        return us;
    }
    public UserSchema getSchema(String pDBAddress,int pPort,String pUserName,String pPassword,String pDBName,String pUser)
                throws ClassNotFoundException,SQLException,IllegalAccessException,InstantiationException
{
        UserSchema us=null;
        Vector v;
        v=select(pDBAddress,pPort,pUserName,pPassword,pDBName,"User='"+escapeSql(pUser)+"'");
        if(v!=null && v.size()>0) us=(UserSchema)v.elementAt(0);
        return us;
    }
    /**
     * Creates an account for an online purchase, named by the next getAvailableID value and given
     * a random password. After a successful insert it reads back the ID and mails the name,
     * password and bill number to pEmail. It returns null if the insert fails or if anything
     * throws, including mail sending after the row was already inserted.
     */
    public UserSchema getUserByOnlinePayment(int pCapacity,String pEmail,String pBillNo,String pMailServer,String pMailUserName,String pMailPassword)
{
        UserSchema us=new UserSchema();
        us.User=this.getAvailableID()+"";
        us.Password=MiscTool.getRandomPassword();
        us.Email=pEmail;
        us.Capacity=pCapacity;
        us.Memo="在线购买的帐号，" + "原始用户名：" + us.User + " 原始密码：" + us.Password;
        try
        {
            if(insert(us))
            {
                us.ID=this.getSchema(us.User).ID;
             mailUtil=new MailUtil(pMailServer,pMailUserName,pMailPassword);
                mailUtil.setTo(pEmail);
                mailUtil.setSubject("E家中心在线支付帐号通知");
                String msg="感谢您通过在线支付购买E家卡！您的帐户信息如下：\n";
                msg+="帐号："+us.User+"\n";
                msg+="密码："+us.Password+"\n";
                msg+="定单号："+pBillNo+"\n";
                msg+="帐户有效期为一年，自您第一次登录E家中心时计，登录的网址为：www.service-portal.example\n";
                msg+="示例软件客户服务中心\n";
                msg+="电子邮件：service@vendor.example\n";
                msg+="服务MSN：msn-support@vendor.example\n";
                msg+="服务QQ：12345678\n";
                msg+="电话：000-00000000 00000000\n";
                mailUtil.setMsg(msg);
                mailUtil.send();
            }
            else
            {
                us=null;
            }
        }
        catch(Exception ex)
        {
        	System.out.println("BLUser->getUserByOnlinePayment(int capacity,String email)->"+ex.getMessage());
            us=null;
        }
        return us;
    }
    /**
     * Hands out the next user name from counter row ID=1: in one transaction it reads CurrentID,
     * stores CurrentID+1 and returns the old value, so 5000 is returned and 5001 is left. If the
     * row is missing or anything throws, it returns -1.
     */
    private int getAvailableID()
{
        int id=-1;
        try
        {
            DB db=new DB();
            db.open();
            db.openCursor();
            db.beginTransaction();
            ResultSet rs=db.query("SELECT CurrentID FROM UserID WHERE ID=1");
            if(rs.next())
            {
                id=rs.getInt("CurrentID");
                db.update("UPDATE UserID SET CurrentID="+(id+1)+" WHERE ID=1");
            }
            db.commitTransaction();
            db.closeCursor();
            db.close();
        }
        catch(Exception ex)
        {
            id=-1;
        }
        return id;
    }
    /**
     * Same counter scheme for bill numbers. A stored value of 999999 or more is replaced by 99999
     * before the increment, so 999999 comes back as 99999 and the counter becomes 100000.
     */
    public int getAvailableBillNo()
{
        int id=-1;
        try
        {
            DB db=new DB();
            db.open();
            db.openCursor();
            db.beginTransaction();
            ResultSet rs=db.query("SELECT CurrentBillNo FROM BillNo WHERE ID=1");
            if(rs.next())
            {
                id=rs.getInt("CurrentBillNo");
                if(id+1>999999) id=99999;
                db.update("UPDATE BillNo SET CurrentBillNo="+(id+1)+" WHERE ID=1");
            }
            db.commitTransaction();
            db.closeCursor();
            db.close();
        }
        catch(Exception ex)
        {
            id=-1;
        }
        return id;
    }
	/**
	 * Runs upgrade on user "1" with capacity 1024 for one month and prints any exception.
	 */
	public static void main( String[] args )
	{
        try
        {
        BLUser bl=new BLUser();
        bl.upgrade("1",1024,1);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
