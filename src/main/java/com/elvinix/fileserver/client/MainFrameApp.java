/*
 * Builds and runs the main window of a desktop file-server client. The constructor sets the locale
 * and resource stream in Helper, applies fonts, shows the login dialog, copies the session's user
 * and remaining days, builds the toolbar, and shows a progress panel. It then starts LoadThread,
 * which builds the local and remote trees and swaps the progress panel for a split pane holding
 * them. After that it empties the temp folder, may show a renewal reminder and the home shortcut,
 * and fetches server notices. Toolbar clicks all go through actionPerformed, which reads and
 * updates the session schema held by Helper and talks to servlets under Helper's code base.
 */
package com.elvinix.fileserver.client;

import com.elvinix.fileserver.schema.NoticeSchema;
import com.elvinix.fileserver.servlet.schema.GetNoticeSchema;
import com.elvinix.fileserver.servlet.schema.SendInvitationSchema;
import com.elvinix.fileserver.servlet.schema.SetRefereeSchema;
import com.elvinix.fileserver.swing.XLPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * MainFrameApp creates the whole UI
*/
public class MainFrameApp extends JFrame implements ActionListener
{
    /**
     * locale holds the default locale string, such as "zh_CN", which also picks the charset
     * resource file; user is copied from the session after login.
     */
    private String locale, user;
    /**
     * Copied from the session after login, passed to LocalTree, and compared with 7 in LoadThread
     * to decide whether to show the renewal reminder.
     */
    private double availableDays; // "availableDays" indicates user's valid Service Days
    /**
     * ProgressPanel
     */
    private XLPanel progressPanel;
    /**
     * Created in initComponents with range 0 to 100; LoadThread moves it in steps of 10 through
     * invokeLater.
     */
    private JProgressBar progressBar;
    /**
     * Created in the constructor, so it exists only after initComponents has run; LoadThread's
     * update runnable sets its text.
     */
    private JLabel progressLabel;
    /**
     * Resources such as "resources/Home24.gif" are looked up relative to the package of this
     * runtime class.
     */
    private Class cl = getClass();
    private ImageIcon elvinixLogo = new ImageIcon(cl.getResource("resources/ElvinixLogo.gif"));
    /**
     * A hidden folder under the user's home folder; initComponents creates it, and temp and
     * recycler live inside it.
     */
    private File elvinixFSHome = new File(System.getProperty("user.home") + File.separator + ".ElvinixFS"); // Home folder
    /**
     * recycler is assigned in initComponents from a localized folder name; temp is emptied by
     * LoadThread after the trees have loaded.
     */
    private File recycler, temp = new File(elvinixFSHome, "Temp");
    private File licenceFile = new File(elvinixFSHome, "ElvinixFS.lic");
    private Container contentPane;
    private Font systemFont, titleFont;
    private JTextArea licenceArea;
    private String newLicenceInfo = "", oldLicenceInfo = "";
    private JLabel noLicenceLabel;
    private JSplitPane splitPane;
    private LocalTree localTree;
    private RemoteTree remoteTree;
    /**
     * The charset properties stream handed to Helper in the constructor; LoadThread closes it only
     * after a load with no IOException or InterruptedException.
     */
    private InputStream is = null;

    /**
     * Base server address given to main; getCodeBase parses it, and servlet and ad image URLs are
     * built by appending paths to it.
     */
    private String serverURL;

    private JToolBar toolbar;

