/*
 * Builds a Swing panel that shows a user's folder tree held on a server and lets the user act on
 * it through a popup menu, a vertical toolbar and the Delete and F2 keys. Each action posts one
 * serialized request object to a servlet under the codebase URL. The reply is read back as a
 * serialized tree node, a single true/false line or response headers. Selection and clipboard
 * state live in fields: the public static remoteTree and selectedNode are reachable from other
 * classes, and the cut/copy fields hold a pending operation until a paste succeeds. Storage
 * figures from response headers drive the space bar. Downloads run on a separate thread that
 * writes into the folder selected in LocalTree and can resume from a partial temporary file.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.EmailSchema;
import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;
import com.elvinix.fileserver.schema.SessionSchema;
import com.elvinix.fileserver.servlet.schema.DeleteSchema;
import com.elvinix.fileserver.servlet.schema.DowloadSchema;
import com.elvinix.fileserver.servlet.schema.GetRemoteTreeNodeSchema;
import com.elvinix.fileserver.servlet.schema.NewfolderSchema;
import com.elvinix.fileserver.servlet.schema.PasteSchema;
import com.elvinix.fileserver.servlet.schema.RefreshNetworkNeighbourRootNodeSchema;
import com.elvinix.fileserver.servlet.schema.RefreshSchema;
import com.elvinix.fileserver.servlet.schema.RenameSchema;
import com.elvinix.fileserver.swing.LTreeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The panel is the ActionListener for every menu item, toolbar button and the cancel button, so
 * actionPerformed tells them apart only by comparing the event source with each field.
 */
public class RemoteTree extends JPanel implements ActionListener {
	
    /**
     * Type codes for verifyFileNameUnique: NEW searches the children of the given folder, RENAME
     * searches the siblings of the given node. Only these two values pick a parent to search.
     */
    private static final int NEW    = 0;
    private static final int RENAME = 5;

    /**
     * Base URL of the server; each request appends a servlet path such as /servlet/RefreshServlet
     * to its string form.
     */
    private URL codebase;
    private String user;
    /**
     * Field initializers run in declaration order, so this class reference is set before the icon
     * fields below use it to load their resources relative to this class.
     */
    private Class cl = this.getClass();
    /**
     * Field initializers run before the constructor body, so this font already exists when
     * initLookAndFeel installs it into the look-and-feel defaults.
     */
    private Font systemFont = new Font(Helper.get("Font"), Font.PLAIN, 12);
    
    /**
     * Quota in megabytes as read from the TotalCapacity header; every conversion to bytes
     * multiplies it by 1024 * 1024.
     */
    private static long totalCapacity;
    /**
     * Bytes in use, static so updateSpaceBar and getAvailableBytes work without an instance.
     * Server responses replace the value outright, while updateSpaceBar adds to it.
     */
    private static long usedCapacity;
    
    private JPanel titlePanel = new JPanel();
    private JLabel titleLabel;
    /**
     * Static like the capacity fields so the static updateSpaceBar can move it; the bar runs from
     * 0 to 100 and paints the percentage as text.
     */
    private static JProgressBar spaceBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    private JLabel totalCapacityLabel;
    private static JLabel availableCapacityLabel;
    
    /**
     * Public and static so other classes can reach the tree; it stays null until addRemoteTree has
     * read the root node successfully.
     */
    public static JTree remoteTree;
    /**
     * The node the last click or popup targeted; toolbar state, menu actions and the name checks
     * all work on it.
     */
    public static DefaultMutableTreeNode selectedNode = null;
    
    /**
     * Only the latest download worker is kept, and the cancel button stops this one.
     */
    private Thread downloadThread;
    /**
     * The temporary file the download worker writes, kept in a field so the cancel handler on the
     * event thread can close it.
     */
    private RandomAccessFile raf = null;
    
