/*
 * Entry point that parses the command line with Commons CLI and follows one of five paths: print
 * help, upload firmware, upload settings, print a random key set, or start the GUI. The two upload
 * modes configure TSUIModel's connection from an interface name plus optional hostname and port.
 * They then connect, do their work and disconnect, printing each progressStatus event to standard
 * output. GUI mode initialises the model, builds TSUIView on the event dispatch thread, then binds
 * the actions and loads the default model.
 */
package com.dravefen.ts;

import com.dravefen.tapi.crypto.RandomKeyStore;
import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.tapi.generated.Versions;
import com.dravefen.tapi.phy.AbstractStreamInf;
import com.dravefen.util.ActivityLog;
import com.dravefen.util.EfrFile;
import com.dravefen.util.InvalidCLIArgumentException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Terminal Settings application.
 */
public class TerminalSettings {

    /**
     * Used by start, startGUIApp and main to report errors.
     */
    private static ActivityLog logger = ActivityLog.getLogger(AbstractStreamInf.class);

    /**
     * These are filled in the constructor; later code looks options up by their short names "?",
     * "r", "u", "s", "f", "h" and "p" rather than through these fields.
     */
    private Option help;
    private Option randomKeys;
    private Option flashInf;
    private Option settingsInf;
    private Option fwFile;
    private Option terminalHostname;
    private Option terminalPort;

    private Options options;

    /**
     * Private constructor.
     */
    private TerminalSettings( ) {

	// OptionBuilder keeps its settings in static state until create is called, which also resets
	// it, so each group of with-calls must end in its own create before the next group starts.
	OptionBuilder.withLongOpt( "help" );
	OptionBuilder.withDescription( "print this message" );
	help = OptionBuilder.create( "?" );

	OptionBuilder.withLongOpt( "randomKeys" );
	OptionBuilder.withDescription( "generate random key set" );
	randomKeys = OptionBuilder.create( "r" );

	// The argument is an interface name that ConnectionType.getByDisplayName later resolves.
	OptionBuilder.withArgName( "interface" );
	OptionBuilder.hasArg( );
	OptionBuilder.withLongOpt( "upload" );
	OptionBuilder.withDescription( "upload firmware on interface" );
	flashInf = OptionBuilder.create( "u" );

	OptionBuilder.withArgName( "interface" );
	OptionBuilder.hasArg( );
	OptionBuilder.withLongOpt( "settings" );
	OptionBuilder.withDescription( "upload settings on interface" );
	settingsInf = OptionBuilder.create( "s" );

	OptionBuilder.withArgName( "file" );
	OptionBuilder.hasArg( );
	OptionBuilder.withLongOpt( "fwfile" );
	OptionBuilder.withDescription( "file to upload to terminal" );
	fwFile = OptionBuilder.create( "f" );

	// Here -h means hostname; help is reached with -? or --help.
	OptionBuilder.withArgName( "hostname" );
	OptionBuilder.hasArg( );
	OptionBuilder.withLongOpt( "hostname" );
	OptionBuilder.withDescription( "hostname for network interface" );
	terminalHostname = OptionBuilder.create( "h" );

	OptionBuilder.withArgName( "port" );
	OptionBuilder.hasArg( );
	OptionBuilder.withLongOpt( "port" );
	OptionBuilder.withDescription( "port for network interface" );
	terminalPort = OptionBuilder.create( "p" );

	options = new Options( );
	options.addOption( help );
	options.addOption( flashInf );
	options.addOption( settingsInf );
	options.addOption( fwFile );
	options.addOption( terminalHostname );
	options.addOption( terminalPort );
	options.addOption( randomKeys );
    }

