/*
 * Decompresses a complete GZIP byte array in memory. inflate checks and skips the header, sizes
 * the output from the length stored in the last four bytes, then decodes each deflate block
 * (stored, fixed-table or dynamic-table) into that buffer. readBits and decodeSymbol share a bit
 * position kept in static fields, so inflate is synchronized and resets that position on entry.
 * buildHuffmanTable turns per-symbol code lengths into a tree packed in an int array that
 * decodeSymbol walks bit by bit, and readCodeLengths expands the run-length coded lengths of
 * dynamic blocks.
 */
package unnamed;

import java.io.IOException;

/**
 * GZIP/Deflate decompression
 */
public final class GzipUtil {
    /**
     * Gives the extra bits read after each length code, indexed by code minus 257. Indexes 29 and
     * 30 are rejected before use by the symbol > 28 check.
     */
    private static final int[] lengthExtraBits = new int[31];
    static {
        lengthExtraBits[8] = 1;
        lengthExtraBits[9] = 1;
        lengthExtraBits[10] = 1;
        lengthExtraBits[11] = 1;
        lengthExtraBits[12] = 2;
        lengthExtraBits[13] = 2;
        lengthExtraBits[14] = 2;
        lengthExtraBits[15] = 2;
        lengthExtraBits[16] = 3;
        lengthExtraBits[17] = 3;
        lengthExtraBits[18] = 3;
        lengthExtraBits[19] = 3;
        lengthExtraBits[20] = 4;
        lengthExtraBits[21] = 4;
        lengthExtraBits[22] = 4;
        lengthExtraBits[23] = 4;
        lengthExtraBits[24] = 5;
        lengthExtraBits[25] = 5;
        lengthExtraBits[26] = 5;
        lengthExtraBits[27] = 5;
        lengthExtraBits[29] = 99;
        lengthExtraBits[30] = 99;
    }

    /**
     * Gives the smallest match length for each length code. Example: code 266 is index 9, with
     * base 13 plus one extra bit, so lengths 13 or 14.
     */
    private static final int[] lengthBase = new int[31];
    static {
        lengthBase[0] = 3;
        lengthBase[1] = 4;
        lengthBase[2] = 5;
        lengthBase[3] = 6;
        lengthBase[4] = 7;
        lengthBase[5] = 8;
        lengthBase[6] = 9;
        lengthBase[7] = 10;
        lengthBase[8] = 11;
        lengthBase[9] = 13;
        lengthBase[10] = 15;
        lengthBase[11] = 17;
        lengthBase[12] = 19;
        lengthBase[13] = 23;
        lengthBase[14] = 27;
        lengthBase[15] = 31;
        lengthBase[16] = 35;
        lengthBase[17] = 43;
        lengthBase[18] = 51;
        lengthBase[19] = 59;
        lengthBase[20] = 67;
        lengthBase[21] = 83;
        lengthBase[22] = 99;
        lengthBase[23] = 115;
        lengthBase[24] = 131;
        lengthBase[25] = 163;
        lengthBase[26] = 195;
        lengthBase[27] = 227;
        lengthBase[28] = 258;
    }

    private static final int[] distExtraBits = new int[30];
    static {
        distExtraBits[4] = 1;
        distExtraBits[5] = 1;
        distExtraBits[6] = 2;
        distExtraBits[7] = 2;
        distExtraBits[8] = 3;
        distExtraBits[9] = 3;
        distExtraBits[10] = 4;
        distExtraBits[11] = 4;
        distExtraBits[12] = 5;
        distExtraBits[13] = 5;
        distExtraBits[14] = 6;
        distExtraBits[15] = 6;
        distExtraBits[16] = 7;
        distExtraBits[17] = 7;
        distExtraBits[18] = 8;
        distExtraBits[19] = 8;
        distExtraBits[20] = 9;
        distExtraBits[21] = 9;
        distExtraBits[22] = 10;
        distExtraBits[23] = 10;
        distExtraBits[24] = 11;
        distExtraBits[25] = 11;
        distExtraBits[26] = 12;
        distExtraBits[27] = 12;
        distExtraBits[28] = 13;
        distExtraBits[29] = 13;
    }

    /**
     * Gives the smallest distance per distance code. Example: code 10 has base 33 and 4 extra
     * bits, covering distances 33 to 48. Codes 0 to 3 take no extra bits.
     */
    private static final int[] distBase = {
        1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 
        257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 
        8193, 12289, 16385, 24577
    };

