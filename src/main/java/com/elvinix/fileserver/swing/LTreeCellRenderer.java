/*
 * Picks the icon, label and tooltip for each node of a JTree holding either local files or remote
 * entries. The default renderer prepares the cell first, then a chain of setIcon calls runs in
 * which the last call wins. The chain goes: a folder or leaf icon, then the My Computer icon, then
 * either the platform icon of a local FileNode or, for a node whose user object is a
 * RemoteTreeNodeSchema, icons chosen by parent, sharing, special folder name and file extension.
 * Tooltips show the platform type description or a size and modified time built through Helper.
 */
package com.elvinix.fileserver.swing;

import com.elvinix.fileserver.client.FileNode;
import com.elvinix.fileserver.client.Helper;
import com.elvinix.fileserver.client.LocalTree;
import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

public class LTreeCellRenderer extends DefaultTreeCellRenderer
{
	/**
	 * getClass returns the runtime class, so the relative "resources/..." paths below resolve
	 * against that class's package; a subclass in another package would look for the images there.
	 */
	private Class clazz = this.getClass();
	/**
	 * Each icon is loaded once, when the renderer is built, and reused for every cell it paints.
	 */
	private ImageIcon  myComputerIcon = new ImageIcon(clazz.getResource("resources/MyComputer16.gif"));
	private ImageIcon  desktopIcon = new ImageIcon(clazz.getResource("resources/Desktop.gif"));
	private ImageIcon  recyclerEmptyIcon = new ImageIcon(clazz.getResource("resources/recyclerEmpty16.gif"));
	private ImageIcon  recyclerFullIcon = new ImageIcon(clazz.getResource("resources/recyclerFull16.gif"));
	private ImageIcon  myDocumentsIcon = new ImageIcon(clazz.getResource("resources/MyDocuments.gif"));
	private ImageIcon  harddiskIcon = new ImageIcon(clazz.getResource("resources/harddisk16.gif"));
	private ImageIcon  netDriveIcon = new ImageIcon(clazz.getResource("resources/netDrive16.gif"));
	private ImageIcon  classIcon = new ImageIcon(clazz.getResource("resources/class16.gif"));
	private ImageIcon  closedFolderIcon = new ImageIcon(clazz.getResource("resources/closedFolder16.gif"));
	private ImageIcon  dllIcon = new ImageIcon(clazz.getResource("resources/dll16.gif"));

	private ImageIcon  iniIcon = new ImageIcon(clazz.getResource("resources/ini16.gif"));
	private ImageIcon  jarIcon = new ImageIcon(clazz.getResource("resources/jar16.gif"));
	private ImageIcon  javaIcon = new ImageIcon(clazz.getResource("resources/java16.gif"));
	private ImageIcon  mp3Icon = new ImageIcon(clazz.getResource("resources/mp3.gif"));
	private ImageIcon  openedFolderIcon = new ImageIcon(clazz.getResource("resources/openedFolder16.gif"));
	private ImageIcon  sharedFolderIcon = new ImageIcon(clazz.getResource("resources/sharedFolder16.gif"));
	private ImageIcon  txtIcon = new ImageIcon(clazz.getResource("resources/txt16.gif"));
	private ImageIcon  warIcon = new ImageIcon(clazz.getResource("resources/war16.gif"));
	private ImageIcon  xmlIcon = new ImageIcon(clazz.getResource("resources/xml16.gif"));
	private ImageIcon  zipIcon = new ImageIcon(clazz.getResource("resources/zip16.gif"));
	private ImageIcon  wordIcon = new ImageIcon(clazz.getResource("resources/word16.gif"));
	private ImageIcon  excelIcon = new ImageIcon(clazz.getResource("resources/excel16.gif"));
	private ImageIcon  pptIcon = new ImageIcon(clazz.getResource("resources/ppt16.gif"));
	private ImageIcon  mdbIcon = new ImageIcon(clazz.getResource("resources/mdb16.gif"));

	private ImageIcon  pubIcon = new ImageIcon(clazz.getResource("resources/pub16.gif"));
	private ImageIcon  xsnIcon = new ImageIcon(clazz.getResource("resources/xsn16.gif"));
	private ImageIcon  rmIcon = new ImageIcon(clazz.getResource("resources/rm16.gif"));
	private ImageIcon  rarIcon = new ImageIcon(clazz.getResource("resources/rar16.gif"));
	private ImageIcon  pdfIcon = new ImageIcon(clazz.getResource("resources/pdf16.gif"));
	private ImageIcon  aviIcon = new ImageIcon(clazz.getResource("resources/avi16.gif"));
	private ImageIcon  batIcon = new ImageIcon(clazz.getResource("resources/bat16.gif"));
	private ImageIcon  htmlIcon = new ImageIcon(clazz.getResource("resources/html16.gif"));
	private ImageIcon  exeIcon = new ImageIcon(clazz.getResource("resources/exe16.gif"));

