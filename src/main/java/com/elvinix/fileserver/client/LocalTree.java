/*
 * Shows the local drives and a recycler folder as a Swing tree, with a popup menu and a vertical
 * toolbar whose items all go through actionPerformed to open, cut, copy, paste, create, rename,
 * delete, show properties and upload. Static state ties the parts together: selectedNode is the
 * node each action works on, processing marks an upload in progress, and localTree and refreshItem
 * can be reached from outside. Cut and copy only record a source, and paste does the work. Delete
 * first copies each item into a recycler folder under the user's home. An UploadThread sends the
 * selected files in chunks to a servlet under a temporary name, reporting progress through
 * SwingUtilities.invokeLater, and then asks a second servlet to rename each file.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.RemoteTreeNodeSchema;
import com.elvinix.fileserver.servlet.schema.RenameSchema;
import com.elvinix.fileserver.servlet.schema.UploadSchema;
import com.elvinix.fileserver.swing.LTreeCellRenderer;
import com.elvinix.fileserver.util.MiscTool;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * One actionPerformed serves every menu item and toolbar button; it tells them apart by comparing
 * the event source by identity, so a new control must be registered with addActionListener(this)
 * and matched there.
 */
public class LocalTree extends JPanel implements ActionListener{
  /**
   * Flags for verifyFileNameUnique: NEW checks the children of the given node, RENAME checks its
   * siblings through the parent.
   */
  private static final int NEW = 0;
  private static final int RENAME = 5;
  private URL codebase;
  /**
   * Used to load the icon resources below relative to this class's package, so the resources
   * folder must sit beside the class.
   */
  private Class cl = getClass();
  
  private String encoding = System.getProperty("file.encoding");
  private Font systemFont = new Font(Helper.get("Font"), Font.PLAIN, 12);
  private JPanel titlePanel = new JPanel();
  /**
   * The static label and combo box let the static updateLocalMsg run without an instance;
   * titleLabel stays null until addTitlePanel creates it, so updateLocalMsg must not be called
   * before that.
   */
  private static JLabel titleLabel;
  private static JComboBox drivesBox = new JComboBox();
  /**
   * Static, yet assigned through this in the constructor, so each new panel overwrites the value
   * for all of them.
   */
  private static double availableDays;
  private static String localMsg;
  /**
   * Created in addLocalTree; the static setToolBarState and listener code below all rely on this
   * single shared tree.
   */
  public static JTree localTree; 
  private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Local");
  public static final String MY_COMPUTER = Helper.get("MyComputer");  
  private DefaultMutableTreeNode myComputerNode = new DefaultMutableTreeNode(MY_COMPUTER);
  /**
   * The node the actions operate on; null means the My Computer node is selected, which
   * setToolBarState treats as "only refresh allowed".
   */
  public static FileNode selectedNode = null;

  //popup menu
  private JPopupMenu menu = new JPopupMenu();
  private ImageIcon openIcon = new ImageIcon(cl.getResource("resources/Open16.gif"));
  private JMenuItem openItem;
  private ImageIcon refreshIcon = new ImageIcon(cl.getResource("resources/Refresh16.gif"));
  /**
   * Public and static so other code can trigger a refresh with doClick; newFolder and rename do
   * exactly that to reload the current folder.
   */
  public static JMenuItem refreshItem;
  private ImageIcon uploadIcon = new ImageIcon(cl.getResource("resources/Up16.gif"));
  private JMenuItem uploadItem;
  private ImageIcon viewPhotoIcon = new ImageIcon(cl.getResource("resources/viewPhoto16.gif"));
  private JMenuItem viewPhotoItem;
  private ImageIcon newFolderIcon = new ImageIcon(cl.getResource("resources/newFolder16.gif"));
  private JMenuItem newFolderItem;
  private ImageIcon cutIcon = new ImageIcon(cl.getResource("resources/Cut16.gif"));
  private JMenuItem cutItem;
  private ImageIcon copyIcon = new ImageIcon(cl.getResource("resources/Copy16.gif"));
  private JMenuItem copyItem;
  private ImageIcon pasteIcon = new ImageIcon(cl.getResource("resources/Paste16.gif"));
  private JMenuItem pasteItem;
  private ImageIcon propertyIcon = new ImageIcon(cl.getResource("resources/Properties16.gif"));
  private JMenuItem propertyItem;  
  
  /**
   * Clipboard state: cut and copy fill fileOpertionType, fileSrc and srcNode, and paste fills the
   * destination pair; a null fileSrc is what disables Paste in the menu and toolbar.
   */
  private String fileOpertionType = null;
  private File fileSrc = null;
  private FileNode srcNode = null;
  private File fileDest = null;
  private FileNode destNode = null;
  
  private ImageIcon renameIcon = new ImageIcon(cl.getResource("resources/Edit16.gif"));
  private JMenuItem renameItem;  
  private ImageIcon deleteIcon = new ImageIcon(cl.getResource("resources/Delete16.gif"));
  private JMenuItem deleteItem;
  private ImageIcon lockIcon = new ImageIcon(cl.getResource("resources/Host16.gif"));
  private JMenuItem lockItem;  
  private ImageViewerDialog imageViewerDialog;                                                   
  
  private JPanel progressPanel = new JPanel(); 
  private JLabel fileSizeLabel = new JLabel();
  private JLabel progressLabel = new JLabel();
  private JLabel uploadSpeedLabel = new JLabel();
  private JButton cancelButton;
  /**
   * Kept as a field rather than a local so the Cancel handler in actionPerformed can close the
   * file the upload thread is reading.
   */
  private RandomAccessFile  raf;
  private JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
  /**
   * True while an upload is running; the upload item and button are disabled for leaf nodes while
   * it is set, and the worker and the Cancel handler reset it by assigning a new Boolean.
   */
  public static Boolean processing = new Boolean(false); 
  private UploadThread uploadThread;

  /**
   * Hidden per-user folder ".ElvinixFS" in the home directory; the recycler inside it receives
   * copies of deleted items and is shown as the last child of My Computer.
   */
  private File elvinixFSHome = new File (System.getProperty("user.home") + File.separator+".ElvinixFS");
  public static final String RECYCLER = Helper.get("Recycler");
  private File recycler = new File (elvinixFSHome, RECYCLER);
  private File temp = new File (elvinixFSHome, "Temp");

