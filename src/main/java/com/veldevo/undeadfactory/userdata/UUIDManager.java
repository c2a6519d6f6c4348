/*
 * Keeps a single ID string in an enciphered file, written with Java object serialization, under
 * the app's external files directory. `load` first looks for a file at the legacy location on
 * shared external storage. If one is found, the ID moves to the new path and the old file is
 * deleted. Otherwise the ID is read from the new file, or the current value is saved when that
 * file is missing or unreadable. `setContext` must be called before `load` or `save`, because
 * `getPath` needs the context.
 */
package com.veldevo.undeadfactory.userdata;

import android.content.Context;
import android.os.Environment;

import com.veldevo.fastcipher.CipheredFileReadable;
import com.veldevo.fastcipher.CipheredFileUtil;
import com.veldevo.fastcipher.CipheredFileWritable;
import com.veldevo.undeadfactory.BsLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class UUIDManager
{
    private static final String CLASS_TAG = "UUIDManager";
    private static final String UUID_FILE = "userdata.bin";
    private static final String DEBUG_UUID_FILE = "debuguserdata.bin";
    public static final String NEW_UUID_PATH = "/com.veldevo.undeadfactory/" + UUID_FILE;
    /**
     * These relative paths are joined to the app files directory in `getPath`.
     */
    public static final String NEW_DEBUG_UUID_PATH = "/com.veldevo.undeadfactory/" + DEBUG_UUID_FILE;
    /**
     * Legacy absolute locations under the external storage root, read only for migration.
     */
    public static final String UUID_PATH = Environment.getExternalStorageDirectory().getPath() +
            "/com.veldevo.undeadfactory/" + UUID_FILE;
    public static final String DEBUG_UUID_PATH = Environment.getExternalStorageDirectory().getPath() +
            "/com.veldevo.undeadfactory/" + DEBUG_UUID_FILE;

    private static UUIDManager self = new UUIDManager();
    public static UUIDManager get(){ return self; }

    private Context context = null;

    /**
     * Stays empty until it is loaded or set, and `initialize` leaves it unchanged, so a new file
     * stores whatever value is current.
     */
    private String uuid = "";
    private String uuidPath = NEW_UUID_PATH;
    private String oldPath = UUID_PATH;

    public void setContext(Context c) { context = c; }
    public String getUUID(){ return uuid; }
    public void setUUID(String id){ uuid = id; }

    public void loadDebugUuid() {
        // Both paths stay switched for every later `load` or `save`, because nothing switches them
        // back.
        oldPath = DEBUG_UUID_PATH;
        uuidPath = NEW_DEBUG_UUID_PATH;
        load();
    }

    public void saveDebugUuid() {
        oldPath = DEBUG_UUID_PATH;
        uuidPath = NEW_DEBUG_UUID_PATH;
        save();
    }

    private String getPath()
    {
        // The relative path, such as `NEW_UUID_PATH`, is appended to the directory that
        // `getExternalFilesDir(null)` returns.
        String s = context.getExternalFilesDir(null).getPath() + uuidPath;
        BsLog.logi("UUID", s);
        return s;
    }

    private boolean loadOldUUID() {
        /*
         * UUIDが旧フォルダにある場合は新しいフォルダに移動
         */
        if (CipheredFileUtil.load(oldPath, new CipheredFileReadable() {
            @Override
            public void onRead(InputStream in) throws IOException {
                try {
                    ObjectInputStream objectInputStream = new ObjectInputStream(in);
                    uuid = (String) objectInputStream.readObject();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        })) {
            File accessfile = new File(getPath());
            // A missing target, or a directory at that path, is cleared and its parent directory
            // created so that `save` can write a regular file.
            if (!accessfile.exists() || !accessfile.isFile()) {
                deleteRecursive(accessfile);
                createDirectory(accessfile.getParentFile());
            }
            // The legacy file is deleted only when the new save succeeds, so a failed write keeps
            // it for the next `load`.
            if (save())
            {
                deleteOldUUID();
            }
            // Returns true once the legacy file was read, even if saving to the new path failed.
            return true;
        }
        return false;
    }

    private void deleteOldUUID()
    {
        File file = new File(oldPath);
        if (!file.exists()) return;
        deleteRecursive(file);
    }

    public void load()
    {
        if (loadOldUUID()) {
            return; // old path があった
        }

        File file = new File(getPath());
        if(!(file.exists() && file.isFile()))
        {
            // Removes a directory that occupies the file's path before the file is recreated.
            deleteRecursive(file);
            createDirectory(file.getParentFile());
            initialize();
            save();
            return;
        }

        // A failed read, for example of a corrupt file, falls back to saving the current ID over
        // it.
        if (!CipheredFileUtil.load(getPath(), new CipheredFileReadable() {
            @Override
            public void onRead(InputStream in) throws IOException {
                try
                {
                    ObjectInputStream objectInputStream = new ObjectInputStream(in);
                    uuid = (String)objectInputStream.readObject();
                }
                catch (ClassNotFoundException e) { throw new RuntimeException(e); }
            }
        }))
        {
            initialize();
            save();
        }
    }

    public boolean save()
    {
        // Returns the result of `CipheredFileUtil.zipAndSave`, which `loadOldUUID` uses to decide
        // whether to delete the legacy file.
        return CipheredFileUtil.zipAndSave(getPath(), new CipheredFileWritable()
        {
            @Override
            public void onWrite(OutputStream out) throws IOException {
                ObjectOutputStream os = new ObjectOutputStream(out);
                os.writeObject(uuid);
            }
        });
    }

    private void initialize()
    {
    }

    /*
     * ファイル操作系
     */
    public static void createDirectory( File dir ) {

        if( ! dir.exists() ) {
            // `mkdirs` also creates any missing parent directories.
            dir.mkdirs();
        }
        else if( ! dir.isDirectory() ) {

            // ファイルが存在しているのでそれを削除します
            dir.delete();

            // Once the blocking file is deleted, this recursive call takes the `mkdirs` branch.
            createDirectory( dir );
        }

    } // createDirectory()


    public static void deleteRecursive( File file ) {

        // `listFiles` returns null for a plain file or a missing path, so those skip straight to
        // the final delete.
        File[] list = file.listFiles();

        if (list != null) {

            for( int i = 0; i < list.length; i++ ) {

                if( list[i].isDirectory() ) {
                    deleteRecursive( list[i] );
                }
                else {
                    list[i].delete();
                }

            }

        }

        // A directory is deleted last, after its contents, because `File.delete` only removes
        // empty directories.
        file.delete();

    } // deleteRecursive()

}
