/*
 * Builds the single Swing main window of the terminal-settings tool and keeps it in step with
 * TSUIModel. buildUI creates a header with product labels and three action buttons, an info panel
 * with the product image, MAC label and application table, and a tabbed pane of per-application
 * settings. It then builds the dialogs against the frame and registers a model listener. When
 * terminalVersion or connected changes, updateFromModel refreshes the labels, image and glass
 * pane, and buildAppList rebuilds appListData and the tabs. ApplicationTableModel reads
 * appListData directly, and buildUI must run before any update because the update methods
 * dereference the components it creates.
 */
package com.dravefen.ts;

import com.dravefen.tapi.generated.Versions;
import com.dravefen.util.ActivityLog;
import com.dravefen.util.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Class 'TSUIView' builds and maintains the Terminal Settings UI.
 */
public class TSUIView {

    /**
     * Used only by getAppVersion to report a failed resource load.
     */
    private static final ActivityLog logger = ActivityLog.getLogger(TSUIView.class);

    /**
     * The constructor is private, so every caller reaches the frame and its components through
     * this one instance.
     */
    public static final TSUIView INSTANCE = new TSUIView();

    /**
     * Stays null until buildUI runs; getMainFrame returns it and updateFromModel toggles its glass
     * pane.
     */
    private JFrame mainFrame;

    private JPanel headerPanel;

    private JLabel productNameLabel;

    private JLabel productVersionLabel;

    private JButton applySettingsButton;

    private JButton resetSettingsButton;

    private JButton getLogButton;

    private JPanel infoPanel;

    private JLabel productImageLabel;

    private JLabel macAddressLabel;

    private JTable appTable;

    private ApplicationTableModel appsTableModel;

    private JTabbedPane settingsTabbedPane;


    /**
     * Rows shown by ApplicationTableModel; buildAppList clears and refills this list and then
     * tells the table to redraw.
     */
    List<AppListEntry> appListData = new ArrayList<AppListEntry>();


    private TSUIView( ) {
	super( );
    }


    /**
     * Get the application version from the version.properties.
     * @return The version or "Unknown" if the properties could not be read.
     */
    private String getAppVersion( ) {
	Properties configFile = new Properties();

	// The resource is looked up from the classpath root, and try-with-resources closes the stream
	// whether or not loading succeeds.
	try ( InputStream versionStream = TSUIView.class.getResourceAsStream("/version.properties") ) {
	    configFile.load(versionStream);
	}
	catch ( IOException e ) {
	    logger.error("Failed to load version.properties" );
	    return "Unknown";
	}

	// A file without a "version" key also yields "Unknown", giving a title such as "Terminal
	// Settings (Unknown)".
	return configFile.getProperty("version", "Unknown");
    }


    /**
     * Creates all the UI components, lays them out in the main frame and shows it.
     */
    public void buildUI( ) {

	GroupLayout layout;

	// This must come before the JFrame is constructed, because the decoration setting applies only
	// to frames created afterwards.
	JFrame.setDefaultLookAndFeelDecorated( true );

	mainFrame = new JFrame( "Terminal Settings (" + getAppVersion() + ")" );
	mainFrame.setIconImage( UITools.loadImageFromResource(TSUIView.class, "icons/Instellingen_46x48.png") );

	// Closing the window ends the whole JVM, not just this frame.
	mainFrame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

	mainFrame.setJMenuBar( buildMenuBar( ) );

	// Build the header, containing action buttons and terminal information.
	productNameLabel = new JLabel( "" );
	// The labels start empty; the updateFromModel call near the end of buildUI fills them.
	productNameLabel.setFont( productNameLabel.getFont().deriveFont(20.0f) );
	productVersionLabel = new JLabel( "" );
	productVersionLabel.setFont( productNameLabel.getFont().deriveFont(18.0f) );
	applySettingsButton = new JButton( TSUIActionFactory.INSTANCE.getSendSettingsAction() );
	resetSettingsButton = new JButton( TSUIActionFactory.INSTANCE.getRetrieveSettingsAction() );
	getLogButton = new JButton( TSUIActionFactory.INSTANCE.getGetLogAction() );

	headerPanel = new JPanel( );
	headerPanel.setBorder( BorderFactory.createTitledBorder("") );

	layout = new GroupLayout( headerPanel );
	headerPanel.setLayout( layout );

	layout.setAutoCreateGaps( true );
	layout.setAutoCreateContainerGaps( true );

	// The labels share one column, followed by a gap that can stretch to Short.MAX_VALUE, so
	// widening the frame pushes the three buttons to the right edge.
	layout.setHorizontalGroup(layout.createSequentialGroup()
		.addGroup(layout.createParallelGroup()
			.addComponent(productNameLabel)
			.addComponent(productVersionLabel))
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(getLogButton)
			.addComponent(applySettingsButton)
			.addComponent(resetSettingsButton)
	);

	// linkSize without an axis links both width and height, so apply and reset stay the same size
	// while the log button keeps its own size.
	layout.linkSize( applySettingsButton, resetSettingsButton );

	// The name label and all three buttons share one baseline row, and the version label sits on
	// its own row underneath.
	layout.setVerticalGroup( layout.createSequentialGroup()
		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			.addComponent(productNameLabel)
			.addComponent(getLogButton)
			.addComponent(applySettingsButton)
			.addComponent(resetSettingsButton) )
	.addComponent( productVersionLabel )
	);