  //make folder
  private JPanel makingFolderProgressPanel = new JPanel();
  private JLabel makingFolderLabel = new JLabel();
  private JButton cancelUploadingDirButton = new JButton(Helper.get("Cancel"));
  private JPanel statusPanel = new JPanel();
  /**
   * Switches the bottom status area between the "UploadFile" and "MakeFolder" cards; the area
   * stays hidden until an upload starts.
   */
  private CardLayout statusLayout = new CardLayout(1, 1);
  /**
   * The Cancel handler uses activeCount() on this group to decide whether a folder upload (threads
   * in the group) or a single-file upload is running.
   */
  private ThreadGroup threadGroup = new ThreadGroup("UploadDirThreadGroup");
  private boolean stopThreadGroup = false;
  
  //ToolBar
  private JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
  private JButton uploadButton = new JButton(uploadIcon);
  private JButton refreshButton = new JButton(refreshIcon);
  private JButton openButton = new JButton(openIcon);
  private JButton viewPhotoButton = new JButton(viewPhotoIcon);
  private JButton newFolderButton = new JButton(newFolderIcon);
  private JButton cutButton = new JButton(cutIcon);
  private JButton copyButton = new JButton(copyIcon);
  private JButton pasteButton = new JButton(pasteIcon);
  private JButton renameButton = new JButton(renameIcon);
  private JButton deleteButton = new JButton(deleteIcon);  
  private JButton propertyButton = new JButton(propertyIcon);
  //security
  private JButton lockButton = new JButton(lockIcon);
  private SecurityDialog securityDialog = null;
  
  private static JLabel downloadedLabel = new JLabel();

  /**
   * The order of calls matters: addTitlePanel creates titleLabel before updateLocalMsg writes to
   * it, and addToolBar calls setToolBarState, which reads localTree, so addLocalTree must run
   * first.
   */
  public LocalTree(URL codebase, double availableDays){
    this.codebase = codebase;
    // availableDays is static, so this assignment updates the value shared by every instance.
    this.availableDays = availableDays;
    initLookAndFeel();
    setLayout(new BorderLayout());

    //progressPanel
    progressPanel.setBorder(BorderFactory.createEtchedBorder());
    progressBar.setStringPainted(true);
    progressPanel.add(fileSizeLabel); 
    progressPanel.add(progressBar);
    progressPanel.add(progressLabel);
    progressPanel.add(uploadSpeedLabel);
    cancelButton = new JButton(Helper.get("Cancel"));
    progressPanel.add(cancelButton);
    cancelButton.addActionListener(this);
    //make folder progress panel
    makingFolderProgressPanel.setBorder(BorderFactory.createEtchedBorder());
    makingFolderProgressPanel.add(makingFolderLabel);
    makingFolderProgressPanel.add(cancelUploadingDirButton);
    cancelUploadingDirButton.addActionListener(this);
    //statusPanel
    statusPanel.setVisible(false);
    statusPanel.setLayout(statusLayout);
    statusPanel.add("UploadFile", progressPanel);
    statusPanel.add("MakeFolder", makingFolderProgressPanel);    
    add(statusPanel, BorderLayout.SOUTH);
    initPopupMenu();
    addLocalTree();
    addTitlePanel();
    addToolBar();
  }
  
  /**
   * Changes the look-and-feel defaults for the whole application, not just this panel; components
   * created after this call, such as the menu items and title label, pick up the font.
   */
  private void initLookAndFeel(){
    UIDefaults defaults = UIManager.getLookAndFeelDefaults();
    defaults.put("Label.font", systemFont);
    defaults.put("Button.font", systemFont);
    defaults.put("MenuItem.font", systemFont);
    defaults.put("FileChooser.font", systemFont);
    defaults.put("ComboBox.font", systemFont);
  }
  
  /**
   * Every item is registered with this panel as listener; the separators group upload,
   * refresh/open, new folder, clipboard, rename/delete and properties.
   */
  private void initPopupMenu(){
    uploadItem = new JMenuItem(Helper.get("Upload"), uploadIcon);
    uploadItem.addActionListener(this);         
    menu.add(uploadItem);     
    menu.addSeparator()  ;
    refreshItem = new JMenuItem(Helper.get("Refresh"), refreshIcon);
    refreshItem.addActionListener(this);     
    menu.add(refreshItem);    
    openItem = new JMenuItem(Helper.get("Open"), openIcon);
    openItem.addActionListener(this);           
    menu.add(openItem); 
    menu.addSeparator()  ; 
    newFolderItem = new JMenuItem(Helper.get("NewFolder"), newFolderIcon);
    newFolderItem.addActionListener(this);     
    menu.add(newFolderItem);
    menu.addSeparator()  ;
    cutItem = new JMenuItem(Helper.get("Cut"), cutIcon);
    cutItem.addActionListener(this);     
    menu.add(cutItem);
    copyItem = new JMenuItem(Helper.get("Copy"), copyIcon);
    copyItem.addActionListener(this);     
    menu.add(copyItem);
    pasteItem = new JMenuItem(Helper.get("Paste"), pasteIcon);
    pasteItem.addActionListener(this);     
    menu.add(pasteItem);
    menu.addSeparator()  ;
    renameItem = new JMenuItem(Helper.get("Rename"), renameIcon);
    renameItem.addActionListener(this);  
    menu.add(renameItem);
    deleteItem = new JMenuItem(Helper.get("Delete"), deleteIcon);
    deleteItem.addActionListener(this);  
    menu.add(deleteItem);    
    menu.addSeparator()  ;
    propertyItem = new JMenuItem(Helper.get("Property"), propertyIcon);
    propertyItem.addActionListener(this);
    menu.add(propertyItem);    
  }  
  