    /**
     * Hidden until a download starts; it holds the file size, the progress bar, the received byte
     * count, the speed and the cancel button.
     */
    private JPanel progressPanel = new JPanel();
    private JLabel fileSizeLabel = new JLabel();
	private JLabel progressLabel = new JLabel();
	private JLabel downloadSpeedLabel = new JLabel();
	private JButton cancelButton;
	private JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);

    private JPopupMenu menu = new JPopupMenu();   
    
    private ImageIcon openIcon = new ImageIcon(cl.getResource("resources/Open16.gif"));
    private JMenuItem openItem;
	
	private ImageIcon refreshIcon = new ImageIcon(cl.getResource("resources/Refresh16.gif"));
	/**
	 * Static so other code can trigger a remote refresh through doClick.
	 */
	public static JMenuItem refreshItem;
	/**
	 * Raised while a download writes data, lowered when that download finishes, fails or is
	 * cancelled.
	 */
	public static boolean processing = false;
	
	private ImageIcon downloadIcon = new ImageIcon(cl.getResource("resources/Down16.gif"));
	private JMenuItem downloadItem;
	
	private ImageIcon viewPhotoIcon = new ImageIcon(cl.getResource("resources/viewPhoto16.gif"));
	private JMenuItem viewPhotoItem;
	
	private ImageIcon sendMailIcon = new ImageIcon(cl.getResource("resources/SendMail16.gif"));
	private JMenuItem sendMailItem;
	
	private ImageIcon searchIcon = new ImageIcon(cl.getResource("resources/Find16.gif"));
	private JMenuItem searchItem;
	
	private ImageIcon cutIcon = new ImageIcon(cl.getResource("resources/Cut16.gif"));
	private JMenuItem cutItem;
	
	private ImageIcon copyIcon = new ImageIcon(cl.getResource("resources/Copy16.gif"));
	private JMenuItem copyItem;
	
	private ImageIcon pasteIcon = new ImageIcon(cl.getResource("resources/Paste16.gif"));
	private JMenuItem pasteItem;
	
	private ImageIcon deleteIcon = new ImageIcon(cl.getResource("resources/Delete16.gif"));
	private JMenuItem deleteItem;
	
	private ImageIcon newFolderIcon = new ImageIcon(cl.getResource("resources/newFolder16.gif"));
	private JMenuItem newFolderItem;
	
	private ImageIcon renameIcon = new ImageIcon(cl.getResource("resources/Edit16.gif"));
	private JMenuItem renameItem;
	
	private ImageIcon propertyIcon = new ImageIcon(cl.getResource("resources/Properties16.gif"));
	private JMenuItem propertyItem;
	
	private ImageIcon emailIcon = new ImageIcon(cl.getResource("resources/ComposeMail16.gif"));
	private JMenuItem emailSetItem;
	
	private ImageIcon lockIcon = new ImageIcon(cl.getResource("resources/Host16.gif"));
	private JMenuItem lockItem;
	
	private ImageIcon shareIcon = new ImageIcon(cl.getResource("resources/sharedFolder16.gif"));
	private JMenuItem shareItem;
	
    /**
     * Pending clipboard operation: "CUT", "COPY" or null. A non-null value is what lets the paste
     * button and item switch on in the state rules.
     */
    private String fileOpertionType = null;
    /**
     * Converted ('~'-separated) remote path of the cut or copied node.
     */
    private String fileSrc          = null;
    /**
     * Set only by cut; after a successful move paste reloads this node's parent.
     */
    private DefaultMutableTreeNode srcNode  = null;
    /**
     * Destination of the latest paste; cleared together with the other clipboard fields after a
     * successful paste.
     */
    private String fileDest         = null;
    private DefaultMutableTreeNode destNode = null;
	
	private ImageViewerDialog imageViewerDialog;
	
	private JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
	
	private JButton openButton = new JButton(openIcon);
	
	private JButton downloadButton = new JButton(downloadIcon);
	
	private JButton refreshButton = new JButton(refreshIcon);
	
	private JButton viewPhotoButton = new JButton(viewPhotoIcon);
	
	private JButton newFolderButton = new JButton(newFolderIcon);
	private JButton shareButton = new JButton(shareIcon);
	
	private JButton searchButton = new JButton(searchIcon);
	
	private JButton sendMailButton    = new JButton(sendMailIcon);
	
	private JButton cutButton    = new JButton(cutIcon);
	private JButton copyButton   = new JButton(copyIcon);
	private JButton pasteButton  = new JButton(pasteIcon);
	private JButton renameButton = new JButton(renameIcon);
	private JButton deleteButton = new JButton(deleteIcon);
	private JButton propertyButton  = new JButton(propertyIcon);
	
	private JButton emailSetButton = new JButton(emailIcon);
	
	private JButton lockButton = new JButton(lockIcon);
	
	/**
	 * Read from the isMainUser response header in addRemoteTree; it chooses which rule set the
	 * toolbar and popup use.
	 */
	private boolean isMainUser;
	
	private SecurityDialog securityDialog = null;
	
	/**
	 * Row under the last mouse click, or -1 when the click hit no row.
	 */
	private int startingRow;
	
	private SearchDialog searchDialog;
	
	/**
	 * Resolves to .EHome in the user's home directory, with Temp inside it; constructing these
	 * File objects does not create any folder.
	 */
	private File eHome = new File(System.getProperty("user.home") + File.separator + ".EHome");
	private File temp  = new File(eHome, "Temp");
	
	/**
	 * Build order matters: the popup items exist before the tree's key listener can click them,
	 * and the toolbar comes after the tree because setToolBarState reads remoteTree whenever
	 * selectedNode is set. Title goes north, tree centre, toolbar east and the progress area
	 * south.
	 */
	public RemoteTree(URL codebase, String user) {
		
		this.codebase = codebase;
		this.user = user;

	    // Runs before any component is built so the changed font defaults apply to all of them.
	    initLookAndFeel();
        
        setLayout(new BorderLayout());

        progressPanel.setBorder(BorderFactory.createEtchedBorder());
        progressPanel.setVisible(false);
        progressBar.setStringPainted(true);
        progressPanel.add(fileSizeLabel);
        progressPanel.add(progressBar);
        progressPanel.add(progressLabel);
        progressPanel.add(downloadSpeedLabel);
        // The cancel button reports to this panel as well; actionPerformed asks for confirmation
        // before stopping the download.
        cancelButton = new JButton(Helper.get("Cancel"));
        cancelButton.addActionListener(this);
        progressPanel.add(cancelButton);

        initPopupMenu();
        addTitlePanel();
        addRemoteTree();
        addToolBar();
        add(progressPanel, BorderLayout.SOUTH);
        
    }
    
    /**
     * Replaces the label, menu item, button, text field, combo box and panel fonts in the current
     * look-and-feel defaults, so components of those kinds created afterwards get the same
     * 12-point plain font.
     */
    private void initLookAndFeel() {
	    
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        defaults.put("Label.font",      systemFont);
        defaults.put("MenuItem.font",   systemFont);
        defaults.put("Button.font",     systemFont);
        defaults.put("TextField.font",  systemFont);
        defaults.put("ComboBox.font",   systemFont);
        defaults.put("Panel.font",      systemFont);

    }
    
    /**
     * Fills the east toolbar with ten buttons in the same order as the popup groups. Rollover
     * shows a button's border only under the mouse, and a non-floatable toolbar cannot be dragged
     * out of the panel.
     */
    private void addToolBar() {

    	toolbar.setRollover(true);
    	toolbar.setFloatable(false);
    	
    	this.add(toolbar, BorderLayout.EAST);
    	
    	downloadButton.addActionListener(this);
    	downloadButton.setToolTipText(Helper.get("Download"));
    	toolbar.add(downloadButton);         	
    	
    	refreshButton.addActionListener(this);
    	refreshButton.setToolTipText(Helper.get("Refresh"));
    	toolbar.add(refreshButton);
    	
    	newFolderButton.addActionListener(this);
    	newFolderButton.setToolTipText(Helper.get("NewFolder"));
    	toolbar.add(newFolderButton);
    	
    	shareButton.addActionListener(this);
    	shareButton.setToolTipText(Helper.get("ShareFolder"));
    	toolbar.add(shareButton);
    	
    	cutButton.addActionListener(this);
    	cutButton.setToolTipText(Helper.get("Cut"));
    	toolbar.add(cutButton);

    	copyButton.addActionListener(this);
    	copyButton.setToolTipText(Helper.get("Copy"));
    	toolbar.add(copyButton);
        
    	pasteButton.addActionListener(this);
    	pasteButton.setToolTipText(Helper.get("Paste"));
    	toolbar.add(pasteButton);
    	
    	renameButton.addActionListener(this);
    	renameButton.setToolTipText(Helper.get("Rename"));
    	toolbar.add(renameButton);
    	
    	deleteButton.addActionListener(this);
    	deleteButton.setToolTipText(Helper.get("Delete"));
    	toolbar.add(deleteButton); 

    	propertyButton.addActionListener(this);
    	propertyButton.setToolTipText(Helper.get("Property"));
    	toolbar.add(propertyButton);
    
    	// selectedNode is normally still null here, which switches every button off until the
    	// first click on a row.
    	setToolBarState(selectedNode, isMainUser);
    	
    }
    
    /**
     * Builds the popup in groups separated by lines. Every item reports to actionPerformed, and
     * displayPopupMenu sets their enabled state just before each showing.
     */
    private void initPopupMenu() {

        downloadItem = new JMenuItem(Helper.get("Download"), downloadIcon);
        downloadItem.addActionListener(this);
        menu.add(downloadItem);
        menu.addSeparator();
        
        refreshItem = new JMenuItem(Helper.get("Refresh"), refreshIcon);
        refreshItem.addActionListener(this);
        menu.add(refreshItem);
        menu.addSeparator();
        
        viewPhotoItem = new JMenuItem(Helper.get("BrowseImages"), viewPhotoIcon);
        viewPhotoItem.addActionListener(this);
        menu.add(viewPhotoItem);
        
        newFolderItem = new JMenuItem(Helper.get("NewFolder"), newFolderIcon);
        newFolderItem.addActionListener(this);
        menu.add(newFolderItem);
        
        shareItem = new JMenuItem(Helper.get("ShareFolder"), shareIcon);
        shareItem.addActionListener(this);
        menu.add(shareItem);
        menu.addSeparator();

        searchItem = new JMenuItem(Helper.get("SearchTitle"), searchIcon);
        searchItem.addActionListener(this);
        menu.add(searchItem);
        sendMailItem = new JMenuItem(Helper.get("Send"), sendMailIcon);
        sendMailItem.addActionListener(this);
        menu.add(sendMailItem);
        
        cutItem = new JMenuItem(Helper.get("Cut"), cutIcon);
        cutItem.addActionListener(this);
        menu.add(cutItem);
        
        copyItem = new JMenuItem(Helper.get("Copy"), copyIcon);
        copyItem.addActionListener(this);
        menu.add(copyItem);
        
        pasteItem = new JMenuItem(Helper.get("Paste"), pasteIcon);
        pasteItem.addActionListener(this);
        menu.add(pasteItem);
        menu.addSeparator();
        
        renameItem = new JMenuItem(Helper.get("Rename"), renameIcon);
        renameItem.addActionListener(this);
        menu.add(renameItem);

        deleteItem = new JMenuItem(Helper.get("Delete"), deleteIcon);
        deleteItem.addActionListener(this);
        menu.add(deleteItem);
        menu.addSeparator();
        
        propertyItem = new JMenuItem(Helper.get("Property"), propertyIcon);
        propertyItem.addActionListener(this);
        menu.add(propertyItem);
        
    }
    
    /**
     * Title row: caption, space bar and two capacity labels. The labels stay empty until
     * addRemoteTree reads the figures from the server's headers.
     */
    private void addTitlePanel() {

        titlePanel.setBorder(BorderFactory.createEtchedBorder());
        titleLabel = new JLabel(Helper.get("RemoteSystem"));
        titlePanel.add(titleLabel);
        
        spaceBar.setStringPainted(true);
        titlePanel.add(spaceBar);
        
        totalCapacityLabel = new JLabel();
        titlePanel.add(totalCapacityLabel);
        
        availableCapacityLabel = new JLabel();
        titlePanel.add(availableCapacityLabel);
        add(titlePanel, BorderLayout.NORTH);
        
    }
    
    /**
     * Adds bytes to the used count and recomputes the bar and free-space label; a negative
     * argument lowers the count. The percentage is truncated by integer division, and a quota of 0
     * would make that division throw ArithmeticException.
     */
    public static void updateSpaceBar(long bytes) {
    	
    	usedCapacity = usedCapacity + bytes;
        // Example: a 100 MB quota is 104857600 bytes; with 26214400 bytes used the bar shows
        // 26214400 * 100 / 104857600 = 25.
        int p = (int)(usedCapacity * 100 / (totalCapacity * 1024 * 1024));
        spaceBar.setValue(p);
        
        long availableCapacity = totalCapacity * 1024 * 1024 - usedCapacity;
        availableCapacityLabel.setText("  " + Helper.get("SpaceLabel") + Helper.getConvertedBytes(availableCapacity));

    }

    /**
     * Free bytes are the quota converted from megabytes minus the used bytes; the result goes
     * negative if usage exceeds the quota.
     */
    public static long getAvailableBytes() {

        return (totalCapacity * 1024 * 1024) - usedCapacity;

    }

    /**
     * Enables each toolbar button from the flags of the selected node's schema, using one rule set
     * for the main user and another for other users, each split into folder and file cases.
     */
    private void setToolBarState(DefaultMutableTreeNode node, boolean isMainUser) {
    	
    	// every toolbar button acts on the selected node, so none is on while there is none
    	if (node == null)
    		for (int i = 0; i < toolbar.getComponentCount(); i++)
    			toolbar.getComponent(i).setEnabled(false);
    	if (node != null) {
    		
        	// The rules read the first selected path rather than the node argument; the argument
        	// only decides between switching everything off and applying the rules below.
        	TreePath p = remoteTree.getSelectionPath();
        	// With exactly one path selected, setting it again leaves the selection as it was.
        	if (remoteTree.getSelectionPaths().length == 1)
        		remoteTree.setSelectionPath(p);
        	DefaultMutableTreeNode node1 = (DefaultMutableTreeNode)p.getLastPathComponent();
        	
        	// Every tree node carries a RemoteTreeNodeSchema, and its flags decide each button
        	// below.
        	RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)node1.getUserObject();
        	
        	// Main user: folders are judged by their system, shared, network neighbour and public
        	// resource flags as well as by write access.
        	if (isMainUser) {

            	// A node that allows children is treated as a folder, and folders cannot be
            	// downloaded.
            	if (node1.getAllowsChildren()) {
            		
            		downloadButton.setEnabled(false);

            		// Refresh is off on the network neighbour node, a network neighbour user node
            		// and the public resource node; folders inside those areas can still be
            		// refreshed.
            		if (!rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode())
            			refreshButton.setEnabled(true);
            		else
            			refreshButton.setEnabled(false);
            			
            		if (rs.canWrite() && !rs.isNetworkNeighbourUserNode())
            			newFolderButton.setEnabled(true);
            		else
            			newFolderButton.setEnabled(false);

            		// Sharing is offered only for a folder that is not a system node and has no
            		// tie at all to the network neighbour or public resource areas.
            		if (!rs.isSystemNode() && !rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isBelonged2NetworkNeighbour() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
                		shareButton.setEnabled(true);
                	else
                		shareButton.setEnabled(false);
            		
            		// Cut uses the same test as sharing plus the shared flag, so a shared folder
            		// cannot be moved; rename and delete below repeat this exact test.
            		if (!rs.isSystemNode() && !rs.isShared() && !rs.isNetworkNeighbourNode() && !rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
            			cutButton.setEnabled(true);
            		else
            			cutButton.setEnabled(false);
            		
            		// Copy allows system and shared folders but nothing tied to the network
            		// neighbour or public resource areas.
            		if (!rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
            			copyButton.setEnabled(true);
            		else
            			copyButton.setEnabled(false);

            		// Paste needs a pending cut or copy, the same exclusions as copy, and write
            		// access on the target folder.
            		if (fileOpertionType != null && !rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource()) {
            	    	pasteButton.setEnabled(rs.canWrite());
            		}
            		else
            			pasteButton.setEnabled(false);

        	    	if (!rs.isSystemNode() && !rs.isShared() && !rs.isNetworkNeighbourNode() && !rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
            			renameButton.setEnabled(true);
            		else
            			renameButton.setEnabled(false);
        	    	
            	    if (!rs.isSystemNode() && !rs.isShared() && !rs.isNetworkNeighbourNode() && !rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
            		    deleteButton.setEnabled(true);
            	    else
            		    deleteButton.setEnabled(false);
            	    
                	// Properties remain available for folders inside a public resource; only the
                	// public resource node itself and network neighbour nodes lose them.
                	if (!rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode())
                		propertyButton.setEnabled(true);
                	else
                		propertyButton.setEnabled(false); 
                	    
            	}
            	else {
            		
            		// Main user, file: download is on, write access alone governs cut, rename and
            		// delete, and copy is refused for a file inside a public resource.
            		downloadButton.setEnabled(true);
            		refreshButton.setEnabled(false);
            		newFolderButton.setEnabled(false);
                	shareButton.setEnabled(false);
            		cutButton.setEnabled(rs.canWrite());
            		if (rs.isBelonged2PublicResource())
            			copyButton.setEnabled(false);
            		else
            			copyButton.setEnabled(true);
            		pasteButton.setEnabled(false);
            		renameButton.setEnabled(rs.canWrite());
                	deleteButton.setEnabled(rs.canWrite());
                	propertyButton.setEnabled(true);
            		
            	}
        		
        	}
        	else {
            
        		// Other users: only the shared flag and write access matter for folders, and
        		// sharing is never offered.
        		if (node1.getAllowsChildren()) {
        			
        			downloadButton.setEnabled(false);
        			refreshButton.setEnabled(true);
        			
        			boolean canWrite = rs.canWrite();

        	    	newFolderButton.setEnabled(canWrite);
            		shareButton.setEnabled(false);
            		        	    	
            		if (!rs.isShared() && canWrite)
            			cutButton.setEnabled(true);
            		else
            			cutButton.setEnabled(false);
            		
                    // Unlike the main-user rule, a shared folder cannot even be copied here.
                    if (rs.isShared())
                    	copyButton.setEnabled(false);
                    else
                    	copyButton.setEnabled(true);	      	            		
            		
                    // Paste only needs a pending operation and write access on the target.
                    if (fileOpertionType != null && canWrite)
                    	pasteButton.setEnabled(true);    				
                    else
                    	pasteButton.setEnabled(false);
                    
                    if (!rs.isShared() && canWrite)
                		renameButton.setEnabled(true);
            		else
            			renameButton.setEnabled(false);
                    
                    if (!rs.isShared() && canWrite)
            		    deleteButton.setEnabled(true);
            	    else
            		    deleteButton.setEnabled(false);
                    
            	    propertyButton.setEnabled(true);
            			    				
        		}
        		else {
                	
        			// Other users, file: the same as the main-user file case except that copy is
        			// always on.
        			downloadButton.setEnabled(true);
        			refreshButton.setEnabled(false);
        			newFolderButton.setEnabled(false);
            		shareButton.setEnabled(false);
                    boolean canWrite  = rs.canWrite();
                	cutButton.setEnabled(canWrite);
                	copyButton.setEnabled(true);
                	pasteButton.setEnabled(false);
                	renameButton.setEnabled(canWrite);
                	deleteButton.setEnabled(canWrite);
                	propertyButton.setEnabled(true);

        		}
                
            }
        		
        }
        
    }

	/**
	 * Applies the same rules as setToolBarState to the popup items for the node under the pointer,
	 * then shows the menu there. A trigger away from every row does nothing, leaving selection and
	 * menu untouched.
	 */
	private void displayPopupMenu(boolean isMainUser, MouseEvent e) {

		if (remoteTree.getRowForLocation(e.getX(), e.getY()) != -1) {
			
        	TreePath p = remoteTree.getPathForLocation(e.getX(), e.getY());
        	// with nothing selected yet the clicked row becomes the selection too
        	if (remoteTree.getSelectionCount() <= 1)
        		remoteTree.setSelectionPath(p);        	
        	// When a multi-selection is kept, selectedNode still becomes the clicked node, which
        	// may differ from the first selected path that the toolbar rules read.
        	selectedNode = (DefaultMutableTreeNode)p.getLastPathComponent();
        	
        	RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)selectedNode.getUserObject();
			
        	if (isMainUser) {
            	
            	if (selectedNode.getAllowsChildren()) {
                	
            		downloadItem.setEnabled(false);
            		
            		if (!rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode())
            			refreshItem.setEnabled(true);
            		else
            			refreshItem.setEnabled(false);
            		
                	if (rs.canWrite() && !rs.isNetworkNeighbourUserNode())
                		newFolderItem.setEnabled(true);
                	else
                		newFolderItem.setEnabled(false);
                    
                	if (!rs.isSystemNode() && !rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isBelonged2NetworkNeighbour() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
                		shareItem.setEnabled(true);
                	else
                		shareItem.setEnabled(false);
                	
                	if (!rs.isSystemNode() && !rs.isShared() && !rs.isNetworkNeighbourNode() && !rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
                		cutItem.setEnabled(true);
                	else
                		cutItem.setEnabled(false);
                	
            		if (!rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
            			copyItem.setEnabled(true);
            		else
            			copyItem.setEnabled(false);
            		
                	if (fileOpertionType != null && !rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource()) {
                		pasteItem.setEnabled(rs.canWrite());
                	}
                	else
                		pasteItem.setEnabled(false);

    				if (!rs.isSystemNode() && !rs.isShared() && !rs.isNetworkNeighbourNode() && !rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
                		renameItem.setEnabled(true);
            		else
            			renameItem.setEnabled(false);
            		
            	    if (!rs.isSystemNode() && !rs.isShared() && !rs.isNetworkNeighbourNode() && !rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode() && !rs.isBelonged2PublicResource())
                	    deleteItem.setEnabled(true);
                	else
                	    deleteItem.setEnabled(false);
            	    
                	if (!rs.isBelonged2NetworkNeighbour() && !rs.isNetworkNeighbourNode() && !rs.isNetworkNeighbourUserNode() && !rs.isPublicResourceNode())
                		propertyItem.setEnabled(true);
                	else
                		propertyItem.setEnabled(false);
                	    
            	}
            	else {
            		
            		downloadItem.setEnabled(true);
                	refreshItem.setEnabled(false);
                	newFolderItem.setEnabled(false);
            		shareItem.setEnabled(false);
                	cutItem.setEnabled(rs.canWrite());
                	if (rs.isBelonged2PublicResource())
                		copyItem.setEnabled(false);
                	else
                		copyItem.setEnabled(true);
                	pasteItem.setEnabled(false);
            		renameItem.setEnabled(rs.canWrite());
                	deleteItem.setEnabled(rs.canWrite());
                	propertyItem.setEnabled(true);
            		
            	}
            	
        	}
        	else {
        	    
	        	if (selectedNode.getAllowsChildren()) {

	        		downloadItem.setEnabled(false);
	        		
	        		refreshItem.setEnabled(true);
	        		
	        		boolean canWrite = rs.canWrite();

	        		newFolderItem.setEnabled(canWrite);
                	shareItem.setEnabled(false);
	        		
                    if (!rs.isShared() && canWrite) 
	        			cutItem.setEnabled(true);
	        		else
	        			cutItem.setEnabled(false);
	        		
                    if (rs.isShared())
                    	copyItem.setEnabled(false);
                    else
                    	copyItem.setEnabled(true);	      	            		
	        		
                    if (fileOpertionType != null && canWrite)
                    	pasteItem.setEnabled(true);    				
                    else
                    	pasteItem.setEnabled(false);
                    
                    if (!rs.isShared() && canWrite)
                		renameItem.setEnabled(true);
	        		else
	        			renameItem.setEnabled(false);
                    
                    if (!rs.isShared() && canWrite)
            		    deleteItem.setEnabled(true);
            	    else
            		    deleteItem.setEnabled(false);
                    
            	    propertyItem.setEnabled(true);
	        				
	        	}
	        	else {
	            	
	        		downloadItem.setEnabled(true);
	            	refreshItem.setEnabled(false);
	            	newFolderItem.setEnabled(false);
                	shareItem.setEnabled(false);
	                boolean canWrite  = rs.canWrite();
	            	cutItem.setEnabled(canWrite);
                	copyItem.setEnabled(true);
                	pasteItem.setEnabled(false);
	            	renameItem.setEnabled(canWrite);
	            	deleteItem.setEnabled(canWrite);
	            	propertyItem.setEnabled(true);
	
	            }
            	
        	}
        	
        	// Shown at the pointer position in the tree's own coordinates.
        	menu.show(remoteTree, e.getX(), e.getY());
        	
        }
		
	}
    
    /**
     * Fetches the root of the remote tree, the storage figures and the main-user flag in one
     * request, then builds the JTree and wires mouse and key handling. Any failure, including a
     * missing header, is printed and reported in a dialog, and remoteTree stays null.
     */
    private void addRemoteTree() {

    	try {

    		// The request body is one serialized object; the response carries figures in headers
    		// and the tree in the body.
    		URL url = new URL(codebase + "/servlet/GetRemoteTreeRootNodeServlet"); 
           	URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Content-Type","application/octet-stream");
            
            // Session identity and quota fields are copied into the request so the server knows
            // whose tree to build.
            SessionSchema s = Helper.getSessionSchema();
            
            GetRemoteTreeNodeSchema r = new GetRemoteTreeNodeSchema();
            r.isMainUser     = s.isMainUser;
            r.User           = s.user;
            r.UserID         = s.userID;
        	r.ChildUser      = s.childUser;
        	r.ChildUserID    = s.childUserID;
        	r.TotalCapacity  = s.totalCapacity;
            
            // The body has to be written and closed before any header is read, because reading a
            // header sends the request and no output can be written after that.
            ObjectOutputStream outputToServlet = new ObjectOutputStream(connection.getOutputStream());
            outputToServlet.writeObject(r);
            outputToServlet.flush();
            outputToServlet.close();
            
            // TotalCapacity is in megabytes, so a header of 2048 means 2147483648 bytes. A missing
            // header makes new Long(null) throw NumberFormatException, which ends in the catch
            // below.
            totalCapacity = (new Long(connection.getHeaderField("TotalCapacity"))).longValue();
            totalCapacityLabel.setText(Helper.get("TotalCapacity") + Helper.getConvertedBytes(totalCapacity * 1024 * 1024));
            
            // UsedCapacity is already in bytes and is used without conversion.
            usedCapacity = (new Long(connection.getHeaderField("UsedCapacity"))).longValue();
            spaceBar.setValue((int)(usedCapacity * 100 / (totalCapacity * 1024 * 1024)));
            
            long availableCapacity = totalCapacity * 1024 * 1024 - usedCapacity;
            availableCapacityLabel.setText("  " + Helper.get("SpaceLabel") + Helper.getConvertedBytes(availableCapacity));
            
            // Boolean parsing is case-insensitive; a missing or other value gives false, so the
            // non-main-user rules apply.
            isMainUser = (new Boolean(connection.getHeaderField("isMainUser"))).booleanValue();
            
        	// Reads through openTreeInput, so the stream may only contain classes from the
        	// permitted packages.
        	ObjectInputStream inputFromServlet = openTreeInput(connection.getInputStream());
        	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) inputFromServlet.readObject();
        	inputFromServlet.close();
        	
            DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
            remoteTree = new JTree(treeModel);
            remoteTree.setDragEnabled(true);
        	remoteTree.setToolTipText("Remote");
            remoteTree.setCellRenderer(new LTreeCellRenderer());
            // The root is hidden, so the first level of the server's tree shows as the top rows.
            remoteTree.setRootVisible(false);
            add(new JScrollPane(remoteTree), BorderLayout.CENTER);

            // Expands the first visible row, then the second-to-last and the last. The row count
            // is read again each time: if expanding row 0 leaves four rows, row 2 is expanded, and
            // the rows it adds move which row counts as last for the next call.
            remoteTree.expandRow(0);
            if (remoteTree.getRowCount() - 2 >= 0)
            	remoteTree.expandRow(remoteTree.getRowCount() - 2);
            if (remoteTree.getRowCount() - 1 >= 0)
            	remoteTree.expandRow(remoteTree.getRowCount() - 1);
            
            // Mouse handling: popup triggers show the menu, and any click on a row updates
            // selectedNode and the toolbar.
            remoteTree.addMouseListener(new MouseAdapter() {

                // Popup triggers arrive on press on some platforms and on release on others, so
                // both events go through this check.
                public void mousePressed(MouseEvent e) {

                	if (e.isPopupTrigger())
                    	displayPopupMenu(isMainUser, e);

                }
                
                public void mouseReleased(MouseEvent e) {

                	mousePressed(e);

                }

                public void mouseClicked(MouseEvent e) {

            		// Left and right clicks alike update the selection-dependent toolbar; a click
            		// beside every row only records -1.
            		int row = remoteTree.getRowForLocation(e.getX(), e.getY());
                	startingRow = row;
                    if (row != -1) {
                        TreePath selPath = remoteTree.getPathForLocation(e.getX(), e.getY());
                    	selectedNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
                    	setToolBarState(selectedNode, isMainUser);
                    }

                }
                
            });
            
            // Delete and F2 reuse the popup items so they run through actionPerformed. A disabled
            // item fires no action, so the keys follow the enabled state the last popup left.
            remoteTree.addKeyListener(new KeyAdapter() {
            	
                public void keyReleased(KeyEvent e) {

                	if (e.getKeyCode() == KeyEvent.VK_DELETE)
                		deleteItem.doClick();
                	
                	else if (e.getKeyCode() == KeyEvent.VK_F2)
                		renameItem.doClick();
                	
                }
                
            });
            
    	}
    	catch (Exception e) {
    	
    		e.printStackTrace();
    		// without a tree there is no node, so the toolbar stays off
    		JOptionPane.showMessageDialog(this, "RemoteTree:" + e.getMessage());
    	
    	}
    	
    }
    
    /**
     * Returns false and shows the duplicate message when a child of the relevant folder already
     * has newName as its display string; the comparison is exact and case-sensitive. For RENAME
     * the node itself is among its parent's children, so renaming to the current name counts as a
     * duplicate.
     */
    private boolean verifyFileNameUnique(DefaultMutableTreeNode selectedNode, String newName, int type) {
    	
    	boolean isUnique = true;
    	TreeNode parent = null;
    	if (type == RENAME)
    		parent = selectedNode.getParent();
    	else if (type == NEW)
    		parent = selectedNode;
    	// Stops at the first match, so the message appears once.
    	for (int i = 0; i < parent.getChildCount(); i++) {
    		if (newName.equals(parent.getChildAt(i).toString())) {
    			isUnique = false;
    			JOptionPane.showMessageDialog(this, Helper.get("DuplicateError"));
    			break;
    		}
    	}

    	return isUnique;
 
    }
    
    /**
     * Hands the selected remote files to a mail dialog. Directories are refused first, then the
     * sizes are summed and checked against 10 MB, that is 10485760 bytes, before the dialog opens.
     */
    private void sendMail() {

    	long totalSize = 0;

    	boolean hasDir = false;
        TreePath[] paths = remoteTree.getSelectionPaths();
    	// A single directory anywhere in the selection aborts the whole send after one message.
    	for (int i = 0; i < paths.length; i++) {
    		
    	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
        	RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)node.getUserObject();
        	if (rs.isDirectory()) {
        		hasDir = true;
        		JOptionPane.showMessageDialog(this, Helper.get("SendError"));
        		break;
        	}
    		
    	}
    	
    	if (hasDir == false) {

	    	String[] files = new String[paths.length];
	    	
	    	for (int i = 0; i < paths.length; i++) {
	    		
	    	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
	        	RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)node.getUserObject(); 
				long size = rs.getSize(); 
				totalSize = totalSize + size;
				// Stores the schema path, not the converted '~' form, for the mail dialog.
				files[i] = rs.getPath();

	    	}

	    	// Example: two files of 6 MB and 5 MB total 11534336 bytes, which is over 10485760, so
	    	// the size message is shown and no dialog opens.
	    	if (totalSize > (10 * 1024 * 1024)) {
	    		
	    		// This message is a fixed string rather than text looked up through Helper.
	    		JOptionPane.showMessageDialog(this, "您所要发送的附近大小超过最大限制10M！");
	    		
	    	}
	    	else {
	    		
	            // The mail dialog receives only the file paths; the sizes are not passed on.
	            EmailSchema e = new EmailSchema();
	            e.Files = files;
	            SendMailDialog d = new SendMailDialog(JOptionPane.getFrameForComponent(remoteTree), e);
	            d.setLocationRelativeTo(this);
	            d.setVisible(true);

	    	}
	    	
    	}
    	
    }
    
    /**
     * On Windows, and only when selectedNode is a leaf, hands the quoted path to the command
     * interpreter with /C. On other systems nothing happens, and a failure to start the process is
     * only printed.
     */
    private void open(String path) {  
    	
    	String osName = System.getProperty("os.name");

    	if (osName.toLowerCase().indexOf("windows") != -1 && selectedNode.isLeaf()) {

    		try {
			
        		Runtime rn = Runtime.getRuntime();
        		String cmd = "";
    			// Only these four exact names select cmd.exe; any other Windows name takes
    			// command.com. Example: on Windows XP the command becomes cmd.exe /C followed by
    			// the quoted path.
    			if (osName.equals("Windows NT") || osName.equals("Windows 2000") || osName.equals("Windows XP") || osName.equals("Windows 2003"))
    	            cmd = cmd + "cmd.exe /C \"";
    			else
    	            cmd = cmd + "command.com /C \"";
	    		cmd = cmd + path + "\"";
	    	    rn.exec(cmd);
				    			
    		}
    		catch (IOException e) {
    			
    			e.printStackTrace();
    			
    		}
    		
    	}

    }
    
    /**
     * Wraps a response in an ObjectInputStream that checks each class before it is loaded. Array
     * types are reduced to their element type; the class must then be primitive, lie directly in
     * java.lang, java.util or javax.swing.tree, or have a name starting with
     * com.elvinix.fileserver. Anything else raises InvalidClassException, which reaches the caller
     * through readObject.
     */
    private ObjectInputStream openTreeInput(InputStream in) throws IOException {

        return new ObjectInputStream(in) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class resolved = super.resolveClass(desc);
                Class c = resolved;
                while (c.isArray())
                    c = c.getComponentType();
                String name = c.getName();
                int dot = name.lastIndexOf('.');
                // Example: String[] reduces to java.lang.String and passes, while a class in
                // java.util.concurrent fails because only the direct package is compared. A class
                // without a dot gets an empty package name, which matches no permitted package.
                String pkg = dot == -1 ? "" : name.substring(0, dot);
                if (!c.isPrimitive() && !pkg.equals("java.lang") && !pkg.equals("java.util")
                        && !pkg.equals("javax.swing.tree") && !name.startsWith("com.elvinix.fileserver."))
                    throw new InvalidClassException(name, "unexpected class in tree data");
                return resolved;
            }
        };

    }
    
    /**
     * Reads a text response line by line in the platform default charset and ends every line with
     * CRLF, whatever the server sent. A two-line body a and b comes back as a, CRLF, b, CRLF; an
     * empty body gives an empty string.
     */
    private String getWebContent(String urlString) throws IOException {
         
         String webContent = "";
    
         URL url = new URL(urlString);
         URLConnection connection = url.openConnection();
         InputStream is = connection.getInputStream();
         InputStreamReader isr = new InputStreamReader(is);
         BufferedReader br = new BufferedReader(isr);
         String temp = "";
         while((temp = br.readLine()) != null) {
              webContent = webContent + temp + "\r\n";
         }
         br.close();
         isr.close();
         is.close(); 
         
         return webContent;
    }

    /**
     * Dispatches on the event source, with the menu item and toolbar button for each action
     * sharing one branch.
     */
    public void actionPerformed(ActionEvent e){
  
        Object source = e.getSource();

	    // Properties is the only branch that checks for a missing selection first.
	    if (source == propertyItem || source == propertyButton) {

			if (selectedNode != null) { 
	
	    	    PropertyDialog pd = new PropertyDialog(JOptionPane.getFrameForComponent(remoteTree), selectedNode);
	            pd.setLocationRelativeTo(this);
	            pd.setVisible(true);
	            
			}
	    	
        } 	
    	else if (source == refreshItem || source == refreshButton) {

    		// Network neighbour user nodes are reloaded through their own servlet; every other
    		// node goes through refresh.
    		if ( ((RemoteTreeNodeSchema) selectedNode.getUserObject()).isNetworkNeighbourUserNode() )
    			refreshNetworkUser(selectedNode);
    		else
    			refresh(selectedNode);
    		
    	} 
    	else if (source == downloadItem || source == downloadButton) {

    		// Each click starts a new worker over the current selection; the field keeps only the
    		// latest for cancelling.
    		downloadThread = new DownloadThread();
    		downloadThread.start();
        	    		
    	} 
    	else if (source == sendMailItem || source == sendMailButton) {	    		
    		
			sendMail();		
    		
    	}    	
    	else if (source == cancelButton) {
    		
    		// After confirmation the worker is stopped, the partial file closed and the progress
    		// area hidden. The temporary file stays on disk, so a later download of the same file
    		// can offer to resume from its length.
    		if (JOptionPane.showConfirmDialog(this, Helper.get("CancelDownloadConfirm?"), Helper.get("CancelDownloadConfirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {    			
	    		try {
					
		    		downloadThread.stop();
					processing = false;
					if (raf != null)
						raf.close();
	    			progressBar.setValue(0);
	    			progressPanel.setVisible(false);
		            progressBar.setToolTipText(null);
		    		// Refreshes LocalTree's folder: when its selection is a file, the selection is
		    		// pointed at the parent for the refresh click and restored afterwards, so the
		    		// user's selection survives.
		    		FileNode node2Refresh = LocalTree.selectedNode;
		    		if (node2Refresh.isLeaf())
		    			LocalTree.selectedNode = (FileNode)node2Refresh.getParent();
		    		LocalTree.refreshItem.doClick();
		    		if (node2Refresh.isLeaf())
		    			LocalTree.selectedNode = node2Refresh;
		    		LocalTree.updateLocalMsg();

	    		}
	    		catch (Exception ee) {
	    			
	    			ee.printStackTrace();
	    			
	    		}

    		}
    		
    	}
        else if (source == shareItem || source == shareButton) {
    	    
			// The share dialog receives the schema path of the selected folder.
			String Folder2Share = ((RemoteTreeNodeSchema)selectedNode.getUserObject()).getPath();
            ShareFolderDialog sfd = new ShareFolderDialog(JOptionPane.getFrameForComponent(remoteTree), Folder2Share);
            sfd.setLocationRelativeTo(this);
            sfd.setVisible(true);
    		
        }    				
        else if (source == newFolderItem || source == newFolderButton) 
        	newFolder();
        else if (source == renameItem || source == renameButton) 
        	reName();
        else if (source == deleteItem || source == deleteButton) 
        	delete();
        else if (source == cutItem || source == cutButton)
        	cut();
		else if (source == copyItem || source == copyButton)
			copy();
		else if (source == pasteItem || source == pasteButton)
			paste();
		else if (source == viewPhotoItem || source == viewPhotoButton) {
			// Only a folder selection opens the viewer; a file selection does nothing.
			if (selectedNode.getAllowsChildren()) {
				Vector v = new Vector();
				for(int i = 0, len = selectedNode.getChildCount(); i < len; i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectedNode.getChildAt(i);
					RemoteTreeNodeSchema nodeInfo = (RemoteTreeNodeSchema)node.getUserObject();
					String fileName = nodeInfo.getName().toLowerCase();
					// Matches on the lower-cased name ending, so photo.JPG and photo.jpeg both
					// count; only direct children are scanned, not deeper levels.
					if (fileName.endsWith("gif") || fileName.endsWith("jpg") || fileName.endsWith("jpeg"))
						v.addElement(nodeInfo);
				}
				// The array stays null when nothing matched, which shows the no-images message
				// instead of the viewer.
				RemoteTreeNodeSchema[] nodeInfos = null;
				if (v.size() > 0) {
					nodeInfos = new RemoteTreeNodeSchema[v.size()];
					v.copyInto(nodeInfos);
				}
				if (nodeInfos != null) {
					imageViewerDialog = new ImageViewerDialog(JOptionPane.getFrameForComponent(remoteTree), nodeInfos, codebase);
		            imageViewerDialog.setLocationRelativeTo(this);
		            imageViewerDialog.setVisible(true);
		            imageViewerDialog.start();
				} else JOptionPane.showMessageDialog(this, Helper.get("BrowseImagesError"));
			}
		}
		else if (source == searchItem || source == searchButton) {
			// The search dialog receives the tree and selectedNode.
			searchDialog = new SearchDialog(JOptionPane.getFrameForComponent(remoteTree), remoteTree, selectedNode);
			searchDialog.setLocationRelativeTo(this);
			searchDialog.setVisible(true);
		}
		else if (source == lockButton || source == lockItem) {

			// One security dialog is created on first use and reused; reset runs before every
			// showing.
			if (securityDialog == null)
				securityDialog = new SecurityDialog(JOptionPane.getFrameForComponent(remoteTree));
			securityDialog.setLocationRelativeTo(JOptionPane.getFrameForComponent(remoteTree));
			securityDialog.reset();
			securityDialog.setVisible(true);
			
		}
		
    }
    
    /**
     * Replaces a folder's children with a fresh listing from the server. The request carries the
     * folder in converted form with its read, write and ownership flags. The response is a
     * serialized tree whose first child holds the new children, so the two wrapper levels are
     * dropped.
     */
    public void refresh(DefaultMutableTreeNode nodeToRefresh) {
		
		RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)nodeToRefresh.getUserObject();
		// getConvertedPath is the '~'-separated form used in every request; getPath is the
		// separator-delimited form that newFolder and reName rewrite.
		String folderToRefresh = rs.getConvertedPath();
		
		try {

    		URL url = new URL(codebase + "/servlet/RefreshServlet"); 
           	URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Content-Type","application/octet-stream");
            
            SessionSchema s = Helper.getSessionSchema();

            RefreshSchema r = new RefreshSchema();
    		r.User        = Helper.getSessionSchema().user;
    		r.ChildUser   = s.childUser;
    		r.isMainUser  = s.isMainUser;
    		r.Folder      = folderToRefresh;
            r.canRead     = rs.canRead();
            r.canWrite    = rs.canWrite();
            r.isBelonged2NetworkNeighbour = rs.isBelonged2NetworkNeighbour();
            r.isBelonged2PublicResource   = rs.isBelonged2PublicResource();
    		
            // Unlike addRemoteTree, the output stream is only flushed here before the reply is
            // read.
            ObjectOutputStream outputToServlet = new ObjectOutputStream(connection.getOutputStream());
            outputToServlet.writeObject(r);
            outputToServlet.flush();
        	
        	ObjectInputStream inputFromServlet = openTreeInput(connection.getInputStream());
        	DefaultMutableTreeNode node = (DefaultMutableTreeNode) inputFromServlet.readObject();
        	inputFromServlet.close();
        	
	    	// Children are removed before the reply is examined. If the received node has no
	    	// child, getFirstChild throws NoSuchElementException, the catch prints it and the
	    	// folder shows empty.
	    	nodeToRefresh.removeAllChildren();

	    	// adding a child moves it out of the received node, so the loop drains it
	    	DefaultMutableTreeNode sub = (DefaultMutableTreeNode)node.getFirstChild();
			while (sub.getChildCount() > 0) {
	    		DefaultMutableTreeNode n = (DefaultMutableTreeNode)sub.getFirstChild();
				nodeToRefresh.add(n);
			}
			// updateUI rebuilds the tree's UI so the changed structure is drawn; no model events
			// are fired.
			remoteTree.updateUI();
  
        }		
        catch (Exception e) {
        	
           e.printStackTrace();
            
        }
    	
    }
    
    /**
     * Performs the same replacement as refresh, but asks the network neighbour servlet and
     * identifies the node by its display string as ParentUser.
     */
    public void refreshNetworkUser(DefaultMutableTreeNode nodeToRefresh) {
		
		try {

    		URL url = new URL(codebase + "/servlet/RefreshNetworkNeighbourRootNodeServlet"); 
           	URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Content-Type","application/octet-stream");
            
            RefreshNetworkNeighbourRootNodeSchema r = new RefreshNetworkNeighbourRootNodeSchema();
    		// A DefaultMutableTreeNode's toString is its user object's string, so the name shown
    		// in the tree is what gets sent.
    		r.ParentUser = nodeToRefresh.toString();
    		r.User = Helper.getSessionSchema().user;

            ObjectOutputStream outputToServlet = new ObjectOutputStream(connection.getOutputStream());
            outputToServlet.writeObject(r);
            outputToServlet.flush();

        	ObjectInputStream inputFromServlet = openTreeInput(connection.getInputStream());
        	DefaultMutableTreeNode node = (DefaultMutableTreeNode) inputFromServlet.readObject();
        	inputFromServlet.close();
        	
	    	nodeToRefresh.removeAllChildren();

	    	DefaultMutableTreeNode sub = (DefaultMutableTreeNode)node.getFirstChild();
			while (sub.getChildCount() > 0) {
	    		DefaultMutableTreeNode n = (DefaultMutableTreeNode)sub.getFirstChild();
				nodeToRefresh.add(n);
			}
			remoteTree.updateUI();
  
        }		
        catch (Exception e) {
        	
           e.printStackTrace();
            
        }
    	
    }
    
    /**
     * Asks for a folder name, creates the folder on the server inside selectedNode, and on success
     * adds a matching node locally without reloading the folder.
     */
    private void newFolder() {
    	
    	RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)selectedNode.getUserObject();
    	
    	String newName;
    	String folderToAdd;
    	
    	while (true) {    		
    		
    		// Cancel ends the method; a blank answer prompts once more. Duplicates (whose message
    		// verifyFileNameUnique already showed) and names containing '~' or '^' prompt again.
    		newName = JOptionPane.showInputDialog(this, Helper.get("NewFolder"));
    	
    		if(newName == null) return;
    		
    		if (newName.trim().length() == 0)
    			newName = JOptionPane.showInputDialog(this, Helper.get("NewFolder"));

    		// the second prompt may be cancelled or left blank too
    		if (newName == null) return;
    		if (newName.trim().length() == 0) continue;

    		if (!verifyFileNameUnique(selectedNode, newName, NEW))
    			continue;

    		// remote paths use '~' as separator
    		folderToAdd = rs.getConvertedPath() + "~" + newName;

    		// Example: a folder at ~u~docs with the name new gives ~u~docs~new. The path is built
    		// before the character check, but it is only sent after the check passes.
    		if (newName.indexOf("~") == -1 && newName.indexOf("^") == -1)
    			break;

    		JOptionPane.showMessageDialog(this, Helper.get("RemoteFolderError"));

    	}
    	
    	try {

    		URL url = new URL(codebase + "/servlet/NewFolderServlet"); 
           	URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Content-Type","application/octet-stream");
            
            NewfolderSchema nf = new NewfolderSchema();
    		nf.User   = Helper.getSessionSchema().user;
    		nf.Folder = folderToAdd;
    		
            ObjectOutputStream outputToServlet = new ObjectOutputStream(connection.getOutputStream());
            outputToServlet.writeObject(nf);
            outputToServlet.flush();
        	
        	InputStream is = connection.getInputStream();
        	InputStreamReader isr = new InputStreamReader(is);
        	BufferedReader br = new BufferedReader(isr);
        	
        	// The servlet answers with one line. Boolean parsing turns "true" in any letter case
        	// into true and anything else, including an empty body (null), into false.
        	String result = br.readLine();
        	boolean isSucceed = new Boolean(result).booleanValue();
        	if (isSucceed) {
        		
        		// The new node's schema path uses the local separator, and the node inherits the
        		// parent's read, write and network neighbour flags.
        		RemoteTreeNodeSchema rts = new RemoteTreeNodeSchema(newName);
        		rts.setPath(rs.getPath() + File.separator + newName);
        		rts.setRead(rs.canRead());
        		rts.setWrite(rs.canWrite());
        		rts.setBelonged2NetworkNeighbour(rs.isBelonged2NetworkNeighbour());
        		DefaultMutableTreeNode n = new DefaultMutableTreeNode(rts, true);
        		selectedNode.add(n);
        	    remoteTree.updateUI();
        	    // Expands the selected path so the new folder shows under it.
        	    remoteTree.expandPath(remoteTree.getSelectionPath());
          		
        	}

        	br.close();
        	isr.close();
        	is.close();
            
        }		
        catch (Exception e) {
        	
           e.printStackTrace();
            
        }
    	
    }
    
    /**
     * Non-interactive variant: returns the new node, or null when the name is a duplicate, the
     * server answers anything but true, or the request fails. It does not copy the network
     * neighbour flag and does not repaint the tree, leaving that to the caller.
     */
    public DefaultMutableTreeNode newFolder(String newName, DefaultMutableTreeNode nodeToExpand) {
    	
    	DefaultMutableTreeNode node = null;
    	RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)nodeToExpand.getUserObject();
    	
    	if (verifyFileNameUnique(nodeToExpand, newName, NEW)) {

	    	// The same '~' join as the interactive version, but without the check for '~' and '^'
	    	// in the name.
	    	String folderToAdd = rs.getConvertedPath() + "~" + newName;
	    	
	    	try {
	
	    		URL url = new URL(codebase + "/servlet/NewFolderServlet"); 
	           	URLConnection connection = url.openConnection();
	            connection.setDoOutput(true);
	            connection.setDoInput(true);
	            connection.setUseCaches(false);
	            connection.setDefaultUseCaches(false);
	            connection.setRequestProperty("Content-Type","application/octet-stream");
	            
	            NewfolderSchema nf = new NewfolderSchema();
	    		nf.User   = Helper.getSessionSchema().user;
	    		nf.Folder = folderToAdd;
	    		
	            ObjectOutputStream outputToServlet = new ObjectOutputStream(connection.getOutputStream());
	            outputToServlet.writeObject(nf);
	            outputToServlet.flush();
	        	
	        	InputStream is = connection.getInputStream();
	        	InputStreamReader isr = new InputStreamReader(is);
	        	BufferedReader br = new BufferedReader(isr);
	        	
	        	String result = br.readLine();
	        	boolean isSucceed = new Boolean(result).booleanValue();
	        	if (isSucceed) {
	        		
	        		RemoteTreeNodeSchema rts = new RemoteTreeNodeSchema(newName);
	        		rts.setPath(rs.getPath() + File.separator + newName);
	        		rts.setRead(rs.canRead());
	        		rts.setWrite(rs.canWrite());
	        		node = new DefaultMutableTreeNode(rts, true);
	        		nodeToExpand.add(node);
	          		
	        	}
	
	        	br.close();
	        	isr.close();
	        	is.close();
	            
	        }		
	        catch (Exception e) {
	        	
	           e.printStackTrace();
	            
	        }
        
    	}
    	
    	return node;
    	
    }
    
    /**
     * Renames the selected node on the server, then changes its schema in place. The prompt loop
     * mirrors newFolder, with the current name as the suggested answer.
     */
    private void reName() {
    	
    	RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)selectedNode.getUserObject();
    	String oldFolder = rs.getConvertedPath();
    	
    	String newName;
    	String newFolder;
    	    	
    	while (true) {
    		
    		String name = rs.getName();
    		newName = JOptionPane.showInputDialog(this, Helper.get("RenameMsg"), name);
    		
    	    if(newName == null) return;
			
    	    if (newName.trim().length() == 0)
    	    	newName = JOptionPane.showInputDialog(this, Helper.get("RenameMsg"), name);

    	    // the second prompt may be cancelled or left blank too
    	    if (newName == null) return;
    	    if (newName.trim().length() == 0) continue;

    	    // For a rename the sibling check includes the node itself, so keeping the same name
    	    // reports a duplicate and prompts again.
    	    if (!verifyFileNameUnique(selectedNode, newName, RENAME))
    	    	continue;

    	    // Replaces the last '~' segment: ~u~docs~a.txt renamed to b.txt becomes ~u~docs~b.txt.
    	    int index = oldFolder.lastIndexOf('~');
    	    newFolder = oldFolder.substring(0, index) + "~" + newName;

    	    if (newName.indexOf("~") == -1 && newName.indexOf("^") == -1)
    	    	break;

    	    JOptionPane.showMessageDialog(this, Helper.get("RemoteFolderError"));
    	    
    	}
    	
    	try {

    		URL url = new URL(codebase + "/servlet/RenameServlet"); 
           	URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Content-Type","application/octet-stream");
            
            RenameSchema r = new RenameSchema();
    		r.User    = Helper.getSessionSchema().user;
    		r.OldFile = oldFolder;
    		r.NewFile = newFolder;
    		
            ObjectOutputStream outputToServlet = new ObjectOutputStream(connection.getOutputStream());
            outputToServlet.writeObject(r);
            outputToServlet.flush();
        	
        	InputStream is = connection.getInputStream();
        	InputStreamReader isr = new InputStreamReader(is);
        	BufferedReader br = new BufferedReader(isr);
        	
        	String result = br.readLine();
        	
        	boolean isSucceed = new Boolean(result).booleanValue();
        	if (isSucceed) {
        		
        		// Only this node's name and the last segment of its separator-delimited path
        		// change; the tree then redraws with updateUI.
        		rs.setName(newName);
        		int index1 = rs.getPath().lastIndexOf(File.separator);
        		rs.setPath(rs.getPath().substring(0, index1) + File.separator + newName);
        	    remoteTree.updateUI();
          		
        	}

        	br.close();
        	isr.close();
        	is.close();
            
        }		
        catch (Exception e) {
        	
           e.printStackTrace();
            
        }
    	
    }
    
    /**
     * Deletes every selected node after one confirmation, one request per node, and then moves the
     * selection to the row above the original selection.
     */
    private void delete() {

    	int[] rows = remoteTree.getSelectionRows();
    	// Row just above the selection, used after each deletion. Example: rows 5 and 7 selected
    	// give 4; with row 0 selected the result is -1 and no row is reselected.
    	int selectedIndex = Math.min(rows[0] - 1, rows[rows.length - 1] - 1);
    	
        TreePath[] paths = remoteTree.getSelectionPaths();
        String info = "";
    	String confirm = "";
    	boolean cancel = false;
    	// A single selection names the item in the prompt, with folder or file wording chosen by
    	// getAllowsChildren; the name is taken from selectedNode.
    	if (paths.length == 1) {
    		RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)selectedNode.getUserObject();
    		String name = rs.getName();
    		if (selectedNode.getAllowsChildren()) {
    			confirm = Helper.get("DeleteFolderConfirm");
    			info = Helper.get("DeleteFolderMsg") + "\"" + name + "\"" + Helper.get("Ma");
    		}
    		else {
    			confirm = Helper.get("DeleteFileConfirm");
    			info = Helper.get("DeleteFileMsg") + "\"" + name + "\"" + Helper.get("Ma");
    		}
    	}
    	else if (paths.length > 1) {
        		
    		boolean isContainingRoot = false;
		    // The hidden root's string is Remote, so a parent named Remote marks a top-level node,
		    // and any such node in a multi-selection cancels the whole delete.
		    for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
				String parent = node.getParent().toString();
				if (parent.equals("Remote"))
					isContainingRoot = true;
    		}
		    
    		if (isContainingRoot) {
	    		cancel = true;
	    		JOptionPane.showMessageDialog(this, Helper.get("DeleteRootError"));
		    }    		
		    else {
    			confirm = Helper.get("DeleteMultipleConfirm");
    			String str1 = Helper.get("DeleteMsg1");
    			int number = paths.length;
    			String str2 = Helper.get("DeleteMsg2");
    			// Example: three selected nodes give the DeleteMsg1 text, then 3, then the
    			// DeleteMsg2 text.
    			info = str1 + number + str2;
	    	}
    
    	}
    	
		if (cancel == false) {

	    	if (JOptionPane.showConfirmDialog(this, new JLabel(info), confirm, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

	    		// Each node gets its own request; a failing one is printed and the loop goes on
	    		// with the rest.
	    		for (int i = 0; i < paths.length; i++) {
					
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
					RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)node.getUserObject(); 
					
					String folderToRemove = rs.getConvertedPath();
					// Shared nodes are not sent; each gets its own message instead.
					if (rs.isShared() == false) {					
					    	
					    try {
					
					    		URL url = new URL(codebase + "/servlet/DeleteServlet"); 
					           	URLConnection connection = url.openConnection();
					            connection.setDoOutput(true);
					            connection.setDoInput(true);
					            connection.setUseCaches(false);
					            connection.setDefaultUseCaches(false);
					            connection.setRequestProperty("Content-Type","application/octet-stream");
					            
					            DeleteSchema d = new DeleteSchema();
					    		d.User = Helper.getSessionSchema().user;
					    		d.File = folderToRemove;	
								
					            ObjectOutputStream outputToServlet = new ObjectOutputStream(connection.getOutputStream());
					            outputToServlet.writeObject(d);
					            outputToServlet.flush();
					        	
					        	InputStream is = connection.getInputStream();
					        	InputStreamReader isr = new InputStreamReader(is);
					        	BufferedReader br = new BufferedReader(isr);
					        	
					        	String result = br.readLine();
					        	boolean isSucceed = new Boolean(result).booleanValue();
					        	if (isSucceed) {
					        		// The UsedCapacity header from the delete response replaces
					        		// the local count, so the bar shows the server's figure rather
					        		// than a local subtraction.
					        		node.removeFromParent();
					        		remoteTree.updateUI();
									usedCapacity = (new Long(connection.getHeaderField("UsedCapacity"))).longValue();
									spaceBar.setValue((int)(usedCapacity * 100 / (totalCapacity * 1024 * 1024)));
									long availableCapacity = totalCapacity * 1024 * 1024 - usedCapacity;
									availableCapacityLabel.setText("  " + Helper.get("SpaceLabel") + Helper.getConvertedBytes(availableCapacity));
							    }
					        	br.close();
					        	isr.close();
					        	is.close();
					        	
					        	// After each request the row above the original selection becomes
					        	// selectedNode and is added to the selection, so the next key or
					        	// toolbar action has a target.
					        	if (selectedIndex >= 0) {
					        		selectedNode = (DefaultMutableTreeNode)remoteTree.getPathForRow(selectedIndex).getLastPathComponent();
	    	            			remoteTree.addSelectionRow(selectedIndex);
					        	}
					        	
							}		
					        catch (Exception e) {
					        	
							   e.printStackTrace();
							    
					        }
					    	
				        }
		    			
				        else {
				    	
				        	JOptionPane.showMessageDialog(this, Helper.get("Folder") + "\"" + rs.getName() + "\"" + Helper.get("ShareError"));
    					
				        }
					
	            }

		    }

		}
    	
    }
    
    /**
     * Records the node as a pending move; nothing is sent until paste.
     */
    private void cut() {
    	
    	fileSrc = ((RemoteTreeNodeSchema)selectedNode.getUserObject()).getConvertedPath();
    	srcNode = selectedNode;
    	fileOpertionType = "CUT";
    	
    }
    
    /**
     * Records a pending copy. srcNode keeps whatever an earlier cut left, since paste only reloads
     * the destination after a copy.
     */
    private void copy() {
    	
    	fileSrc = ((RemoteTreeNodeSchema)selectedNode.getUserObject()).getConvertedPath();
    	fileOpertionType = "COPY";
    	
    }
    
    /**
     * Sends the pending cut or copy to the server with the selected folder as destination, after
     * refusing the source itself and anything inside it.
     */
    private void paste() {
    	
    	fileDest = ((RemoteTreeNodeSchema)selectedNode.getUserObject()).getConvertedPath();
    	destNode = selectedNode;
    	
    	boolean isContainedInFileSrc = false;
    	
    	// A destination shorter than the source cannot lie inside it, so the prefix test only runs
    	// otherwise.
    	if (fileDest.length() >= fileSrc.length()) {	        	
        	// a sibling such as ~u~docs2 does not lie inside ~u~docs
        	if (fileDest.equals(fileSrc) || fileDest.startsWith(fileSrc + "~"))
        		isContainedInFileSrc = true;
    	}	                	

    	// The equal case gets its own message and is tested first, even though the containment
    	// test also matches it. Example: source ~u~docs with destination ~u~docs~sub gets the
    	// second message.
    	if (fileSrc.equals(fileDest)) 
    		JOptionPane.showMessageDialog(this, Helper.get("PasteError1"));
    	else {
    		if (isContainedInFileSrc)
    			JOptionPane.showMessageDialog(this, Helper.get("PasteError2"));
    		else {

    			try {
					
		    		URL url = new URL(codebase + "/servlet/PasteServlet"); 
		           	URLConnection connection = url.openConnection();
		            connection.setDoOutput(true);
		            connection.setDoInput(true);
		            connection.setUseCaches(false);
		            connection.setDefaultUseCaches(false);
		            connection.setRequestProperty("Content-Type","application/octet-stream");
		            
		            PasteSchema p = new PasteSchema();
		    		p.User        = Helper.getSessionSchema().user;
		    		p.Type        = fileOpertionType;
		    		p.Source      = fileSrc;
		    		p.Destination = fileDest;

		            ObjectOutputStream outputToServlet = new ObjectOutputStream(connection.getOutputStream());
		            outputToServlet.writeObject(p);
		            outputToServlet.flush();
	
		        	InputStream is = connection.getInputStream();
		        	InputStreamReader isr = new InputStreamReader(is);
		        	BufferedReader br = new BufferedReader(isr);

		        	String result = br.readLine();
		        	boolean isSucceed = new Boolean(result).booleanValue();
		        	if (isSucceed) {
		        		
		        		// A move changes two folders, so the source's parent and the destination
		        		// are both reloaded; a copy only reloads the destination.
		        		if (fileOpertionType.equals("CUT")) {
		        			refresh((DefaultMutableTreeNode)srcNode.getParent());
		        			refresh(destNode);
		        		}
		        		else if (fileOpertionType.equals("COPY"))
		        			refresh(destNode);
						// Capacity comes from this paste response's header; the reloads above used
						// their own connections.
						usedCapacity = (new Long(connection.getHeaderField("UsedCapacity"))).longValue();
						spaceBar.setValue((int)(usedCapacity * 100 / (totalCapacity * 1024 * 1024)));
						long availableCapacity = totalCapacity * 1024 * 1024 - usedCapacity;
						availableCapacityLabel.setText("  " + Helper.get("SpaceLabel") + Helper.getConvertedBytes(availableCapacity));
		        		
						// Clearing the state switches paste off again until the next cut or copy;
						// a failed paste keeps the state so the user can try again.
						fileSrc = null;
						srcNode = null;
						fileDest = null;
						destNode = null;
						fileOpertionType = null;

		        	}

		        	br.close();
		        	isr.close();
		        	is.close();
		            
		        }		
		        catch (Exception e) {
		        	
		           e.printStackTrace();
		            
		        }
		
		} 	
		
	   }
    	
    }
    
	/**
	 * Worker that downloads each selected remote file into LocalTree's selected folder, updating
	 * the progress area through the event thread and optionally reporting downloaded bytes to the
	 * server in batches.
	 */
	class DownloadThread extends Thread {
	    
	    /**
	     * getValue reads the bar's value into currentValue; setValue copies the counters into the
	     * labels and the bar and is posted with invokeLater, so Swing is touched on the event
	     * thread.
	     */
	    Runnable getValue;
	    Runnable setValue;
	    /**
	     * Percentage that setValue shows next.
	     */
	    int value;
	    int currentValue;
	    /**
	     * Byte count from the length response header, used as the base of the percentage.
	     */
	    long fileLength = 0;
	    long downloadedBytes = 0;
	    long startTime;
	    long endTime;
	    long downloadSpeed;
	    /**
	     * Bytes counted since the last report to InsertDownloadedBytesServlet.
	     */
	    long insertDownloadedBytesBuffer = 0;
	  
	    public DownloadThread() {

	        getValue = new Runnable() {		                
	            public void run() {
	                currentValue = progressBar.getValue();
	            }
	        };
		    
		    setValue = new Runnable() {                
	            public void run() {
	                progressLabel.setText(Helper.getConvertedBytes(downloadedBytes));
	                downloadSpeedLabel.setText(Helper.getConvertedBytes(downloadSpeed) + "/" + Helper.get("Second"));
	                progressBar.setValue(value);
	            }
	        };
	    	
	    }
	    
	    public void run() {
	    										
        	TreePath[] paths = remoteTree.getSelectionPaths();
        	// Files are fetched one after another in selection order, each with its own request.
        	for (int k = 0; k < paths.length; k++) {
    	    
        		// The byte counter restarts for each file.
        		downloadedBytes = 0;
        		
        		RemoteTreeNodeSchema rs = (RemoteTreeNodeSchema)((DefaultMutableTreeNode)paths[k].getLastPathComponent()).getUserObject();
            	String fileToDownload = rs.getConvertedPath();

    			String fileNameToDownload = rs.getName();
            	
            	// Only file nodes whose converted path contains '~' are downloaded; folders and
            	// other nodes are passed over without a message.
            	if (fileToDownload.indexOf('~') != -1 && rs.isFile()) {
    				// A folder must be selected in LocalTree as the target; without one the file
    				// is skipped after a message.
    				if (LocalTree.selectedNode == null)
    	            	JOptionPane.showMessageDialog(RemoteTree.this, Helper.get("DownloadError"));
    	            else if (LocalTree.selectedNode != null) {
    	            	File dir = LocalTree.selectedNode.getFile();
    	    			// A selected local file stands for its folder, and LocalTree's selection
    	    			// is moved to that folder.
    	    			if (dir.isFile()) {
    	    				LocalTree.selectedNode = (FileNode)LocalTree.selectedNode.getParent();
    	    				dir = LocalTree.selectedNode.getFile();
    	    			}
    	    			File file = new File(dir, fileNameToDownload);
    	    			// Data goes into the name plus the session's temporary extension and takes
    	    			// the final name only after the whole body arrived.
    	    			File tempFile = new File(dir, fileNameToDownload + Helper.getSessionSchema().tempFileExt);
    	                boolean overwrite = false;
    	                boolean continueDownload = false;
    	                long pos = 0;
    	                // A finished file of the remote size asks to overwrite; a finished file of
    	                // another size is skipped. A shorter temporary file asks to resume from
    	                // its length; one that is not shorter is skipped.
    	                if (file.exists()) {
    	                	if (file.length() == rs.getSize()) 
    	                		overwrite = (JOptionPane.showConfirmDialog(remoteTree, fileNameToDownload + Helper.get("DownloadOverwriteConfirm"), Helper.get("OverWriteConfirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
    	                }
    	                else if (tempFile.exists()) {
	                    	if (tempFile.length() < rs.getSize()) {
	                    		continueDownload = JOptionPane.showConfirmDialog(remoteTree, fileNameToDownload + Helper.get("ContinueDownloadConfirm?"), Helper.get("ContinueDownloadConfirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	                    		if (continueDownload) 
	                    			pos = tempFile.length();	                    			
	                    	}
	                    }
            	        
    	                // Proceeds for a fresh download, a confirmed overwrite or a confirmed
    	                // resume; declining either question skips the file. Example: remote size
    	                // 1000 with a 400-byte temporary file and resume confirmed gives pos 400,
    	                // sent as Offset and used as the write position.
    	                if (((!file.exists() && !tempFile.exists()) || (file.exists() && overwrite) || (tempFile.exists() && continueDownload))) {
    	                	
    	            		// The old file is deleted first so the temporary file can later be
    	            		// renamed to its name.
    	            		if (file.exists() && overwrite == true)
    	    	        		file.delete();

							startTime = System.currentTimeMillis();
    	               
    		    	    	progressPanel.setVisible(true);
            			
    		            	try {
	    		            	
	    		            	processing = true;
	    		                
	    	                	progressBar.setToolTipText(Helper.get("DownloadingLabel") + "\"" + fileNameToDownload + "\"");
	
	    	            		URL url = new URL(codebase + "/servlet/DownloadServlet"); 
	    	                  	URLConnection connection = url.openConnection();
	    	                    connection.setDoOutput(true);
	    	                    connection.setDoInput(true);
	    	                    connection.setUseCaches(false);
	    	                    connection.setDefaultUseCaches(false);
	    	                    connection.setRequestProperty("Content-Type","application/octet-stream");
	
	    	                    DowloadSchema d = new DowloadSchema();
	    	            	    d.User = Helper.getSessionSchema().user;
	    	            	    d.File = fileToDownload;
	    	            	    d.Offset = pos;
	    	    				
	    	                    ObjectOutputStream outputToServlet = new ObjectOutputStream(connection.getOutputStream());
	    	                    outputToServlet.writeObject(d);
	    	                    outputToServlet.flush();
	    	                	
	    	                	// Reading the header sends the request; a missing header throws
	    	                	// NumberFormatException, which the catch below handles.
	    	                	fileLength = (new Long(connection.getHeaderField("length"))).longValue();
	    	                	fileSizeLabel.setText(Helper.getConvertedBytes(fileLength));
	    	                	
	    	                	InputStream is = connection.getInputStream();
	    	        			// rw mode opens an existing temporary file without truncating it,
	    	        			// so seeking to pos keeps the bytes already received.
	    	        			raf = new RandomAccessFile(tempFile, "rw");
	    	        			raf.seek(pos);
	    	        			
								// On resume the counter starts at pos, so the bar begins at the
								// portion already on disk.
								if (continueDownload) {
									downloadedBytes = downloadedBytes + pos;
				    	            SwingUtilities.invokeLater(setValue);
								}
								long initTime = System.currentTimeMillis();
	    	        			int k2 = 0;
	    	        			
								// Buffer size comes from the session; each write stores exactly
								// the k2 bytes that read returned.
								byte[] b = new byte[(int)Helper.getSessionSchema().downloadBuffer];

	    	        			while((k2 = is.read(b)) != -1) {
	    	        			    
	    	        			    // The 1 ms pause after each read gives other threads a turn
	    	        			    // between chunks.
	    	        			    Thread.currentThread().sleep(1);
	    	        				raf.write(b, 0, k2);
	    	        				downloadedBytes = downloadedBytes + k2;
	    	        				
								    // When the session asks for recording, bytes are batched and
								    // reported once the batch reaches the session threshold; the
								    // session total and LocalTree's label are then updated and the
								    // batch restarts at zero. Example: a threshold of 1048576 with
								    // 65536-byte reads reports after the 16th read.
								    if (Helper.getSessionSchema().isRecordDownload) {
	    	
									    insertDownloadedBytesBuffer = insertDownloadedBytesBuffer + k2;
	    	                			
	        	                		if (insertDownloadedBytesBuffer >= Helper.getSessionSchema().insertDownloadedBytesBuffer) {

	        	                			new URL(codebase + "/servlet/InsertDownloadedBytesServlet?UserID=" + Helper.getSessionSchema().userID + "&Bytes=" + insertDownloadedBytesBuffer).openConnection().getInputStream().close();
	    	               	    	
	    	               	    	    	Helper.getSessionSchema().downloadedBytes = Helper.getSessionSchema().downloadedBytes + insertDownloadedBytesBuffer;
	    	                	    	    LocalTree.updateDownloadedLabel();

	    	                	    	    insertDownloadedBytesBuffer = 0;
	    	                			
	    	                		}
	    	                		
								    }
								    
				    	            // Example: a length of 1000 with 500 bytes counted gives 50; a
				    	            // length of 0 would make this division throw.
				    	            value = (int)(downloadedBytes * 100 / fileLength);
									
					        	    long finalTime = System.currentTimeMillis();
									// Speed in bytes per second: 2000000 bytes over 4000 ms gives
									// 500000. The check skips a first read in the same
									// millisecond; on resume the count includes pos.
									if (finalTime - initTime > 0)
										downloadSpeed = downloadedBytes * 1000 / (finalTime - initTime);
				    				
			    	            	SwingUtilities.invokeLater(setValue);

		    	                
	    	                    }
	    	        	    	    
	    	        			raf.close();
	    	        			is.close();
	    	        			
	    	        			// The temporary file takes the final name only after the read loop
	    	        			// reached the end of the stream.
	    	        			tempFile.renameTo(file);
	    	        			progressBar.setValue(0);
	    		    	    	progressPanel.setVisible(false);
	    	                    progressBar.setToolTipText(null);
	    	        			// Clicking LocalTree's refresh item makes the new file appear
	    	        			// there.
	    	        			LocalTree.refreshItem.doClick();
	    	        			LocalTree.updateLocalMsg();
	    	    				processing = false;

								endTime = System.currentTimeMillis();

	    	        			
    	    	            }		
    	    	            catch (Exception e) {
    	    	            	    	            	
    	    	               e.printStackTrace();
    	    	               // the failed download gives back the temporary file and the progress area
    	    	               try {
    	    	            	   if (raf != null)
    	    	            		   raf.close();
    	    	               }
    	    	               catch (IOException ioe) {
    	    	               }
    	    	               processing = false;
    	    	               progressPanel.setVisible(false);
    	    	               // The message is shown, and the loop goes on with the next selected
    	    	               // file.
    	    	               JOptionPane.showMessageDialog(RemoteTree.this, e.getMessage());
    	    	                
    	    	            }
    		    	    	    
    		            }
    	                
    	            }
        	    	    
                }

        	}
        	
        }
	    
	}
	
}