	// Build the info board, containing the product image and the list of installed applications.

	JPanel productImagePanel = new JPanel( );
	productImagePanel.setBorder( BorderFactory.createLineBorder(Color.BLACK) );
	productImageLabel = new JLabel( );
	productImageLabel.setBackground(Color.WHITE);
	// A JLabel is not opaque by default, so without this the white background would not be
	// painted.
	productImageLabel.setOpaque( true );
	productImagePanel.add( productImageLabel, BorderLayout.CENTER );
	productImagePanel.setBackground(Color.WHITE);
	productImagePanel.setOpaque( true );

	appsTableModel = new ApplicationTableModel( );

	appTable = new JTable( appsTableModel );
	JScrollPane appTablePane = new JScrollPane( appTable );
	macAddressLabel = new JLabel( "Mac Address:" );
	JLabel appListLabel = new JLabel( "Applications:" );

	infoPanel = new JPanel( );
	infoPanel.setBorder( BorderFactory.createTitledBorder("") );

	layout = new GroupLayout( infoPanel );
	infoPanel.setLayout( layout );

	layout.setAutoCreateGaps( true );
	layout.setAutoCreateContainerGaps( true );

	// The image panel is fixed at 250 px wide; the table pane may shrink to 0 but prefers and is
	// capped at 250.
	layout.setHorizontalGroup(layout.createParallelGroup()
		.addComponent( productImagePanel, 250, 250, 250 )
		.addComponent( macAddressLabel )
		.addComponent( appListLabel )
		.addComponent( appTablePane, 0, 250, 250 )
	);

	// The image panel is fixed at 250 px high, and the table pane takes whatever height remains
	// below the two labels.
	layout.setVerticalGroup(layout.createSequentialGroup()
		.addComponent( productImagePanel, 250, 250, 250 )
		.addComponent( macAddressLabel )
		.addComponent( appListLabel )
		.addComponent( appTablePane )
	);

	// Keeps the table pane exactly as wide as the image panel.
	layout.linkSize( SwingConstants.HORIZONTAL, appTablePane, productImagePanel );

	settingsTabbedPane = new JTabbedPane( );
	settingsTabbedPane.setBorder( BorderFactory.createTitledBorder("") );

	// The header spans the top, the info panel sits on the left, and the tabs fill the remaining
	// centre space.
	JPanel mainPanel = new JPanel( new BorderLayout( ) );
	mainPanel.setBorder( new EmptyBorder(3, 3, 3, 3) );
	mainPanel.add( headerPanel, BorderLayout.NORTH );
	mainPanel.add( infoPanel, BorderLayout.WEST );
	mainPanel.add( settingsTabbedPane, BorderLayout.CENTER );

	mainFrame.setContentPane( mainPanel );

	// build the dialog boxes
	ConnectDialog.INSTANCE.buildUI( mainFrame );
	// Each dialog's buildUI receives the frame, so these calls can only happen after mainFrame has
	// been created.
	ProgressDialog.INSTANCE.buildUI( mainFrame );
	FirmwareDialog.INSTANCE.buildUI( mainFrame );
	SerialMacDialog.INSTANCE.buildUI( mainFrame );
	EditKeysDialog.INSTANCE.buildUI( mainFrame );
	ViewLogDialog.INSTANCE.buildUI( mainFrame );
	DateTimeDialog.INSTANCE.buildUI( mainFrame );

