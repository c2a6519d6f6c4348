/*
 * Encodes bytes to Base64 text and decodes it back through Base64Codec, turning the codec's
 * runtime failures into one checked exception.
 */
package com.veldevo.undeadfactory.util.string;

import com.app.base.codec.Base64Codec;

/**
 * The game server's Base64, handed on to Base64Codec.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return new String(Base64Codec.encode(data));
    }

    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            return Base64Codec.decodeToBytes(text);
        } catch (IllegalArgumentException | NullPointerException e) {
            // Only the codec's message is kept; its exception is not attached as the cause.
            throw new Base64DecoderException("invalid Base64: " + e.getMessage());
        }
    }
}