	private ImageIcon  elseIcon = new ImageIcon(clazz.getResource("resources/else16.gif"));
	private ImageIcon  myPicIcon = new ImageIcon(clazz.getResource("resources/MyPic16.gif"));
	private ImageIcon  myMusicIcon = new ImageIcon(clazz.getResource("resources/MyMusic16.gif"));
	private ImageIcon  imageIcon = new ImageIcon(clazz.getResource("resources/image16.gif"));
	private ImageIcon  noneIcon = new ImageIcon(clazz.getResource("resources/none16.gif"));
	private ImageIcon  myContactIcon = new ImageIcon(clazz.getResource("resources/Contact16.gif"));
	private ImageIcon  myMsgIcon = new ImageIcon(clazz.getResource("resources/myMsg16.gif"));
	private ImageIcon  myMobileIcon = new ImageIcon(clazz.getResource("resources/Mobile16.gif"));
	private ImageIcon  myCalendarIcon = new ImageIcon(clazz.getResource("resources/Calendar16.gif"));
	private ImageIcon  myTaskIcon = new ImageIcon(clazz.getResource("resources/Task16.gif"));
	private ImageIcon  myWebIcon = new ImageIcon(clazz.getResource("resources/MyWeb16.gif"));
	private ImageIcon  myEmailIcon = new ImageIcon(clazz.getResource("resources/ComposeMail16.gif"));
	private ImageIcon  myForumIcon = new ImageIcon(clazz.getResource("resources/Information16.gif"));
	private ImageIcon  cdIcon = new ImageIcon(clazz.getResource("resources/cd16.gif"));

	/**
	 * Platform view of the local file system, the source of the system icons and type descriptions
	 * used for local nodes.
	 */
	private FileSystemView fileSystemView = FileSystemView.getFileSystemView();

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// Lets the default renderer set text, selection colours and default icons first; every
		// later setIcon and setText only overrides what this call prepared.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Every node passed in must be a DefaultMutableTreeNode, otherwise this cast throws
		// ClassCastException.
		DefaultMutableTreeNode treeNode = ((DefaultMutableTreeNode) value);

		//treeNode is not directory
		if (!treeNode.getAllowsChildren())
			setIcon(elseIcon);

		//treeNode is directory
		else {
			if (expanded) {
				setIcon(openedFolderIcon);
			} else {
				setIcon(closedFolderIcon);
			}
		}

		//treeNode is root node, that is, "MyComputer"
		if ( treeNode.toString().equals(LocalTree.MY_COMPUTER) )
		{
				// Replaces the folder icon for the node whose text equals LocalTree.MY_COMPUTER.
				setIcon(myComputerIcon);
		}

		// Stays empty unless an existing local file or folder supplies a description below.
		String tooltip = "";

