package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This class is a helper for RMS records that contain strings. These
 * have the string length followed by the character data within that
 * length.
 */
final class RecordStringReader extends DataInputStream {
	/**
	 * Constructor that reads the first record in the record
	 * store and converts it into a data stream.
	 * @param mMain The midlet that controls this process; unused.
	 * @param rs The record store to parse the database from.
	 * @param index Unused; record 1 is always read.
	 * @throws RecordStoreException if the record cannot be read.
	 */
	public RecordStringReader(S88 mMain, RecordStore rs, int index) throws RecordStoreException {
		// Record 1 is always read, whatever index is given; any read failure is thrown as
		// RecordStoreException.
		super(new ByteArrayInputStream(rs.getRecord(1)));
	}
	 
	/**
	 * Reads a character sequence from the current position in the
	 * data stream.
	 * @return A string containing the character sequence.
	 * @throws IOException if an I/O error occurs.
	 */
	public final String readString() throws IOException {
		// Layout: an int count, then that many chars. For count 3, 4 + 3 × 2 = 10 bytes are read.
		StringBuffer b = new StringBuffer();
		int length = readInt();
		 
		// A count of zero or less gives an empty string; reading past the end of the record throws
		// EOFException.
		for (int i = 0; i < length; ++i) {
			b.append(readChar());
		}

		// The count is in chars, not bytes, since readChar takes two bytes each.
		return b.toString();
	}
}
