// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class.
package com.dravefen.tapi;

import com.dravefen.tapi.crypto.TapiKeyStore;
import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.tapi.phy.AbstractStreamInf;
import com.dravefen.tapi.phy.PhysicalInf;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens links to terminals, and holds the key store the links use.
 */
public class TerminalApi {

	/** How long a connect, and a wait for a reply, may take. */
	private static final int TIMEOUT_MS = 10000;

	private static TapiKeyStore activeKeyStore;

	private TerminalApi() {
	}

	public static TapiKeyStore getActiveKeyStore() {
		return activeKeyStore;
	}

	public static void setActiveKeyStore(final TapiKeyStore keyStore) {
		activeKeyStore = keyStore;
	}

	/**
	 * A link over TCP.
	 */
	public static PhysicalInf connectIP(final InetAddress address, final int port) throws TerminalInfException {
		final Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
			socket.setSoTimeout(TIMEOUT_MS);
			return new AbstractStreamInf(socket.getInputStream(), socket.getOutputStream()) {
				@Override
				protected void closeLink() throws IOException {
					socket.close();
				}
			};
		} catch (IOException e) {
			throw new TerminalInfException("Failed to connect to " + address.getHostAddress() + ":" + port
					+ ": " + e.getMessage(), e);
		}
	}

	/**
	 * A link over the terminal's USB port, a serial (CDC) device: the one that the system property
	 * tapi.usb.port names, else /dev/ttyACM0.
	 */
	public static PhysicalInf connectUSB() throws TerminalInfException {
		return connectSERIAL(System.getProperty("tapi.usb.port", "/dev/ttyACM0"), 115200,
				SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE, 0);
	}

	/**
	 * A link over a serial port. Flow control 1 is RTS/CTS, anything else none.
	 */
	public static PhysicalInf connectSERIAL(final String port, final int baud, final int dataBits,
			final int stopBits, final int parity, final int flowControl) throws TerminalInfException {
		try {
			final SerialPort serialPort = (SerialPort) CommPortIdentifier.getPortIdentifier(port)
					.open(TerminalApi.class.getName(), TIMEOUT_MS);
			try {
				serialPort.setSerialPortParams(baud, dataBits, stopBits, parity);
				serialPort.setFlowControlMode(flowControl == 1
						? SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT
						: SerialPort.FLOWCONTROL_NONE);
				return new AbstractStreamInf(serialPort.getInputStream(), serialPort.getOutputStream()) {
					@Override
					protected void closeLink() throws IOException {
						serialPort.close();
					}
				};
			} catch (Exception e) {
				serialPort.close();
				throw e;
			}
		} catch (Exception e) {
			throw new TerminalInfException("Failed to open port " + port + ": " + e, e);
		}
	}

	/**
	 * "00-1A-2B-3C-4D-5E" as 6 bytes.
	 */
	public static byte[] convertMacStringToByteArray(final String mac) throws TerminalInfException {
		if (mac == null || !mac.matches("\\p{XDigit}{2}(-\\p{XDigit}{2}){5}")) {
			throw new TerminalInfException("Invalid MAC address '" + mac
					+ "': six hex pairs such as 00-1A-2B-3C-4D-5E are needed");
		}
		byte[] bytes = new byte[6];
		for (int i = 0; i < 6; i++) {
			bytes[i] = (byte) Integer.parseInt(mac.substring(i * 3, i * 3 + 2), 16);
		}
		return bytes;
	}
}