    /**
     * The order in which dynamic blocks list the lengths of the code-length alphabet. Index 3
     * keeps its default 0, meaning symbol 0.
     */
    private static final int[] codeLengthOrder = new int[19];
    static {
        codeLengthOrder[0] = 16;
        codeLengthOrder[1] = 17;
        codeLengthOrder[2] = 18;
        codeLengthOrder[4] = 8;
        codeLengthOrder[5] = 7;
        codeLengthOrder[6] = 9;
        codeLengthOrder[7] = 6;
        codeLengthOrder[8] = 10;
        codeLengthOrder[9] = 5;
        codeLengthOrder[10] = 11;
        codeLengthOrder[11] = 4;
        codeLengthOrder[12] = 12;
        codeLengthOrder[13] = 3;
        codeLengthOrder[14] = 13;
        codeLengthOrder[15] = 2;
        codeLengthOrder[16] = 14;
        codeLengthOrder[17] = 1;
        codeLengthOrder[18] = 15;
    }

    /**
     * Bit reader state. inputPos is the next unread byte and bitBuffer the current byte. bitCount
     * is how many of its bits are used, from 0 to 7, where 0 means the next read loads a fresh
     * byte.
     */
    private static int inputPos;
    private static int bitBuffer;
    private static int bitCount;

