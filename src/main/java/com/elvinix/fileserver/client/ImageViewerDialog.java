/*
 * Shows a non-modal image browser: thumbnails are listed in a scrollable strip at the bottom, and
 * the chosen image appears enlarged at the top. Each dialog is built for either remote server
 * images or local files, depending on which constructor fills its array. start launches a
 * background thread that runs run, loading each image and adding a clickable ImageButton
 * thumbnail. Clicking a thumbnail starts a DisplayThread, which loads the full image again and
 * scales it into the preview label. Any earlier display thread is interrupted first.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Runnable drives thumbnail loading through start and stop; ActionListener receives thumbnail
 * clicks.
 */
public class ImageViewerDialog extends JDialog implements Runnable, ActionListener {
	private Thread loadingRunner = null;
	private Thread displayRunner = null;
	private RemoteTreeNodeSchema[] remoteSchemas = null;
	private URL codebase;
	private FileNode[] localSchemas = null;

	private JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private JPanel bigViewerPanel = new JPanel();
	private JLabel bigPicLabel = new JLabel();
	private JPanel controlPanel = new JPanel();
	private JPanel smallViewerPanel = new JPanel();

	public ImageViewerDialog(Frame frame, RemoteTreeNodeSchema[] schemas, URL aCodebase) {
		super(frame, false);
		this.remoteSchemas = schemas;
		this.codebase = aCodebase;
		init();
	}

	public ImageViewerDialog(Frame frame, FileNode[] schemas) {
		super(frame, false);
		this.localSchemas = schemas;
		init();
	}

	/**
	 * Sets the title from whichever schema array the constructor filled; if neither was filled,
	 * the title stays empty.
	 */
	private void init() {
		String aTitle = "";
		if (localSchemas != null) {
			aTitle = Helper.get("BrowseLocalImages");
		} else if (remoteSchemas != null) {
			aTitle = Helper.get("BrowseRemoteImages");
		}

		setTitle(aTitle);
		setSize(450, 550);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				dispose();
			}
		});

		Container container = getContentPane();
		splitPane.setContinuousLayout(false);
		// Divider at 390 pixels leaves the upper area for the 388x350 preview image.
		splitPane.setDividerLocation(390);
		controlPanel.setVisible(false);

		bigViewerPanel.add(bigPicLabel, BorderLayout.CENTER);
		splitPane.setTopComponent(bigViewerPanel);
		splitPane.setBottomComponent(new JScrollPane(smallViewerPanel));
		container.add(splitPane);
	}

	/**
	 * Remote schemas take precedence when both arrays are set; each thumbnail button records its
	 * source type for DisplayThread.
	 */
	public void run() {
		// 1---remote 5---local

		if (remoteSchemas != null)// remote
		{
			for (int i = 0; i < remoteSchemas.length; i++) {
				String path = remoteSchemas[i].getConvertedPath();
				try {
					// When the edition is "JWS", Edition and User parameters are added to the
					// request; the button stores the final URL as text.
					URL url = new URL(codebase + "/servlet/GetImageServlet?File=" + path);
					if (Helper.getEdition().equals("JWS")) {
						url = new URL(codebase + "/servlet/GetImageServlet?File=" + path + "&Edition="
								+ Helper.getEdition() + "&User=" + Helper.getSessionSchema().user);
					}
					ImageIcon bigIcon = new ImageIcon(url);
					// Thumbnails are scaled to 100x70 but shown in 90x60 buttons.
					ImageIcon smallIcon = new ImageIcon(bigIcon.getImage().getScaledInstance(100, 70, Image.SCALE_FAST));
					ImageButton imageButton = new ImageButton(smallIcon, 1);
					imageButton.setName(remoteSchemas[i].getPath());
					imageButton.setURL(url.toString());
					imageButton.setToolTipText(remoteSchemas[i].getPath());
					imageButton.addActionListener(this);
					imageButton.setPreferredSize(new Dimension(90, 60));
					smallViewerPanel.add(imageButton);
					ImageViewerDialog.this.invalidate();
					ImageViewerDialog.this.validate();
					// Pauses 10 ms between thumbnails; an interrupt during the pause is printed
					// and the loop goes on to the next image.
					try {
						Thread.sleep(10);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} catch (Exception mue) {
					mue.printStackTrace();
				}
			}
		} else if (localSchemas != null) {
			for (int i = 0; i < localSchemas.length; i++) {
				File file = localSchemas[i].getFile();
				// Local images load straight from the file path; type 5 marks them so
				// DisplayThread reads the path as a file rather than a URL.
				ImageIcon bigIcon = new ImageIcon(file.toString());
				ImageIcon smallIcon = new ImageIcon(bigIcon.getImage().getScaledInstance(100, 70, Image.SCALE_FAST));
				ImageButton imageButton = new ImageButton(smallIcon, 5);
				imageButton.setName(file.toString());
				imageButton.setURL(file.toString());
				imageButton.setToolTipText(file.toString());
				imageButton.addActionListener(this);
				imageButton.setPreferredSize(new Dimension(90, 60));
				smallViewerPanel.add(imageButton);
				ImageViewerDialog.this.invalidate();
				ImageViewerDialog.this.validate();
				try {
					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}

	}

	public void start() {
		loadingRunner = new Thread(this);
		loadingRunner.start();
	}

	/**
	 * Interrupts the loading thread started by start and clears the reference.
	 */
	public void stop() {
		loadingRunner.interrupt();
		loadingRunner = null;
	}

	public void actionPerformed(ActionEvent event) {
		Object object = event.getSource();
		if (object instanceof ImageButton) {
			ImageButton imageButton = (ImageButton) object;
			// Only the latest click should fill the preview, so an earlier display thread still
			// running is interrupted first.
			if (displayRunner != null) {
				displayRunner.interrupt();
			}

			displayRunner = new DisplayThread(imageButton);
			displayRunner.start();

		}

	}

	class DisplayThread extends Thread {
		ImageButton imageButton = null;

		public DisplayThread(ImageButton imageButton) {
			this.imageButton = imageButton;
		}

		/**
		 * Clears the preview and shows a loading message, then loads the image by file path for
		 * type 5 or as a URL otherwise, and scales it to 388x350.
		 */
		public void run() {
			ImageIcon bigIcon = null;
			bigPicLabel.setIcon(null);
			bigPicLabel.setToolTipText("");
			controlPanel.setVisible(false);
			bigPicLabel.setText(Helper.get("PrepareImagePreview"));
			try {
				if (imageButton.getType() == 5) {
					bigIcon = new ImageIcon(imageButton.getURL());
					Thread.sleep(10);
				} else {
					bigIcon = new ImageIcon(new URL(imageButton.getURL()));
					Thread.sleep(10);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			ImageIcon bigTempIcon = new ImageIcon(bigIcon.getImage().getScaledInstance(388, 350, Image.SCALE_SMOOTH));

			bigPicLabel.setText("");

			bigPicLabel.setToolTipText(imageButton.getName());
			bigPicLabel.setIcon(bigTempIcon);
			controlPanel.setVisible(true);
		}
	}
}
