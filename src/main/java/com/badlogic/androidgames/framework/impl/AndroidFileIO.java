/*
 * Gives the game access to read-only assets, to data files and to the default shared preferences.
 * Data files go to a directory on external storage when it is mounted, and to the app's private
 * internal storage otherwise. Reads and writes therefore use the same location only while the
 * mount state stays the same.
 */
package com.badlogic.androidgames.framework.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.badlogic.androidgames.framework.FileIO;

import fenrovio.edu.william.CompileParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidFileIO implements FileIO {

    private final Context context;
    private final AssetManager assets;
    private final String externalStoragePath;

    public AndroidFileIO(Context context) {
        this.context = context;
        this.assets = context.getAssets();
        this.externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public InputStream readAsset(String fileName) throws IOException {
        return assets.open(fileName);
    }

    public InputStream readFile(String fileName) throws IOException {
        // When storage is mounted, a missing data directory makes the read fail with IOException;
        // the read does not fall back to internal storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File appFile = new File(Environment.getExternalStorageDirectory() + CompileParams.DATA_DIRECTORY);

            if (!appFile.exists()) {
                throw new IOException("Directory not found on external storage.");
            }

            return new FileInputStream(externalStoragePath + CompileParams.DATA_DIRECTORY + fileName);
        } else {
            return context.openFileInput(fileName);
        }
    }

    public OutputStream writeFile(String fileName) throws IOException {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File appFile = new File(Environment.getExternalStorageDirectory() + CompileParams.DATA_DIRECTORY);
            if (!appFile.exists()) {
                // Creates the directory and any parents first, so the FileOutputStream below has a
                // directory to open into.
                appFile.mkdirs();
            }

            return new FileOutputStream(externalStoragePath + CompileParams.DATA_DIRECTORY + fileName);
        } else {
            // MODE_PRIVATE replaces the contents of an existing file rather than appending to it.
            return context.openFileOutput(fileName, Context.MODE_PRIVATE);
        }

    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
