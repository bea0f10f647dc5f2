/*
 * Holds the state of a terminal service tool in one shared instance and drives every exchange with
 * a terminal over a network, USB or serial link. Setters store a value and fire a property change
 * through pcs, so dialogs and views follow the model by listening. initModel must run first
 * because it creates pcs and loads the key store. connect opens a PhysicalInf, wraps it in a
 * SyncGenericTerminalInf and reads the version; the settings, log, serial/MAC, date/time and
 * firmware operations then go through that wrapper until disconnect drops it. Fetched settings are
 * cached per aid and can be saved to or merged from an XML file through JAXB.
 */
package com.dravefen.ts;

import com.dravefen.tapi.SyncGenericTerminalInf;
import com.dravefen.tapi.TerminalApi;
import com.dravefen.tapi.crypto.FileKeyStore;
import com.dravefen.tapi.crypto.TapiKeyStore;
import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.tapi.generated.Entry;
import com.dravefen.tapi.generated.Log;
import com.dravefen.tapi.generated.SavedSettings;
import com.dravefen.tapi.generated.Settings;
import com.dravefen.tapi.generated.Versions;
import com.dravefen.tapi.msg.TerminalGetLogMsg;
import com.dravefen.tapi.msg.TerminalGetSettingsMsg;
import com.dravefen.tapi.msg.TerminalGetVersionMsg;
import com.dravefen.tapi.msg.TerminalMsgStatus;
import com.dravefen.tapi.msg.TerminalSetSettingsMsg;
import com.dravefen.tapi.phy.PhysicalInf;
import com.dravefen.util.ActivityLog;
import com.dravefen.util.EfrFile;
import com.dravefen.util.InvalidCLIArgumentException;
import com.dravefen.util.JAXBHelper;

