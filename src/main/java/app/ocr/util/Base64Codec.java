/*
 * Decodes Base64 bytes using either the standard or the URL-safe alphabet, treating bytes outside
 * the alphabet strictly or leniently. Two 256-entry tables, filled once at class load, map each
 * byte value to its 6-bit value, -1 for bytes outside the alphabet and -2 for '='. decode first
 * sizes the output from the length and padding, then fills it four characters at a time, trimming
 * the result if fewer bytes came out.
 */
package app.ocr.util;

import java.util.Arrays;

public class Base64Codec {
    public static final int[] decodeTable = new int[256];
    public static final int[] urlSafeDecodeTable;
    public static final Base64Codec standard;
    public final boolean urlSafe;
    public final boolean lenient;

    static {
        Arrays.fill(decodeTable, -1);
        int i = 0;
        while (i < Base64Alphabet.STANDARD_CHARS.length) {
            decodeTable[Base64Alphabet.STANDARD_CHARS[i]] = i;
            i++;
        }
        decodeTable[61] = -2;
        urlSafeDecodeTable = new int[256];
        Arrays.fill(urlSafeDecodeTable, -1);
        int i2 = 0;
        while (i2 < Base64Alphabet.URL_SAFE_CHARS.length) {
            urlSafeDecodeTable[Base64Alphabet.URL_SAFE_CHARS[i2]] = i2;
            i2++;
        }
        urlSafeDecodeTable[61] = -2;
        standard = new Base64Codec(false, false);
        new Base64Codec(true, false);
        new Base64Codec(false, true);
    }

    public Base64Codec(boolean urlSafe, boolean lenient) {
        this.urlSafe = urlSafe;
        this.lenient = lenient;
    }

    public byte[] decode(byte[] src) {
        int length = src.length;
        int[] table = this.urlSafe ? urlSafeDecodeTable : decodeTable;
        int dataLength = length;
        int outLength;
        // Size of the decoded output, taking '=' padding into account
        if (dataLength != 0) {
            int padding = 2;
            if (dataLength >= 2) {
                // Lenient sizing counts only the alphabet characters before the first '=', then
                // derives padding from the count modulo 4.
                if (this.lenient) {
                    int invalid = 0;
                    int next;
                    for (int pos = 0; pos < length; pos = next) {
                        next = pos + 1;
                        int b = src[pos] & 255;
                        if (b == 61) {
                            dataLength -= length - next + 1;
                            break;
                        }
                        if (table[b] == -1) {
                            invalid++;
                        }
                    }
                    dataLength -= invalid;
                    padding = 0;
                } else if (src[length - 1] == 61) {
                    if (src[length - 2] != 61) {
                        padding = 1;
                    }
                } else {
                    padding = 0;
                }
                if (padding == 0) {
                    int rest = dataLength & 3;
                    if (rest != 0) {
                        padding = 4 - rest;
                    }
                }
                dataLength += 3;
                outLength = dataLength / 4 * 3 - padding;
            } else {
                // In strict mode a single-byte input always throws.
                if (!this.lenient || table[0] != -1) {
                    throw new IllegalArgumentException("Input byte[] should at least have 2 bytes for base64 bytes");
                }
                outLength = 0;
            }
        } else {
            outLength = 0;
        }
        byte[] bytes = new byte[outLength];
        int srcLength = src.length;
        int[] decodeMap = this.urlSafe ? urlSafeDecodeTable : decodeTable;
        int pos = 0;
        int bits = 0;
        int shift = 18;
        int outPos = 0;
        // Each alphabet character adds 6 bits at shift 18, 12, 6 or 0, and every fourth character
        // flushes three bytes.
        while (pos < srcLength) {
            int next = pos + 1;
            int value = decodeMap[src[pos] & 255];
            if (value < 0) {
                if (value == -2) {
                    // '=' is only valid as "==" after two chars or "=" after three
                    if (shift == 6) {
                        if (next == srcLength || src[next] != 61) {
                            throw new IllegalArgumentException("Input byte array has wrong 4-byte ending unit");
                        }
                        pos = next + 1;
                    } else {
                        pos = next;
                        // A '=' at the start of a unit, or after just one character, is rejected
                        // here or by the check after the loop.
                        if (shift == 18) {
                            throw new IllegalArgumentException("Input byte array has wrong 4-byte ending unit");
                        }
                    }
                    break;
                }
                // Lenient mode skips bytes outside the alphabet, and strict mode rejects them.
                if (!this.lenient) {
                    throw new IllegalArgumentException("Illegal base64 character " + Integer.toString(src[next - 1], 16));
                }
            } else {
                bits |= value << shift;
                shift -= 6;
                if (shift < 0) {
                    bytes[outPos++] = (byte) (bits >> 16);
                    bytes[outPos++] = (byte) (bits >> 8);
                    bytes[outPos++] = (byte) bits;
                    pos = next;
                    bits = 0;
                    shift = 18;
                    continue;
                }
            }
            pos = next;
        }
        // Shift 6 means two leftover characters, which give one byte; shift 0 means three, which
        // give two bytes.
        if (shift == 6) {
            bytes[outPos] = (byte) (bits >> 16);
            outPos++;
        } else if (shift == 0) {
            bytes[outPos++] = (byte) (bits >> 16);
            bytes[outPos++] = (byte) (bits >> 8);
        } else if (shift == 12) {
            throw new IllegalArgumentException("Last unit does not have enough valid bits");
        }
        // After padding, strict mode rejects any remaining byte, while lenient mode skips bytes
        // outside the alphabet, including '=', but rejects alphabet characters.
        while (pos < srcLength) {
            int next;
            if (this.lenient) {
                next = pos + 1;
                if (decodeMap[src[pos] & 255] < 0) {
                    pos = next;
                    continue;
                }
            } else {
                next = pos;
            }
            throw new IllegalArgumentException("Input byte array has incorrect ending byte at " + next);
        }
        // Trims when fewer bytes were decoded than the computed size, as happens when lenient
        // input holds skipped characters.
        return outPos != bytes.length ? Arrays.copyOf(bytes, outPos) : bytes;
    }
}
