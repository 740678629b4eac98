/*
 * Static helpers for a file server client: calendar values and formatted dates, random digit
 * strings, a digit check, byte-size formatting, and recursive copy, delete, size and count walks.
 * Each date helper builds a fresh GregorianCalendar in the default zone and joins year, month and
 * day with hyphens, without zero padding. The walks come in two forms: one over java.io.File on
 * disk, and one over a Swing tree whose nodes are DefaultMutableTreeNode objects holding
 * RemoteTreeNodeSchema user objects. The tree form reads only what the tree already holds. No
 * state is kept between calls.
 */
package com.elvinix.fileserver.util;

import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class MiscTool
{
	public static int getYear()
	{
	   GregorianCalendar day=new GregorianCalendar();
	   return day.get(Calendar.YEAR);
	}
	public static int getMonth()
	{
	  // change the value to 1-12
	  GregorianCalendar day=new GregorianCalendar();
	  // Calendar months start at 0, so adding one gives 1-12.
	  return day.get(Calendar.MONTH)+1;
	}
	public static int getDay()
	{
	  GregorianCalendar day=new GregorianCalendar();
	  return day.get(Calendar.DAY_OF_MONTH);
	}
	public static String getToday()
	{
	  int year = getYear();
	  int month = getMonth();
	  int mday = getDay();
	  // Parts are not padded, so month 3 and day 7 end the string as "-3-7".
	  return "" + year +"-"+ month +"-"+ mday;
	}
	public static String getOneWeekBeforeDay()
	{
	  GregorianCalendar day=new GregorianCalendar();
	  // Calendar.add rolls across month and year boundaries, so seven days before the 3rd lands in
	  // the previous month.
	  day.add(GregorianCalendar.DATE, -7);
	  int year = day.get(Calendar.YEAR);
	  int month = day.get(Calendar.MONTH) + 1;
	  int mday = day.get(Calendar.DAY_OF_MONTH);
	  return "" + year +"-"+ month +"-"+ mday;
	}

	public static int getHour()
	{
	  GregorianCalendar day=new GregorianCalendar();
	  return day.get(Calendar.HOUR_OF_DAY);
	}
	public static int getMinute()
	{
	  GregorianCalendar day=new GregorianCalendar();
	  return day.get(Calendar.MINUTE);
	}
	public static int getSecond()
	{
	  GregorianCalendar day=new GregorianCalendar();
	  return day.get(Calendar.SECOND);
	}
	public static String getTime()
	{
	  int hour = getHour();
	  int minute = getMinute();
	  int second = getSecond();
	  // Fields are not padded, so 9 hours, 5 minutes and 3 seconds gives "9:5:3".
	  return "" + hour + ":" + minute + ":" + second;
	}
	public static String getNow()
	{
	  return getToday() + " " + getTime();
	}

	public static String getFutureDayByMonth(int months)
	{
	  GregorianCalendar day=new GregorianCalendar();
	  // Calendar.add keeps the day inside the target month: adding one month to the 31st gives the
	  // last day of a 30-day month.
	  day.add(Calendar.MONTH, months);
	  int year = day.get(Calendar.YEAR);
	  int month = day.get(Calendar.MONTH) + 1;
	  if ( month == 0 ) month = 12;
	  int _monthday = day.get(Calendar.DAY_OF_MONTH);
	  return "" + year +"-"+ month +"-"+ _monthday;
	}

	public static String getFutureDayByDays(int days)
	{
	  GregorianCalendar day=new GregorianCalendar();
	  // Negative days count backwards, so -7 gives the same result as getOneWeekBeforeDay.
	  day.add(Calendar.DATE, days);
	  int year = day.get(Calendar.YEAR);
	  int month = day.get(Calendar.MONTH) + 1;
	  if ( month == 0 ) month = 12;
	  int _monthday = day.get(Calendar.DAY_OF_MONTH);
	  return "" + year +"-"+ month +"-"+ _monthday;
	}

	public static String getFutureDay(int year, int month, int monthday, int delta)
	{
	  // Here month is 1-12, as getToday prints it and an expiry date holds it.
	  GregorianCalendar day=new GregorianCalendar(year, month - 1, monthday);
	  day.add(Calendar.MONTH, delta);
	  int futureYear = day.get(Calendar.YEAR);
	  int futureMonth = day.get(Calendar.MONTH) + 1;
	  if ( futureMonth == 0 ) futureMonth = 12;
	  int futureDay = day.get(Calendar.DAY_OF_MONTH);
	  return "" + futureYear +"-"+ futureMonth +"-"+ futureDay;
	}

	public static String getOfficialExpireDay(int year, int month, int monthday)
	{
	  GregorianCalendar day=new GregorianCalendar(year, month, monthday);
	  day.add(Calendar.YEAR, 1);
	  int officialYear = day.get(Calendar.YEAR);
	  int officialMonth = day.get(Calendar.MONTH);
	  int officialDay = day.get(Calendar.DAY_OF_MONTH);

	  return "" + officialYear +"-"+ officialMonth +"-"+ officialDay;
	}

	public static String getTrialExpireDay()
	{
	  GregorianCalendar day=new GregorianCalendar();
	  // Seven days from the current moment.
	  day.add(Calendar.DATE, 7);
	  int officialYear = day.get(Calendar.YEAR);
	  int officialMonth = day.get(Calendar.MONTH) + 1;
	  int officialDay = day.get(Calendar.DAY_OF_MONTH);

	  return "" + officialYear +"-"+ officialMonth +"-"+ officialDay;
	}

	public static double getAvailableEffectiveDays(String expireDate)
	{
	  GregorianCalendar now = new GregorianCalendar();

	  // Expects the hyphenated year-month-day form with month 1-12; a missing part throws
	  // NoSuchElementException and a non-numeric part throws NumberFormatException.
	  StringTokenizer token = new StringTokenizer(expireDate, "-");
		int year = new Integer(token.nextToken()).intValue();
		// Converts back to Calendar's zero-based month.
		int month = new Integer(token.nextToken()).intValue() - 1;
		int day = new Integer(token.nextToken()).intValue();
	  GregorianCalendar expire_day = new GregorianCalendar(year, month, day);

	  // Measures from now to the midnight that starts the expire day, in fractional days: at noon
	  // two days before that day the result is 1.5, and past dates give negative values.
	  return (expire_day.getTimeInMillis() - now.getTimeInMillis())/ (1000.0 * 60 * 60 * 24);
	}

	public static String getRandomPassword()
	{
	  String password = "";
	  // SecureRandom supplies each digit 0-9, so the result is twelve decimal digits and may start
	  // with 0.
	  Random r = new SecureRandom();
	  for (int i = 0; i < 12; i++) {
		//generate random digit
		password += r.nextInt(10);
	  }

	  return password;
	}
	public static String getRandomValidateCode()
	{
	  String password = "";
	  // Same scheme with four digits, giving 10,000 possible codes.
	  Random r = new SecureRandom();
	  for (int i = 0; i < 4; i++) {
		//generate random digit
		password += r.nextInt(10);
	  }

	  return password;
	}

	public static boolean isNumber(String number){
		boolean isOk = true;
		String sourceStr = "0123456789";
		String temp = "";
		int state = 0;
		// Checks one character at a time; an empty string skips the loop and returns true.
		for(int i = 0; i < number.length(); i++){
			temp = number.substring(i, i + 1);
			if(temp.equals("."))
				state += 1;
			if(sourceStr.indexOf(temp) == -1)
				isOk = false;
		}
		if(state > 1)
			isOk = false;
		return isOk;
	}

	/**
	 * Text after the last dot, or "" when there is none.
	 */
	private static String getFileExt(String fileName)
    {
       String ext = "";
       int i = fileName.lastIndexOf('.');

       if (i  != -1)
       {
         ext = fileName.substring(i+1);
       }
       return ext;
    }

	public static void copyDir(File src, File des) throws IOException
	{
		// des must already be a directory: a file is copied into it under its own name, and a
		// directory is recreated inside it and filled recursively, so copying "docs" into "backup"
		// yields backup/docs.
		if(src.isFile())
		{
			FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream(new File(des, src.getName()));
				// Copies in 100 KB chunks; read returns -1 at end of stream.
				byte[] buff = new byte[1024*100];
				int len = 0;
				while((len = fis.read(buff)) != -1){
					fos.write(buff, 0, len);
					fos.flush();
				}
			}finally{
				fis.close();
				if(fos != null) fos.close();
			}
		}else if(src.isDirectory())
		{
			File subDes = new File(des, src.getName());
			subDes.mkdir();
			File[] files = src.listFiles();
			for(int i = 0; i < files.length; i++){
				copyDir(files[i], subDes);
			}
		}
	}

	/**
	 * Path-string form of the same copy.
	 */
	public static void copyDir(String srcPath, String desPath) throws IOException{
		copyDir(new File(srcPath), new File(desPath));
	}

	/**
	 * return folder size, in bytes
	 */
	public static long getFolderSize(File folder){
	    // Sums the lengths of regular files at every depth; a plain file passed in returns 0, not
	    // its length.
	    long foldersize = 0;
	    if (folder.isDirectory()) {
	        File[] filelist = folder.listFiles();
	        // listFiles gives null for a folder that cannot be read or has just gone
	        for (int j = 0; filelist != null && j < filelist.length; j++) {
	            if (filelist[j].isDirectory()) {
	                foldersize += getFolderSize(filelist[j]);
	            } else if (filelist[j].isFile()) {
	                foldersize += filelist[j].length();
	            }
	        }
	    }
	    return foldersize;
	}

	/**
	 * return folder count
	 */
	public static int getFolderCount(File rootFolder){
	    int folderCount = 0;
	    if (rootFolder.isDirectory()) {
	    	// Counts the starting folder itself, so a folder with two empty subfolders gives 3; a
	    	// file gives 0.
	    	folderCount ++;
	        File[] filelist = rootFolder.listFiles();
	        for (int j = 0; j < filelist.length; j++) {
	            if (filelist[j].isDirectory()) {
	                folderCount += getFolderCount(filelist[j]);
	            }
	        }
	    }
	    return folderCount;
	}

	/**
	 * return file count
	 */
	public static int getFileCount(File rootFolder){
	    // Counts every non-directory entry at any depth; a plain file passed in counts as 1.
	    int fileCount = 0;
	    if (rootFolder.isDirectory()) {
	        File[] filelist = rootFolder.listFiles();
	        for (int j = 0; j < filelist.length; j++) {
	            if (filelist[j].isDirectory()) {
	            	fileCount += getFileCount(filelist[j]);
	            } else {
	            	fileCount ++;
	            }
	        }
	    } else
	    	fileCount ++;
	    return fileCount;
	}

	/**
	 * return folder size, in bytes
	 */
	public static long getFolderSize(TreeNode node){
	    long foldersize = 0;
	    // node must be a DefaultMutableTreeNode with a RemoteTreeNodeSchema user object, as must
	    // every child, or the casts throw ClassCastException.
	    RemoteTreeNodeSchema fileNodeSchema = (RemoteTreeNodeSchema)((DefaultMutableTreeNode)node).getUserObject();
	    if (fileNodeSchema.isDirectory()) {
	    	for (int i=0; i<node.getChildCount(); i++) {

	    		RemoteTreeNodeSchema  curFileNodeSchema = (RemoteTreeNodeSchema)((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject();

	            if (curFileNodeSchema.isDirectory()) {
	                foldersize += getFolderSize(node.getChildAt(i));
	            } else {
	                // Uses the size stored in the schema; only children already present in the
	                // tree are summed.
	                foldersize += curFileNodeSchema.getSize();
	            }
	        }
	    }
	    return foldersize;
	}

	/**
	 * return folder count
	 */
	public static int getFolderCount(TreeNode rootFolder){
	    int folderCount = 0;
	    RemoteTreeNodeSchema fileNodeSchema = (RemoteTreeNodeSchema)((DefaultMutableTreeNode)rootFolder).getUserObject();
	    if (fileNodeSchema.isDirectory()) {
	    	// As in the File version, the starting directory itself is counted.
	    	folderCount ++;
	    	for (int j = 0; j < rootFolder.getChildCount(); j++) {
	    		RemoteTreeNodeSchema  curFileNodeSchema = (RemoteTreeNodeSchema)((DefaultMutableTreeNode)rootFolder.getChildAt(j)).getUserObject();
	            if (curFileNodeSchema.isDirectory()) {
	                folderCount += getFolderCount(rootFolder.getChildAt(j));
	            }
	        }
	    }
	    return folderCount;
	}

	/**
	 * return file count
	 */
	public static int getFileCount(TreeNode rootFolder){
	    int fileCount = 0;
	    // A node that is not a directory counts as 1, matching the File version.
	    RemoteTreeNodeSchema fileNodeSchema = (RemoteTreeNodeSchema)((DefaultMutableTreeNode)rootFolder).getUserObject();
	    if (fileNodeSchema.isDirectory()) {
	        for (int j = 0; j < rootFolder.getChildCount(); j++) {
	        	RemoteTreeNodeSchema  curFileNodeSchema = (RemoteTreeNodeSchema)((DefaultMutableTreeNode)rootFolder.getChildAt(j)).getUserObject();
	            if (curFileNodeSchema.isDirectory()) {
	                fileCount += getFileCount(rootFolder.getChildAt(j));
	            } else {
	            	fileCount ++;
	            }
	        }
	    } else
	    	fileCount ++;
	    return fileCount;
	}

	/**
	 * Walks depth first, deleting files and then emptied folders; the returned flag is the result
	 * of the last delete call made, not of every call.
	 */
	public static boolean delete(File dir){
		boolean flag = false;
		File[] files = dir.listFiles();
		// For a file the isFile check short-circuits, so the null array listFiles gives for a file
		// is never read here.
		if(dir.isFile() || (dir.isDirectory() && files.length == 0)){
			flag = dir.delete();
		}
		else if(files.length > 0){
			for(int i = 0; i < files.length; i++){
				flag = delete(files[i]);
				if(files[i].getParentFile().isDirectory() && files[i].getParentFile().list().length == 0){
					flag = files[i].getParentFile().delete();
				}
			}
		}
		return flag;
	}

	/**
	 * convert bytes in long to double, and AUTOMATICALLY adjust to the largest appropriate unit like MB, GB etc.
	 * convert to "Byte" by default, if it's smaller than 1024 bytes.
	 */
	public static String getConvertedBytes(long bytes)
	{
		// NumberFormat follows the default locale, so the decimal separator may be a comma;
		// exactly two fraction digits always appear.
		NumberFormat nf = NumberFormat.getInstance() ;
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);

		String sizeStr = "";

		// Picks the largest binary unit that fits: 1536 gives "1.50KB", 1048576 gives "1.00MB",
		// 500 gives "500Byte".
		if (bytes >= 1024l * 1024 * 1024) {
			sizeStr = nf.format( (double)bytes / (1024l * 1024 * 1024) ) +"GB";
		} else if ( bytes >= 1024l * 1024 && bytes < 1024l * 1024 * 1024) {
			sizeStr = nf.format( (double)bytes / (1024l * 1024) ) +"MB";
		} else if ( bytes >= 1024l && bytes < 1024l * 1024 ) {
			sizeStr = nf.format( (double)bytes / 1024 ) +"KB";
		} else if ( bytes < 1024l ) {
			// Values under 1024, including negatives, are printed as the raw integer.
			sizeStr = bytes + "Byte";
		}

		return sizeStr;
	}
	public static void main(String[] args){
		// Prints the date fifteen days ahead.
		System.out.println(MiscTool.getFutureDayByDays(15));
	}

}
