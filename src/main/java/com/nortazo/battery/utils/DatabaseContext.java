/*
 * Context wrapper whose getDatabasePath returns the normal path but first creates the parent
 * folder if it is absent, so SQLite can open or create the file there.
 */
package com.nortazo.battery.utils;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Opens databases in the folder MyApplication.packDataBase copies systemRegion.db into.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dbFile = super.getDatabasePath(name);
        File dir = dbFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dbFile;
    }
}
