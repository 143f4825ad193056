/*
 * A lazily created singleton that makes the app's root folder on external storage. It also copies
 * the databases bundled in assets/db into the app's database folder the first time each one is
 * missing.
 */
package com.garneren.library.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on storage and the databases it ships in its assets.
 */
public class FileManager {
    public static final String ROOT = "garneren";
    private static final String DB_ASSETS = "db";
    private static FileManager instance;

    private FileManager() {
    }

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public void createDir() throws IOException {
        File root = new File(Environment.getExternalStorageDirectory(), ROOT);
        // Throws only when the folder neither exists already nor can be made; an existing folder
        // passes.
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("cannot create " + root);
        }
    }

    /**
     * Copies each database in assets/db to the databases folder unless it is there already.
     */
    public void moveDb(Context context) throws IOException {
        // An empty assets/db copies nothing, and a database already on disk is kept as it is, so
        // each file is copied at most once.
        for (String name : context.getAssets().list(DB_ASSETS)) {
            File db = context.getDatabasePath(name);
            if (db.exists()) {
                continue;
            }
            // The databases folder may not exist yet before any database has been opened.
            db.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(DB_ASSETS + "/" + name);
            OutputStream out = new FileOutputStream(db);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // Copies in 8 KB chunks until read reports the end of the stream.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }
}
