/*
 * Shows a modal, read-only "General" properties tab for one item, which is either a local
 * java.io.File or a remote tree node whose user object is a RemoteTreeNodeSchema. Each constructor
 * stores its source in a field and then calls init, which builds the tab with the inner
 * PropertyPanel. PropertyPanel's setValues reads whichever source is non-null (file first, then
 * node) to fill the name, type, location, size, contents, modified time and read-only flag. It
 * then picks a 16-pixel icon from the lower-cased extension. The OK button or closing the window
 * disposes the dialog.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;
import com.elvinix.fileserver.swing.XLPanel;
import com.elvinix.fileserver.util.MiscTool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 属性窗口类
 */
public class PropertyDialog extends JDialog implements ActionListener
{
	/**
	 * Exactly one of file and node is set by the constructors, and setValues checks file before
	 * node.
	 */
	private File file=null;// 本地节点
	private DefaultMutableTreeNode node=null;// 远程节点
	/**
	 * Cached from node's user object, so setValues can read name, path, size and flags without
	 * casting again.
	 */
	private RemoteTreeNodeSchema schema=null;// 远程数据模型

	private Container contentPane;
	private JTabbedPane propertyTabbedPane = new JTabbedPane();
	private JPanel controlPanel = new JPanel();
	private JButton okButton = new JButton(Helper.get("OK"));
	private JButton cancelButton = new JButton(Helper.get("Cancel"));

	// 获取本类
	private Class thisClass = this.getClass();

	// 声明各种图标
	private ImageIcon classIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/class16.gif"));
	/**
	 * Every icon is loaded from the classpath when the dialog is built, whichever one setValues
	 * ends up showing.
	 */
	private ImageIcon closedFolderIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/closedFolder16.gif"));
	private ImageIcon dllIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/dll16.gif"));
	private ImageIcon iniIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/ini16.gif"));
	private ImageIcon jarIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/jar16.gif"));
	private ImageIcon javaIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/java16.gif"));
	private ImageIcon mp3Icon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/mp3.gif"));
	private ImageIcon txtIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/txt16.gif"));
	private ImageIcon warIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/war16.gif"));
	private ImageIcon xmlIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/xml16.gif"));
	private ImageIcon zipIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/zip16.gif"));
	private ImageIcon wordIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/word16.gif"));
	private ImageIcon excelIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/excel16.gif"));
	private ImageIcon pptIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/ppt16.gif"));
	private ImageIcon mdbIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/mdb16.gif"));
	private ImageIcon pubIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/pub16.gif"));
	private ImageIcon xsnIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/xsn16.gif"));
	private ImageIcon rmIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/rm16.gif"));
	private ImageIcon rarIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/rar16.gif"));
	private ImageIcon pdfIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/pdf16.gif"));
	private ImageIcon aviIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/avi16.gif"));
	private ImageIcon batIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/bat16.gif"));
	private ImageIcon htmlIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/html16.gif"));
	private ImageIcon exeIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/exe16.gif"));
	private ImageIcon elseIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/else16.gif"));
	private ImageIcon imageIcon = new ImageIcon(thisClass.getResource("/com/elvinix/fileserver/swing/resources/image16.gif"));

	/**
	 * 构造器，配置本对象
	 * @param frame Frame 对话框的所有者，其所有者应为一个 frame
	 * @param file File 文件本地节点
	 */
	public PropertyDialog(Frame frame, File file)
	{
		super(frame, true);
		this.file=file;
		// For a missing file the constructor returns before init, so the dialog gets no title,
		// size, listener or tab.
		if(!file.exists()) return;
		this.setTitle(file.getName()+" "+Helper.get("Property"));
		this.init();
	}