  /**
   * Builds the north strip: the free-space message, the drive combo box and, in the "JWS" edition
   * only, a user label such as " [u\c]" when a child user is set; the downloaded total is added
   * only if downloads are recorded and this is the main user.
   */
  private void addTitlePanel(){
    titlePanel.setBorder(BorderFactory.createEtchedBorder());
    titleLabel = new JLabel();
    updateLocalMsg();
    titlePanel.add(titleLabel);
    titlePanel.add(drivesBox);
    
    //downloaded
    titlePanel.add(downloadedLabel);
    if (Helper.getEdition().equals("JWS")){
      String user = Helper.getSessionSchema().user;
      if (Helper.getSessionSchema().childUser!=null){
        user += "\\" + Helper.getSessionSchema().childUser;
      }
      downloadedLabel.setText(" [" + user + "]");
      if (Helper.getSessionSchema().isRecordDownload&&Helper.getSessionSchema().isMainUser){
        downloadedLabel.setText(" [" + user + " "+Helper.get("Downloaded") + Helper.getConvertedBytes(Helper.getSessionSchema().downloadedBytes) + "]");
      }
    }    
        
    add(titlePanel, BorderLayout.NORTH);
  }
  
  
  /**
   * Unlike addTitlePanel, this checks only isRecordDownload, not the edition or isMainUser, and it
   * leaves the label unchanged when recording is off.
   */
  public static void updateDownloadedLabel() {
    if (Helper.getSessionSchema().isRecordDownload) {
      String user = Helper.getSessionSchema().user;
      if (Helper.getSessionSchema().childUser!=null) {
        user += "\\"+Helper.getSessionSchema().childUser;
      }
      downloadedLabel.setText(" ["+user+" "+Helper.get("Downloaded")+Helper.getConvertedBytes(Helper.getSessionSchema().downloadedBytes)+"]");
    }
  }
  
  /**
   * The view-photo and lock buttons are never added here, so only the buttons listed below appear;
   * the final setToolBarState call sets their initial enabled state from the node chosen in
   * addLocalTree.
   */
  private void addToolBar(){
    toolbar.setRollover(true);     
    toolbar.setFloatable(false);
    add(toolbar, BorderLayout.EAST);
    uploadButton.addActionListener(this);
    uploadButton.setToolTipText(Helper.get("Upload"));
    toolbar.add(uploadButton);

    refreshButton.addActionListener(this);  
    refreshButton.setToolTipText(Helper.get("Refresh"));
    toolbar.add(refreshButton);
    openButton.addActionListener(this);  
    openButton.setToolTipText(Helper.get("Open"));
    toolbar.add(openButton);
    newFolderButton.addActionListener(this);  
    newFolderButton.setToolTipText(Helper.get("NewFolder"));
    toolbar.add(newFolderButton);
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
    toolbar.addSeparator() ;
    setToolBarState(selectedNode);
  }  
  
  /**
   * Rebuilds the drive combo box from scratch on every call, so repeated calls after paste, delete
   * or refresh do not duplicate entries.
   */
  public static void updateLocalMsg(){
    localMsg = Helper.get("LocalSystem");
    if(drivesBox.getItemCount()>0)  drivesBox.removeAllItems();
    File[] files = Helper.getDrives();
    for(int i=0;i<files.length;i++){
      String path = files[i].toString();
      long freeSpace = Helper.getFreeDiskSpace(path);
      // Drives reporting zero or negative free space (for example an empty removable drive) are
      // left out of the list.
      if(freeSpace>0l){
        // Takes the text before the first colon as the drive letter, so "C:\" becomes "  C "
        // followed by the label and the converted free space; a path with free space but no colon
        // would make substring throw.
        int pos = path.indexOf(":");
        String tmp = "  " + path.substring(0,pos) + " " + Helper.get("LocalMsg3") + Helper.getConvertedBytes(freeSpace);
        tmp = tmp + "  ";
        drivesBox.addItem(tmp);
      }
    }
    localMsg = localMsg + " ";
    
    titleLabel.setText(localMsg);
  }  
  
  /**
   * Appends the recycler after the drives, so it is always the last entry in nodes; addLocalTree
   * and delete take the last child of myComputerNode to be the recycler.
   */
  private void addLocalNodes(){
    rootNode.add(myComputerNode);    
    File[] files = Helper.getDrives();
    File[] nodes = new File[files.length+1];
    nodes[files.length]=recycler;//私有目录
    for(int i=0;i<files.length;i++) nodes[i]=files[i];
    
    String operatingSystem = System.getProperty("os.name");
    // Only the Windows branch uses drive labels; other systems get one plain node per root from
    // Helper.getDrives, then the recycler.
    if(operatingSystem.toLowerCase().indexOf("windows")!=-1){//For Windows
      FileNode node = null;
      for(int i = 0; i<nodes.length;i++){
        node = null;
        // The index equal to files.length is the recycler, which uses the plain constructor
        // without a drive label.
        if(i==files.length){
          node = new FileNode(nodes[i]);
        }
        else{
          String tmp = Helper.getDriveLabel(nodes[i], nodes[i].toString());
          node = new FileNode(tmp, nodes[i]);
        }
        // The floppy root "A:\" is built but not added, so it never appears under My Computer.
        if(!nodes[i].toString().toUpperCase().equals("A:" + File.separator))  myComputerNode.add(node);
        // Picks the second entry as an initial selection; addLocalTree overwrites selectedNode
        // right after building the tree.
        if (i==1){
          selectedNode = node;
        }
      }   
    }   
    else{
      FileNode node = null;
      for(int i = 0; i<nodes.length;i++){
        node = new FileNode(nodes[i]);
        myComputerNode.add(node);
      }      
    }
  }  
  
  /**
   * Rows outside any node (getRowForLocation returns -1) show no menu; otherwise the enabled items
   * follow the same rules as setToolBarState for the clicked node.
   */
  private void displayPopupMenu(MouseEvent event){
    if(localTree.getRowForLocation(event.getX(), event.getY())!=-1){
      TreePath path = localTree.getPathForLocation(event.getX(), event.getY());
      TreeNode node = (TreeNode)(path.getLastPathComponent());
      if(!node.toString().equals(MY_COMPUTER)){
        // A single selection is moved to the right-clicked node, but a multiple selection is kept
        // so delete and upload still act on every selected path.
        if(localTree.getSelectionPaths().length==1) localTree.setSelectionPath(path);
        selectedNode = (FileNode)node;
        if(selectedNode.isDirectory()){
          openItem.setEnabled(false);
          refreshItem.setEnabled(true);        
          uploadItem.setEnabled(false);
          cutItem.setEnabled(true);        
          copyItem.setEnabled(true);        
          pasteItem.setEnabled(true);
          // The recycler is recognised by its display text equal to RECYCLER, and folders cannot
          // be created inside it.
          if(!node.toString().equals(RECYCLER)) newFolderItem.setEnabled(true);
          else newFolderItem.setEnabled(false);
          renameItem.setEnabled(true);        
          deleteItem.setEnabled(true);         
          propertyItem.setEnabled(true);        
        }
        else if(selectedNode.isLeaf()){
          openItem.setEnabled(true);         
          refreshItem.setEnabled(false);  
          if (processing)
            uploadItem.setEnabled(false);        
          else uploadItem.setEnabled(true);           
          cutItem.setEnabled(true);        
          copyItem.setEnabled(true);        
          pasteItem.setEnabled(true);        
          newFolderItem.setEnabled(false);
          renameItem.setEnabled(true);        
          deleteItem.setEnabled(true);        
          propertyItem.setEnabled(true);                    
        }
        // Direct children of My Computer (drives and the recycler) cannot be cut, copied, renamed,
        // deleted or inspected, whatever branch ran above.
        if(selectedNode.getParent().toString().equals(MY_COMPUTER)){
          cutItem.setEnabled(false);        
          copyItem.setEnabled(false);        
          renameItem.setEnabled(false);        
          deleteItem.setEnabled(false);        
          propertyItem.setEnabled(false);        
        }
      }
      else{
        if(node.toString().equals(MY_COMPUTER)){
          openItem.setEnabled(false);          
          refreshItem.setEnabled(true); 
          uploadItem.setEnabled(false);          
          cutItem.setEnabled(false);        
          copyItem.setEnabled(false);        
          pasteItem.setEnabled(false);        
          newFolderItem.setEnabled(false);        
          renameItem.setEnabled(false);        
          deleteItem.setEnabled(false);        
          propertyItem.setEnabled(false);          
        }        
      }
      // Paste depends only on whether something was cut or copied, overriding the per-node
      // settings above.
      if(fileSrc==null) pasteItem.setEnabled(false);
      else pasteItem.setEnabled(true);
      menu.show(localTree, event.getX(), event.getY());
    }
  }
  
