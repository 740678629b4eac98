/*
 * Collects a user name, password with confirmation, and email in a modal dialog opened from an
 * AppLoginDialog, then registers them with a servlet. actionPerformed runs verify first, and only
 * when that passes does it serialize a RegisterSchema to codeBase + "/servlet/RegisterServlet"
 * through a URLConnection. It then reads the integer response header RegisterReturnValue. On 0 the
 * name is handed back to the login dialog through setUser and this dialog closes. On 1 or 2 the
 * offending field gets focus, and on 3 a failure message is shown.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.servlet.schema.RegisterSchema;
import com.elvinix.fileserver.swing.XLPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * 用户注册窗口类
 */
public class RegisterDialog extends JDialog implements ActionListener
{
	/**
	 * 常量
	 */
	private static final int LEN=30;

	// 应用登录对话框类句柄
	private AppLoginDialog parent;
	// 提供代码库地址的主窗口
	private MainFrameApp handle;

	// 各类组件
	private JLabel titleLabel = new JLabel(Helper.get("RegisterDialog_titleLabel"));
	private JLabel userLabel = new JLabel(Helper.get("RegisterDialog_User") + "*");
	private JTextField userField = new JTextField(LEN);
	private JLabel emailLabel = new JLabel(Helper.get("RegisterDialog_Email") + "*");
	private JTextField emailField = new JTextField(LEN);
	private JLabel pwdLabel = new JLabel(Helper.get("RegisterDialog_Password"));
	private JPasswordField pwdField = new JPasswordField(LEN);
	private JLabel pwd_confirmLabel = new JLabel(Helper.get("RegisterDialog_RePassword"));
	private JPasswordField pwd_confirmField = new JPasswordField(LEN);
	private JPanel controlPanel = new JPanel();
	private JButton registerButton
			= new JButton(Helper.get("RegisterDialog_Register"));
	private JButton cancelButton = new JButton(Helper.get("Cancel"));

	// 构造器，配置本对象
	public RegisterDialog(AppLoginDialog parent, MainFrameApp handle)
	{
		// 创建模态对话框
		super(parent, true);

		// 配置组件及其事件
		this.parent = parent; // 应用登录类句柄
		// Its code base is the root URL the servlet path is appended to.
		this.handle = handle; // 主窗口句柄
		this.setTitle(Helper.get("RegisterDialog_Title"));
		// Fixed size; the dialog is not packed to its content.
		this.setSize(450, 550);

		/*
		 * 窗口退出的事件处理
		 */
		this.addWindowListener(new WindowAdapter()
		{
			// Disposes instead of relying on JDialog's default, which only hides the window.
			public void windowClosing(WindowEvent e)
			{
				RegisterDialog.this.dispose();
			}
		});

		// 放置各个组件，安排其各自的响应事件
		Container contentPane = this.getContentPane();

		// Built here because the inner panel lays out this dialog's own field instances.
		contentPane.add(new RegisterPanel(), BorderLayout.CENTER);

		registerButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// 设置添加按钮
		controlPanel.add(registerButton);
		controlPanel.add(cancelButton);
		contentPane.add(controlPanel, BorderLayout.SOUTH);
	}

	/**
	 * 处理注册、取消按钮事件
	 */
	public void actionPerformed(ActionEvent e)
	{
		// 得到事件源
		Object object = e.getSource();

		// Nothing is sent unless verify returns true; it shows its own message and focuses the
		// field at fault.
		if(object == registerButton)// 按下注册按钮
		{
			// 校验输入数据
			if(this.verify())
			{
				try
				{
					// The servlet URL is the main frame's code base plus a fixed servlet path.
					java.net.URLConnection con = new java.net.URL(handle.getCodeBase() + "/servlet/RegisterServlet")
							.openConnection();

					// Enabling output lets the schema be written in the request body; for an HTTP
					// connection this turns the request into a POST.
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setUseCaches(false);
					con.setDefaultUseCaches(false);

					con.setRequestProperty("Content-Type", "application/octet-stream");

					// 构造注册数据对象
					RegisterSchema schema = new RegisterSchema();
					schema.User = userField.getText().trim();// 输入userField文本域内的用户名
					schema.Password = new String(pwdField.getPassword());// 输入pwdField密码域内密码
					schema.Email = emailField.getText().trim();// 输入邮箱

					// 通过URLConnection对象的输出流写入序列化的注册数据
					ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
					// The body is a Java-serialized RegisterSchema, so the servlet must
					// deserialize the same class.
					out.writeObject(schema);
					out.flush();
					out.close();

					// Reading the header completes the request. A missing or non-numeric header
					// makes the Integer constructor throw NumberFormatException, which the catch
					// below reports. A value outside 0 to 3 produces no message at all.
					int rv = new Integer(con.getHeaderField("RegisterReturnValue")).intValue();
					// 返回类型
					if(rv == 0) // 注册成功,生成的结果显示
					{
						JOptionPane.showMessageDialog(this,
								new JLabel(Helper.get("RegisterDialog_RegisterSuc")));
						// The trimmed user name is passed back to the login dialog before this
						// dialog closes.
						parent.setUser(userField.getText().trim());
						this.dispose();
					}
					else if(rv == 1) // 用户存在
					{
						JOptionPane.showMessageDialog(this,
								new JLabel(Helper.get("RegisterDialog_UserExists")));
						userField.requestFocus();
					}
					else if(rv == 2) // 邮箱存在
					{
						JOptionPane.showMessageDialog(this,
								new JLabel(Helper.get("RegisterDialog_EmailExists")));
						emailField.requestFocus();
					}
					else if(rv == 3) // 注册失败
					{
						JOptionPane.showMessageDialog(this,
								new JLabel(Helper.get("RegisterDialog_RegisterFailed")));
					}
				}
				catch(Exception exc)
				{
					// Any connection, serialization or parse error is shown with the class name as
					// prefix, and the dialog stays open.
					JOptionPane.showMessageDialog(this, "RegisterDialog:" + exc.getMessage());
				}
			}
		}
		else if(object == cancelButton)// 按下取消按钮
		{
			this.dispose();
		}
	}

