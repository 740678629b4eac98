package com.elvinix.fileserver.bl;

import com.elvinix.fileserver.db.DBConfigUtil;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import static org.junit.Assert.*;

public class BLUserTest {

  @Test
  public void batchOfUsersIsInsertedAndListedInAnExcelFile() throws Exception {
    int first = (int) (System.currentTimeMillis() / 1000 % 100000000) * 10;
    File file = new File("target/users.xls");
    BLUser blUser = new BLUser();
    DBConfigUtil c = new DBConfigUtil();
    assertTrue(blUser.insert(c.getHost(), c.getPort(), c.getUser(), c.getPassword(), c.getDB(), first, first + 2, 50, file));
    FileInputStream in = new FileInputStream(file);
    HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
    in.close();
    assertEquals(3, sheet.getLastRowNum());
    String user = sheet.getRow(3).getCell((short) 0).getStringCellValue();
    String password = sheet.getRow(3).getCell((short) 1).getStringCellValue();
    assertEquals(String.valueOf(first + 2), user);
    assertEquals(50, blUser.login(user, password).Capacity);
  }
}
