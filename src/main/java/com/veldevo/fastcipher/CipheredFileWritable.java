package com.veldevo.fastcipher;

import java.io.IOException;
import java.io.OutputStream;

/** Writes the plain content that CipheredFileUtil.zipAndSave compresses and enciphers. */
public interface CipheredFileWritable {
    void onWrite(OutputStream out) throws IOException;
}
