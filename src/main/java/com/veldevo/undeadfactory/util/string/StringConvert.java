package com.veldevo.undeadfactory.util.string;

public class StringConvert {
    /**
     * Two lower-case hex digits a byte, in order: {0x1f, 0xa0} gives "1fa0".
     */
    public static String byteToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
