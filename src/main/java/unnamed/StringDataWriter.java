package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes RMS records that RecordStringReader reads back: a string is its char count followed by
 * the chars.
 */
final class StringDataWriter extends DataOutputStream {

	public StringDataWriter(S88 mMain, ByteArrayOutputStream out) {
		super(out);
	}

	/**
	 * Count as a 4-byte int, then 2 bytes per char. For example, "ab" takes 4 + 4 = 8 bytes. A
	 * null value throws NullPointerException.
	 */
	public final void writeString(String value) throws IOException {
		writeInt(value.length());
		writeChars(value);
	}

	public final void writeString(StringBuffer value) throws IOException {
		writeString(value.toString());
	}
}
