package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/** GzipUtil.inflate, which reads every gzip reply of the server (HttpUtil.sendRequest). */
public class GzipUtilTest {
    /**
     * Bits are packed into the current byte lowest position first; count is the next free position
     * (0..7) and bits holds the unfinished byte.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int bits, count;

    /** value's count low bits, first bit first, as deflate packs its fields. */
    private void bits(int value, int n) {
        for (int i = 0; i < n; i++) {
            bits |= ((value >> i) & 1) << count;
            // A full byte goes out at once and the accumulator starts over, so whatever is pending
            // always stays under 8 bits.
            if (++count == 8) {
                out.write(bits);
                bits = count = 0;
            }
        }
    }

    /** A Huffman code, its top bit first. */
    private void code(int code, int length) {
        // Huffman codes go out most significant bit first, the reverse of bits(), so each bit is
        // sent on its own.
        for (int i = length - 1; i >= 0; i--) {
            bits((code >> i) & 1, 1);
        }
    }

    /**
     * Hand-built dynamic block: a code-18 zero run, then a code-16 repeat that crosses from the
     * literal lengths into the distance lengths, which the JDK accepts.
     */
    @Test
    public void aRepeatRunningFromTheLiteralIntoTheDistanceLengthsIsRead() throws Exception {
        // Ten-byte gzip header: magic 1f 8b, method 8 (deflate), no flags, zero time, extra flags
        // and OS.
        out.write(new byte[] {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, 0});
        bits(1, 1); // last block
        bits(2, 2); // dynamic Huffman
        // HLIT, HDIST and HCLEN are stored minus their base: 259 literal/length codes (0..258), 4
        // distance codes, all 16 code-length codes.
        bits(259 - 257, 5);
        bits(4 - 1, 5);
        bits(16 - 4, 4);
        // code-length code: 18 -> "0", 2 -> "10", 16 -> "11", in the order 16 17 18 0 8 7 9 6 10 5 11 4 12 3 13 2
        int[] clen = {2, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2};
        for (int l : clen) {
            bits(l, 3);
        }
        // lengths of literals 0..258 then distances 0..3: 'A', 256, 257, 258 and the distances get 2
        code(0, 1);
        // Code 18 repeats zero 11 + (7 bits) times: 54 gives 65 zeros for literals 0..64, so 'A'
        // (65) is next.
        bits(65 - 11, 7);
        code(2, 2);
        code(0, 1);
        // 138 zeros cover 66..203, then 52 cover 204..255, so the next length is literal 256's.
        bits(138 - 11, 7);
        code(0, 1);
        bits(52 - 11, 7);
        code(2, 2);
        code(3, 2); // 16: six more of 2, for 257, 258 and distances 0..3
        bits(6 - 3, 2);
        // 'A' "00", then length 3 (257 "10") at distance 1 ("00"), then end (256 "01")
        code(0, 2);
        code(2, 2);
        code(0, 2);
        code(1, 2);
        // The stream so far is 105 bits; 7 zero bits end the last byte at 112, 14 whole bytes,
        // before the byte-aligned trailer.
        bits(0, 7);
        CRC32 crc = new CRC32();
        crc.update("AAAA".getBytes("US-ASCII"));
        // gzip trailer: CRC-32 of the inflated data, then its length (4), each as 4 little-endian
        // bytes.
        long[] trailer = {crc.getValue(), 4};
        for (long v : trailer) {
            for (int i = 0; i < 4; i++) {
                out.write((int) (v >> (8 * i)));
            }
        }
        byte[] gzip = out.toByteArray();
        // valid gzip: the JDK reads it
        assertEquals("AAAA", new String(readAll(new GZIPInputStream(new ByteArrayInputStream(gzip))), "US-ASCII"));
        // The JDK already read the same bytes above, so a failure here lies in GzipUtil.inflate
        // alone.
        assertEquals("AAAA", new String(GzipUtil.inflate(gzip), "US-ASCII"));
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) {
            b.write(c);
        }
        return b.toByteArray();
    }
}
