/*
 * Encodes bytes to standard Base64 text with '=' padding, and decodes such text back to bytes. The
 * static initializer builds a 64-entry char table and derives a 128-entry reverse table from it.
 * encode packs each 3 input bytes into 4 six-bit indexes. decode strips trailing padding, maps
 * each group of 4 chars back to 3 bytes, and rejects any char outside the alphabet.
 */
package com.app.base.codec;

public class Base64Codec {

    /**
     * Indexes 0-25 hold A-Z, 26-51 hold a-z, 52-61 hold the digits, 62 holds '+' and 63 holds '/',
     * filled in that order by the static block.
     */
    private static char [] ENCODE_TABLE = new char[0x40];
    private static byte [] DECODE_TABLE;

    static {
        {
            char j = 0;
            for (char c = 'A'; c <= 'Z'; c = (char)(c + 1)) {
                ENCODE_TABLE[j++] = c;
            }
            for (char c = 'a'; c <= 'z'; c = (char)(c + 1)) {
                ENCODE_TABLE[j++] = c;
            }
            for (char c = '0'; c <= '9'; c = (char)(c + 1)) {
                ENCODE_TABLE[j++] = c;
            }
            ENCODE_TABLE[j++] = '+';
            ENCODE_TABLE[j++] = '/';
        }
        {
            // Sized 128 so any ASCII char can index it directly; entries left at -1 mark chars
            // that are not in the alphabet.
            DECODE_TABLE = new byte[128];
            for (int i = 0; i < DECODE_TABLE.length; i++) {
                DECODE_TABLE[i] = (byte)-1;
            }
            for (int i = 0; i < ENCODE_TABLE.length; i++) {
                DECODE_TABLE[ENCODE_TABLE[i]] = (byte)i;
            }
        }
    }

    public static char [] encode(byte [] data) {
        return encode(data, data.length);
    }

    public static char [] encode(byte [] data, int datalen) {
        // limit counts the output chars that carry data, and positions at or past it become '='.
        // For 1 byte limit is 2 of 4 (two '='), for 2 bytes it is 3 of 4 (one '='), and for 3
        // bytes all 4 chars carry data.
        int limit = (datalen * 4 + 2) / 3;
        final char [] text = new char[((datalen + 2) / 3) * 4];
        int si = 0, di = 0;
        while (si < datalen) {
            int c1 = data[si++] & 0xff;
            // Missing trailing bytes are read as 0, so the last group still yields four indexes.
            int c2 = (si < datalen) ? data[si++] & 0xff : 0;
            int c3 = (si < datalen) ? data[si++] & 0xff : 0;
            int o1 = c1 >>> 2;
            int o2 = (c1 & 3) << 4 | c2 >>> 4;
            int o3 = (c2 & 0xf) << 2 | c3 >>> 6;
            int o4 = c3 & 0x3f;
            text[di++] = ENCODE_TABLE[o1];
            text[di++] = ENCODE_TABLE[o2];
            text[di] = (di < limit) ? ENCODE_TABLE[o3] : '=';
            di++;
            text[di] = (di < limit) ? ENCODE_TABLE[o4] : '=';
            di++;
        }
        return text;
    }

    public static String decodeToString(String text) {
        return new String(decodeToBytes(text));
    }

    public static byte[] decodeToBytes(String text) {
        return decode(text.toCharArray());
    }

    public static byte [] decode(char [] text) {
        int datalen = text.length;
        if ((datalen % 4) != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        // Padding is removed before the output is sized, so "QQ==" leaves 2 chars and a (2*3)/4 =
        // 1 byte array.
        while (datalen > 0 && text[datalen - 1] == '=') {
            datalen--;
        }
        byte [] data = new byte[(datalen * 3) / 4];
        int si = 0, se = 0;
        while (si < datalen) {
            char c1 = text[si++];
            char c2 = text[si++];
            // Chars past the stripped end are read as 'A' (value 0). For "QQ==", b1 = b2 = 16, so
            // the first byte is 16<<2 | 16>>>4 = 65.
            char c3 = (si < datalen) ? text[si++] : 'A';
            char c4 = (si < datalen) ? text[si++] : 'A';
            // Checked before indexing because DECODE_TABLE has only 128 entries.
            if (c1 > 0x7f || c2 > 0x7f || c3 > 0x7f || c4 > 0x7f) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            byte b1 = DECODE_TABLE[c1];
            byte b2 = DECODE_TABLE[c2];
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            if (b1 < 0 || b2 < 0 || b3 < 0 || b4 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            byte b01 = (byte)((b2 & 0xf) << 4 | b3 >>> 2);
            byte b02 = (byte)((b3 & 3) << 6 | b4);
            byte b03 = (byte)(b1 << 2 | b2 >>> 4);
            data[se++] = b03;
            // These size checks drop the filler bytes that a padded final group would otherwise
            // produce.
            if (se < data.length) {
                data[se++] = b01;
            }
            if (se < data.length) {
                data[se++] = b02;
            }
        }
        return data;
    }

    public static String identity(String s) {
        return s;
    }
}