import gnu.io.SerialPort;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.MarshalException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class TSUIModel {

	/**
	 * Ways to reach a terminal; toString returns the display name, which getByDisplayName maps
	 * back to the constant.
	 */
	public static enum ConnectionType {
		NETWORK("Network"), USB("USB"), SERIAL("Serial");

		private final String displayName;

		private ConnectionType(final String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return this.displayName;
		}

		/**
		 * Exact, case-sensitive match on the display name: "USB" gives USB, while "usb" or null
		 * gives null, so callers must handle a null result.
		 */
		public static ConnectionType getByDisplayName(final String displayName) {
			for (ConnectionType conn : ConnectionType.values()) {
				if (conn.displayName.equals(displayName)) {
					return conn;
				}
			}
			return null;
		}
	};

	/**
	 * Single shared instance. It is created before logger is assigned in static initialisation
	 * order, so the constructor must not use logger.
	 */
	public static final TSUIModel INSTANCE = new TSUIModel();
	private static final ActivityLog logger = ActivityLog.getLogger(TSUIModel.class);

	/**
	 * Created only in initModel; every setter fires through it, so initModel has to run before any
	 * setter or listener registration.
	 */
	private SwingPropertyChangeSupport pcs;

	/**
	 * Message-level wrapper over physicalInf, set by connect and cleared by disconnect or a failed
	 * connect; every terminal operation below calls through it.
	 */
	private SyncGenericTerminalInf genericInf;

	/**
	 * Text of the terminal log handed to views by getTerminalLogModel; the log loader changes it
	 * only on the event dispatch thread.
	 */
	private PlainDocument logModel = new PlainDocument();
	private PhysicalInf physicalInf;

	/**
	 * volatile so a read from a worker thread sees the latest value written by connect or
	 * disconnect.
	 */
	private volatile boolean connected;
	private boolean showConnectDialog;
	private boolean showProgressDialog;
	private boolean showFirmwareDialog;
	private boolean showSerialMacDialog;
	private boolean showEditKeysDialog;
	private boolean showLogViewDialog;
	private boolean showDateTimeDialog;

	private EfrFile firmwareFile;

	private String progressStatus;
	private int progressPrec;
	private boolean progressInditerminate;

	private ConnectionType connectionType;
	private String hostname;
	private int port;
	private String comPort;
	private String baudRate;
	private Versions terminalVersion;
	/**
	 * Settings fetched or loaded, keyed by their aid; a second entry for the same aid replaces the
	 * first.
	 */
	private Map<Long, Settings> terminalSettings = new HashMap<Long, Settings>();

	/**
	 * Formats log entry times; fixed to GMT in the constructor so the same entry prints the same
	 * text whatever the local zone.
	 */
	private final SimpleDateFormat logEntryDataFormat;

	/**
	 * Current background log reader, or null when none was started or it was cancelled through
	 * cancelLogLoader.
	 */
	private SwingWorker<Void, String> logLoader = null;

	private TSUIModel() {
		logEntryDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// With a zero-offset GMT calendar, an entry time of 0 seconds formats as 1970-01-01
		// 00:00:00.
		final Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		logEntryDataFormat.setCalendar(cal);

	}

	public void initModel(final boolean isCLI) throws InvalidCLIArgumentException {
		// The second argument makes listeners run on the Swing event dispatch thread in GUI mode;
		// in CLI mode events are delivered on the calling thread.
		this.pcs = new SwingPropertyChangeSupport(this, !isCLI);
		try {
			// Installs a file-backed key store globally in TerminalApi; an IOException becomes an
			// InvalidCLIArgumentException naming the default key file, without the original
			// exception attached.
			TerminalApi.setActiveKeyStore(new FileKeyStore());
		} catch (IOException e) {
			throw new InvalidCLIArgumentException("Failed to load key store from "
					+ FileKeyStore.DEFAULT_KEY_FILE);
		}
	}

	public TapiKeyStore getKeyStore() {
		// Returns whatever store TerminalApi currently holds, which initModel sets.
		return TerminalApi.getActiveKeyStore();
	}

	/**
	 * connect to terminal with settings from user.
	 * 
	 * @throws TerminalInfException
	 * 
	 */
	public void connect() throws TerminalInfException {
		// Reconnecting first closes the old link, clears cached settings and version, and notifies
		// listeners.
		if (this.isConnected()) {
			disconnect();
		}

		// Connecting has no measurable progress, so the bar is set to indeterminate;
		// uploadFirmware is what switches it to determinate.
		INSTANCE.setProgressInditerminate(true);
		try {
			// A null connectionType throws inside the try and is reported as a failed connection
			// like any other error.
			switch (this.connectionType) {
			case NETWORK:
				InetAddress inetAddress;
				try {
					INSTANCE.setProgressStatus("Resolving Host '" + this.hostname + "'");
					// An unknown name is wrapped here, then wrapped again by the catch below with
					// the generic failure prefix.
					inetAddress = InetAddress.getByName(this.hostname);
				} catch (UnknownHostException e) {
					throw new TerminalInfException("Failed to resolve " + this.hostname
							+ " to an address.", e);
				}
				INSTANCE.setProgressStatus("Connecting to '" + this.hostname + "' on port "
						+ this.port);
				this.physicalInf = TerminalApi.connectIP(inetAddress, this.port);
				break;
			case USB:
				INSTANCE.setProgressStatus("Connecting to terminal");
				this.physicalInf = TerminalApi.connectUSB();
				break;
			case SERIAL:
				// Serial parameters are read from the connect dialog rather than this model's
				// comPort and baudRate fields; the frame is fixed at 8 data bits, 1 stop bit and
				// no parity.
				String comName = ConnectDialog.INSTANCE.getComPort();
				String comBaud = ConnectDialog.INSTANCE.getBaudRate();
				int flowControl = ConnectDialog.INSTANCE.getFlowControl();
				INSTANCE.setProgressStatus("Connecting to terminal on " + comName);
				// A non-numeric baud string makes parseInt throw NumberFormatException, which the
				// catch below reports as a failed connection.
				this.physicalInf = TerminalApi.connectSERIAL(comName, Integer.parseInt(comBaud),
						SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE, flowControl);
				break;
			default:
				throw new InternalError("Unknown enum");
			}

			// The version is read right after wrapping, so a link that opens but fails the version
			// request counts as a failed connect.
			this.genericInf = new SyncGenericTerminalInf(this.physicalInf);
			retrieveVersion();

			INSTANCE.setProgressStatus("Connected to terminal");
			// connected turns true only after retrieveVersion returned, so listeners see it only
			// once terminalVersion has been set.
			this.setConnected(true);
		} catch (Exception e) {
			// Rolls back everything connect may have set, closing a half-opened link, so the model
			// ends disconnected whatever step failed.
			setConnected(false);
			this.genericInf = null;
			if (this.physicalInf != null) {
				this.physicalInf.closeInterface();
				this.physicalInf = null;
			}
			clearTerminalSettings();
			setTerminalVersion(null);
			throw new TerminalInfException("Failed to connect to terminal. "
					+ e.getLocalizedMessage(), e);
		}
	}

	public void retrieveVersion() throws TerminalInfException {
		// Get version from terminal
		INSTANCE.setProgressStatus("Get terminal version");
		// Requires genericInf, so this is only usable after connect has wrapped the link.
		final TerminalGetVersionMsg versionMsg = this.genericInf.getTerminalVersion();
		logger.info("Get Version returned: " + versionMsg.getXmlString());

		setTerminalVersion(versionMsg.getVersions());
	}

	private String convertLogEntryToString(final Entry logEntry) {
		// Builds one line per entry: id, time, ret, lvl, msg, app and src separated by " : " and
		// ended by a newline. getTim is in seconds, hence the multiplication to milliseconds; tim
		// 86400 prints 1970-01-02 00:00:00.
		StringBuilder builder = new StringBuilder();
		builder.append(logEntry.getId()).append(" : ");
		builder.append(logEntryDataFormat.format(new Date(logEntry.getTim() * 1000L)))
				.append(" : ");
		builder.append(logEntry.getRet()).append(" : ");
		builder.append(logEntry.getLvl()).append(" : ");
		builder.append(logEntry.getMsg()).append(" : ");
		builder.append(logEntry.getApp()).append(" : ");
		builder.append(logEntry.getSrc()).append("\n");
		return builder.toString();
	}

	public void cancelLogLoader() {
		if (this.logLoader != null) {
			// cancel(false) does not interrupt the thread: a getLog request in progress finishes
			// and the loop stops at its isCancelled check. Dropping the reference lets the next
			// retrieveLog start a new loader at once, even while the old one winds down.
			this.logLoader.cancel(false);
			this.logLoader = null;
		}
	}

	public void retrieveLog() throws TerminalInfException {

		// Returns at once; reading runs on a SwingWorker thread, and entries reach logModel on the
		// event dispatch thread through publish and process. The status is set even when no new
		// loader starts.
		INSTANCE.setProgressStatus("Get terminal log");
		// Only one loader runs at a time. A new one starts once the previous loader is done or
		// cancelled, so every call reads the terminal's log afresh.
		if (this.logLoader == null || this.logLoader.isDone()) {
			this.logLoader = new SwingWorker<Void, String>() {
				@Override
				protected Void doInBackground() throws Exception {
					logger.info("Clear log");

					// Clear old log
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							try {
								logModel.remove(0, logModel.getLength());
							} catch (BadLocationException e) {
								logger.error("Failed to clear log model", e);
							}
						}
					});

					logger.info("Synchronize terminal debug log");
					int logSize = 0;
					long endId = 0;

					do {
						logger.info("Get log from ID: " + String.valueOf(endId));

						// The fourth argument carries the id of the last entry received so far, 0
						// on the first request: if a reply ends with id 40, the next request
						// passes 40. The loop ends on a reply with no entries or once cancelled;
						// the message status is only logged, not checked.
						final TerminalGetLogMsg logMsg = genericInf.getLog(0, 0, 0, endId, (short) 0,
								false);
						TerminalMsgStatus logMsgStatus = logMsg.getMsgStatus();

						logger.info("Log message status: " + logMsgStatus.name());

						final Log log = logMsg.getLog();

						final List<Entry> logEntries = log.getEntry();

						logSize = logEntries.size();

						logger.info("Logsize is: " + String.valueOf(logSize));

						for (final Entry logEntry : logEntries) {
							// endId ends as the id of the batch's last entry, since entries are
							// visited in list order.
							endId = logEntry.getId();
							publish(convertLogEntryToString(logEntry));
						}

					} while (logSize > 0 && !isCancelled());
					return null;
				}

				@Override
				protected void done() {
					// A failure ends the loading and is shown; Stop cancels it, which is no failure.
					try {
						get();
					} catch (ExecutionException e) {
						logger.error("Failed to get terminal log", e);
						// e.getCause() is the exception thrown by doInBackground, such as a
						// TerminalInfException from getLog.
						JOptionPane.showMessageDialog(null, e.getCause().getLocalizedMessage(),
								"Retrieve Error", JOptionPane.ERROR_MESSAGE);
					} catch (Exception e) {
						logger.debug("Log loading stopped");
					}
				}

				@Override
				protected void process(List<String> chunks) {
					// Runs on the event dispatch thread; each chunk is appended at the current
					// end, so entries stay in the order published.
					for (String str : chunks) {
						try {
							logModel.insertString(logModel.getLength(), str, null);
						} catch (BadLocationException e) {
							logger.error("Failed to insert log entry", e);
						}
					}
				}
			};

			// execute hands the worker to Swing's background executor and does not wait for it.
			this.logLoader.execute();
		}
	}

	public void retrieveSettings(final long aid) throws TerminalInfException {
		INSTANCE.setProgressInditerminate(true);
		INSTANCE.setProgressStatus("Get settings from terminal for aid " + aid);
		// Fetched settings replace any cached ones with the same aid and fire a terminalSettings
		// event.
		final TerminalGetSettingsMsg settingsMsg = this.genericInf.getTerminalSettings(aid);
		logger.info("Get Settings returned: " + settingsMsg.getXmlString());
		addTerminalSettings(settingsMsg.getSettings());
	}

	public void sendSettings(final long aid) throws TerminalInfException {
		INSTANCE.setProgressInditerminate(true);
		INSTANCE.setProgressStatus("Sending settings to terminal for aid " + aid);
		// Sends the cached Settings for aid, so retrieveSettings or loadAllSettingsFromFile must
		// have stored that aid first; getTerminalSettings returns null when nothing is cached.
		final TerminalSetSettingsMsg msg = this.genericInf
				.setTerminalSettings(getTerminalSettings(aid));
		// The reply status is only logged; nothing here acts on it.
		logger.info("Set settings returned: " + msg.getMsgStatus().name());
	}

	public void setSerialAndMac(final String serialNumber, final String macString)
			throws TerminalInfException {
		INSTANCE.setProgressInditerminate(true);

		INSTANCE.setProgressStatus("Setting serial number on terminal.");
		// The serial number is written before the MAC, so if the MAC step throws, the serial
		// number has already been changed.
		this.genericInf.setSerialNumber(serialNumber);

		INSTANCE.setProgressStatus("Setting mac address on terminal.");
		// TerminalApi converts the text form of the address to bytes before it is sent.
		this.genericInf.setMacAddress(TerminalApi.convertMacStringToByteArray(macString));

	}

	public void setDateTime(final Date dateTime) throws TerminalInfException {
		INSTANCE.setProgressInditerminate(true);

		INSTANCE.setProgressStatus("Setting date / time on terminal.");
		// Date holds milliseconds; integer division drops the fraction, so 12999 ms becomes 12
		// seconds.
		this.genericInf.setTimestamp((dateTime.getTime() / 1000));
	}

	/**
	 * Disconnect from terminal.
	 * 
	 * @throws TerminalInfException
	 */
	public void disconnect() throws TerminalInfException {
		// Does nothing when not connected, so a second call returns without effect.
		if (this.isConnected()) {
			try {
				// Listeners see connected false and the emptied settings and version before the
				// link closes; the finally drops both references even when closeInterface throws.
				this.setConnected(false);
				clearTerminalSettings();
				setTerminalVersion(null);

				this.physicalInf.closeInterface();
			} finally {
				this.genericInf = null;
				this.physicalInf = null;
			}
		}
	}

	public void uploadFirmware() throws TerminalInfException {
		// Firmware is sent in blocks of 1 << 10 = 1024 bytes.
		int fwBlockSize = 1 << 10;
		final byte[] fwBlockBuffer = new byte[fwBlockSize];
		int fwPos = 0;
		int nRead = 0;

		// Fails before touching firmwareFile or the progress state when no terminal is connected.
		if (!isConnected()) {
			throw new TerminalInfException("Not connected to terminal!");
		}

		INSTANCE.setProgressInditerminate(false);
		INSTANCE.setProgressStatus("Uploading firmware '" + this.firmwareFile + "'");
		FileInputStream fwFileInputStream;
		long fwSize;
		try {
			fwFileInputStream = new FileInputStream(this.firmwareFile);
			fwSize = this.firmwareFile.length();
		} catch (FileNotFoundException e) {
			throw new TerminalInfException("Failed to open file "
					+ firmwareFile.getAbsolutePath(), e);
		}
		try {
			// read returns -1 at end of file, ending the loop. The last block may be shorter, so
			// nRead tells sendFwBlock how many buffer bytes are valid, and fwPos is each block's
			// byte offset in the image.
			while ((nRead = fwFileInputStream.read(fwBlockBuffer)) >= 0) {
				logger.trace("Sending next block. Offset = " + fwPos);
				// The percentage reflects bytes sent before this block: for a 3000-byte file the
				// three blocks show 0, 34 and 68.
				INSTANCE.setProgressPrec((int) (((float) fwPos / fwSize) * 100));

				this.genericInf.sendFwBlock(fwPos, fwBlockBuffer, nRead);
				fwPos += nRead;
			}
		} catch (IOException e) {
			throw new TerminalInfException(
					"An error occured while reading from the firmware image file "
							+ this.firmwareFile.getAbsolutePath(), e);
		} finally {
			try {
				// The stream is closed whether reading succeeded or failed; a close failure is
				// only printed.
				fwFileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		INSTANCE.setProgressStatus("Manifesting firmware on terminal ");
		INSTANCE.setProgressInditerminate(true);
		// After all blocks the terminal is told to apply the image; this step has no progress, so
		// the bar goes indeterminate.
		this.genericInf.manifestFw();
		// fwPos now equals the bytes read, giving 100 when the file length matched them. An empty
		// file gives 0/0, which is NaN, and the int cast turns that into 0.
		INSTANCE.setProgressPrec((int) ((fwPos / (float) fwSize) * 100));

		INSTANCE.setProgressStatus("Firmware Upgrade Complete");
		// The terminal is restarted, then the model closes its side of the link and clears its
		// connection state.
		this.genericInf.restart();
		this.disconnect();

	}

	/**
	 * @return the connectionType
	 */
	public ConnectionType getConnectionType() {
		return this.connectionType;
	}

	/**
	 * @param newValue
	 *            the connectionType to set
	 */
	public void setConnectionType(final ConnectionType newValue) {
		ConnectionType oldValue = connectionType;
		connectionType = newValue;
		// Like every setter here, it fires only when old and new differ, since
		// PropertyChangeSupport skips equal non-null values.
		pcs.firePropertyChange("connectionType", oldValue, newValue);
	}

	/**
	 * @return the hostname
	 */
	public String getHostname() {
		return this.hostname;
	}

	/**
	 * @param newValue
	 *            the hostname to set
	 */
	public void setHostname(final String newValue) {
		logger.info("Set hostname to " + newValue);
		String oldValue = hostname;
		hostname = newValue;
		pcs.firePropertyChange("hostname", oldValue, newValue);
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * @param newValue
	 *            the port to set
	 */
	public void setPort(final int newValue) {
		logger.info("Set port to " + newValue);
		int oldValue = port;
		port = newValue;
		pcs.firePropertyChange("port", oldValue, newValue);
	}

	/**
	 * Stores the serial port name; connect reads its serial values from the connect dialog, not
	 * from this field.
	 */
	public void setComPort(final String newValue) {
		logger.info("Set port to " + newValue);
		String oldValue = comPort;
		comPort = newValue;
		pcs.firePropertyChange("port", oldValue, newValue);
	}

	/**
	 * Baud rate is kept as text; connect parses the dialog's value, not this one.
	 */
	public void setBaudRate(final String newValue) {
		logger.info("Set port to " + newValue);
		String oldValue = baudRate;
		baudRate = newValue;
		pcs.firePropertyChange("port", oldValue, newValue);
	}

	/**
	 * @return the connected
	 */
	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * @param newValue
	 *            the connected to set
	 */
	public void setConnected(final boolean newValue) {
		final boolean oldValue = connected;
		connected = newValue;
		pcs.firePropertyChange("connected", oldValue, newValue);
	}

	/**
	 * @return the showConnectDialog
	 */
	public boolean isShowConnectDialog() {
		return this.showConnectDialog;
	}

	/**
	 * @param newValue
	 *            the showConnectDialog to set
	 */
	public void setShowConnectDialog(final boolean newValue) {
		final boolean oldValue = showConnectDialog;
		showConnectDialog = newValue;
		pcs.firePropertyChange("showConnectDialog", oldValue, newValue);
	}

	/**
	 * @return the showProgressDialog
	 */
	public boolean isShowProgressDialog() {
		return this.showProgressDialog;
	}

	/**
	 * @param newValue
	 *            the showProgressDialog to set
	 */
	public void setShowProgressDialog(final boolean newValue) {
		final boolean oldValue = showProgressDialog;
		showProgressDialog = newValue;
		pcs.firePropertyChange("showProgressDialog", oldValue, newValue);
	}

	/**
	 * @return the showFirmwareDialog
	 */
	public boolean isShowFirmwareDialog() {
		return this.showFirmwareDialog;
	}

	/**
	 * @param newValue
	 *            the showFirmwareDialog to set
	 */
	public void setShowFirmwareDialog(final boolean newValue) {
		final boolean oldValue = showFirmwareDialog;
		showFirmwareDialog = newValue;
		pcs.firePropertyChange("showFirmwareDialog", oldValue, newValue);
	}

	/**
	 * @return the progressStatus
	 */
	public String getProgressStatus() {
		return this.progressStatus;
	}

	/**
	 * @param newValue
	 *            the progressStatus to set
	 */
	public void setProgressStatus(final String newValue) {
		String oldValue = progressStatus;
		progressStatus = newValue;
		// connect and the terminal operations call this before each step, so a view listening for
		// progressStatus follows along.
		pcs.firePropertyChange("progressStatus", oldValue, newValue);
	}

	/**
	 * @return the progressPrec
	 */
	public int getProgressPrec() {
		return this.progressPrec;
	}

	/**
	 * @param newValue
	 *            the progressPrec to set
	 */
	public void setProgressPrec(final int newValue) {
		int oldValue = progressPrec;
		progressPrec = newValue;
		// Percentage as computed in uploadFirmware; nothing here clamps it to 0 through 100.
		pcs.firePropertyChange("progressPrec", oldValue, newValue);
	}

	/**
	 * @return the firmwareFile
	 */
	public EfrFile getFirmwareFile() {
		return this.firmwareFile;
	}

	/**
	 * @param newValue
	 *            the firmwareFile to set
	 */
	public void setFirmwareFile(final EfrFile newValue) {
		EfrFile oldValue = firmwareFile;
		firmwareFile = newValue;
		pcs.firePropertyChange("firmwareFile", oldValue, newValue);
	}

	/**
	 * @return the showSerialMac
	 */
	public boolean isShowSerialMacDialog() {
		return this.showSerialMacDialog;
	}

	/**
	 * @param newValue
	 *            the showSerialMac to set
	 */
	public void setShowSerialMacDialog(final boolean newValue) {
		boolean oldValue = showSerialMacDialog;
		showSerialMacDialog = newValue;
		pcs.firePropertyChange("showSerialMacDialog", oldValue, newValue);
	}

	/**
	 * @return the showDateTimeDialog
	 */
	public boolean isShowDateTimeDialog() {
		return this.showDateTimeDialog;
	}

	/**
	 * @param newValue
	 *            the showDateTimeDialog to set
	 */
	public void setShowDateTimeDialog(final boolean newValue) {
		boolean oldValue = showDateTimeDialog;
		showDateTimeDialog = newValue;
		pcs.firePropertyChange("showDateTimeDialog", oldValue, newValue);
	}

	/**
	 * @return the showEditKeysDialog
	 */
	public boolean isShowEditKeysDialog() {
		return this.showEditKeysDialog;
	}

	/**
	 * @param newValue
	 *            the showEditKeysDialog to set
	 */
	public void setShowEditKeysDialog(final boolean newValue) {
		boolean oldValue = showEditKeysDialog;
		showEditKeysDialog = newValue;
		pcs.firePropertyChange("showEditKeysDialog", oldValue, newValue);
	}

	/**
	 * @return the showLogViewDialog
	 */
	public boolean isShowLogViewDialog() {
		return this.showLogViewDialog;
	}

	/**
	 * @param newValue
	 *            the showLogViewDialog to set
	 */
	public void setShowLogViewDialog(final boolean newValue) {
		boolean oldValue = showLogViewDialog;
		showLogViewDialog = newValue;
		pcs.firePropertyChange("showLogViewDialog", oldValue, newValue);
	}

	/**
	 * @return the terminalVersion
	 */
	public Versions getTerminalVersion() {
		return this.terminalVersion;
	}

	/**
	 * @param newValue
	 *            the terminalVersion to set
	 */
	public void setTerminalVersion(final Versions newValue) {
		Versions oldValue = terminalVersion;
		terminalVersion = newValue;
		// Set to null on disconnect or a failed connect; loadAllSettingsFromFile reads the product
		// type from it.
		pcs.firePropertyChange("terminalVersion", oldValue, newValue);
	}

	/**
	 * @return the terminalSettings for the given aid
	 */
	public Settings getTerminalSettings(final long aid) {
		// Returns null when no settings for that aid were fetched or loaded.
		return this.terminalSettings.get(aid);
	}

	/**
	 * @param newValue
	 *            the terminalSettings to add
	 */
	private void addTerminalSettings(final Settings newValue) {
		// Old value null makes PropertyChangeSupport fire even though the same map object is
		// passed each time; listeners receive the live map.
		this.terminalSettings.put(newValue.getAid(), newValue);
		pcs.firePropertyChange("terminalSettings", null, this.terminalSettings);
	}

	public Document getTerminalLogModel() {
		return this.logModel;
	}

	public void clearTerminalSettings() {
		// Uses the same null-old-value event as addTerminalSettings, so listeners refresh after
		// the map empties.
		this.terminalSettings.clear();
		pcs.firePropertyChange("terminalSettings", null, this.terminalSettings);
	}

	/**
	 * @return the progressInditerminate
	 */
	public boolean isProgressInditerminate() {
		return this.progressInditerminate;
	}

	/**
	 * @param newValue
	 *            the progressInditerminate to set
	 */
	public void setProgressInditerminate(final boolean newValue) {
		boolean oldValue = progressInditerminate;
		progressInditerminate = newValue;
		pcs.firePropertyChange("progressInditerminate", oldValue, newValue);
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		// Needs initModel to have run, because pcs is created there.
		this.pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		this.pcs.removePropertyChangeListener(listener);
	}

	public void loadDefaultModel() {

		// Every property is set through its setter so registered listeners receive initial values;
		// a value already equal to the default, such as connected false, fires nothing.
		setConnectionType(ConnectionType.NETWORK);
		setConnected(false);

		// Default network target, used until a setter replaces it.
		setHostname("192.168.1.1");
		setPort(3183);

		setShowConnectDialog(true);
		setShowFirmwareDialog(false);
		setShowProgressDialog(false);
		setShowSerialMacDialog(false);
		setShowEditKeysDialog(false);
		setShowLogViewDialog(false);
		setShowDateTimeDialog(false);

		setProgressStatus("");
		setProgressPrec(0);
		setProgressInditerminate(false);

		setFirmwareFile(null);

	}

	public void saveAllSettingsToFile(final File selectedFile) throws JAXBException, IOException {
		// Opening the stream creates or truncates the file before anything is marshalled.
		OutputStream os = new FileOutputStream(selectedFile);
		try {
			SavedSettings savedSettings = new SavedSettings();
			// The connected terminal's version is stored with the settings so a later load can
			// check the product type; settings follow HashMap iteration order, which is
			// unspecified.
			savedSettings.setVersions(this.terminalVersion);
			for (Settings curSetting : this.terminalSettings.values()) {
				savedSettings.getSettings().add(curSetting);
			}

			Marshaller marshaller = JAXBHelper.getInstance().getMarshaller();
			// JAXB_FORMATTED_OUTPUT produces indented, line-broken XML.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(savedSettings, os);
		} finally {
			os.close();
		}
	}

	public void loadAllSettingsFromFile(final File selectedFile) throws JAXBException, IOException,
			WrongFileException, FileNotFoundException {

		// The stream is closed before the result is examined, whether or not unmarshalling
		// succeeded.
		InputStream is = new FileInputStream(selectedFile);
		Object o;
		try {
			Unmarshaller unmarshaller = JAXBHelper.getInstance().getUnmarshaller();

			o = unmarshaller.unmarshal(is);
		} finally {
			is.close();
		}

		// Any other root element type is rejected with a MarshalException naming the class that
		// was read.
		if (o instanceof SavedSettings) {
			SavedSettings savedSettings = (SavedSettings) o;

			// The saved product type must equal the connected terminal's, so this needs
			// terminalVersion from a current connection. On a match, settings are merged into the
			// cache one by one, each replacing an entry with the same aid and firing an event, and
			// no entries are removed. On a mismatch, WrongFileException is thrown and nothing is
			// added.
			String loadedType = savedSettings.getVersions().getProduct().getType();
			String activeType = this.terminalVersion.getProduct().getType();
			if (loadedType.equals(activeType)) {
				for (Settings curSetting : savedSettings.getSettings()) {
					addTerminalSettings(curSetting);
				}
			} else
				throw new WrongFileException("Loaded settings are for a " + loadedType);
		} else
			throw new MarshalException("Unmarshalling failed, " + o.getClass().getSimpleName()
					+ " instead of SavedSettings");

	}

}
