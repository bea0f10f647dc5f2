// Stand-in for the maker's utility library (com.dravefen.util): not the real EfrFile, and not
// the real firmware format.
package com.dravefen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * A firmware image file (.efr). This replacement's format is one ASCII header line, then the
 * application bytes:
 *
 * <pre>
 * EFR1 &lt;hardware type&gt; &lt;creation time, seconds since 1970&gt; &lt;application size&gt;\n
 * </pre>
 *
 * for example "EFR1 P45 1767225600 4096\n" followed by 4096 bytes. A file is valid when the header
 * is intact, the hardware type is known and the file holds exactly the header and the
 * application. The getters answer for any file: UNKNOWN, the epoch and 0 where the header gives
 * nothing.
 */
public class EfrFile extends File {

	private static final long serialVersionUID = 1L;

	/** Header lines are never longer than this. */
	private static final int MAX_HEADER = 64;

	private static final String MAGIC = "EFR1";

	/**
	 * The hardware a firmware image is built for: the terminal's product type.
	 */
	public static enum HardwareVersion {
		UNKNOWN, P10, P45, P65
	}

	private HardwareVersion hardwareVersion = HardwareVersion.UNKNOWN;
	private Date creationDate = new Date(0);
	private long applicationSize;
	private boolean valid;

	public EfrFile(final String pathname) {
		super(pathname);
		readHeader();
	}

	private void readHeader() {
		byte[] buffer = new byte[MAX_HEADER];
		int length = 0;
		try {
			InputStream in = new FileInputStream(this);
			try {
				int b;
				while (length < MAX_HEADER && (b = in.read()) >= 0 && b != '\n') {
					buffer[length++] = (byte) b;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// no file, or not readable: not valid
			return;
		}
		String[] fields = new String(buffer, 0, length, StandardCharsets.US_ASCII).split(" ");
		if (fields.length != 4 || !MAGIC.equals(fields[0])) {
			return;
		}
		try {
			hardwareVersion = HardwareVersion.valueOf(fields[1]);
			creationDate = new Date(Long.parseLong(fields[2]) * 1000L);
			applicationSize = Long.parseLong(fields[3]);
		} catch (IllegalArgumentException e) {
			// an unknown type or a number that isn't one
			return;
		}
		valid = hardwareVersion != HardwareVersion.UNKNOWN && applicationSize >= 0
				&& length() == length + 1 + applicationSize;
	}

	public boolean isValidEfr() {
		return valid;
	}

	public HardwareVersion getHardwareVersion() {
		return hardwareVersion;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public long getApplicationSize() {
		return applicationSize;
	}
}
