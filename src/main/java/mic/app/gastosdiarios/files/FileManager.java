/*
 * Gives the app's working folders as subfolders of its internal files directory, creating each one
 * when it is first requested, so callers can write into the returned File at once.
 */
package mic.app.gastosdiarios.files;

import android.content.Context;

import java.io.File;

/**
 * The folders of the app, made when missing.
 */
public class FileManager {

    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    private File getFolder(String name) {
        File folder = new File(context.getFilesDir(), name);
        if (!folder.exists()) folder.mkdirs();
        return folder;
    }

    public File getFolderTemporary() {
        return getFolder("temporary");
    }

    public File getFolderBackup() {
        return getFolder("backup");
    }
}
