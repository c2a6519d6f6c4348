/*
 * Checks that createUuid makes one random UUID, hands it to Crashlytics and keeps it in a file
 * under the external files folder. The file is read back once the held value is cleared, and a
 * damaged file leads to a new UUID.
 */
package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.veldevo.undeadfactory.userdata.UUIDManager;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

public class UserIdTest extends GameTestBase {
    private File userData() {
        return new File(activity.getExternalFilesDir(null), UUIDManager.NEW_UUID_PATH);
    }

    @Test
    public void aUuidIsCreatedOnceKeptCipheredAndLoadedAfterARestart() throws Exception {
        String uuid = rootView.createUuid();
        assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(uuid, FirebaseCrashlytics.getInstance().getUserId());
        assertEquals(uuid, rootView.createUuid());
        assertTrue(userData().isFile());
        // Read as ISO-8859-1, each byte becomes one char, so the UUID text would show up if it
        // were stored as plain text.
        assertTrue(new String(java.nio.file.Files.readAllBytes(userData().toPath()), "ISO-8859-1").indexOf(uuid) < 0);

        // Clearing the held UUID makes loadUuid go to the file.
        UUIDManager.get().setUUID("");
        assertEquals(uuid, rootView.loadUuid());
        assertEquals(uuid, rootView.getUuid());
    }

    @Test
    public void aDamagedFileIsAnsweredByANewUuid() throws Exception {
        String uuid = rootView.createUuid();
        try (RandomAccessFile file = new RandomAccessFile(userData(), "rw")) {
            file.seek(file.length() / 2);
            int b = file.read();
            file.seek(file.length() / 2);
            // Flips every bit of the middle byte.
            file.write(b ^ 0xff);
        }
        UUIDManager.get().setUUID("");
        String again = rootView.createUuid();
        assertNotEquals(uuid, again);
        assertEquals(36, again.length());
    }
}
