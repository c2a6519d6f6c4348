package com.veldevo.undeadfactory.billing.helper;

import com.app.base.codec.Base64Codec;

/**
 * Base64 for the purchase data sent to the server, handed on to Base64Codec.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return new String(Base64Codec.encode(data));
    }
}
