/*
 * Tests BLUser against the database named by DBConfigUtil: a batch insert whose new users are also
 * written to an Excel sheet, and upgrade moving the expiry date by whole months.
 */
package com.elvinix.fileserver.bl;

import com.elvinix.fileserver.db.DBConfigUtil;
import com.elvinix.fileserver.schema.UserSchema;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import static org.junit.Assert.*;

public class BLUserTest {

  @Test
  public void batchOfUsersIsInsertedAndListedInAnExcelFile() throws Exception {
    // Seconds since the epoch, cut below 100000000 and multiplied by ten, stay within int and
    // change from run to run; users first to first+2 are inserted.
    int first = (int) (System.currentTimeMillis() / 1000 % 100000000) * 10;
    File file = new File("target/users.xls");
    BLUser blUser = new BLUser();
    DBConfigUtil c = new DBConfigUtil();
    assertTrue(blUser.insert(c.getHost(), c.getPort(), c.getUser(), c.getPassword(), c.getDB(), first, first + 2, 50, file));
    FileInputStream in = new FileInputStream(file);
    HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
    in.close();
    // getLastRowNum is zero-based, so 3 means rows 0 to 3, and row 3 holds the last user, first+2.
    assertEquals(3, sheet.getLastRowNum());
    String user = sheet.getRow(3).getCell((short) 0).getStringCellValue();
    String password = sheet.getRow(3).getCell((short) 1).getStringCellValue();
    assertEquals(String.valueOf(first + 2), user);
    assertEquals(50, blUser.login(user, password).Capacity);
  }

  @Test
  public void upgradeMovesTheExpiryByWholeMonths() throws Exception {
    BLUser blUser = new BLUser();
    UserSchema user = new UserSchema();
    user.User = "upgrade" + System.nanoTime() % 100000000;
    // From 2030-11-10, one month gives 2030-12-10 and two more cross the year to 2031-02-10,
    // keeping the day.
    user.ExpiredDate = "2030-11-10";
    assertTrue(blUser.insert(user));
    blUser.upgrade(user.User, 200, 1);
    assertEquals("2030-12-10", blUser.getSchema(user.User).ExpiredDate);
    blUser.upgrade(user.User, 200, 2);
    assertEquals("2031-02-10", blUser.getSchema(user.User).ExpiredDate);
  }
}
