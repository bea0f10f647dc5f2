/*
 * Builds and drives a modal connection dialog with three tabs (network, USB and serial), each with
 * its own Connect and Cancel buttons. buildUI must run before any getter, because every widget
 * field is assigned only there. After that, a change to the model's showConnectDialog, hostname or
 * port property pushes the model's host, port and connection type into the widgets and shows or
 * hides the dialog. The getters read the user's choices straight from the widgets: the selected
 * tab as a connection type, host and port text, serial port name, baud rate and flow-control flag.
 */
package com.dravefen.ts;

import gnu.io.CommPortIdentifier;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Class representing the connections dialog.
 * 
 */
public class ConnectDialog {

	/**
	 * Single shared instance. The private constructor does nothing, so all widget setup waits for
	 * buildUI.
	 */
	public static final ConnectDialog INSTANCE = new ConnectDialog();

	private ConnectDialog() {
	}

	/**
	 * Walks every port identifier the gnu.io library reports and keeps the names of serial ones
	 * only, skipping other port types. With no serial ports it returns an empty array, which
	 * leaves the serial combo box empty.
	 */
	private static String[] listSerialPorts() {
		Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers();
		ArrayList<String> portList = new ArrayList<String>();

		while (ports.hasMoreElements()) {
			CommPortIdentifier port = (CommPortIdentifier) ports.nextElement();
			if (port.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				portList.add(port.getName());
			}
		}

		return portList.toArray(new String[0]);
	}

	// swing GUI elements

	JDialog theDialog;

	/**
	 * Holds the three connection panels. getConnectionType reads the connection type back from
	 * whichever panel is selected.
	 */
	private JTabbedPane tabPane;

	private JPanel networkConnPanel;
	private JLabel hostLabel;
	private JLabel portLabel;
	private JTextField hostField;
	/**
	 * Integer-only field whose raw text getPort parses.
	 */
	private JFormattedTextField portField;

	private JPanel usbConnPanel;

	private JPanel serialConnPanel;
	private JLabel baudRateLabel;
	private JLabel comPortLabel;
	private JComboBox comPortComboBox;
	private JComboBox baudRateComboBox;
	/**
	 * Unchecked by default. getFlowControl reads it as 1 or 0.
	 */
	private JCheckBox flowCheckbox;
	private JLabel flowLabel;
	
	private JButton netConnectButton;
	private JButton netCancelButton;

	private JButton usbConnectButton;
	private JButton usbCancelButton;

	private JButton serialConnectButton;
	private JButton serialCancelButton;