	/**
	 * 构造器，配置本对象
	 * @param frame Frame 对话框的所有者，其所有者应为一个 frame
	 * @param node DefaultMutableTreeNode 文件远程节点
	 */
	public PropertyDialog(Frame frame, DefaultMutableTreeNode node)
	{
		super(frame, true);
		this.node=node;
		// The node's user object must be a RemoteTreeNodeSchema, or this cast throws
		// ClassCastException before any UI is built.
		this.schema=(RemoteTreeNodeSchema)node.getUserObject();
		this.setTitle(schema.getName()+" "+Helper.get("Property"));
		this.init();
	}

	private void init()
	{
		// The dialog is always 300 by 400 pixels; the window is not packed to fit its content.
		this.setSize(300,400);
		/*
		 * 窗口退出的事件处理
		 */
		this.addWindowListener(new WindowAdapter()
		{
			// JDialog's default close action only hides the window, so closing it disposes the
			// dialog explicitly to release it.
			public void windowClosing(WindowEvent e)
			{
				PropertyDialog.this.dispose();
			}
		});

		contentPane = this.getContentPane();

		contentPane.add(propertyTabbedPane, BorderLayout.CENTER);
		// The panel is built here, after the constructor has set file or node, because
		// PropertyPanel reads those outer fields when it is constructed.
		propertyTabbedPane.add(Helper.get("General"), new PropertyPanel());

		okButton.addActionListener(this);

		controlPanel.add(okButton);

		contentPane.add(controlPanel, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only the OK button is wired to this listener, so any other event source is ignored.
		if(e.getSource()==okButton) this.dispose();
	}

	public static void main(String[] args)
	{
		// Demo entry point with no owner frame, showing the properties of the current working
		// directory.
		PropertyDialog propertyDialog = new PropertyDialog(null,new File("."));
		propertyDialog.show();
	}

	/**
	 * 属性面板类(内部类)
	 */
	class PropertyPanel extends XLPanel
	{

		/**
		 * Default column width for most value fields; typeField uses 20 instead.
		 */
		int LEN=30;

		// 图标标签
		JLabel iconLabel = new JLabel();

		// 文件名文本域
		JTextField nameField = new JTextField(LEN);
		// 文件类型标签、文本域
		JLabel typeLabel = new JLabel(Helper.get("FileType") + "    ");
		JTextField typeField = new JTextField(20);
		// 文件位置标签、文本域
		JLabel locationLabel = new JLabel(Helper.get("Location") + "    ");
		JTextField locationField = new JTextField(LEN);
		// 文件大小标签、文本域
		JLabel sizeLabel = new JLabel(Helper.get("Size") + "    ");
		JTextField sizeField = new JTextField(LEN);
		// 包含标签、文本域
		JLabel containLabel = new JLabel(Helper.get("Contain"));
		JTextField containField = new JTextField(LEN);
		// 修改时间标签、文本域
		JLabel modifiedTimeLabel = new JLabel(Helper.get("ModifiedTime") + "    ");
		JTextField modifiedTimeField = new JTextField(LEN);

		// 属性标签、复选框
		JLabel propertyLabel = new JLabel(Helper.get("Property") + ":"
				+ "    ");
		JCheckBox readOnlyCB = new JCheckBox(Helper.get("ReadOnly"));

		public PropertyPanel()
		{
			// These layout settings are the same for every cell, so the only thing that changes
			// between pairs is row. Labels go at x 0 and values at x 1.
			int fill=GridBagConstraints.HORIZONTAL;
			int anchor=GridBagConstraints.WEST;
			int padX=0;
			int weight=100;
			int row=0;

			// Values are filled in before layout, so the components already carry their text and
			// icon when they are added.
			setValues();
			// The icon label takes the label column of the first row, so the name appears beside
			// the icon with no caption.
			this.add(iconLabel,0,row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(nameField,1,row,1,1,fill,anchor,padX,weight);//JTextField
			row++;
			this.add(typeLabel,0,row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(typeField,1, row,1,1,fill,anchor,padX,weight);//JTextField
			row++;
			this.add(locationLabel,0, row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(locationField,1, row,1,1,fill,anchor,padX,weight);//JTextField
			row++;
			this.add(sizeLabel,0, row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(sizeField,1, row,1,1,fill,anchor,padX,weight);//JTextField
			row++;
			this.add(containLabel,0, row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(containField,1, row,1,1,fill,anchor,padX,weight);//JTextField
			row++;
			this.add(modifiedTimeLabel,0, row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(modifiedTimeField,1, row,1,1,fill,anchor,padX,weight);//JTextField
			row++;
			this.add(propertyLabel,0, row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(readOnlyCB,1, row,1,1,fill,anchor,padX,weight);//JCheckBox
		}

		private void setValues()
		{
			// 设置各文本域为只读
			locationField.setEditable(false);
			// With no border and editing off, the value fields look like plain labels while their
			// text can still be selected.
			locationField.setBorder(null);
			sizeField.setEditable(false);
			sizeField.setBorder(null);
			containField.setEditable(false);
			containField.setBorder(null);
			modifiedTimeField.setEditable(false);
			modifiedTimeField.setBorder(null);
			readOnlyCB.setEnabled(false);
			// Starts as true, so a panel with no usable source shows an empty name, the folder
			// type and the folder icon.
			boolean isDir=true;
			String name="";
			String ext="";

			if(file!=null)// 本地节点不为空
			{
				if(file.exists())// 本地节点存在
				{
					isDir=file.isDirectory();// 判断是否是文件夹类型
					name=file.getName();// 获取本地文件名
					// The name is lower-cased before extraction, so "Report.PDF" is compared in
					// lower case and matches the "pdf" branch below.
					ext=Helper.getFileExt(name.toLowerCase());// 返回文件扩展名
					locationField.setText(file.toString());// 获取文件路径
					// The contents row is shown only for folders and hidden for plain files.
					containLabel.setVisible(isDir);// 是文件夹类型，显示包含标签信息
					containField.setVisible(isDir);// 是文件夹类型，显示包含文本域信息
					if(isDir)// 文件夹类型
					{
						// A folder's size is computed by MiscTool over the local folder and then
						// formatted by Helper.getConvertedBytes.
						sizeField.setText(Helper.getConvertedBytes(MiscTool.getFolderSize(file)));// 获取文件夹大小信息
						// One is subtracted from MiscTool's folder count before display. For
						// example, a count of 4 shows as 3 folders next to the file count.
						containField.setText(MiscTool.getFileCount(file)+"个"+Helper.get("File")+"，"+(MiscTool.getFolderCount(file)-1)+"个"+Helper.get("Folder"));// 显示包含的文件和文件夹信息
					}
					else
					{
						sizeField.setText(Helper.getConvertedBytes(file.length()));// 文件类型，获取文件大小
					}
					modifiedTimeField.setText(Helper.getLocalTime(file.lastModified()));// 获取文件最后修改时间
					// The box is ticked when the file cannot be written; it was disabled above, so
					// it only reports the state.
					readOnlyCB.setSelected(!file.canWrite());
				}
			}
			else if(node!=null)// 远程节点不为空
			{
				// Mirrors the local branch, but all values come from the cached schema and folder
				// totals come from the tree node.
				isDir=schema.isDirectory();
				name=schema.getName();
				ext=Helper.getFileExt(name.toLowerCase());
				locationField.setText(schema.getPath());

				containLabel.setVisible(isDir);
				containField.setVisible(isDir);
				if(isDir)
				{
					// Folder size and counts are taken from the node, so they reflect whatever
					// children the client tree holds under it.
					sizeField.setText(Helper.getConvertedBytes(MiscTool.getFolderSize(node)));
					containField.setText(MiscTool.getFileCount(node)+"个"+Helper.get("File")+"，"+(MiscTool.getFolderCount(node)-1)+"个"+Helper.get("Folder"));
				}
				else
				{
					sizeField.setText(Helper.getConvertedBytes(schema.getSize()));
				}
				modifiedTimeField.setText(Helper.getLocalTime(schema.getLastModifiedTime()));

				// As in the local branch, the read-only tick is the negation of the schema's write
				// flag.
				readOnlyCB.setSelected(!schema.canWrite());
			}

			// The name and type fields are set after both branches, so they also cover the case
			// where neither source supplied data.
			nameField.setEditable(false);
			nameField.setBorder(null);
			nameField.setText(name);

			typeField.setEditable(false);
			typeField.setBorder(null);
			// For folders the type shows the localized "Folder" word; for files it shows the bare
			// extension, for example "txt".
			if(isDir)// 是文件夹类型
			{
				typeField.setText(Helper.get("Folder"));
				iconLabel.setIcon(closedFolderIcon);
			}
			else
			{
				typeField.setText(ext);
				// The extension is matched exactly against lower-case literals, and some icons
				// cover several extensions (jpg/jpeg/gif, rm/rmvb, bat/cmd, html/htm).
				if(ext.equals("class"))
				{
					iconLabel.setIcon(classIcon);
				}
				else if(ext.equals("dll"))
				{
					iconLabel.setIcon(dllIcon);
				}
				else if(ext.equals("ini"))
				{
					iconLabel.setIcon(iniIcon);
				}
				else if(ext.equals("jar"))
				{
					iconLabel.setIcon(jarIcon);
				}
				else if(ext.equals("java"))
				{
					iconLabel.setIcon(javaIcon);
				}
				else if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif"))
				{
					// 图像后缀名在此识别
					// 添加对象小图标
					iconLabel.setIcon(imageIcon);
				}
				else if(ext.equals("mp3"))
				{
					iconLabel.setIcon(mp3Icon);
				}
				else if(ext.equals("txt"))
				{
					iconLabel.setIcon(txtIcon);
				}
				else if(ext.equals("war"))
				{
					iconLabel.setIcon(warIcon);
				}
				else if(ext.equals("xml"))
				{
					iconLabel.setIcon(xmlIcon);
				}
				else if(ext.equals("zip"))
				{
					iconLabel.setIcon(zipIcon);
				}
				else if(ext.equals("doc"))
				{
					iconLabel.setIcon(wordIcon);
				}
				else if(ext.equals("xls"))
				{
					iconLabel.setIcon(excelIcon);
				}
				else if(ext.equals("ppt"))
				{
					iconLabel.setIcon(pptIcon);
				}
				else if(ext.equals("mdb"))
				{
					iconLabel.setIcon(mdbIcon);
				}
				else if(ext.equals("pub"))
				{
					iconLabel.setIcon(pubIcon);
				}
				else if(ext.equals("xsn"))
				{
					iconLabel.setIcon(xsnIcon);
				}
				else if(ext.equals("pdf"))
				{
					iconLabel.setIcon(pdfIcon);
				}
				else if(ext.equals("rm") || ext.equals("rmvb"))
				{
					// rm,rmvb格式的处理
					iconLabel.setIcon(rmIcon);
				}

				else if(ext.equals("rar"))
				{
					iconLabel.setIcon(rarIcon);
				}
				else if(ext.equals("avi"))
				{
					iconLabel.setIcon(aviIcon);
				}
				else if(ext.equals("bat") || ext.equals("cmd"))
				{
					// .bat与.cmd两种文件均以批处理文件（DOS）形式显示
					iconLabel.setIcon(batIcon);
				}
				else if(ext.equals("html") || ext.equals("htm"))
				{
					// 添加html图标显示
					iconLabel.setIcon(htmlIcon);
				}
				else if(ext.equals("exe"))
				{
					// 添加EXE文件的小图标显示
					iconLabel.setIcon(exeIcon);
				}
				else
				{
					// An extension not listed above, including an empty one, falls back to the
					// generic icon.
					iconLabel.setIcon(elseIcon);// 其他文件图标显示
				}
			}
		}
	}// 属性面板类(内部类)结束
}
