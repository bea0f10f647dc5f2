// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class.
package com.dravefen.tapi.phy;

import com.dravefen.tapi.exception.TerminalInfException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link over an input and an output stream: a socket, or a serial port. Subclasses close what
 * holds the streams.
 */
public abstract class AbstractStreamInf implements PhysicalInf {

	private final DataInputStream in;
	private final DataOutputStream out;

	protected AbstractStreamInf(final InputStream in, final OutputStream out) {
		this.in = new DataInputStream(in);
		this.out = new DataOutputStream(out);
	}

	@Override
	public synchronized void writeFrame(final Frame frame) throws IOException {
		out.writeUTF(frame.getHead());
		out.writeInt(frame.getBody().length);
		out.write(frame.getBody());
		out.flush();
	}

	@Override
	public Frame readFrame() throws IOException {
		String head = in.readUTF();
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return new Frame(head, body);
	}

	@Override
	public void closeInterface() throws TerminalInfException {
		try {
			closeLink();
		} catch (IOException e) {
			throw new TerminalInfException("Failed to close the link to the terminal", e);
		}
	}

	/**
	 * Closes the socket or port behind the streams.
	 */
	protected abstract void closeLink() throws IOException;
}