	public void buildUI(JFrame parent) {
		// Modal dialog owned by parent. Because modality is on, setVisible(true) blocks the
		// calling thread until the dialog is hidden.
		theDialog = new JDialog(parent, "Terminal Connection", true);

		tabPane = new JTabbedPane();

		// A Swing component sits in only one container, so each tab needs its own button pair. All
		// three Connect buttons take their action from getConfirmConnectAction, and all three
		// Cancel buttons take theirs from getCancelConnectAction.
		netConnectButton = new JButton(TSUIActionFactory.INSTANCE
				.getConfirmConnectAction());
		netCancelButton = new JButton(TSUIActionFactory.INSTANCE
				.getCancelConnectAction());

		usbConnectButton = new JButton(TSUIActionFactory.INSTANCE
				.getConfirmConnectAction());
		usbCancelButton = new JButton(TSUIActionFactory.INSTANCE
				.getCancelConnectAction());

		serialConnectButton = new JButton(TSUIActionFactory.INSTANCE
				.getConfirmConnectAction());
		serialCancelButton = new JButton(TSUIActionFactory.INSTANCE
				.getCancelConnectAction());

		networkConnPanel = new JPanel();
		hostField = new JTextField(20);
		// Grouping is turned off so that a port such as 8080 is formatted as 8080 rather than
		// 8,080 in comma-grouping locales. Integer.valueOf in getPort could not parse the grouped
		// form.
		NumberFormat numFormat = NumberFormat.getIntegerInstance();
		numFormat.setGroupingUsed(false);
		portField = new JFormattedTextField(numFormat);
		hostLabel = new JLabel("Hostname:");
		portLabel = new JLabel("Port:");

		// Horizontally, the labels form one column and the stretchable fields a second, with the
		// button pair pushed right by an unrelated gap that can grow up to Short.MAX_VALUE.
		// Vertically, each label sits on its field's baseline and the buttons go to the bottom.
		GroupLayout layout = new GroupLayout(networkConnPanel);
		networkConnPanel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout
				.createParallelGroup()
				.addGroup(
						layout.createSequentialGroup()
								.addGroup(
										layout.createParallelGroup().addComponent(
												hostLabel).addComponent(portLabel))
								.addGroup(
										layout.createParallelGroup().addComponent(
												hostField, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
												.addComponent(portField,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)))
				.addGroup(
						layout.createSequentialGroup()
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(netConnectButton).addComponent(
										netCancelButton)));

		// Gives both buttons the same size, the larger of their two preferred sizes.
		layout.linkSize(new Component[] { netConnectButton, netCancelButton });

		layout
				.setVerticalGroup(layout
						.createSequentialGroup()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE).addComponent(
										hostLabel).addComponent(hostField))
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE).addComponent(
										portLabel).addComponent(portField))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								layout.createParallelGroup().addComponent(
										netConnectButton).addComponent(netCancelButton)));

		// The USB tab holds only the button pair, pushed to the lower right by gaps that can grow.
		usbConnPanel = new JPanel();
		GroupLayout usbLayout = new GroupLayout(usbConnPanel);
		usbConnPanel.setLayout(usbLayout);
		usbLayout.setAutoCreateGaps(true);
		usbLayout.setAutoCreateContainerGaps(true);
		usbLayout
				.setHorizontalGroup(layout
						.createParallelGroup()
						.addGroup(
								usbLayout.createSequentialGroup()
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE).addComponent(usbConnectButton).addComponent(
												usbCancelButton)));

		usbLayout
				.setVerticalGroup(layout
						.createSequentialGroup()
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								usbLayout.createParallelGroup().addComponent(usbConnectButton).addComponent(
										usbCancelButton)));

		usbLayout.linkSize(new Component[] { usbConnectButton, usbCancelButton });

		serialConnPanel = new JPanel();

		comPortLabel = new JLabel("Com Port:");
		baudRateLabel = new JLabel("Baud Rate:");
		// The port list is read once, here, when buildUI runs.
		comPortComboBox = new JComboBox(listSerialPorts());
		baudRateComboBox = new JComboBox(new String[] { "9600", "19200",
				"38400", "57600", "115200" });
		// Preselects 57600. A non-editable combo box ignores setSelectedItem for a value not in
		// its list, so this string must match one of the items above.
		baudRateComboBox.setSelectedItem("57600");
		flowCheckbox = new JCheckBox();
		flowCheckbox.setSelected(false);
		flowLabel = new JLabel("Hardware Flow Control (P10)");
		
		GroupLayout serialLayout = new GroupLayout(serialConnPanel);
		serialConnPanel.setLayout(serialLayout);
		serialLayout.setAutoCreateGaps(true);
		serialLayout.setAutoCreateContainerGaps(true);
		// Three label/control rows (port, baud rate, flow control) with a shared label column,
		// then the equally sized button pair at the lower right, as on the network tab.
		serialLayout
				.setHorizontalGroup(serialLayout
						.createParallelGroup()
						.addGroup(
								serialLayout
										.createSequentialGroup()
										.addGroup(
												serialLayout
														.createParallelGroup()
														.addComponent(comPortLabel)
														.addComponent(baudRateLabel)
														.addComponent(flowLabel))
										.addGroup(
												serialLayout
														.createParallelGroup()
														.addComponent(
																comPortComboBox,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(
																baudRateComboBox,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(flowCheckbox)))
						.addGroup(
								serialLayout.createSequentialGroup()
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE).addComponent(serialConnectButton).addComponent(
												serialCancelButton)));

		serialLayout
				.setVerticalGroup(serialLayout
						.createSequentialGroup()
						.addGroup(
								serialLayout
										.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
										.addComponent(comPortLabel)
										.addComponent(comPortComboBox))
						.addGroup(
								serialLayout
										.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
										.addComponent(baudRateLabel)
										.addComponent(baudRateComboBox))
						.addGroup(
								serialLayout
										.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
										.addComponent(flowLabel)
										.addComponent(flowCheckbox))
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.UNRELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								serialLayout.createParallelGroup().addComponent(serialConnectButton).addComponent(
										serialCancelButton)));

		serialLayout.linkSize(new Component[] { serialConnectButton,
				serialCancelButton });

		// updateFromModel and getConnectionType match tabs by panel identity, not by index.
		// Reordering these calls therefore changes only what the user sees.
		tabPane.addTab("Network", networkConnPanel);
		tabPane.addTab("USB", usbConnPanel);
		tabPane.addTab("Serial", serialConnPanel);

		theDialog.setContentPane(tabPane);
		theDialog.getRootPane().setDefaultButton(netConnectButton);
		// pack sizes the dialog to the preferred size of its largest tab before centring it on
		// parent.
		theDialog.pack();
		theDialog.setLocationRelativeTo(parent);

		// Any change to the dialog flag, hostname or port refills the host and port fields from
		// the model. Text the user has typed there is replaced by the model's values.
		TSUIModel.INSTANCE.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("showConnectDialog".equals(evt.getPropertyName())
						|| "hostname".equals(evt.getPropertyName())
						|| "port".equals(evt.getPropertyName())) {
					updateFromModel();
				}
			}
		});
	}
	
	/**
	 * Copies host and port in, selects the tab for the model's connection type, then re-centres the
	 * dialog and shows or hides it according to the model. Showing the modal dialog blocks until it
	 * is hidden, so it comes last.
	 */
	private void updateFromModel() {
		hostField.setText(TSUIModel.INSTANCE.getHostname());
		portField.setText(Integer.toString(TSUIModel.INSTANCE.getPort()));

		switch (TSUIModel.INSTANCE.getConnectionType()) {
		case NETWORK:
			tabPane.setSelectedComponent(networkConnPanel);
			break;
		case USB:
			tabPane.setSelectedComponent(usbConnPanel);
			break;
		case SERIAL:
			tabPane.setSelectedComponent(serialConnPanel);
			break;
		default:
			// Reached only if the model reports a connection type other than these three.
			throw new InternalError("Unknown tab selected");
		}

		theDialog.setLocationRelativeTo(theDialog.getParent());
		theDialog.setVisible(TSUIModel.INSTANCE.isShowConnectDialog());
	}

	/**
	 * Maps the selected tab back to a type by comparing panels by identity. It is the reverse of
	 * the switch in updateFromModel.
	 */
	public TSUIModel.ConnectionType getConnectionType() {
		if (tabPane.getSelectedComponent() == networkConnPanel) {
			return TSUIModel.ConnectionType.NETWORK;
		} else if (tabPane.getSelectedComponent() == usbConnPanel) {
			return TSUIModel.ConnectionType.USB;
		} else if (tabPane.getSelectedComponent() == serialConnPanel) {
			return TSUIModel.ConnectionType.SERIAL;
		} else {
			throw new InternalError("Unknown tab selected");
		}

	}

	public String getHostname() {
		return hostField.getText();
	}

	/**
	 * Parses the field's current text, not its committed value. An empty or non-numeric entry, or
	 * a number beyond int range, makes Integer.valueOf throw NumberFormatException.
	 */
	public int getPort() {
		return Integer.valueOf(portField.getText());
	}

	/**
	 * Null when no serial port was found, because the combo box is then empty.
	 */
	public String getComPort() {
		return (String) comPortComboBox.getSelectedItem();
	}

	/**
	 * Returned as the selected string, for example "57600", not parsed into a number.
	 */
	public String getBaudRate() {
		return (String) baudRateComboBox.getSelectedItem();
	}

	/**
	 * 1 when hardware flow control is ticked, 0 otherwise.
	 */
	public int getFlowControl() {
		if (flowCheckbox.isSelected())
			return 1;
		return 0;
	}

}