	// Listen for changes in the model
	TSUIModel.INSTANCE.addPropertyChangeListener( new PropertyChangeListener( ) {

	    @Override
	    public void propertyChange( PropertyChangeEvent evt ) {
		// Only these two property names trigger a refresh; any other model event is ignored by the
		// view.
		if ( "terminalVersion".equals(evt.getPropertyName()) ||
			"connected".equals(evt.getPropertyName()) ) {
		    updateFromModel( );
		}
	    }
	} );

	// The listener reacts only to later changes, so this call shows the current model state, and
	// it runs before pack so sizes reflect the filled labels.
	updateFromModel( );

	// pack sizes the frame to its preferred layout, and setLocationRelativeTo(null) centres it on
	// the screen.
	mainFrame.pack( );
	mainFrame.setResizable( true);
	mainFrame.setLocationRelativeTo( null );
	mainFrame.setVisible( true );
    }


    /**
     * Builds one File menu whose items are built from TSUIActionFactory actions, so each item
     * takes its text, enablement and behaviour from its Action. Separators group connection,
     * terminal setup, settings file, keys and exit.
     */
    private JMenuBar buildMenuBar( ) {
	JMenuBar menuBar;
	JMenu menu;
	JMenuItem menuItem;

	menuBar = new JMenuBar( );

	menu = new JMenu( "File" );
	menuBar.add( menu );

	menuItem = new JMenuItem( TSUIActionFactory.INSTANCE.getConnectAction() );
	menu.add( menuItem );

	menuItem = new JMenuItem( TSUIActionFactory.INSTANCE.getDisconnectAction() );
	menu.add( menuItem );

	menu.addSeparator( );

	menuItem = new JMenuItem( TSUIActionFactory.INSTANCE.getSetSerialMacAction() );
	menu.add( menuItem );

	menuItem = new JMenuItem( TSUIActionFactory.INSTANCE.getSetDateTimeAction() );
	menu.add( menuItem );

	menuItem = new JMenuItem( TSUIActionFactory.INSTANCE.getUploadFWAction() );
	menu.add( menuItem );

	menu.addSeparator( );

	menuItem = new JMenuItem( TSUIActionFactory.INSTANCE.getSaveSettingsAction() );
	menu.add( menuItem );

	menuItem = new JMenuItem( TSUIActionFactory.INSTANCE.getLoadSettingsAction() );
	menu.add( menuItem );

	menu.addSeparator( );

	menuItem = new JMenuItem( TSUIActionFactory.INSTANCE.getEditKeysAction() );
	menu.add( menuItem );

	menu.addSeparator( );

	menuItem = new JMenuItem( TSUIActionFactory.INSTANCE.getExitAction() );
	menu.add( menuItem );

	return menuBar;
    }


    /**
     * With a terminal version, for example type "P45" and serial "123", the name label reads "P45
     * : 123" and the glass pane is hidden. Without one, every label is reset, the image is cleared
     * and the glass pane is shown. The application list is rebuilt in both cases.
     */
    private void updateFromModel( ) {

	Versions terminalVer = TSUIModel.INSTANCE.getTerminalVersion( );

	if ( terminalVer != null ) {
	    StringBuilder prodNameBuilder = new StringBuilder( );
	    prodNameBuilder.append( terminalVer.getProduct().getType() );
	    prodNameBuilder.append( " : ");
	    prodNameBuilder.append( terminalVer.getProduct().getSerialnr() );
	    productVersionLabel.setText( "Version: " + terminalVer.getProduct().getVersion() );
	    productNameLabel.setText( prodNameBuilder.toString() );

	    // The image is chosen by exact type string; any type other than P10, P45 or P65 clears the
	    // icon.
	    if ( "P10".equals(terminalVer.getProduct().getType())) {
		productImageLabel.setIcon( UITools.loadImageIconFromResource(TSUIView.class, "terminalImages/p10.gif" ) );
	    }
	    else if ( "P45".equals(terminalVer.getProduct().getType())) {
		productImageLabel.setIcon( UITools.loadImageIconFromResource(TSUIView.class, "terminalImages/p45.gif" ) );
	    }
	    else if ( "P65".equals(terminalVer.getProduct().getType())) {
		productImageLabel.setIcon( UITools.loadImageIconFromResource(TSUIView.class, "terminalImages/p65.gif" ) );
	    }
	    else {
		productImageLabel.setIcon( null );
	    }

	    macAddressLabel.setText("Mac Address: " + terminalVer.getProduct().getMacaddr() );

	    mainFrame.getRootPane().getGlassPane().setVisible(false);
	}
	else {
	    productNameLabel.setText( "No Connection" );
	    productVersionLabel.setText( "Version:" );
	    productImageLabel.setIcon( null );
	    macAddressLabel.setText( "Mac Address:" );

	    mainFrame.getRootPane().getGlassPane().setVisible(true);
	}

	buildAppList( );
    }



    /**
     * Builds the list of all applications and adds a tab with app-specific settings for each one.
     */
    private void buildAppList( ) {
	// List and tabs are cleared on every call, so repeated refreshes never duplicate entries, and
	// with no terminal version both stay empty. Each application adds one row and one tab, titled
	// by its name and built by SettingsPanel from the product type and AID.
	Versions terminalVer = TSUIModel.INSTANCE.getTerminalVersion( );

	appListData.clear( );
	settingsTabbedPane.removeAll( );

	if ( terminalVer != null ) {
	    for ( Versions.Applications.Application curApp : terminalVer.getApplications().getApplication() ) {
		// The AID is shown as lowercase hex without leading zeros, so an AID of 255 appears as
		// "ff".
		appListData.add( new AppListEntry(curApp.getName(), curApp.getVersion(),
			Long.toHexString((curApp.getAid().longValue()))) );

		settingsTabbedPane.add( curApp.getName(), SettingsPanel.getPanelForApplication(terminalVer.getProduct().getType(), curApp.getAid().longValue() ) );
	    }
	}

	// The tab area always takes the disconnected panel's preferred size, so its requested size
	// does not depend on which application panels were added.
	settingsTabbedPane.setPreferredSize( SettingsPanel.getDisconnectedPanel().getPreferredSize() );

	// fireTableDataChanged makes the JTable ask the model again for its row count and cell values.
	appsTableModel.notifyDataChanged( );
    }


    /**
     * Immutable row of three display strings; the application id is stored as already formatted
     * hex text.
     */
    private static class AppListEntry {

	private final String appName;
	private final String appVersion;
	private final String appId;

	public AppListEntry( String appName, String appVersion, String appId ) {
	    this.appName = appName;
	    this.appVersion = appVersion;
	    this.appId = appId;
	}


	public String getAppName( ) {
	    return appName;
	}

	public String getAppVersion( ) {
	    return appVersion;
	}

	public String getAppId( ) {
	    return appId;
	}
    }


    /**
     * Non-static inner class, so it reads the outer appListData directly. Any column index outside
     * 0 to 2 throws InternalError.
     */
    private class ApplicationTableModel extends AbstractTableModel {

	@Override
	public String getColumnName( int col ) {

	    switch ( col ) {
	    case 0:
		return "Name";
	    case 1:
		return "Version";
	    case 2:
		return "APID";
	    default:
		throw new InternalError( "Invalid column!" );
	    }
	}

	@Override
	public int getRowCount( ) {
	    // The row count follows the list size, so an empty list gives an empty table.
	    return appListData.size();
	}

	@Override
	public int getColumnCount( ) {
	    return 3;
	}

	@Override
	public Object getValueAt( int rowIndex, int columnIndex ) {

	    switch ( columnIndex ) {
	    case 0:
		return appListData.get(rowIndex).getAppName();
	    case 1:
		return appListData.get( rowIndex ).getAppVersion();
	    case 2:
		return appListData.get( rowIndex ).getAppId();
	    default:
		throw new InternalError( "Invalid column!" );
	    }
	}

	public void notifyDataChanged( ) {
	    // appsTableModel is the field buildUI set to this same instance, so this fires the event
	    // on this model.
	    appsTableModel.fireTableDataChanged();
	}
    }


    /**
     * Returns null if buildUI has not run yet.
     */
    public JFrame getMainFrame( ) {
	return mainFrame;
    }
}