    public static synchronized byte[] inflate(byte[] input) throws IOException {
        int pos;
        
        // Skip GZIP header
        bitCount = bitBuffer = inputPos = 0;
        // 18 bytes is the minimum: a 10-byte header plus an 8-byte trailer. All header reads below
        // are whole bytes, so they stay byte-aligned.
        if (input == null || input.length < 18) {
            throw new IOException("Invalid GZIP format");
        }
        // Checks the two identification bytes, read least significant first as one 16-bit value,
        // and that the method byte is 8 (deflate).
        if (readBits(input, 16) != 35615 || readBits(input, 8) != 8) {
            throw new IOException("Invalid GZIP format");
        }

        // Flag bits 4, 8, 16 and 2 announce, in that order, an extra field with a 16-bit length, a
        // zero-terminated file name, a zero-terminated comment and a two-byte header CRC.
        int flags = readBits(input, 8);
        inputPos += 6; // Skip MTIME, XFL, OS

        // Skip optional fields
        if ((flags & 4) != 0) { // extra field
            inputPos += readBits(input, 16);
        }
        if ((flags & 8) != 0) { // filename
            while (input[inputPos++] != 0) {}
        }
        if ((flags & 16) != 0) { // comment
            while (input[inputPos++] != 0) {}
        }
        if ((flags & 2) != 0) { // header crc
            inputPos += 2;
        }

        // Allocate output buffer based on uncompressed size in footer
        pos = inputPos;
        // The last four bytes hold the uncompressed size, little-endian, read as two 16-bit
        // halves. After two 16-bit reads bitCount is back at 0, so restoring inputPos below
        // resumes on a byte boundary.
        inputPos = input.length - 4;
        int outputSize = readBits(input, 16) | readBits(input, 16) << 16;
        // deflate cannot expand a stream by more than 1032:1
        if (outputSize < 0 || outputSize > (long) input.length * 1032) {
            throw new IOException("Invalid GZIP size");
        }
        // Example: a 100-byte input may claim at most 103200 output bytes. A claimed size that is
        // too small is caught later by the per-write bounds checks.
        byte[] output = new byte[outputSize];
        int outIdx = 0;
        inputPos = pos;

        // Decompress deflate data
        int lastBlock;
        do {
            lastBlock = readBits(input, 1);
            int blockType = readBits(input, 2);

            if (blockType == 0) {
                // Uncompressed block
                bitCount = 0;
                // Because bitCount is now 0, the unread bits of the current byte are dropped and
                // LEN is read from the next byte boundary. NLEN is read only to step past it.
                int len = readBits(input, 16);
                readBits(input, 16); // Skip NLEN
                if (inputPos + len > input.length || outIdx + len > output.length) {
                    throw new IOException("Invalid GZIP data");
                }
                System.arraycopy(input, inputPos, output, outIdx, len);
                inputPos += len;
                outIdx += len;
            } else {
                // Compressed block
                int[] literalTable;
                int[] distanceTable;

                if (blockType == 2) {
                    // Dynamic Huffman
                    int literalCount = readBits(input, 5) + 257;
                    // Dynamic blocks carry 257 to 288 literal/length lengths, 1 to 32 distance
                    // lengths, and 4 to 19 code-length lengths of three bits each.
                    int distanceCount = readBits(input, 5) + 1;
                    int codeLengthCount = readBits(input, 4) + 4;

                    byte[] codeLengths = new byte[19];
                    for (pos = 0; pos < codeLengthCount; pos++) {
                        codeLengths[codeLengthOrder[pos]] = (byte) readBits(input, 3);
                    }

                    int[] codeLengthTable = buildHuffmanTable(codeLengths, 18);
                    // literal and distance lengths are one sequence: a repeat may run across the two
                    byte[] allLengths = readCodeLengths(input, codeLengthTable, literalCount + distanceCount);
                    byte[] literalLengths = new byte[literalCount];
                    byte[] distanceLengths = new byte[distanceCount];
                    System.arraycopy(allLengths, 0, literalLengths, 0, literalCount);
                    System.arraycopy(allLengths, literalCount, distanceLengths, 0, distanceCount);
                    literalTable = buildHuffmanTable(literalLengths, literalCount - 1);
                    distanceTable = buildHuffmanTable(distanceLengths, distanceCount - 1);
                } else {
                    // Static Huffman
                    byte[] fixedLiteralLengths = new byte[288];
                    // In the fixed tables, literal/length symbols 0-143 take 8 bits, 144-255 take
                    // 9, 256-279 take 7 and 280-287 take 8. Every distance symbol takes 5.
                    for (pos = 0; pos < 144; pos++) fixedLiteralLengths[pos] = 8;
                    for (pos = 144; pos < 256; pos++) fixedLiteralLengths[pos] = 9;
                    for (pos = 256; pos < 280; pos++) fixedLiteralLengths[pos] = 7;
                    for (pos = 280; pos < 288; pos++) fixedLiteralLengths[pos] = 8;
                    
                    literalTable = buildHuffmanTable(fixedLiteralLengths, 287);

                    byte[] fixedDistLengths = new byte[32];
                    for (int i = 0; i < fixedDistLengths.length; i++) {
                        fixedDistLengths[i] = 5;
                    }
                    distanceTable = buildHuffmanTable(fixedDistLengths, 31);
                }

                // Decode symbols
                int symbol;
                // Symbol 256 ends the block. Below 256 is a literal byte, and above it is a length
                // code followed by a distance code.
                while ((symbol = decodeSymbol(input, literalTable)) != 256) {
                    if (symbol > 256) {
                        symbol -= 257;
                        if (symbol > 28) {
                            throw new IOException("Invalid GZIP data");
                        }
                        int length = lengthBase[symbol];
                        int extraBits = lengthExtraBits[symbol];
                        if (extraBits > 0) {
                            length += readBits(input, extraBits);
                        }

                        symbol = decodeSymbol(input, distanceTable);
                        if (symbol >= distBase.length) {
                            throw new IOException("Invalid GZIP data");
                        }
                        int distance = distBase[symbol];
                        extraBits = distExtraBits[symbol];
                        if (extraBits > 0) {
                            distance += readBits(input, extraBits);
                        }

                        // Copy data from history
                        if (distance > outIdx || length > output.length - outIdx) {
                            throw new IOException("Invalid GZIP data");
                        }
                        int copyPos = outIdx - distance;
                        // The copy may overlap, so each pass copies distance bytes already written
                        // and then doubles the chunk. Example: distance 1 and length 5 at outIdx
                        // 10 copies byte 9 to 10, then bytes 9-10 to 11-12, then the last 2 to
                        // 13-14, giving five copies of byte 9.
                        while (distance < length) {
                            System.arraycopy(output, copyPos, output, outIdx, distance);
                            outIdx += distance;
                            length -= distance;
                            distance <<= 1;
                        }
                        System.arraycopy(output, copyPos, output, outIdx, length);
                        outIdx += length;
                    } else {
                        if (outIdx >= output.length) {
                            throw new IOException("Invalid GZIP data");
                        }
                        output[outIdx++] = (byte) symbol;
                    }
                }
            }
        } while (lastBlock == 0);

        return output;
    }

