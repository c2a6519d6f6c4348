package com.veldevo.fastcipher;

import java.io.IOException;
import java.io.InputStream;

/** Reads the plain content of a file that CipheredFileUtil.zipAndSave wrote. */
public interface CipheredFileReadable {
    void onRead(InputStream in) throws IOException;
}