    /**
     * Start the app in CLI settings mode.
     * @param cmdLine Command line arguments.
     * @throws InvalidCLIArgumentException An invalid argument was passed on the CLI
     */
    private void startCLISettings( CommandLine cmdLine ) throws InvalidCLIArgumentException {

	// Both CLI modes pass true here, while startGUIApp passes false.
	TSUIModel.INSTANCE.initModel( true );

	// Progress messages go to standard output.
	TSUIModel.INSTANCE.addPropertyChangeListener( new PropertyChangeListener( ) {

	    @Override
	    public void propertyChange( PropertyChangeEvent evt ) {
		// Only progressStatus events are printed, one line per new value.
		if ( "progressStatus".equals(evt.getPropertyName()) ) {
		    System.out.println( evt.getNewValue( ) );
		}
	    }
	} );

	// Unknown names resolve to null and are rejected with the message below.
	TSUIModel.ConnectionType connType = TSUIModel.ConnectionType.getByDisplayName(cmdLine.getOptionValue("s"));

	if ( connType == null ) {
	    throw new InvalidCLIArgumentException( "interface must be one of Network, USB or Serial" );
	}

	switch ( connType ) {
	case NETWORK:
	    // Only the hostname is required; the port falls back to 3183 when -p is absent.
	    if ( !cmdLine.hasOption("h") ) {
		throw new InvalidCLIArgumentException( "must pass hostname and port when using Network interface" );
	    }

	    int port = 0;

	    try {
		if ( cmdLine.hasOption("p") ) {
		    // A non-numeric value such as "abc" throws NumberFormatException, which becomes an
		    // InvalidCLIArgumentException; any numeric value is accepted as-is at this point.
		    port = Integer.valueOf( cmdLine.getOptionValue("p") );
		}
		else {
		    port = 3183;
		}
	    } catch ( NumberFormatException e ) {
		throw new InvalidCLIArgumentException( "port must be a number" );
	    }

	    // The connection settings go into the shared model, which connect later reads.
	    TSUIModel.INSTANCE.setConnectionType( connType );
	    TSUIModel.INSTANCE.setHostname( cmdLine.getOptionValue("h") );
	    TSUIModel.INSTANCE.setPort( port );
	    break;
	case USB:
	    TSUIModel.INSTANCE.setConnectionType( connType );
	    break;
	case SERIAL:
	    TSUIModel.INSTANCE.setConnectionType( connType );
	    break;
	default:
	    // Reached only if ConnectionType has a constant that this switch does not list.
	    throw new InternalError( "Unknown enum value" );
	}

	// The file check comes before connect, so a missing -f fails without contacting the terminal.
	if ( !cmdLine.hasOption("f") ) {
	    throw new InvalidCLIArgumentException( "must pass file for settings on CLI" );
	}

	try {
	    TSUIModel.INSTANCE.connect( );

	    // Order matters: the settings file is loaded into the model after connecting, and the
	    // terminal version is read after connecting too.
	    TSUIModel.INSTANCE.loadAllSettingsFromFile( new EfrFile( cmdLine.getOptionValue("f") ) );

	    // The loop sends one settings upload for each application the terminal reports, identified
	    // by its AID.
	    for ( Versions.Applications.Application curApp : TSUIModel.INSTANCE.getTerminalVersion().getApplications().getApplication() ) {
		TSUIModel.INSTANCE.sendSettings( curApp.getAid() );
	    }

	    TSUIModel.INSTANCE.disconnect( );
	} catch ( Exception e ) {
	    // Any exception prints its message and exits with status 1, skipping the disconnect.
	    System.out.println( "An error occured while uploading settings to terminal: " + e.getMessage() );
	    System.exit( 1 );
	}
    }

    /**
     * Start the app in CLI firmware upload mode.
     * @param cmdLine Command line arguments.
     * @throws InvalidCLIArgumentException An invalid argument was passed on the CLI
     */
    private void startCLIFlash( CommandLine cmdLine ) throws InvalidCLIArgumentException {

	TSUIModel.INSTANCE.initModel( true );

	TSUIModel.INSTANCE.addPropertyChangeListener( new PropertyChangeListener( ) {

	    @Override
	    public void propertyChange( PropertyChangeEvent evt ) {
		if ( "progressStatus".equals(evt.getPropertyName()) ) {
		    System.out.println( evt.getNewValue( ) );
		}
	    }
	} );

	TSUIModel.ConnectionType connType = TSUIModel.ConnectionType.getByDisplayName(cmdLine.getOptionValue("u"));

	if ( connType == null ) {
	    throw new InvalidCLIArgumentException( "interface must be one of Network, USB or Serial" );
	}

	switch ( connType ) {
	case NETWORK:
	    if ( !cmdLine.hasOption("h") ) {
		throw new InvalidCLIArgumentException( "must pass hostname and port when using Network interface" );
	    }

	    int port = 0;

	    try {
		if ( cmdLine.hasOption("p") ) {
		    port = Integer.valueOf( cmdLine.getOptionValue("p") );
		}
		else {
		    port = 3183;
		}
	    } catch ( NumberFormatException e ) {
		throw new InvalidCLIArgumentException( "port must be a number" );
	    }

	    TSUIModel.INSTANCE.setConnectionType( connType );
	    TSUIModel.INSTANCE.setHostname( cmdLine.getOptionValue("h") );
	    TSUIModel.INSTANCE.setPort( port );
	    break;
	case USB:
	    TSUIModel.INSTANCE.setConnectionType( connType );
	    break;
	case SERIAL:
	    TSUIModel.INSTANCE.setConnectionType( connType );
	    break;
	default:
	    throw new InternalError( "Unknown enum value" );
	}

	if ( !cmdLine.hasOption("f") ) {
	    throw new InvalidCLIArgumentException( "must pass file to flash on CLI" );
	}

	// The firmware file is checked for existence and EFR validity before any connection is opened.
	TSUIModel.INSTANCE.setFirmwareFile( new EfrFile( cmdLine.getOptionValue("f") ) );

	if ( !TSUIModel.INSTANCE.getFirmwareFile().exists() ) {
	    throw new InvalidCLIArgumentException( "cannot open firmware file" );
	}

	if ( !TSUIModel.INSTANCE.getFirmwareFile().isValidEfr() ) {
	    throw new InvalidCLIArgumentException( "firmware file is invalid" );
	}

	try {
	    TSUIModel.INSTANCE.connect( );
	    TSUIModel.INSTANCE.uploadFirmware( );
	    TSUIModel.INSTANCE.disconnect( );
	} catch ( TerminalInfException e ) {
	    // Only TerminalInfException is handled here, with a message and exit status 1.
	    System.out.println( "An error occured while uploading firmware to terminal: " + e.getMessage() );
	    System.exit( 1 );
	}
    }