  /**
   * Toolbar version of the popup-menu rules; a null node (My Computer) leaves only Refresh
   * enabled, and Paste is decided last from fileSrc.
   */
  private void setToolBarState(FileNode node){
    TreePath path = localTree.getSelectionPath();    
    if(node!=null){
      if(localTree.getSelectionPaths().length==1) localTree.setSelectionPath(path);
      if(node.isDirectory()){
        openButton.setEnabled(false);
        refreshButton.setEnabled(true);   
        viewPhotoButton.setEnabled(true);  
        uploadButton.setEnabled(false);
        cutButton.setEnabled(true);        
        copyButton.setEnabled(true);        
        pasteButton.setEnabled(true);
        if(!node.toString().equals(RECYCLER)) newFolderButton.setEnabled(true);
        else newFolderButton.setEnabled(false);
        renameButton.setEnabled(true);        
        deleteButton.setEnabled(true);        
      }
      else if(node.isLeaf()){
        openButton.setEnabled(true);         
        refreshButton.setEnabled(false);         
        viewPhotoButton.setEnabled(false);
        if (processing)
          uploadButton.setEnabled(false);        
        else uploadButton.setEnabled(true);           
        cutButton.setEnabled(true);        
        copyButton.setEnabled(true);        
        pasteButton.setEnabled(true);        
        newFolderButton.setEnabled(false);        
        renameButton.setEnabled(true);        
        deleteButton.setEnabled(true);                
      }
      // Properties is enabled for any file or folder node here and switched off again just below
      // for top-level nodes.
      propertyButton.setEnabled(true);        
      if(node.getParent().toString().equals(MY_COMPUTER)){
        cutButton.setEnabled(false);        
        copyButton.setEnabled(false);        
        renameButton.setEnabled(false);        
        deleteButton.setEnabled(false);        
        propertyButton.setEnabled(false);        
      }
    }
    else{
      openButton.setEnabled(false);          
      refreshButton.setEnabled(true);  
      viewPhotoButton.setEnabled(false);
      uploadButton.setEnabled(false);          
      cutButton.setEnabled(false);        
      copyButton.setEnabled(false);        
      pasteButton.setEnabled(false);        
      newFolderButton.setEnabled(false);        
      renameButton.setEnabled(false);        
      deleteButton.setEnabled(false);        
      propertyButton.setEnabled(false);      
    }
    if(fileSrc==null) pasteButton.setEnabled(false);
    else pasteButton.setEnabled(true);
  }     
  
  /**
   * Builds the tree with a hidden root, so row 0 is My Computer; expanding it makes row 1 the
   * first drive and row 2 the next node, which becomes the initial selection and must be a
   * FileNode for the cast below.
   */
  private void addLocalTree(){
    addLocalNodes();
    DefaultTreeModel dtm = new DefaultTreeModel(rootNode);
    localTree = new JTree(dtm);
    localTree.setDragEnabled(true);
    localTree.setToolTipText("Local Tree");
    localTree.setCellRenderer(new LTreeCellRenderer());
    localTree.setRootVisible(false); 
    JScrollPane jsp = new JScrollPane(localTree);
    add(jsp, BorderLayout.CENTER);
    localTree.expandRow(0);            
    localTree.addSelectionInterval(2, 2);
    selectedNode = (FileNode)localTree.getSelectionPath().getLastPathComponent();   
    ((FileNode)myComputerNode.getChildAt(myComputerNode.getChildCount()-1)).refresh();//update capacity for Recycler
    // Expanding a node selects only that node and lazily loads its children once, guarded by
    // isExplored; nodeStructureChanged tells the model so the new children appear.
    localTree.addTreeExpansionListener(new TreeExpansionListener(){
      public void treeExpanded(TreeExpansionEvent te){        
        TreePath treePath = te.getPath();
        TreeNode treeNode = (TreeNode)treePath.getLastPathComponent();
        TreePath[] paths = localTree.getSelectionPaths();
        if(paths!=null){
          for(int i = 0;i<paths.length;i++)
            localTree.removeSelectionPath(paths[i]);
        }
        if(!treeNode.toString().equals(MY_COMPUTER)){
          localTree.addSelectionPath(treePath);
          FileNode node = (FileNode)treePath.getLastPathComponent();

          if (!node.isExplored()){
            selectedNode = node;
            node.explore();
            ((DefaultTreeModel)localTree.getModel()).nodeStructureChanged(node);
          }
        }
      }
      // Collapsing runs the same code, so collapsing a folder also makes it the single selection.
      public void treeCollapsed(TreeExpansionEvent te){
        treeExpanded(te);
      }
    });
    localTree.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent event){
        int row = localTree.getRowForLocation(event.getX(), event.getY());
        int count = event.getClickCount();
        if(row!=-1){
          TreePath path = localTree.getPathForLocation(event.getX(), event.getY());
          TreePath cpath = localTree.getSelectionPath();
          TreeNode node = (TreeNode)(path.getLastPathComponent());
          // A single click updates selectedNode (null for My Computer) and the toolbar; a double
          // click opens a leaf only when the clicked path is the same TreePath object as the
          // current selection, compared with == rather than equals.
          if(count==1){
            if(!node.toString().equals(MY_COMPUTER)) selectedNode = (FileNode)node;
            else selectedNode = null;
            setToolBarState(selectedNode);
          }
          else if(count==2){
            if(node.isLeaf()&&path==cpath){
              selectedNode = (FileNode)node; 
              open();             
            }
          }          
        }
      }
      // Popup triggers arrive on press on some platforms and on release on others, so both events
      // are checked.
      public void mousePressed(MouseEvent event){
        if(event.isPopupTrigger()){
          displayPopupMenu(event); 
        }        
      }
      