	/**
	 * 校验输入的是否有误(检测是否属于JWS版)
	 */
	public boolean verify()
	{
		// Validation runs only when Helper.getEdition() is "JWS"; in any other edition every input
		// passes unchanged.
		boolean valid = true;

		if(Helper.getEdition().equals("JWS"))// 判断是否JWS版
		{
			String u = userField.getText().trim();// 输入用户名域内用户名
			String e = emailField.getText().trim();// 输入邮箱域内邮箱
			String p = new String(pwdField.getPassword());// 输入密码域内密码
			String p_c = new String(pwd_confirmField.getPassword());// 输入确认密码框内密码

			if(u.length() == 0)// 未输入文本用户名
			{
				JOptionPane.showMessageDialog(this,
						new JLabel(Helper.get("RegisterDialog_UserError1")));// 输入文本用户名
				userField.requestFocus();
				valid = false;
			}

			// From here on, each check runs only while valid is still true, so only the first
			// problem is reported and focused.
			if(valid && (u.indexOf("'") != -1 || u.indexOf("\"") != -1))
			{
				JOptionPane.showMessageDialog(this,
						new JLabel(Helper.get("RegisterDialog_UserError2")));
				userField.requestFocus();
				valid = false;
			}

			if(valid && e.length() == 0)// 未输入文本邮箱名
			{
				JOptionPane.showMessageDialog(this,
						new JLabel(Helper.get("RegisterDialog_EmailError1")));// 输入文本邮箱名
				emailField.requestFocus();
				valid = false;
			}

			if(valid && (e.indexOf("'") != -1 || e.indexOf("\"") != -1))
			{
				JOptionPane.showMessageDialog(this,
						new JLabel(Helper.get("RegisterDialog_EmailError2")));
				emailField.requestFocus();
				valid = false;
			}

			// Only requires a '.' and an '@' anywhere. "a@b" fails and "a.b@c" passes, because
			// their order is not checked.
			if(valid && (e.indexOf('.') == -1 || e.indexOf('@') == -1))
			{
				JOptionPane.showMessageDialog(this,
						new JLabel(Helper.get("RegisterDialog_EmailError3")));
				emailField.requestFocus();
				valid = false;
			}

			if(valid && (p.indexOf("'") != -1 || p.indexOf("\"") != -1))
			{
				JOptionPane.showMessageDialog(this,
						new JLabel(Helper.get("RegisterDialog_PwdError1")));
				pwdField.requestFocus();
				valid = false;
			}

			// The password may be empty, but it must equal the confirmation exactly, with no
			// trimming on either side.
			if(valid && !(p.equals(p_c)))
			{
				JOptionPane.showMessageDialog(this,
						new JLabel(Helper.get("RegisterDialog_PwdError2")));
				pwdField.requestFocus();
				valid = false;
			}
		}

		// Returns true when no check failed, or when the edition is not "JWS".
		return valid;
	}

	/**
	 * 注册面板类(内部类)
	 */
	class RegisterPanel extends XLPanel
	{
		/**
		 * 构造器
		 */
		public RegisterPanel()
		{
			// 各种坐标尺寸
			int fill=GridBagConstraints.HORIZONTAL;
			// Every row shares these settings. Only row changes, with labels at x 0 and fields at
			// x 1, in the order user, password, confirmation, email.
			int anchor=GridBagConstraints.WEST;
			int padX=0;
			int weight=100;
			int row=0;

			// 设置面板的边界外观
			this.setBorder(BorderFactory.createEtchedBorder());

			// 设置对象组成
			this.add(userLabel,0,row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(userField,1,row,1,1,fill,anchor,padX,weight);//JTextField
			row++;
			this.add(pwdLabel,0,row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(pwdField,1,row,1,1,fill,anchor,padX,weight);//JPasswordField
			row++;
			this.add(pwd_confirmLabel,0,row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(pwd_confirmField,1,row,1,1,fill,anchor,padX,weight);//JPasswordField
			row++;
			this.add(emailLabel, 0, row,1,1,fill,anchor,padX,weight);//JLabel
			this.add(emailField, 1, row,1,1,fill,anchor,padX,weight);//JTextField
		}
	}
}