    // Ads
    private ImageIcon leftAdsLogo;
    /**
     * Holds the left ad image when one loads, otherwise an empty label; either way it is the first
     * item on the toolbar.
     */
    private JLabel leftAdsLabel;
    private ImageIcon rightAdsLogo;
    /**
     * The right-hand counterpart, added as the last toolbar item.
     */
    private JLabel rightAdsLabel;
    // Real buttons
    private ImageIcon homeIcon = new ImageIcon(cl.getResource("resources/Home24.gif"));
    /**
     * Every button is created at field initialization, so actionPerformed can tell them apart by
     * comparing the event source by identity.
     */
    private JButton homeButton = new JButton(homeIcon);
    private ImageIcon changeProfileIcon = new ImageIcon(cl.getResource("resources/Edit24.gif"));
    private JButton changeProfileButton = new JButton(changeProfileIcon);
    private ImageIcon changePwdIcon = new ImageIcon(cl.getResource("resources/Applet24.gif"));
    private JButton changePwdButton = new JButton(changePwdIcon);
    private ImageIcon onlinePayIcon = new ImageIcon(cl.getResource("resources/Export24.gif"));
    /**
     * Shares its icon resource with inviteButton.
     */
    private JButton onlinePayButton = new JButton(onlinePayIcon);
    private ImageIcon preferencesIcon = new ImageIcon(cl.getResource("resources/Bean24.gif"));
    /**
     * A toggle, so its selected state is passed to Helper.setShowSysFile on each click.
     */
    private JToggleButton showSysFileButton = new JToggleButton(preferencesIcon);
    private ImageIcon exitIcon = new ImageIcon(cl.getResource("resources/Stop24.gif"));
    private JButton exitButton = new JButton(exitIcon);
    private ImageIcon aboutIcon = new ImageIcon(cl.getResource("resources/About24.gif"));
    private JButton aboutButton = new JButton(aboutIcon);
    private ImageIcon lockIcon = new ImageIcon(cl.getResource("resources/Pause24.gif"));
    /**
     * Opens the security dialog; it is added to the toolbar only for accounts that are not child
     * accounts.
     */
    private JButton lockButton = new JButton(lockIcon);
    private ImageIcon helpIcon = new ImageIcon(cl.getResource("resources/Help24.gif"));
    private JButton helpButton = new JButton(helpIcon);
    private ImageIcon upgradeIcon = new ImageIcon(cl.getResource("resources/Up24.gif"));
    /**
     * Added only when isApp and hasNewVersion both return true during initComponents, and it gets
     * no tooltip.
     */
    private JButton upgradeButton = new JButton(upgradeIcon);
    private ImageIcon logoffIcon = new ImageIcon(cl.getResource("resources/Logoff24.gif"));
    /**
     * Added only when isApp finds the client jar beside the Java home folder.
     */
    private JButton logoffButton = new JButton(logoffIcon);
    private ImageIcon inviteIcon = new ImageIcon(cl.getResource("resources/Export24.gif"));
    private JButton inviteButton = new JButton(inviteIcon);
    private ImageIcon invitorIcon = new ImageIcon(cl.getResource("resources/Import24.gif"));
    /**
     * Its tooltip includes the referee bonus capacity, converted from megabytes to bytes.
     */
    private JButton refereeButton = new JButton(invitorIcon);
    private ImageIcon suggestionIcon = new ImageIcon(cl.getResource("resources/ComposeMail24.gif"));
    private JButton suggestionButton = new JButton(suggestionIcon);
    /**
     * Status
     */
    private JLabel statusLabel;
    /**
     * The profile, password and suggestion dialogs are rebuilt on every click; only securityDialog
     * is created once and reused.
     */
    private ChangePwdDialog changePwdDialog;
    private ChangeProfileDialog changeProfileDialog;
    private SuggestionDialog suggestionDialog;
    private SecurityDialog securityDialog = null;
    /**
     * A folder under the user's home Favorites folder where the .url shortcut files are written
     * before being opened.
     */
    private File elvinixFavorites = new File(System.getProperty("user.home") + File.separator + "Favorites" + File.separator + ".ElvinixFS"); // Favorites folder for shortcuts
    /**
     * Appended to the window title and to the About text.
     */
    private String version = "3.4";

/*----------------------------------------------------------------------
  *                      Method : MainFrameApp
  * Description : Constructor. addWindowListener and init UI
 ----------------------------------------------------------------------*/
 private ImageIcon windowTitleIcon = new ImageIcon(cl.getResource("resources/ElvinixLogo16.gif"));
    /**
     * The order matters: Helper gets the resource stream before initLookAndFeel reads the font
     * name; login completes before initComponents checks the session; initComponents creates
     * progressBar before it is configured below.
     */
    public MainFrameApp(String serverURL)
    {
        // Uses the 16-pixel logo as the title bar and task switcher icon.
        setIconImage(windowTitleIcon.getImage());

        this.serverURL = serverURL;

        // Initial size; main later maximizes the frame.
        int frameWidth = 950;
        int frameHeight = 700;
        setSize(frameWidth, frameHeight);

        // Location this dialog
        Toolkit tk = Toolkit.getDefaultToolkit();
        int xSize = tk.getScreenSize().width;
        int ySize = tk.getScreenSize().height;
        // Centers the frame, e.g. a 1920x1080 screen gives (1920-950)/2 = 485 and (1080-700)/2 =
        // 190.
        setLocation((xSize - frameWidth) / 2, (ySize - frameHeight) / 2);

        // Closing the window ends the whole JVM, not only this frame.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        // The edition is fixed here, so the branch below always runs.
        String edition = "JWS";
        Helper.setEdition(edition);

        if(edition.equals("JWS"))
        {
            // Locale.toString gives forms like "en_US" or "zh_TW", which also select the notice
            // message variant later.
            locale = Locale.getDefault().toString();
            Helper.setLocale(locale);

            // For locale "zh_CN" this looks for resources/charset_zh_CN.properties and falls back
            // to the generic file when that resource is absent.
            String fileName = "resources/charset_" + locale + ".properties";
            if(cl.getResource(fileName) == null)
                fileName = "resources/charset.properties";
            is = cl.getResourceAsStream(fileName);
            // The stream stays open after this call; LoadThread closes it at the end of a
            // successful load.
            Helper.setResouceStream(is);

            // Must follow setResouceStream, since the font name comes from Helper.get.
            initLookAndFeel();

            // Show AppLogin Dialog
            AppLoginDialog appLoginDialog = new AppLoginDialog(this);
            // Centers the login dialog on this frame, which has been sized and positioned but not
            // yet shown.
            appLoginDialog.setLocationRelativeTo(this);
            appLoginDialog.setVisible(true);

            // Reads the session straight after setVisible returns, so this relies on Helper
            // already holding a session once the login dialog has closed.
            setUser(Helper.getSessionSchema().user);
            setAvailableDays(Helper.getSessionSchema().availableDays);
        }

        // The localized title is followed directly by the version, e.g. a title text then "3.4".
        setTitle(Helper.get("MainFrameApp_Title") + version);

        // Must run before initComponents, because hasNewVersion builds its URL from
        // Helper.getCodeBase.
        Helper.setCodeBase(getCodeBase());

        // Creates the folders, the progress widgets, the split pane and the toolbar that the lines
        // below configure.
        initComponents();

        // Set the delay for tooltip
        ToolTipManager.sharedInstance().setDismissDelay(60000);

        contentPane = this.getContentPane();

        // Grid constraints for XLPanel.add: horizontal fill, centered, no horizontal weight and a
        // vertical weight of 100.
        int fill = GridBagConstraints.HORIZONTAL, anchor = GridBagConstraints.CENTER;
        int wx = 0, wy = 100, gx = 0, gy = 0;

        // ProgressPanel
        progressPanel.setBackground(Color.WHITE);
        Box pBox = Box.createVerticalBox();

        // Makes the bar paint its percentage text, e.g. "40%" when the value is 40.
        progressBar.setStringPainted(true);
        progressBar.setPreferredSize(new Dimension(600, 18));
        pBox.add(progressBar);
        pBox.add(Box.createVerticalStrut(10));
        progressLabel = new JLabel(Helper.get("Initializing"));
        pBox.add(progressLabel);
        progressPanel.add(pBox, gx, gy, 1, 1, fill, anchor, wx, wy);
        // The progress panel fills the content pane until LoadThread removes it and adds the
        // toolbar and split pane.
        contentPane.add(progressPanel);

        (new LoadThread()).start();
    }

/*----------------------------------------------------------------------
  *                      Method : getCodeBase.
  * Usage : This function returns the codebase built from the server URL
  * Arguments :
  * Return Value : URL object
 ----------------------------------------------------------------------*/
    public URL getCodeBase()
    {
        // Stays null when serverURL cannot be parsed, so callers then build strings starting with
        // "null".
        URL codeBase = null;
        try
        {
            // A value without a protocol, such as "server/app", throws MalformedURLException here,
            // which is printed and swallowed.
            codeBase = new URL(serverURL);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return codeBase;
    }

    /**
     * Called once by the constructor with the logged-in user from the session.
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * Called once by the constructor; the value must be set before LoadThread builds LocalTree and
     * checks the reminder.
     */
    public void setAvailableDays(double availableDays)
    {
        this.availableDays = availableDays;
    }


    /**
     * Init Look and Feel
     */
    private void initLookAndFeel()
    {
        // The font family name comes from the locale's resource file, so each locale can use its
        // own face; both sizes are in points.
        systemFont = new Font(Helper.get("Font"), Font.PLAIN, 12);
        titleFont = new Font(Helper.get("Font"), Font.BOLD, 30);

        // Changing the look-and-feel defaults affects only components created afterwards, which is
        // why this runs before initComponents builds the toolbar.
        UIDefaults def = UIManager.getLookAndFeelDefaults();
        def.put("Label.font", systemFont);
        def.put("MenuItem.font", systemFont);
        def.put("FileChooser.font", systemFont);
        def.put("ComboBox.font", systemFont);
        def.put("CheckBox.font", systemFont);
        def.put("List.font", systemFont);
        // Sets tree rows to 18 pixels so rows fit the 12-point font.
        def.put("Tree.rowHeight", new Integer(18));
        def.put("RadioButton.font", systemFont);
        def.put("Button.font", systemFont);
        def.put("Table.font", systemFont);
        def.put("TextField.font", systemFont);
        def.put("TextArea.font", systemFont);
        def.put("PasswordField.font", systemFont);
        def.put("TabbedPane.font", systemFont);
        def.put("ToolTip.font", systemFont);
    }


    /**
     * Called once from LoadThread after both trees exist and the progress panel has been removed.
     */
    private void addContentPane()
    {
        // A fixed toolbar cannot be dragged out of the north edge.
        toolbar.setFloatable(false);
        contentPane.add(toolbar, BorderLayout.NORTH);

        // With continuous layout off, the panes are redrawn only when a divider drag ends.
        splitPane.setContinuousLayout(false);
        splitPane.setOneTouchExpandable(true);
        // The split pane has not been laid out yet, so its width is 0 and the divider lands at
        // half the frame width, e.g. 1280 / 2 = 640.
        splitPane.setDividerLocation((this.getWidth() - splitPane.getWidth()) / 2);
        splitPane.setLeftComponent(localTree);
        splitPane.setRightComponent(remoteTree);
        contentPane.add(splitPane, BorderLayout.CENTER);
        // invalidate then validate lays out the newly added toolbar and split pane in place of the
        // removed progress panel.
        contentPane.invalidate();
        contentPane.validate();
    }

    /**
     * Creates the working folders and widgets and fills the toolbar; which buttons appear depends
     * on the session, so this must run after login.
     */
    public void initComponents()
    {

        // Each folder is created only if missing; mkdir creates only the last folder of the path.
        if(!elvinixFSHome.exists())
            elvinixFSHome.mkdir();

        if(!elvinixFavorites.exists())
            elvinixFavorites.mkdir();

        if(!temp.exists())
            temp.mkdir();
        // The recycler folder name is localized, so each locale gets its own folder name under the
        // home folder.
        recycler = new File(elvinixFSHome, Helper.get("Recycler"));

        if(!recycler.exists())
            recycler.mkdir();

        progressPanel = new XLPanel();
        // The 0 to 100 range matches the values LoadThread sets, from 10 up to 100.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setStringPainted(true);

        // A text area 18 rows high and 60 columns wide, with a label built from the localized
        // decline text.
        licenceArea = new JTextArea(18, 60);
        noLicenceLabel = new JLabel(Helper.get("DeclineText"));

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        toolbar = new JToolBar();

        // Ads
        try
        {
            // ImageIcon loads the image from the URL while it is being constructed; if getCodeBase
            // returned null, building the URL throws and the catch leaves the ad out.
            leftAdsLogo = new ImageIcon(new URL(getCodeBase() + "/images/ads/left_ads.gif"));

            // A height of -1 means the GIF failed to load, so the JPG variant is tried next.
            if(leftAdsLogo.getIconHeight() == -1)
                leftAdsLogo = new ImageIcon(new URL(getCodeBase() + "/images/ads/left_ads.jpg"));

            // If leftAdsLogo.getIconHeight() != -1, the image is loaded already
            if(leftAdsLogo.getIconHeight() != -1)
            {
                leftAdsLabel = new JLabel(leftAdsLogo);
                leftAdsLabel.setBorder(BorderFactory.createEtchedBorder());
            }
            else
                leftAdsLabel = new JLabel();
            // An empty label is still added when neither image loaded.
            toolbar.add(leftAdsLabel);
        }
        catch(Exception e)
        {}

        homeButton.setToolTipText(Helper.get("MainFrameApp_homeButton"));
        homeButton.addActionListener(this);
        toolbar.add(homeButton);

        /* Child account can not access these functions */
        if(Helper.getSessionSchema() != null && Helper.getSessionSchema().childUser == null)
        {
            changeProfileButton.setToolTipText(Helper.get("MainFrameApp_changeProfileButton"));
            changeProfileButton.addActionListener(this);
            toolbar.add(changeProfileButton);
            changePwdButton.setToolTipText(Helper.get("MainFrameApp_changePwdButton"));
            changePwdButton.addActionListener(this);
            toolbar.add(changePwdButton);
        }

        showSysFileButton.setToolTipText(Helper.get("MainFrameApp_showSysFileButton"));
        showSysFileButton.addActionListener(this);
        toolbar.add(showSysFileButton);

        if(Helper.getSessionSchema() != null && Helper.getSessionSchema().childUser == null)
        {
            inviteButton.setToolTipText(Helper.get("MainFrameApp_inviteButton"));
            inviteButton.addActionListener(this);
            toolbar.add(inviteButton);

            // The button stays on the toolbar but is disabled when no invitations are left.
            if(Helper.getSessionSchema().availableInvitations == 0)
                inviteButton.setEnabled(false);

            // The bonus is stored in megabytes and multiplied by 1024*1024 into bytes, e.g. 50
            // becomes 52428800, before Helper formats it.
            refereeButton.setToolTipText(Helper.get("MainFrameApp_refereeButton") + Helper.getConvertedBytes(Helper.getSessionSchema().bonusCapacityForReferee * 1024 * 1024));
            refereeButton.addActionListener(this);
            toolbar.add(refereeButton);
        }

        suggestionButton.setToolTipText(Helper.get("MainFrameApp_suggestionButton"));
        suggestionButton.addActionListener(this);
        toolbar.add(suggestionButton);

        /* Child account can not access these functions */
        if(Helper.getSessionSchema() != null && Helper.getSessionSchema().childUser == null)
        {
            // The lock button is shown under the same non-child-account condition.
            lockButton.setToolTipText(Helper.get("MainFrameApp_lockButton"));
            lockButton.addActionListener(this);
            toolbar.add(lockButton);
        }

        // logoff and upgrade are offered only when the client jar sits beside the Java home
        // folder.
        if(isApp())
        {
            logoffButton.setToolTipText(Helper.get("MainFrameApp_logoffButton"));
            logoffButton.addActionListener(this);
            toolbar.add(logoffButton);
            // Contacts the upgrade servlet while the toolbar is being built; any failure counts as
            // no new version.
            if(hasNewVersion())
            {
                upgradeButton.addActionListener(this);
                toolbar.add(upgradeButton);
            }
        }

        // Exit, help and about are added for every account, after the optional logoff and upgrade
        // buttons.
        exitButton.setToolTipText(Helper.get("MainFrameApp_exitButton"));
        exitButton.addActionListener(this);
        toolbar.add(exitButton);

        helpButton.setToolTipText(Helper.get("MainFrameApp_helpButton"));
        helpButton.addActionListener(this);
        toolbar.add(helpButton);

        aboutButton.setToolTipText(Helper.get("MainFrameApp_aboutButton"));
        aboutButton.addActionListener(this);
        toolbar.add(aboutButton);

        // Ads
        try
        {
            // Same loading rule as the left ad: try the GIF, then the JPG, and otherwise use an
            // empty label.
            rightAdsLogo = new ImageIcon(new URL(getCodeBase() + "/images/ads/right_ads.gif"));

            if(rightAdsLogo.getIconHeight() == -1)
                rightAdsLogo = new ImageIcon(new URL(getCodeBase() + "/images/ads/right_ads.jpg"));

            // If rightAdsLogo.getIconHeight() != -1, the image is loaded already
            if(rightAdsLogo.getIconHeight() != -1)
            {
                rightAdsLabel = new JLabel(rightAdsLogo);
                rightAdsLabel.setBorder(BorderFactory.createEtchedBorder());
            }
            else
                rightAdsLabel = new JLabel();
            toolbar.add(rightAdsLabel);
        }
        catch(Exception e)
        {}
    }

    /**
     * Runs the loading steps off the event thread and posts each progress update to the event
     * thread through invokeLater.
     */
    class LoadThread extends Thread
    {
        /**
         * One Runnable reused for every update; it reads value and loadingMsg when it runs on the
         * event thread.
         */
        Runnable updateThread;
        int value;
        String loadingMsg;
        /**
         * A pause of 1 millisecond between steps.
         */
        long sleepTime = 1;

        public LoadThread()
        {
            // The runnable touches only the Swing widgets, so these calls happen on the event
            // thread rather than on this loader thread.
            updateThread = new Runnable()
            {
                public void run()
                {
                    progressBar.setValue(value);
                    progressLabel.setText(loadingMsg);
                }
            };
        }

        public void run()
        {
            try
            {
                // Steps 10 to 50 change only the bar, since loadingMsg is still null until step
                // 60.
                sleep(sleepTime); // just to show initializing
                value = 10;
                SwingUtilities.invokeLater(updateThread);
                sleep(sleepTime);
                value = 20;
                SwingUtilities.invokeLater(updateThread);
                sleep(sleepTime);
                value = 30;
                SwingUtilities.invokeLater(updateThread);
                sleep(sleepTime);
                value = 40;
                SwingUtilities.invokeLater(updateThread);
                sleep(sleepTime);
                value = 50;
                SwingUtilities.invokeLater(updateThread);
                sleep(sleepTime);
                value = 60;
                // From 60 on, each step sets a localized message before posting the update.
                loadingMsg = Helper.get("LoadingLocalSystem");
                SwingUtilities.invokeLater(updateThread);
                sleep(sleepTime);
                // Building the local tree needs the code base and the remaining days from the
                // session.
                localTree = new LocalTree(getCodeBase(), availableDays);
                value = 70;
                loadingMsg = Helper.get("LoadedLocalSystem");
                SwingUtilities.invokeLater(updateThread);
                sleep(sleepTime);
                value = 80;
                loadingMsg = Helper.get("LoadingRemoteSystem");
                SwingUtilities.invokeLater(updateThread);
                // Built for the session user and then registered in Helper so other classes can
                // reach the remote tree.
                remoteTree = new RemoteTree(getCodeBase(), Helper.getSessionSchema().user);
                Helper.setRemoteTree(remoteTree);
                value = 90;
                loadingMsg = Helper.get("LoadedRemoteSystem");
                SwingUtilities.invokeLater(updateThread);
                sleep(sleepTime);
                value = 100;
                loadingMsg = Helper.get("LoadOver");
                SwingUtilities.invokeLater(updateThread);
                sleep(sleepTime);

                // The progress panel is removed before the toolbar and split pane are added.
                contentPane.remove(progressPanel);
                addContentPane();

                // Closes the charset stream given to Helper; this line is skipped if any step
                // above throws.
                is.close();
            }
            catch(IOException e)
            {
                // Both exception kinds are printed and their messages shown, and the thread then
                // carries on with cleanup.
                e.printStackTrace();
                JOptionPane.showMessageDialog(MainFrameApp.this, e.getMessage());
            }

            catch(InterruptedException e1)
            {
                e1.printStackTrace();
                JOptionPane.showMessageDialog(MainFrameApp.this, e1.getMessage());
            }

            // Delete Temp folder contents
            File inTemp[] = temp.listFiles();
            // Deletes only the direct entries of temp, and File.delete removes a folder only when
            // it is empty.
            for(int j = 0; j < inTemp.length; j++)
            {
                 inTemp[j].delete();
            }

            // Remind user to renew
            if(availableDays <= 7)
            {
                // With no fraction digits the days print as whole numbers, e.g. 3.4 shows as "3",
                // under NumberFormat's half-even rounding.
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(0);
                nf.setMinimumFractionDigits(0);
                // Shown only when 7 or fewer days remain; the try block that follows is inside the
                // same branch, so the home shortcut opens only then.
                JOptionPane.showMessageDialog(MainFrameApp.this,
                    new JLabel(Helper.get("LocalMsg1") + nf.format(availableDays) + Helper.get("LocalMsg2") + Helper.get("SubscribeHint")));


            try
            {
            // This local temp and the local is below hide the fields of the same names.
            String temp = "";
            InputStream is = cl.getResourceAsStream("resources/home.url");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String x = "";
            // Each line keeps its newline, and println adds one more at the end.
            while((x = br.readLine()) != null)
                temp += x + "\n";

            br.close();
            isr.close();
            is.close();

            if(!elvinixFavorites.exists())
                elvinixFavorites.mkdir();

            // Overwrites login.url in the Favorites folder each time the reminder runs.
            File file = new File(elvinixFavorites + File.separator + "login.url");
            PrintWriter printWriter = new PrintWriter(new FileOutputStream(file));
            printWriter.println(temp);
            printWriter.close();

            // Opening has an effect only on Windows; see open.
            open(file.toString());
            }

            catch(Exception e)
            {
                JOptionPane.showMessageDialog(MainFrameApp.this, new JLabel(e.getMessage()));
            }

            }

            // Get notice from server if any
            try
            {
                // The notice request goes to the notice servlet under the code base Helper holds.
                URL theURL  = new URL(Helper.getCodeBase() + "/servlet/GetNoticeServlet");
                URLConnection urlc = theURL.openConnection();
                // Enabling output makes the HTTP connection send a POST; caching is off so each
                // call reaches the server.
                urlc.setDoOutput(true);
                urlc.setDoInput(true);
                urlc.setUseCaches(false);
                urlc.setDefaultUseCaches(false);
                urlc.setRequestProperty("Content-Type", "application/octet-stream");


                // The request carries only the session's user ID.
                GetNoticeSchema getNoticeSchema = new GetNoticeSchema();
                getNoticeSchema.UserID = Helper.getSessionSchema().userID;
                ObjectOutputStream sendObjectStream = new ObjectOutputStream(urlc.getOutputStream());
                sendObjectStream.writeObject(getNoticeSchema);
                sendObjectStream.flush();
                // The request body is written and closed before getInputStream sends it and reads
                // the reply.
                sendObjectStream.close();

                // This subclass checks each class name in the reply with isNoticeClass before
                // resolving it.
                ObjectInputStream receiveObjectStream = new ObjectInputStream(urlc.getInputStream())
                {
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        // A rejected class stops reading with InvalidClassException, which the
                        // catch below reports.
                        if(!isNoticeClass(desc.getName()))
                            throw new InvalidClassException(desc.getName(), "Unexpected class in notice data");
                        return super.resolveClass(desc);
                    }
                };
                // The reply is expected to be one Vector of NoticeSchema; null means there are no
                // notices.
                Vector v = (Vector)receiveObjectStream.readObject();
                receiveObjectStream.close();

                if(v != null)
                {
                    for(int i = 0; i < v.size(); i++)
                    {
                        // An element of any other type throws ClassCastException, which ends the
                        // loop and is reported by the catch below.
                        NoticeSchema noticeSchema = (NoticeSchema)v.elementAt(i);

                        String html = "<html><body><table width=\"400\"><tr><td>";

                        // The three Chinese locales get their own message field; every other
                        // locale uses Msg.
                        if(Helper.getLocale().equals("zh_CN"))
                            html += noticeSchema.Msg_zh_CN;
                        else
                        if(Helper.getLocale().equals("zh_TW"))
                            html += noticeSchema.Msg_zh_TW;
                        else
                        if(Helper.getLocale().equals("zh_HK"))
                            html += noticeSchema.Msg_zh_HK;
                        else
                            html += noticeSchema.Msg;
                        // The issue time is appended in brackets, and the 400-wide table wraps
                        // long text.
                        html += " [" + noticeSchema.IssueTime + "]</td></tr></table></body></html>";
                        JLabel logOnMsgLabel = new JLabel(html);
                        // Shows one modal message per notice, in the order the server sent them.
                        JOptionPane.showMessageDialog(MainFrameApp.this, logOnMsgLabel);
                    }
                }
            }
            catch(Exception e)
            {
                // Any failure, from connecting to casting, is printed and its message shown.
                e.printStackTrace();
                JOptionPane.showMessageDialog(MainFrameApp.this, new JLabel(e.getMessage()));
            }
        }
    }

/*----------------------------------------------------------------------
  *                      Method : main.
  * Usage : Main entry point of application
  * Arguments : arg[]
  * Return Value :
 ----------------------------------------------------------------------*/
    public static void main(String arg[])
    {
        // The first argument is used as the server base URL; with none, a built-in default is
        // used.
        MainFrameApp mainFrameApp;
        if(arg.length > 0)
            mainFrameApp = new MainFrameApp(arg[0]);
        else
            mainFrameApp = new MainFrameApp("http://www.fileserver.example/FileServer");
        // The constructor has already started LoadThread, so loading can run before this maximize
        // and show take effect.
        mainFrameApp.setExtendedState(MAXIMIZED_BOTH);
        mainFrameApp.setVisible(true);
    }