		if ( treeNode instanceof FileNode )
		{
			FileNode fileNode = (FileNode) treeNode;
			File file = fileNode.getFile();
			// A node whose file does not exist keeps the folder or leaf icon chosen above and gets
			// the empty tooltip, clearing the one the shared renderer showed for the last cell.
			if (file.exists())
			{
				// The platform icon replaces the earlier choice, and the checks below may in turn
				// replace it.
				setIcon(fileSystemView.getSystemIcon(file));
				// Folders whose parent is not the My Computer node are treated as ordinary
				// directories; drives sit directly under that node, skip this branch and keep
				// their system icon.
				if ( treeNode.getAllowsChildren()
					 && !treeNode.getParent().toString().equals(LocalTree.MY_COMPUTER)
				   )
				{
					//treeNode is a directory, not a disk
					if(expanded){
						// Only expanded folders get the opened-folder image; collapsed ones keep
						// the platform icon.
						setIcon(openedFolderIcon);
					}
				} else if ( fileNode.getFile().getName().equals(Helper.get("Recycler")) )
				{
					//treeNode is file or disk
					if ( fileNode.getChildCount() == 0 )
					{
						// The recycler node is matched by its localized Helper label, and its icon
						// follows the node's child count in the tree: zero gives the empty icon,
						// more gives the full one.
						setIcon(recyclerEmptyIcon);
					} else if (fileNode.getChildCount() > 0){
						setIcon(recyclerFullIcon);
					}
				}
				// Folders and drives show the platform type description alone as their tooltip.
				String systemTypeDes = fileSystemView.getSystemTypeDescription(file);
				tooltip = systemTypeDes;
				if ( file.isFile() )
				{
					// Files display just their name as the cell text, replacing whatever text the
					// default renderer derived from the node.
					setText( file.getName() );
					// For a file the tooltip becomes size and modified time followed by the type
					// description.
					tooltip = getToolTipMsg(file) + " " + systemTypeDes;
				}
			}
			this.setToolTipText(tooltip);
		}
		else if ( treeNode.getUserObject() instanceof RemoteTreeNodeSchema )
		{
			// Remote entries carry their data in the node's user object rather than being a
			// FileNode.
			RemoteTreeNodeSchema fileNode = (RemoteTreeNodeSchema) treeNode.getUserObject();

			TreeNode parentNode = treeNode.getParent();
			// The root has no parent, so this check keeps the root from being tested against
			// "Remote".
			if ( parentNode != null ) {
				//treeNode is child of "Remote"
				if ( parentNode.toString().equals("Remote") )
					setIcon(netDriveIcon);
			}

			// A shared entry shows the shared-folder icon in place of the network-drive icon,
			// though the name and extension checks below can still replace it.
			if( fileNode.isShared() )
				setIcon(sharedFolderIcon);

			if ( fileNode.isFile() ) // treeNode is file
			{
				// Remote files get size and modified time from the schema instead of reading the
				// local disk.
				this.setToolTipText( getToolTipMsg(fileNode.getName(), fileNode.getSize(), fileNode.getLastModifiedTime()) );
			} else if (fileNode.isDirectory())  // treeNode is directory
			{
				// The same renderer component paints every cell, so clearing the tooltip keeps a
				// previous file's tooltip from showing on a directory.
				this.setToolTipText(null);
			}

			// The extension comes from the lowercased name, so "Report.PDF" gives "pdf" and
			// matches the pdf icon below.
			String type = getFileExt(fileNode.getName().toLowerCase());
			// Special folders are recognised by equality with localized labels from Helper,
			// compared against the name as given, not lowercased.
			if ( fileNode.getName().equals(Helper.get("MyDocument")) )
				setIcon(myDocumentsIcon);
			else if ( fileNode.getName().equals(Helper.get("MyPicture")) )
				setIcon(myPicIcon);
			else if ( fileNode.getName().equals(Helper.get("MyMusic")) )
				setIcon(myMusicIcon);
			else if ( fileNode.getName().equals(Helper.get("MyMobile")) )
				setIcon(myMobileIcon);
			else if ( fileNode.getName().equals(Helper.get("MyContacts")) )
				setIcon(myContactIcon);
			else if ( fileNode.getName().equals(Helper.get("MyMsg")) )
				setIcon(myMsgIcon);
			else if ( fileNode.getName().equals(Helper.get("MyCalendar")) )
				setIcon(myCalendarIcon);
			else if ( fileNode.getName().equals(Helper.get("MyTask")) )
				setIcon(myTaskIcon);

			// Runs after the special-folder check, so an extension match has the final say; a name
			// with no dot yields "" and matches none of these, leaving the earlier icon.
			if (type.equals("class")){
				setIcon(classIcon);
			} else if (type.equals("dll")){
				setIcon(dllIcon);
			} else if (type.equals("ini")){
				setIcon(iniIcon);
			} else if (type.equals("jar")){
				setIcon(jarIcon);
			} else if (type.equals("java")){
				setIcon(javaIcon);
			} else if (type.equals("jpg") || type.equals("jpeg") || type.equals("gif")){
				setIcon(imageIcon);
			} else if (type.equals("mp3")){
				setIcon(mp3Icon);
			} else if (type.equals("txt")){
				setIcon(txtIcon);
			} else if (type.equals("war")){
				setIcon(warIcon);
			} else if (type.equals("xml")){
				setIcon(xmlIcon);
			} else if (type.equals("zip")){
				setIcon(zipIcon);
			} else if (type.equals("doc")){
				setIcon(wordIcon);
			} else if (type.equals("xls")){
				setIcon(excelIcon);
			} else if (type.equals("ppt")){
				setIcon(pptIcon);
			} else if (type.equals("mdb")){
				setIcon(mdbIcon);
			} else if (type.equals("pub")){
				setIcon(pubIcon);
			} else if (type.equals("xsn")){
				setIcon(xsnIcon);
			} else if (type.equals("pdf")){
				setIcon(pdfIcon);
			} else if (type.equals("rm") || type.equals("rmvb")){
				setIcon(rmIcon);
			} else if (type.equals("rar")){
				setIcon(rarIcon);
			} else if (type.equals("avi")){
				setIcon(aviIcon);
			} else if (type.equals("bat") || type.equals("cmd")){
				setIcon(batIcon);
			} else if (type.equals("html") || type.equals("htm")){
				setIcon(htmlIcon);
			} else if (type.equals("exe")){
				setIcon(exeIcon);
			}

		}

		// Returns itself, the single label component that paints every cell.
		return this;
	}


	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz", ".profile" gives "profile", and
	 * a name without a dot gives "".
	 */
	private String getFileExt(String fileName)
    {
       String ext = "";
       int i = fileName.lastIndexOf('.');

       if (i  != -1)
       {
         ext = fileName.substring(i+1);
       }
       return ext;
    }

	/**
	 * Reads size and modification time from the local disk at paint time and formats them with
	 * Helper's labels, byte conversion and local time.
	 */
	private String getToolTipMsg(File file)
	{
		long size = file.length();
		long modifiedTime = file.lastModified();
		return Helper.get("SizeLabel") + Helper.getConvertedBytes(size) + "   " + Helper.get("TimeLabel")+ Helper.getLocalTime( modifiedTime );
	}

	/**
	 * Same format as the File version, but fed with values held by a remote schema.
	 */
	private String getToolTipMsg(String name, long size, long modifiedTime)
	{
		return Helper.get("SizeLabel") + Helper.getConvertedBytes(size) + "   " + Helper.get("TimeLabel") + Helper.getLocalTime( modifiedTime );
	}

}