      public void mouseReleased(MouseEvent event){
        mousePressed(event);
      }
    });
  }

  /**
   * Works only on Windows: the file is handed to the shell with its path in quotes, for example
   * cmd.exe /C "C:\a.txt", so the system opens it with its associated program; other systems do
   * nothing.
   */
  private void open(){
    String operatingSystem = System.getProperty("os.name");
    if(operatingSystem.toLowerCase().indexOf("windows")!=-1){//For Windows
      if(selectedNode.isLeaf()){
        try{
          Runtime r = Runtime.getRuntime();     
          String cmd = "";
          // Only the old Windows 9x family lacks cmd.exe and falls back to command.com.
          if(operatingSystem.equals("Windows 95")||operatingSystem.equals("Windows 98")||operatingSystem.equals("Windows Me")) 
            cmd = cmd + "command.com /C \"";
          else
            cmd = cmd + "cmd.exe /C \"";
          cmd = cmd + selectedNode.getFile().toString() + "\"";
          r.exec(cmd); 
        }
        catch(IOException e){
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Only records the source; nothing moves until paste, which copies and then deletes the source
   * for a cut.
   */
  private void cut(){
    srcNode = selectedNode;
    fileSrc = srcNode.getFile();
    fileOpertionType = "CUT";
  }
  
  private void copy(){
    srcNode = selectedNode;
    fileSrc = srcNode.getFile();
    fileOpertionType = "COPY";
  }
  
  /**
   * Pastes the recorded source into the selected node's file via MiscTool.copyDir and, for a cut,
   * deletes the source afterwards, then refreshes the affected nodes and the free-space list.
   */
  private void paste(){
    try{
      destNode = selectedNode;
      fileDest = destNode.getFile();
      boolean cannotPaste = false;
      String s1 = fileDest.toString();
      // Refuses a destination that is the source or lies inside it, e.g. source C:\a and
      // destination C:\a\b, while its sibling C:\ab may take it.
      if(s1.length()>=fileSrc.toString().length()){
        s1 = s1.substring(0,fileSrc.toString().length());        
        if(fileSrc.toString().equals(s1)&&fileDest.toPath().startsWith(fileSrc.toPath())){
          cannotPaste = true;          
        }
      }
      // The copy would land on the source itself when the destination is the source or its own
      // folder.
      boolean sameFolder = fileSrc.equals(fileDest)||new File(fileDest, fileSrc.getName()).equals(fileSrc);
      if((!sameFolder)&&(!cannotPaste)){
        MiscTool.copyDir(fileSrc, fileDest);
        DefaultTreeModel dtm = (DefaultTreeModel)localTree.getModel();
        FileNode pnode = null;           
        // For a cut both the old parent and the destination are refreshed, because the item
        // disappears from one and appears in the other; a copy only changes the destination.
        if(fileOpertionType.equals("CUT")){
          MiscTool.delete(fileSrc);
          pnode = (FileNode)srcNode.getParent();            
          pnode.refresh();
          dtm.nodeStructureChanged(pnode);
          destNode.refresh();
          dtm.nodeStructureChanged(destNode);          
        }
        else if(fileOpertionType.equals("COPY")){
          destNode.refresh();
          dtm.nodeStructureChanged(destNode);
        }
        // Clearing the source ends the clipboard, so Paste is disabled again and the same cut
        // cannot be pasted twice.
        fileSrc = null;
      }
      else{
        if(sameFolder) JOptionPane.showMessageDialog(this, Helper.get("PasteError1"));
        else if(cannotPaste) JOptionPane.showMessageDialog(this, Helper.get("PasteError2"));        
      }
    }
    catch(IOException ioException){
      ioException.printStackTrace();
      JOptionPane.showMessageDialog(this, ioException.getMessage());
    }
    updateLocalMsg();
  }  
  
  /**
   * Compares the display text of each child with the new name exactly, so "A" and "a" count as
   * different; a duplicate shows an error dialog and returns false.
   */
  private boolean verifyFileNameUnique(DefaultMutableTreeNode selectedNode, String fileName, int flag){
    boolean flagUnique = true;
    int size = 0;
    TreeNode tn = null;
    if(flag==RENAME) tn = selectedNode.getParent();      
    else if(flag==NEW) tn = selectedNode;
    size = tn.getChildCount();
    for(int i =0;i<size;i++){
      String tmp = tn.getChildAt(i).toString();
      if(fileName.equals(tmp)){
        flagUnique = false;
        JOptionPane.showMessageDialog(this, Helper.get("DuplicateError"));
        break;
      }
    }    
    return flagUnique;
  }  
  
  /**
   * Keeps asking until mkdir succeeds or the user cancels; a blank name is asked for once more
   * before the checks, and a null answer from either prompt returns at once.
   */
  private void newFolder(){
    String name = "";
    while(true){
      name = JOptionPane.showInputDialog(this, Helper.get("NewFolder"));//name of new folder
      if(name==null) return;
      else if(name!=null){
        if(name.trim().length()==0) name = JOptionPane.showInputDialog(this, Helper.get("NewFolder"));
        if(name==null) return;
        if(verifyFileNameUnique(selectedNode, name, NEW)){
          File newFolder = new File(selectedNode.getFile(), name);
          boolean sucess = newFolder.mkdir();
          if(sucess){
            // doClick fires this panel's actionPerformed, which runs refresh on the selected
            // folder so the new subfolder shows before the path is expanded.
            refreshItem.doClick();
            localTree.updateUI();
            TreePath path = localTree.getSelectionPath();   
            localTree.expandPath(path);
            break;
          }   
        }
      }      
    }
  }  
  
  /**
   * Loops until renameTo succeeds or the user cancels; the new name is checked against the
   * siblings, and after success the selection moves to the parent, which is refreshed so the tree
   * shows the new name.
   */
  private void rename(){
    while(true){ 
      String name;
      File fileOld = selectedNode.getFile();      
      String oldName = fileOld.getName();
      name = JOptionPane.showInputDialog(this, Helper.get("RenameMsg"), oldName);
      if(name==null) return;
      else if(name!=null){
        if(name.trim().length()==0){
          name = JOptionPane.showInputDialog(this, Helper.get("RenameMsg"), oldName);
        }
        if(name==null) return;
        File fileNew = new File(fileOld.getParentFile(), name);
        if(verifyFileNameUnique(selectedNode, name, RENAME)){
          boolean flag = fileOld.renameTo(fileNew);
          if(flag) break;
        }
      }
    }
    // Selecting the parent before the refresh is needed because refresh only reloads directories,
    // and the renamed node itself would keep its old text.
    TreePath tp = localTree.getSelectionPath().getParentPath();
    localTree.setSelectionPath(tp);
    selectedNode = (FileNode)tp.getLastPathComponent();
    refreshItem.doClick();
    localTree.updateUI();
  } 
  
  /**
   * Asks once for confirmation, naming the item for a single selection or giving the count for
   * several, then deletes every selected path.
   */
  private void delete(){
    TreePath[] tps = localTree.getSelectionPaths();
    String dialogName = "";
    String dialogMessage = "";
    if(tps.length==1){
      String name = selectedNode.getFile().getName();
      if(selectedNode.isDirectory()){
        dialogName = Helper.get("DeleteFolderConfirm");
        dialogMessage = Helper.get("DeleteFolderMsg") + " \"" + name + "\""+Helper.get("Ma");
      }
      else{
        dialogName = Helper.get("DeleteFileConfirm");
        dialogMessage = Helper.get("DeleteFileMsg") + " \"" + name + "\""+Helper.get("Ma");
      }
      
    }
    else if(tps.length>1){
      dialogName = Helper.get("DeleteMultipleConfirm");
      dialogMessage = Helper.get("DeleteMsg1")+ tps.length + " " + Helper.get("DeleteMsg2");      
    }    
    int confirm = 
    JOptionPane.showConfirmDialog(this, dialogMessage, dialogName, JOptionPane.YES_NO_OPTION);
    if(confirm==JOptionPane.YES_OPTION){
      try{
        for(int i = 0;i<tps.length;i++){
          FileNode node = (FileNode)tps[i].getLastPathComponent();          
          File file = node.getFile();
          boolean flag = file.exists();          
          if(flag){          
            // keep a copy in the recycler before deleting
            MiscTool.copyDir(file, recycler);
            flag = MiscTool.delete(file);
            
            // A node is removed from the tree only when MiscTool.delete reports success, and the
            // recycler node is refreshed each time so its capacity stays current.
            if(flag){
              node.removeFromParent();
              FileNode fileNode = (FileNode)myComputerNode.getChildAt(myComputerNode.getChildCount()-1);//update the capacity of Recycler
              fileNode.refresh();    
              localTree.updateUI();
            }
          }
        }          
      }
      catch(IOException e){
        e.printStackTrace();
      } 
    }
    updateLocalMsg();
  }  
  
  
  /**
   * Needs a remote target selected in RemoteTree; the thread then uploads every selected leaf, not
   * just selectedNode.
   */
  private void upload(){
    if(RemoteTree.selectedNode==null){
      JOptionPane.showMessageDialog(this, new JLabel(Helper.get("UploadError")));
    } else if(selectedNode.isLeaf()){
      uploadThread = new UploadThread();
      uploadThread.start();
    }
  }
  
  /**
   * A selected folder reloads its children; the selected rows are saved and restored because
   * nodeStructureChanged would otherwise change the selection. A selected file does nothing, and
   * no selection rebuilds the whole tree.
   */
  public void refresh(){
    if(selectedNode!=null){
      if(selectedNode.isDirectory()){
        int[] rows = localTree.getSelectionRows();
        selectedNode.refresh();
        ((DefaultTreeModel)localTree.getModel()).nodeStructureChanged(selectedNode);
        localTree.setSelectionRows(rows);
      }
    }
    else{
      // Both removals are needed because addLocalNodes adds myComputerNode to the root again and
      // appends every drive to it.
      myComputerNode.removeAllChildren();
      rootNode.removeAllChildren();
      addLocalNodes();
      ((DefaultTreeModel)localTree.getModel()).reload();
      localTree.expandRow(0);
      updateLocalMsg();
    }
  }

  /**
   * Menu items and toolbar buttons with the same purpose run the same method, so their behaviour
   * cannot diverge.
   */
  public void actionPerformed(ActionEvent event){
    Object source = event.getSource();
    if(source==propertyItem||source==propertyButton){
      // Properties are shown only for an existing file; a missing file or a null file does
      // nothing.
      if(selectedNode.getFile()==null||!selectedNode.getFile().exists()) ;      
      else{
        PropertyDialog pd = new PropertyDialog(JOptionPane.getFrameForComponent(localTree), selectedNode.getFile());
        pd.setLocationRelativeTo(this);
        pd.setVisible(true);        
      }
    }
    else if(source==openItem||source==openButton){
      open();
    }
    else if(source==refreshItem||source==refreshButton){
      refresh();
    }
    else if(source==uploadItem||source==uploadButton){
      upload();
    }    
    else if(source==cutItem||source==cutButton){
      cut();
    }        
    else if(source==copyItem||source==copyButton){
      copy();
    }
    else if(source==pasteItem||source==pasteButton){
      paste();
    }    
    else if(source==newFolderItem||source==newFolderButton){      
      newFolder();
    }
    else if(source==renameItem||source==renameButton){      
      rename();
    }    
    else if(source==deleteItem||source==deleteButton){
      delete();
    }
    else if(source==cancelButton||source==cancelUploadingDirButton){      
      int i = 
      JOptionPane.showConfirmDialog(this, Helper.get("CancelUploadConfirm?"), Helper.get("CancelUploadConfirm"), JOptionPane.YES_NO_OPTION);
      if(i==JOptionPane.YES_OPTION){
        try{
          // With no active threads in the group the running job is a single-file upload, which is
          // stopped and its file closed; otherwise the whole folder-upload group is stopped and
          // stopThreadGroup is set.
          if(threadGroup.activeCount()==0){//file uploading
            uploadThread.stop();            
            raf.close();            
          }
          else{//folder uploading
            threadGroup.stop();
            stopThreadGroup = true;
          }
          // Whichever job was cancelled, the progress display is reset and the remote tree
          // refreshed so any partial temporary file shows up there.
          processing = new Boolean(false);
          RemoteTree.refreshItem.doClick();
          progressBar.setToolTipText(null);
          progressBar.setValue(0);
          statusPanel.setVisible(false);
        }
        catch(Exception e){
          e.printStackTrace();
        }
      }      
    }  
    else if(source==lockButton||source==lockItem){
      // The security dialog is created once on first use and reused; reset clears it before each
      // showing.
      if(securityDialog==null) securityDialog = new SecurityDialog(JOptionPane.getFrameForComponent(localTree));
      securityDialog.setLocationRelativeTo(JOptionPane.getFrameForComponent(localTree));    
      securityDialog.reset();
      securityDialog.setVisible(true);
    }    
  }   

  
  /**
   * Uploads every selected leaf, one after another, on a background thread; the fields are written
   * by this thread and read by the setValue runnable on the event thread.
   */
  class UploadThread extends Thread{
    Runnable getValue;
    Runnable setValue;
    int value;
    int currentValue; 
    /**
     * Filled from the server's one-line reply to each chunk; new Boolean(String) is true only for
     * the text "true", ignoring case.
     */
    boolean requestComplet = false;
    /**
     * Tells the server how to treat the temporary file: "New" for a fresh upload, "Overwrite"
     * after confirming a name clash, and "Append" when resuming and after every chunk once the
     * first is sent.
     */
    String operation = "New";
    long uploadedBytes = 0;
    long startTime;
    long endTime;
    long uploadSpeed;
    
    public UploadThread(){
      getValue=new Runnable(){
        public void run(){
          if(requestComplet){
            currentValue = progressBar.getValue();           
          }
        }
      };
      
      // Pushes the byte count, speed and percent to the labels and bar; posted with invokeLater so
      // Swing components are touched on the event thread.
      setValue = new Runnable(){
        public void run(){
          progressLabel.setText(Helper.getConvertedBytes(uploadedBytes));
          uploadSpeedLabel.setText(Helper.getConvertedBytes(uploadSpeed) + "/" + Helper.get("Second"));
          progressBar.setValue(value);
        }
      };
    }
    
    /**
     * For each selected file: check that it exists, that the remote target is writable, that there
     * is enough space and whether the name clashes; then send it chunk by chunk and finally rename
     * the temporary remote file.
     */
    public void run(){
      try{
        FileNode fileNode;
        TreePath[] paths = localTree.getSelectionPaths();
        File localFile = null;
        for(int i = 0;i<paths.length;i++){
          uploadedBytes = 0;
          fileNode = (FileNode)paths[i].getLastPathComponent(); 
          if(fileNode.isLeaf()){
            localFile = fileNode.getFile();
            if(!localFile.exists()){
              JOptionPane.showMessageDialog(LocalTree.this, Helper.get("FileNotExistError"));
            }
            else{
              fileSizeLabel.setText(Helper.getConvertedBytes(localFile.length()));
              //getting selected remote folder which is to upload to
              DefaultMutableTreeNode remoteSelectedNode = RemoteTree.selectedNode; 
              RemoteTreeNodeSchema remoteTreeNodeSchema = (RemoteTreeNodeSchema)remoteSelectedNode.getUserObject();
              boolean continueUpload;
              if(remoteTreeNodeSchema.canWrite()){
                continueUpload = true;
              }
              else{
                continueUpload = false;
                JOptionPane.showMessageDialog(LocalTree.this, Helper.get("UploadError2"));
              }
              if(remoteSelectedNode==null&&continueUpload) JOptionPane.showMessageDialog(LocalTree.this, Helper.get("UploadError"));
              // When the remote selection is a file, which cannot hold children, the upload goes
              // to its parent folder instead.
              if(!remoteSelectedNode.getAllowsChildren()&&continueUpload){
                remoteSelectedNode = (DefaultMutableTreeNode)remoteSelectedNode.getParent();
                remoteTreeNodeSchema = (RemoteTreeNodeSchema)remoteSelectedNode.getUserObject();
              }
              // The full local length is compared with the remote space even when resuming, where
              // only part of the file remains to send.
              boolean enoughSpace = localFile.length()<=RemoteTree.getAvailableBytes();
              if(!enoughSpace&&continueUpload) JOptionPane.showMessageDialog(LocalTree.this, Helper.get("CapacityError"));
              //verify the name of the upload file unique or not
              boolean nameConflict = false;
              boolean isOverWrite = true;              
              boolean tempExists = false;
              long tempSize = 0;     
              boolean isContinueUpload = true;    
              
              // Scans the remote folder for the same name (a clash) or the same name plus
              // tempFileExt (an interrupted upload whose size gives the resume offset); the scan
              // stops at the first match of either kind.
              if(enoughSpace&&continueUpload){
                int size = remoteSelectedNode.getChildCount();
                for(int k = 0;k<size;k++){
                  //Remote Tree Node                  
                  DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)remoteSelectedNode.getChildAt(k);
                  RemoteTreeNodeSchema rn = (RemoteTreeNodeSchema)treeNode.getUserObject();

                  String fileName = rn.getName();
                  if(fileName.equals(localFile.getName())){
                    nameConflict = true;
                    break;
                  }
                  else if(fileName.equals(localFile.getName()+Helper.getSessionSchema().tempFileExt)){//temporary file exists
                    tempSize = rn.getSize();
                    tempExists = true;
                    break;
                  }
                }
                if((nameConflict)&&(!tempExists)){
                  isOverWrite = 
                  JOptionPane.showConfirmDialog(LocalTree.this, Helper.get("OverWriteConfirm?"), Helper.get("OverWriteConfirm"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;
                  if(isOverWrite){
                    operation = "Overwrite";
                  }
                  else{
                    continueUpload = false;
                  }
                }
                if(tempExists){
                  isContinueUpload = 
                  JOptionPane.showConfirmDialog(LocalTree.this, Helper.get("ContinueUpload?"), Helper.get("ContinueUploadConfirm"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;    
                  if(isContinueUpload){
                    operation = "Append";
                  }
                  else{
                    continueUpload = false;
                    tempExists = false;
                  }
                }
                
              }
              // The upload goes ahead exactly when enoughSpace and continueUpload are both true;
              // each of the other two alternatives also requires both.
              if((enoughSpace&&continueUpload)||
                  (enoughSpace&&nameConflict&&isOverWrite&&continueUpload)||
                  (continueUpload&&enoughSpace&&tempExists&&isContinueUpload)){                
                startTime = System.currentTimeMillis();
                statusPanel.setVisible(true);
                statusLayout.show(statusPanel, "UploadFile");
                processing = new Boolean(true);
                progressBar.setToolTipText(Helper.get("Uploading")+"\"" + localFile.toString() + "\"");
                String remoteParentFileName = remoteTreeNodeSchema.getConvertedPath();
                // The remote name joins the folder's converted path and the file name with "~",
                // e.g. "P" and "a.txt" give "P~a.txt"; data is written to that name plus
                // tempFileExt until the rename at the end.
                String remoteFileName = remoteParentFileName + "~" + localFile.getName();
                String tempRemoteFileName = remoteFileName + Helper.getSessionSchema().tempFileExt;
                
                raf = new RandomAccessFile(localFile, "r");                
               
                // Resuming skips the bytes already on the server: the read position moves to
                // tempSize and those bytes count as uploaded, so the percentage starts from there.
                if(tempExists){                  
                  raf.seek(tempSize);
                  uploadedBytes += tempSize;
                  SwingUtilities.invokeLater(setValue);
                }
                processing = new Boolean(true);
                UploadSchema uploadSchema = new UploadSchema();
                int read;
                // Chunk size comes from the session's uploadBuffer, so each request carries at
                // most that many bytes.
                byte[] bytes = new byte[(int)Helper.getSessionSchema().uploadBuffer];
                
                // Each chunk is a separate HTTP request carrying a serialized UploadSchema; an
                // empty file makes read return -1 at once, so the loop body, including the
                // percentage division by the file length, never runs.
                for(;(read=raf.read(bytes))!=-1;){
                  long startTime = System.currentTimeMillis();
                  Thread.currentThread().sleep(5);
                  URL uploadServletURL = new URL(codebase + "/servlet/UploadServlet");
                  URLConnection conn = uploadServletURL.openConnection();                                    
                  conn.setDoOutput(true);
                  conn.setDoInput(true);
                  conn.setUseCaches(false);
                  conn.setDefaultUseCaches(false);
                  conn.setRequestProperty("Content-Type", "application/octet-stream"); 
                  uploadSchema.User = Helper.getSessionSchema().user;                  
                  uploadSchema.Operation = operation;
                  uploadSchema.File = tempRemoteFileName;
                  // A short final read is copied into an array of exactly read bytes so the server
                  // never receives stale bytes from the previous chunk.
                  if(read==bytes.length){
                    uploadSchema.Bytes = bytes;
                  }
                  else{
                    byte[] sendBytes = new byte[read];
                    System.arraycopy(bytes, 0, sendBytes, 0, read);
                    uploadSchema.Bytes = sendBytes;
                  }
                  
                  ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
                  out.writeObject(uploadSchema);
                  out.flush();
                  out.close();
                  uploadedBytes += read;
                  // Percent of the whole file, e.g. 3 MB sent of 4 MB gives 75.
                  value = (int)(uploadedBytes*100/localFile.length());                  
                  InputStream inputstream = conn.getInputStream();
                  InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
                  BufferedReader bufferedReader = new BufferedReader(inputstreamreader);
                  requestComplet = new Boolean(bufferedReader.readLine()).booleanValue();
                  bufferedReader.close();                  
                  inputstreamreader.close();
                  inputstream.close(); 
                  // a chunk the server did not store ends the upload, which is then neither
                  // continued nor renamed as complete
                  if(!requestComplet) throw new IOException(Helper.get("UploadError"));
                  long endTime = System.currentTimeMillis();
                  // Speed is bytes per second for this chunk alone, e.g. 8192 bytes in 40 ms gives
                  // 204800; a chunk timed at 0 ms keeps the previous value.
                  if(endTime-startTime>0){
                    uploadSpeed = (read*1000)/(endTime-startTime);
                  }
                  SwingUtilities.invokeLater(setValue);  
                  requestComplet = false;
                  // From the second chunk on the server must extend the temporary file rather than
                  // start it again.
                  operation = "Append";
                  // Realigns the read position with uploadedBytes, which includes any resumed
                  // offset.
                  raf.seek(uploadedBytes);
                }
                raf.close();
                // rename the temporary remote file to its final name
                URL renameServletURL = new URL(codebase + "/servlet/RenameServlet");
                URLConnection conn = renameServletURL.openConnection();                                    
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                RenameSchema renameSchema = new RenameSchema();
                renameSchema.User = Helper.getSessionSchema().user;
                renameSchema.OldFile = tempRemoteFileName;
                renameSchema.NewFile = remoteFileName;
                ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
                out.writeObject(renameSchema);
                out.flush(); 
                out.close();
                InputStream inputstream = conn.getInputStream();
                InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
                BufferedReader bufferedReader = new BufferedReader(inputstreamreader);
                String otherMsg = bufferedReader.readLine();
                boolean renameSuccessfully = new Boolean(otherMsg).booleanValue();
                bufferedReader.close();                  
                inputstreamreader.close();
                inputstream.close();
                if (!renameSuccessfully) throw new IOException(Helper.get("UploadError"));

                // Once the rename has run, the status area is hidden, the remote space bar is
                // reduced by the file length and the remote tree is refreshed to show the new
                // file.
                processing = new Boolean(false);
                progressBar.setToolTipText(null);
                progressBar.setValue(0);
                statusPanel.setVisible(false);
                RemoteTree.updateSpaceBar(localFile.length());
                endTime = System.currentTimeMillis();
                RemoteTree.refreshItem.doClick();
              }
            }
          }
        }
      }
      catch(Exception e){
        e.printStackTrace();
        // the failed upload gives back the local file and the status area
        try{
          if(raf!=null) raf.close();
        }
        catch(IOException ioe){
        }
        processing = new Boolean(false);
        progressBar.setToolTipText(null);
        progressBar.setValue(0);
        statusPanel.setVisible(false);
        JOptionPane.showMessageDialog(LocalTree.this, e.getMessage());
        RemoteTree.refreshItem.doClick();
      }
    }  
    
    /**
     * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz", or "" when the name has no
     * dot.
     */
    private String getFileExt(String fileName){
      String fileExt = "";
      int pos = fileName.lastIndexOf('.');
      if (pos!=-1)fileExt = fileName.substring(pos+1);
      return fileExt;
    }    
    
  
  }  

}