    /**
     * Start the app in CLI random key mode, printing a generated key set.
     * @param cmdLine Command line arguments.
     * @throws InvalidCLIArgumentException An invalid argument was passed on the CLI
     */
    private void startCLIRandom( CommandLine cmdLine )
	    throws InvalidCLIArgumentException {

	RandomKeyStore store = new RandomKeyStore( );

	// Prints 15 lines, keys 0 through 14, in the form "Key 0: ...".
	for ( int i = 0; i <  15; i++ ) {
	    System.out.println( "Key " + i + ": " + store.getKeyForIdAsString(i) );
	}
    }

    /**
     * Start the app in GUI mode.
     * @param cmdLine Command line arguments.
     * @throws InterruptedException
     * @throws InvocationTargetException
     * @throws InvalidCLIArgumentException
     */
    private void startGUIApp( CommandLine cmdLine )
	    throws InterruptedException, InvocationTargetException,
	    InvalidCLIArgumentException {

	// The model is initialised before the UI, because buildUI immediately reads it through
	// updateFromModel.
	TSUIModel.INSTANCE.initModel( false );

	// invokeAndWait builds the UI on the event dispatch thread and blocks until it finishes, so
	// binding and default loading run only after the frame exists.
	SwingUtilities.invokeAndWait( new Runnable( ) {
	    @Override
	    public void run( ) {

		try {
		    // Nimbus is selected only if installed, otherwise the current look and feel remains; a
		    // failure is logged, not fatal, and comes before buildUI so components pick it up.
		    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if ("Nimbus".equals(info.getName())) {
			    UIManager.setLookAndFeel(info.getClassName());
			    break;
			}
		    }
		}
		catch (Exception e) {
		    logger.error( "Failed to set look and feel to Nimbus", e );
		}

		TSUIView.INSTANCE.buildUI( );
	    }
	} );

	TSUIActionFactory.INSTANCE.bindToModel( );

	TSUIModel.INSTANCE.loadDefaultModel( );
    }

    /**
     * Parses the command line and starts the requested mode.
     * @param args
     * @throws InterruptedException
     * @throws InvocationTargetException
     */
    private void start( String[] args )
	    throws InterruptedException, InvocationTargetException {

	CommandLineParser parser = new GnuParser( );
	CommandLine cmdLine = null;

	try {
	    // A parse failure, such as an unknown option, is logged and ends the process with status
	    // 1.
	    cmdLine = parser.parse( options , args );
	} catch ( ParseException e ) {
	    logger.error( "Failed to parse command line.", e );
	    System.exit( 1 );
	}

	try {
	    // Option precedence is ?, then u, then s, then r, so "-u USB -s USB -f x" performs only
	    // the firmware upload.
	    if ( cmdLine.hasOption("?") ) {
		HelpFormatter formatter = new HelpFormatter( );
		formatter.printHelp( "terminalSettings", options );
	    }
	    else if ( cmdLine.hasOption("u") ) {
		startCLIFlash( cmdLine );
	    }
	    else if ( cmdLine.hasOption("s") ) {
		startCLISettings( cmdLine );
	    }
	    else if ( cmdLine.hasOption("r") ) {
		startCLIRandom( cmdLine );
	    }
	    else {
		startGUIApp( cmdLine );
	    }
	} catch ( InvalidCLIArgumentException e ) {
	    // Argument errors print their reason followed by the usage text; this path does not call
	    // System.exit.
	    System.out.println( "Invalid arguments: " + e.getMessage() );
	    HelpFormatter formatter = new HelpFormatter( );
	    formatter.printHelp( "terminalSettings", options );
	}
    }



    /**
     * Raises java.util.logging verbosity to FINEST before the application starts.
     */
    public static void main( String[] args ) {

	// Enable DEBUG logging.
        Logger log = Logger.getLogger("com.dravefen");

        // For all handlers of this logger be verbose.
        java.util.logging.Handler handlers[] =
                log.getHandlers();

        // Only handlers already attached to the "com.dravefen" logger are changed; handlers added
        // later keep their own level.
        for (int index = 0; index < handlers.length; index++) {
		handlers[index].setLevel(java.util.logging.Level.FINEST);
        }

        // Set the overall Logger to be verbose.
	java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.FINEST);

	// Exceptions from construction or start are logged rather than rethrown.
	try {
	    TerminalSettings theApp = new TerminalSettings( );
	    theApp.start( args );
	} catch ( Exception e ) {
	    logger.error( "Failed to start application.", e );
	}
    }
}
