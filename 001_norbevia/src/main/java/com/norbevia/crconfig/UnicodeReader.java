package com.norbevia.crconfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reader that picks its encoding from a leading byte order mark and drops the mark from the text.
 */
public class UnicodeReader extends Reader {
	/**
	 * Creates a new UnicodeReader, given an incoming input stream to read, e.g.
	 * a located file.
	 */
	UnicodeReader(
		InputStream inputStream,
		String sDefaultEnc) {
		this.m_inputStream = inputStream;
		this.m_sDefaultEnc = sDefaultEnc;
	}

	/**
	 * Reads some characters.
	 * 
	 * @param buffer
	 *            the buffer to read into.
	 * @param ofs
	 *            the offset into the buffer.
	 * @param len
	 *            the length to read
	 * @return the returned length from the inner input stream reader.
	 * @exception IOException
	 *                if an error occurs.
	 */
	public int read(char[] buffer, int ofs, int len) throws IOException {
		// Detection is lazy and runs once, on the first read or close.
		init();
		return this.m_internalInputReader.read(buffer, ofs, len);
	}

	/**
	 * Closes this and the inner input stream
	 * 
	 * @exception IOException
	 *                if an error occurs.
	 */
	public void close() throws IOException {
		init();
		this.m_internalInputReader.close();
	}

	/**
	 * Reads the BOM, and creates an internal input stream reader with the
	 * correct encoding.
	 */
	private void init() throws IOException {
		if (this.m_internalInputReader != null)
			return;

		// The pushback buffer must hold all BOM_SIZE bytes, so any bytes that are not part of a
		// mark can be pushed back.
		PushbackInputStream pbInputStream =
			new PushbackInputStream(this.m_inputStream, BOM_SIZE);

		byte bom[] = new byte[BOM_SIZE];
		// On an empty stream iNRead is -1, no mark matches, and nothing is unread.
		int iNRead = pbInputStream.read(bom, 0, bom.length);

		String sEncoding = null;
		int iUnread = -1;
		if (bom[0] == (byte) 0xEF
			&& bom[1] == (byte) 0xBB
			&& bom[2] == (byte) 0xBF) {
			sEncoding = "UTF-8";
			iUnread = iNRead - 3;
		} else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
			sEncoding = "UTF-16BE";
			iUnread = iNRead - 2;
		} else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
			sEncoding = "UTF-16LE";
			iUnread = iNRead - 2;
		} else if (
			bom[0] == (byte) 0x00
				&& bom[1] == (byte) 0x00
				&& bom[2] == (byte) 0xFE
				&& bom[3] == (byte) 0xFF) {
			sEncoding = "UTF-32BE";
			iUnread = iNRead - 4;
		} else if (
			bom[0] == (byte) 0xFF
				&& bom[1] == (byte) 0xFE
				&& bom[2] == (byte) 0x00
				&& bom[3] == (byte) 0x00) {
			sEncoding = "UTF-32LE";
			iUnread = iNRead - 4;
		} else {
			sEncoding = m_sDefaultEnc;
			// With no mark, every byte read is returned to the stream.
			iUnread = iNRead;
		}

		// Pushes back only the bytes after the mark. Example: 4 bytes read and a 3-byte UTF-8 mark
		// leave 1 byte to unread from offset 3.
		if (iUnread > 0)
			pbInputStream.unread(bom, (iNRead - iUnread), iUnread);

		// A null default encoding falls back to the platform's default charset.
		if (sEncoding == null)
			this.m_internalInputReader = new InputStreamReader(pbInputStream);
		else
			this.m_internalInputReader =
				new InputStreamReader(pbInputStream, sEncoding);

	}

	private InputStream m_inputStream;
	private String m_sDefaultEnc;
	private InputStreamReader m_internalInputReader;

	private static final int BOM_SIZE = 4;
}
