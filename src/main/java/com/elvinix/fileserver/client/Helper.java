/*
 * Static helpers and process-wide shared state for the file-server client. The formatting helpers
 * turn elapsed milliseconds, byte counts and timestamps into display strings, with unit labels
 * taken from a resource bundle. Other helpers inspect local drives by running Windows shell
 * commands and parsing their output, and ask the server over HTTP about session timeout and
 * password checks. The static fields hold UI components, session data and settings that other
 * client classes store and read through the paired setters and getters. setResouceStream must run
 * before any call that goes through get, and setCodeBase before getPassword.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.SessionSchema;
import com.elvinix.fileserver.schema.UserSchema;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Holds no instance state: every field is static, so each value set here is seen by the whole
 * client.
 */
public class Helper {
	private static URL codebase;
	private static JList userList;
	private static RemoteTree remoteTree;
	private static JTable userTable;
	private static PropertyResourceBundle prb;
	private static XLTableModel contactTableModel;
	private static JTable contactTable;
	private static String locale;
	private static String user;
	private static String childUser;
	private static String password;
	private static String edition;
	private static SessionSchema sessionSchema;
	private static UserSchema userSchema;
	private static boolean showSysFile = false;

	/**
	 * Splits milliseconds into hours, minutes and seconds; leftover milliseconds are kept only
	 * when the total is under one second. For 3,725,500 ms: 3725 s gives 5 s, 62 min gives 1 h and
	 * 2 min, and the ms part stays 0.
	 */
	public static String getConvertedTime(long totalmilliseconds) {
		int hours = 0;
		long minutes = 0;
		int seconds = 0;
		long milliseconds = 0;
		long totalseconds = totalmilliseconds / 1000;
		if (totalseconds == 0) {
			milliseconds = totalmilliseconds;
		} else {
			seconds = (int) (totalseconds % 60);
			totalseconds /= 60;
			hours = (int) (totalseconds / 60);
			minutes = (totalseconds % 60);
		}

		// Labels come from the bundle, so setResouceStream must already have run.
		return hours + Helper.get("Hour") + minutes + Helper.get("Minute") + seconds + Helper.get("Second")
				+ milliseconds + Helper.get("MS");

	}