    /**
     * Works only when os.name contains "windows"; it asks the command shell to open the file with
     * the program that handles its type, and on other systems does nothing.
     */
    private void open(final String file)
    {
        String os = System.getProperty("os.name");
        if(os.toLowerCase().indexOf("windows") != -1)
        {
            try
            {
                Runtime r = Runtime.getRuntime();
                String cmd = "";
                // only the old Windows 9x family lacks cmd.exe
                if(os.equals("Windows 95") || os.equals("Windows 98") || os.equals("Windows Me"))
                    cmd += "command.com /C \"";
                else
                    cmd += "cmd.exe /C \"";
                // The path is quoted, e.g. cmd.exe /C "C:\Users\me\Favorites\x\home.url", so
                // spaces in it keep it as one argument.
                cmd += file + "\"";
                // exec starts the shell without waiting for it; IOException is only printed.
                r.exec(cmd);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes this frame and starts the client launcher found beside the Java home folder; open
     * does this only on Windows.
     */
    public void logoff()
    {
        // dispose does not end the JVM itself; only the window closes here.
        this.dispose();
        File javaHome = new File(System.getProperty("java.home"));
        File javaHomeParent = javaHome.getParentFile();
        open(new File(javaHomeParent, "ElvinixFileServerClient.exe").toString());
    }

    /**
     * Finds the clicked button by identity and runs its branch; each branch is independent, and
     * none runs for a source that matches no button.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if(source == changeProfileButton)
        {
            // A new dialog is built on each click, with the top-level frame as owner and this
            // frame passed along.
            changeProfileDialog = new ChangeProfileDialog(JOptionPane.getFrameForComponent(this), this);
            changeProfileDialog.setLocationRelativeTo(this);
            changeProfileDialog.setVisible(true);
        }
        else
        if(source == suggestionButton)
        {
            suggestionDialog = new SuggestionDialog(JOptionPane.getFrameForComponent(this), this);
            suggestionDialog.setLocationRelativeTo(this);
            suggestionDialog.setVisible(true);
        }
        else
        if(source == changePwdButton)
        {
            changePwdDialog = new ChangePwdDialog(JOptionPane.getFrameForComponent(this), this);
            changePwdDialog.setLocationRelativeTo(this);
            changePwdDialog.setVisible(true);
        }
        else
        // Exit program
        if(source == exitButton)
        {
            // Exits only when the user picks Yes; No or closing the dialog does nothing.
            if ((JOptionPane.showConfirmDialog(
                    this,
                    new JLabel(Helper.get("MainFrameApp_exitConfirm")),
                    Helper.get("MainFrameApp_exitTitle"),
                    JOptionPane.YES_NO_OPTION)) == JOptionPane.YES_OPTION)
               System.exit(0);
        }
        else
        // About
        if(source == aboutButton)
        {
            // The About text is HTML: product name and version, a rule, then the company name and
            // web address from the code.
            String html = "<html><body>";
            html += Helper.get("ProductName") + version + "<hr>";
            html += "<p>" + Helper.get("CompanyName") + "</p>";
            html += "<p>http://fs.fileserver.example</p>";
            html += "</body></html>";
            JLabel aboutLabel = new JLabel(html);
            JOptionPane.showMessageDialog(this, aboutLabel);
        }
        else
        // Help
        if(source == helpButton)
        {
            try
            {

                // Copies the bundled help.url resource into the Favorites folder and opens it; any
                // failure, such as a missing resource, is shown as a message.
                String temp = "";
                InputStream is = cl.getResourceAsStream("resources/help.url");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);

                String x = "";
                while((x = br.readLine()) != null)
                    temp += x + "\n";

                br.close();
                isr.close();
                is.close();

                if(!elvinixFavorites.exists())
                    elvinixFavorites.mkdir();

                File file = new File(elvinixFavorites + File.separator + "help.url");
                PrintWriter printWriter = new PrintWriter(new FileOutputStream(file));
                printWriter.println(temp);
                printWriter.close();

                // On systems other than Windows the file is written but not opened.
                open(file.toString());
            }

            catch(Exception e2)
            {
                JOptionPane.showMessageDialog(this, new JLabel(e2.getMessage()));
            }
        }
        else
        // Home
        if(source == homeButton)
        {
            try
            {
                // Same steps as help, but writes home.url from the home resource.
                String temp = "";
                InputStream is = cl.getResourceAsStream("resources/home.url");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);

                String x = "";
                while((x = br.readLine()) != null)
                    temp += x + "\n";

                br.close();
                isr.close();
                is.close();

                if(!elvinixFavorites.exists())
                    elvinixFavorites.mkdir();

                File file = new File(elvinixFavorites + File.separator + "home.url");
                PrintWriter printWriter = new PrintWriter(new FileOutputStream(file));
                printWriter.println(temp);
                printWriter.close();

                open(file.toString());
            }

            catch(Exception e2)
            {
                JOptionPane.showMessageDialog(this, new JLabel(e2.getMessage()));
            }
        }
        else
        if(source == lockButton)
        {
            // The security dialog is created on the first click and reset and focused before each
            // display.
            if(securityDialog == null)
                securityDialog = new SecurityDialog(this);
            securityDialog.setLocationRelativeTo(this);
            securityDialog.reset();
            securityDialog.initFocus();
            securityDialog.setVisible(true);
        }
        else
        if(source == showSysFileButton)
        {
            // The tooltip is updated on each click to match the toggle state.
            if(showSysFileButton.isSelected())
                showSysFileButton.setToolTipText(Helper.get("MainFrameApp_showSysFile"));
            else
                showSysFileButton.setToolTipText(Helper.get("MainFrameApp_hideSysFile"));
            // The new setting goes to Helper, and the local tree is refreshed so the listing
            // reflects it.
            Helper.setShowSysFile(showSysFileButton.isSelected());

            localTree.refresh();
        }
        else
        if(source == upgradeButton)
        {
            // A new upgrade dialog is created for each click.
            UpgradeDialog upgradeDialog = new UpgradeDialog(this);
            upgradeDialog.setLocationRelativeTo(this);
            upgradeDialog.setVisible(true);
        }
        else
        if(source == logoffButton)
        {
            // Logs off only after the user confirms with Yes.
            if ((JOptionPane.showConfirmDialog(
                    this,
                    new JLabel(Helper.get("MainFrameApp_logoffConfirm")),
                    Helper.get("MainFrameApp_logoffTitle"),
                    JOptionPane.YES_NO_OPTION)) == JOptionPane.YES_OPTION)
            {
                logoff();
            }
        }
        else
        if(source == inviteButton)
        {
            // Cancel makes the input null and leaves the loop; an empty or badly formed address
            // shows a message and then continues the loop, so the prompt is shown again.
            while(true)
            {
                // The title shows the invitations left, e.g. "[3]".
                String friendEmail = JOptionPane.showInputDialog(this, Helper.get("MainFrameApp_friendEmail"), Helper.get("InviteTitle") + "[" + Helper.getSessionSchema().availableInvitations + "]", JOptionPane.INFORMATION_MESSAGE);

                if(friendEmail != null)
                {
                    if(friendEmail.length() == 0)
                    {
                        JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_friendEmail_isNull")));
                        JOptionPane.showInputDialog(this, Helper.get("MainFrameApp_friendEmail"), Helper.get("InviteTitle"), JOptionPane.INFORMATION_MESSAGE);
                        continue;
                    }
                    if(friendEmail.length() > 0)
                    {
                        if(friendEmail.indexOf(".") == -1 || friendEmail.indexOf("@") == -1)
                        {
                            JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_friendEmail_invalid")));
                            JOptionPane.showInputDialog(this, Helper.get("MainFrameApp_friendEmail"), Helper.get("InviteTitle"), JOptionPane.INFORMATION_MESSAGE);
                            continue;
                        }
                        else
                        {
                            try
                            {
                                // Build a connection with server
                                URL theURL  = new URL(Helper.getCodeBase() + "/servlet/SendInvitationServlet");
                                // Same binary POST set-up as the notice request, sending a
                                // serialized invitation object.
                                URLConnection urlc = theURL.openConnection();
                                urlc.setDoOutput(true);
                                urlc.setDoInput(true);
                                urlc.setUseCaches(false);
                                urlc.setDefaultUseCaches(false);
                                urlc.setRequestProperty("Content-Type", "application/octet-stream"); // Send binary data

                                SendInvitationSchema sendInvitationSchema = new SendInvitationSchema();
                                // The request carries the session user ID and the friend's
                                // address.
                                sendInvitationSchema.UserID = Helper.getSessionSchema().userID;
                                sendInvitationSchema.friendEmail = friendEmail;
                                ObjectOutputStream sendObjectStream = new ObjectOutputStream(urlc.getOutputStream());
                                sendObjectStream.writeObject(sendInvitationSchema);
                                sendObjectStream.flush();
                                sendObjectStream.close();
                                InputStream successInputStream = urlc.getInputStream();
                                InputStreamReader successInputStreamReader = new InputStreamReader(successInputStream);
                                BufferedReader successBufferedReader = new BufferedReader(successInputStreamReader);
                                // The reply's first line decides the outcome; Boolean is true only
                                // for "true" in any letter case, and null or any other text means
                                // failure.
                                String success = successBufferedReader.readLine();
                                successBufferedReader.close();

                                if((new Boolean(success)).booleanValue())
                                {
                                    // Lowers the local count shown in the next prompt title; the
                                    // server's count is separate.
                                    Helper.getSessionSchema().availableInvitations -= 1;
                                    JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_sendInvitationSuc")));
                                }
                                else
                                {
                                    JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_sendInvitationFailed")));
                                }
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                                // Network or stream errors are reported the same way as a failed
                                // reply.
                                JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_sendInvitationFailed")));
                            }
                        }
                    }
                }
                // The loop ends after one send attempt, whatever its result.
                break;
            }
        }
        else
        if(source == refereeButton)
        {
            // A referee can be set only once per session; once it is set, a click just shows the
            // current referee.
            if(Helper.getSessionSchema().referee == null)
            {
                while(true)
                {
                    // Cancel returns null and leaves the loop through the break below.
                    String referee = JOptionPane.showInputDialog(this, new JLabel(Helper.get("MainFrameApp_setReferee") + Helper.getConvertedBytes(Helper.getSessionSchema().bonusCapacityForReferee * 1024 * 1024)), Helper.get("MainFrameApp_setRefereeTitle"), JOptionPane.INFORMATION_MESSAGE);
                    if(referee != null)
                    {
                        // Entering one's own user name, compared exactly, shows a message and ends
                        // the loop.
                        if(referee.equals(Helper.getSessionSchema().user))
                        {
                            JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_cannotSetYourselfToBeReferee")));
                            break;
                        }
                        if(referee.length() == 0)
                        {
                            JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_refereeIsNull")));
                            JOptionPane.showInputDialog(this, new JLabel(Helper.get("MainFrameApp_setReferee") + Helper.getConvertedBytes(Helper.getSessionSchema().bonusCapacityForReferee * 1024 * 1024)), Helper.get("MainFrameApp_setRefereeTitle"), JOptionPane.INFORMATION_MESSAGE);
                            continue;
                        }
                        if(referee.length() > 0)
                        {
                            // Names containing a single quote, double quote, tilde or caret are
                            // rejected, and the prompt is shown again.
                            if(referee.indexOf("'") != -1 || referee.indexOf("\"") != -1 || referee.indexOf("~") != -1 || referee.indexOf("^") != -1)
                            {
                               JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrame_refereeContainsInvalidChar") + "'\"~^"));
                               continue;
                            }
                            else
                            {
                                try
                                {
                                    // Build a connection with server
                                    URL theURL  = new URL(Helper.getCodeBase() + "/servlet/SetRefereeServlet");
                                    URLConnection urlc = theURL.openConnection();
                                    urlc.setDoOutput(true);
                                    urlc.setDoInput(true);
                                    urlc.setUseCaches(false);
                                    urlc.setDefaultUseCaches(false);
                                    urlc.setRequestProperty("Content-Type", "application/octet-stream"); // Send binary data

                                    SetRefereeSchema setRefereeSchema = new SetRefereeSchema();
                                    // Sends the user ID and the referee name with the same binary
                                    // POST set-up.
                                    setRefereeSchema.UserID = Helper.getSessionSchema().userID;
                                    setRefereeSchema.Referee = referee;
                                    ObjectOutputStream sendObjectStream = new ObjectOutputStream(urlc.getOutputStream());
                                    sendObjectStream.writeObject(setRefereeSchema);
                                    sendObjectStream.flush();
                                    sendObjectStream.close();
                                    InputStream successInputStream = urlc.getInputStream();
                                    InputStreamReader successInputStreamReader = new InputStreamReader(successInputStream);
                                    BufferedReader successBufferedReader = new BufferedReader(successInputStreamReader);
                                    String success = successBufferedReader.readLine();
                                    successBufferedReader.close();

                                    if((new Boolean(success)).booleanValue())
                                    {
                                        // Storing the referee in the session makes later clicks
                                        // take the display-only branch.
                                        Helper.getSessionSchema().referee = referee;
                                        JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_setRefereeSuc") + Helper.getConvertedBytes(Helper.getSessionSchema().bonusCapacityForReferee * 1024 * 1024)));
                                    }
                                    else
                                    {
                                        JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_setRefereeFailed")));
                                    }
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                    JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_setRefereeFailed")));
                                }
                            }
                        }
                    }
                    break;
                }
            }
            else
            {
                JOptionPane.showMessageDialog(this, new JLabel(Helper.get("MainFrameApp_yourReferee") + Helper.getSessionSchema().referee));
            }
        }
    }

    /**
     * Strips array brackets and the L...; wrapper, then allows only the listed package prefixes.
     * "[Ljava.util.Vector;" becomes "java.util.Vector" and passes, and "[B" reduces to "B", which
     * is one character and passes as a primitive.
     */
    private static boolean isNoticeClass(String name)
    {
        // A multi-dimensional array such as "[[I" loses all its brackets, leaving "I".
        while(name.startsWith("["))
            name = name.substring(1);
        if(name.startsWith("L") && name.endsWith(";"))
            name = name.substring(1, name.length() - 1);
        else if(name.length() == 1)
            return true; // primitive array component
        // Names outside the application's own package and the java.lang, java.util, java.sql and
        // java.math packages return false.
        return name.startsWith("com.elvinix.fileserver.") || name.startsWith("java.lang.")
            || name.startsWith("java.util.") || name.startsWith("java.sql.") || name.startsWith("java.math.");
    }

    /**
     * True only when the client jar exists in the parent folder of the Java home folder.
     */
    private boolean isApp()
    {
        File javaHome = new File(System.getProperty("java.home"));
        File jar = new File(javaHome.getParentFile(), "ElvinixFileServerClient.jar");
        return jar.exists();
    }

    /**
     * Sends the local jar's modification time in the query and reads the reply header
     * hasNewVersion; a missing jar, a missing header or any exception gives false.
     */
    private boolean hasNewVersion()
    {
        try
        {
            File javaHome = new File(System.getProperty("java.home"));
            // This -1 is replaced by the jar's time before the request is built.
            long lastModified = -1;

            File localClientFile = new File(javaHome.getParentFile(), "ElvinixFileServerClient.jar");
            if(!localClientFile.exists())
                return false;

            lastModified = localClientFile.lastModified();

            // The time goes in milliseconds, e.g. "?localClientLMT=12345", for the server to
            // compare.
            URL theURL  = new URL(Helper.getCodeBase() + "/servlet/UpgradeServlet?localClientLMT=" + lastModified);
            URLConnection urlc = theURL.openConnection();

            // Reading a header opens the connection; a missing header makes Boolean false.
            return (new Boolean(urlc.getHeaderField("hasNewVersion"))).booleanValue();
        }
        catch(Exception ex)
        {
        }
        // Reached only when the request or parsing above threw.
        return false;
    }
}