    /**
     * Returns count bits, least significant first, spanning as many bytes as needed. Example: with
     * bitCount 5 and count 6, it takes the top 3 bits of the current byte, then loads the next
     * byte shifted left by 3, and leaves bitCount at 3. Reading past the end of the array throws
     * ArrayIndexOutOfBoundsException, not IOException.
     */
    private static int readBits(byte[] data, int count) {
        int result;
        if (bitCount == 0) {
            bitBuffer = data[inputPos++] & 0xFF;
            result = bitBuffer;
        } else {
            result = bitBuffer >> bitCount;
        }
        
        for (int shift = 8 - bitCount; shift < count; shift += 8) {
            bitBuffer = data[inputPos++] & 0xFF;
            result |= bitBuffer << shift;
        }
        
        bitCount = (bitCount + count) & 7;
        return result & ((1 << count) - 1);
    }

    /**
     * Starts from the root entry and, for each input bit, follows the child index in the high 16
     * bits for a 0 or the low 16 bits for a 1. It stops at a negative leaf entry, whose low 16
     * bits are the symbol.
     */
    private static int decodeSymbol(byte[] input, int[] huffmanTree) {
        int node = huffmanTree[0];
        while (node >= 0) {
            if (bitCount == 0) {
                bitBuffer = input[inputPos++] & 0xFF;
            }
            node = (bitBuffer & (1 << bitCount)) == 0 ? 
                   huffmanTree[node >> 16] : huffmanTree[node & 0xFFFF];
            bitCount = (bitCount + 1) & 7;
        }
        return node & 0xFFFF;
    }

    /**
     * Lengths 0-15 are stored directly. Symbol 16 repeats the previous length 3-6 times, 17 writes
     * 3-10 zeros and 18 writes 11-138 zeros. After a zero run the previous length becomes 0.
     */
    private static byte[] readCodeLengths(byte[] input, int[] codeLengthTree, int count) {
        byte[] codeLengths = new byte[count];
        int pos = 0, prevLength = 0;
        
        while (pos < count) {
            int symbol = decodeSymbol(input, codeLengthTree);
            
            if (symbol < 16) {
                codeLengths[pos++] = (byte) (prevLength = symbol);
            } else {
                int repeatCount;
                if (symbol == 16) {
                    repeatCount = 3 + readBits(input, 2);
                    symbol = prevLength;
                } else if (symbol == 17) {
                    repeatCount = 3 + readBits(input, 3);
                    symbol = 0;
                } else {
                    repeatCount = 11 + readBits(input, 7);
                    symbol = 0;
                }
                
                while (repeatCount-- > 0) {
                    codeLengths[pos++] = (byte) symbol;
                }
                prevLength = symbol;
            }
        }
        return codeLengths;
    }

    /**
     * Builds canonical codes: each length hands out consecutive codes starting at nextCode, and
     * symbols of length 0 get none. Each internal entry packs its 0-child index in the high half
     * and its 1-child index in the low half, with 0 meaning not yet created. That works because
     * the root sits at index 0 and n hands out slots from 1.
     */
    private static int[] buildHuffmanTable(byte[] codeLengths, int maxCode) {
        int[] blCount = new int[17];
        int code, bits, n;
        
        // Count code lengths
        for (n = 0; n < codeLengths.length; n++) {
            blCount[codeLengths[n]]++;
        }

        // Calculate first code values
        int[] nextCode = new int[17];
        code = 0;
        // Zeroing the count of unused symbols keeps them from shifting the first codes.
        blCount[0] = 0;
        for (bits = 1; bits <= 16; bits++) {
            // Example: lengths 1, 2, 2 give nextCode[1] = 0 and nextCode[2] = 2, so the three
            // symbols get codes 0, 10 and 11.
            nextCode[bits] = code = (code + blCount[bits-1]) << 1;
        }

        int[] huffmanTree = new int[(maxCode << 1) + 16];
        n = 1;
        
        for (code = 0; code <= maxCode; code++) {
            int length = codeLengths[code];
            if (length == 0) continue;
            
            int branch = nextCode[length]++;
            int node = 0;
            
            for (bits = length - 1; bits >= 0; bits--) {
                int newNode;
                if ((branch & (1 << bits)) == 0) {
                    if ((newNode = huffmanTree[node] >> 16) == 0) {
                        huffmanTree[node] |= n << 16;
                        node = n++;
                    } else {
                        node = newNode;
                    }
                } else {
                    if ((newNode = huffmanTree[node] & 65535) == 0) {
                        huffmanTree[node] |= n;
                        node = n++;
                    } else {
                        node = newNode;
                    }
                }
            }
            // The sign bit marks a leaf, so symbol 0 still differs from an empty entry and stops
            // decodeSymbol.
            huffmanTree[node] = code | Integer.MIN_VALUE;
        }
        return huffmanTree;
    }
}