	/**
	 * Picks the largest binary unit that fits and shows two decimals; for example, 1,572,864 bytes
	 * becomes 1.50MB (separator per default locale). Values under 1024, negatives included, print
	 * as a plain count with "Byte".
	 */
	public static String getConvertedBytes(long totalbytes) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		String convertedStr = "";
		if (totalbytes >= 1073741824) {
			convertedStr = nf.format(totalbytes / (1073741824D)) + "GB";
		} else if (totalbytes >= 1048576 && totalbytes < 1073741824) {
			convertedStr = nf.format(totalbytes / (1024 * 1024D)) + "MB";
		} else if (totalbytes >= 1024 && totalbytes < 1048576) {
			convertedStr = nf.format(totalbytes / (1024D)) + "KB";
		} else if (totalbytes < 1024) {
			convertedStr = totalbytes + "Byte";
		}
		return convertedStr;
	}

	public static String getLocalTime(long time) {
		String dateTime = "";
		try {
			// Uses the default locale's medium date and time style; on any exception the empty
			// string is returned.
			dateTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(time));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dateTime;
	}

	/**
	 * On Windows, probes the drive letters B to Z and keeps those whose root exists; elsewhere
	 * returns the file-system roots.
	 */
	public static File[] getDrives() {
		File[] drives = null;
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("windows") != -1) {

			Vector alldrive = new Vector();
			String[] drivechars = { "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
					"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
			for (int i = 0; i < drivechars.length; i++) {
				File currentdrive = new File(drivechars[i] + ":\\");
				if (currentdrive.exists()) {
					alldrive.add(currentdrive.toString());
				}
			}
			int alldrivesize = alldrive.size();
			drives = new File[alldrivesize];
			for (int i = 0; i < alldrivesize; i++) {
				drives[i] = new File(alldrive.elementAt(i).toString());
			}
		} // end of if windows
		else {
			drives = File.listRoots();
		}

		return drives;
	} // end of getDrives method

	/**
	 * Returns -1 when the command cannot run, prints nothing, or has no number to parse. The
	 * command is set only on Windows; elsewhere it stays empty, exec rejects it, and the outer
	 * catch returns -1.
	 */
	public static long getFreeDiskSpace(String dir) { // In Bytes
		try {
			String command = "";
			String osname = System.getProperty("os.name");
			if (osname.toLowerCase().indexOf("windows") != -1)
				command = "cmd.exe /c dir " + dir;

			Runtime r = Runtime.getRuntime();
			Process p = null;
			p = r.exec(command);
			if (p == null) {
				return -1;
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String str = null;
			String line = null;
			try {
				// Only the last output line is kept, since the parse below expects the free-space
				// total there.
				while ((line = in.readLine()) != null) {
					str = line;
				}
			} finally {
				in.close();
				p.destroy();
			}
			if (str == null) {
				return -1;
			}

			// Dots and commas are removed as digit grouping, and the line is split on single
			// spaces. For a line such as "3 Dir(s)  12,345,678 bytes free", tokens 1 and 2 fail to
			// parse and token 3 gives 12345678.
			str = str.trim().replaceAll("\\.", "").replaceAll(",", "");
			String[] spaces = str.split(" ");
			int i = 1;
			while (i < spaces.length) {
				try {
					return Long.parseLong(spaces[i++]);
				} catch (NumberFormatException e) {
				}
			}
		} catch (Exception ioe) {
			return -1;
		}
		return -1;

	}

	/**
	 * Cuts drivestr at its last backslash, so "c:\\" becomes "c:". Only the listed Windows
	 * versions run "vol"; on any other OS the trimmed drive string is returned as is.
	 */
	public static String getDriveLabel(File drive, String drivestr) { // drivestr format: H: or c:\\
		int index = drivestr.lastIndexOf("\\");
		if (index != -1) {
			drivestr = drivestr.substring(0, index);
		}

		String seq = Helper.get("LocalDisk");
		// A drive that is not writable is labeled "CD/DVD" instead of the local-disk label.
		if (drive != null && !drive.canWrite()) {
			seq = "CD/DVD";
		}

		String command = "";
		String osname = System.getProperty("os.name");
		if (drive != null
				&& (osname.equals("Windows NT") || osname.equals("Windows 2000") || osname.equals("Windows XP")
						|| osname.equals("Windows 2003"))) {
			command = "cmd.exe /c vol " + drivestr;

			try {
				Runtime r = Runtime.getRuntime();
				Process p = null;
				p = r.exec(command);
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				seq = in.readLine();
				p.destroy();
				seq = seq.trim();
				String[] spaces = seq.split(" ");

				// Only a first line of exactly four words yields a volume label (the fourth word);
				// otherwise the default label is used with the drive string.
				if (spaces.length == 4) {
					seq = spaces[3] + " (" + drivestr + ")";
				} else {
					seq = Helper.get("LocalDisk") + " (" + drivestr + ")";
					if (drive != null && !drive.canWrite()) {
						seq = "CD/DVD (" + drivestr + ")";
					}
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			return seq;
		}
		return drivestr;
	}

	/**
	 * Asks TimeoutServlet and reads its "Timeout" header; a missing header parses as false. When
	 * the answer is true, it shows a message over the component. Any failure prints and returns
	 * false.
	 */
	public static boolean isTimeout(URL codeBase, JComponent component) {
		boolean isTimeout = false;
		try {
			URL url = new URL(codeBase + "/servlet/TimeoutServlet");
			URLConnection uc = url.openConnection();
			isTimeout = new Boolean(uc.getHeaderField("Timeout")).booleanValue();
			if (isTimeout) {
				JOptionPane.showMessageDialog(component, Helper.get("Timeout"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isTimeout;
	}

	/**
	 * Same check as the overload above, with a Frame as the dialog parent.
	 */
	public static boolean isTimeout(URL codeBase, Frame frame) {
		boolean isTimeout = false;
		try {
			URL url = new URL(codeBase + "/servlet/TimeoutServlet");
			URLConnection uc = url.openConnection();
			isTimeout = new Boolean(uc.getHeaderField("Timeout")).booleanValue();
			if (isTimeout) {
				JOptionPane.showMessageDialog(frame, Helper.get("Timeout"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isTimeout;
	}

	public static void setCodeBase(URL codebase) {
		Helper.codebase = codebase;
	}

	public static URL getCodeBase() {
		return Helper.codebase;
	}

	public static void setUserList(JList uList) {
		userList = uList;
	}

	public static JList getUserList() {
		return userList;
	}

	public static void setRemoteTree(RemoteTree rTree) {
		remoteTree = rTree;
	}

	public static RemoteTree getRemoteTree() {
		return remoteTree;
	}

	public static void setUserTable(JTable uTable) {
		userTable = uTable;
	}

	public static JTable getUserTable() {
		return userTable;
	}

	public static void setResouceStream(InputStream stream) {
		try {
			prb = new PropertyResourceBundle(stream);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	/**
	 * Any key passed here must exist in the bundle: handleGetObject returns null for an unknown
	 * key, and toString then throws.
	 */
	public static String get(String value) {
		return prb.handleGetObject(value).toString();
	}

	public static void setContactTableModel(XLTableModel model) {
		contactTableModel = model;
	}

	public static XLTableModel getContactTableModel() {
		return contactTableModel;
	}

	public static void setContactTable(JTable table) {
		contactTable = table;
	}

	public static JTable getContactTable() {
		return contactTable;
	}

	public static void setLocale(String locale) {
		Helper.locale = locale;
	}

	public static String getLocale() {
		return Helper.locale;
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc". A
	 * name without a dot gives "".
	 */
	public static String getFileExt(String filename) {
		String extension = "";
		int dot = filename.lastIndexOf('.');
		if (dot != -1) {
			extension = filename.substring(dot + 1);
		}
		return extension;
	}

	public static void setUser(String user) {
		Helper.user = user;
	}

	public static String getUser() {
		return Helper.user;
	}

	public static void setChildUser(String childUser) {
		Helper.childUser = childUser;
	}

	public static String getChildUser() {
		return Helper.childUser;
	}

	/**
	 * Sends the current user and the given password, URL-encoded, to CheckUserAndPasswordServlet
	 * and returns its "Password" response header. Returns null if the request fails.
	 */
	public static String getPassword(String aPassword) {
		String password = null;
		try {
			URL url = new URL(codebase + "/servlet/CheckUserAndPasswordServlet?User="
					+ URLEncoder.encode(Helper.getUser(), "UTF-8") + "&Password=" + URLEncoder.encode(aPassword, "UTF-8"));
			URLConnection uc = url.openConnection();
			password = uc.getHeaderField("Password");
			if (password.equals("NULL")) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return password;
	}

	public static void setEdition(String edition) {
		Helper.edition = edition;
	}

	public static String getEdition() {
		return Helper.edition;
	}

	/**
	 * Also overwrites the shared user field, appending "\\childUser" when a child user is set, so
	 * it replaces any earlier setUser value.
	 */
	public static void setSessionSchema(SessionSchema sessionSchema) {
		Helper.sessionSchema = sessionSchema;
		Helper.user = sessionSchema.user;
		if (sessionSchema.childUser != null) {
			Helper.user += "\\" + sessionSchema.childUser;
		}
	}

	public static SessionSchema getSessionSchema() {
		return Helper.sessionSchema;
	}

	public static void setUserSchema(UserSchema userSchema) {
		Helper.userSchema = userSchema;
	}

	public static UserSchema getUserSchema() {
		return Helper.userSchema;
	}

	public static void setShowSysFile(boolean showSysFile) {
		Helper.showSysFile = showSysFile;
	}

	public static boolean isShowSysFile() {
		return Helper.showSysFile;
	}

	/**
	 * Prints the label for drive "c:", which shows the Windows-specific path through
	 * getDriveLabel.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(Helper.getDriveLabel(new File("c:"), "c:"));
	}
}
