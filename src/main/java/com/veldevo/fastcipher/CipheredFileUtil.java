package com.veldevo.fastcipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A file holds a 12-byte IV followed by the gzip of the content, enciphered with AES-GCM under the
 * key held here, so a damaged file fails its tag instead of yielding garbage.
 */
public class CipheredFileUtil {
    private static final byte[] KEY = {
            0x56, 0x65, 0x6c, 0x64, 0x65, 0x76, 0x6f, 0x2d, 0x66, 0x61, 0x73, 0x74, 0x63, 0x69, 0x70, 0x68};
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /** Compresses, enciphers and writes; false when anything fails. */
    public static boolean zipAndSave(String path, CipheredFileWritable writable) {
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            try (OutputStream zip = new GZIPOutputStream(plain)) {
                writable.onWrite(zip);
            }
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.toByteArray());
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(iv);
                out.write(sealed);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads what zipAndSave wrote; false, without throwing, for a missing or damaged file. */
    public static boolean load(String path, CipheredFileReadable readable) {
        try {
            File file = new File(path);
            if (!file.isFile()) {
                return false;
            }
            byte[] all = Files.readAllBytes(file.toPath());
            if (all.length <= IV_LENGTH) {
                return false;
            }
            byte[] zipped = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, IV_LENGTH))
                    .doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                readable.onRead(in);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
