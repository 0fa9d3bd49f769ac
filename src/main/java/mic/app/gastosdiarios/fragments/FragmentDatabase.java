/*
 * Copies DatabaseHelper's SQLite file into FileManager's backup folder, and copies a tapped backup
 * back over it. backup() and restore() both go through copy(), which replaces any existing target
 * and reports a failure with a toast. After a backup, updateList() reloads the file names shown,
 * and textEmpty is visible only when the folder has none.
 */
package mic.app.gastosdiarios.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.database.DatabaseHelper;
import mic.app.gastosdiarios.files.FileManager;

/**
 * Backs up the database of records into the backup folder, lists the backups, and restores the
 * one that is tapped.
 */
public class FragmentDatabase extends Fragment {

    private static final String TAG = "FRAGMENT_DATABASE";
    private File folderBackup;
    private ListView listBackups;
    private TextView textEmpty;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_database, container, false);
        folderBackup = new FileManager(requireContext()).getFolderBackup();
        listBackups = view.findViewById(R.id.listBackups);
        textEmpty = view.findViewById(R.id.textEmpty);

        view.findViewById(R.id.buttonBackup).setOnClickListener(v -> backup());
        // The tapped row's text is a file name, so it resolves to the file of that name in the
        // backup folder.
        listBackups.setOnItemClickListener((parent, item, position, id) ->
                restore(new File(folderBackup, (String) parent.getItemAtPosition(position))));
        updateList();
        return view;
    }

    private File getDatabaseFile() {
        return requireContext().getDatabasePath(DatabaseHelper.DATABASE_NAME);
    }

    private void backup() {
        // The database is made when missing, so an empty one can be saved too
        new DatabaseHelper(requireContext()).getReadableDatabase().close();
        // Locale.US keeps the digits ASCII. The zero-padded fields run from year down to second,
        // so the names made here sort oldest first in updateList().
        String name = "backup_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".db";
        copy(getDatabaseFile(), new File(folderBackup, name));
        updateList();
    }

    private void restore(File backup) {
        if (copy(backup, getDatabaseFile())) {
            Toast.makeText(requireContext(), R.string.database_restored, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean copy(File source, File target) {
        try {
            // REPLACE_EXISTING lets a restore overwrite the live database file, and lets a backup
            // replace a file that already has its name.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy(): " + e.getMessage());
            Toast.makeText(requireContext(), R.string.message_error_try_again, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void updateList() {
        String[] names = folderBackup.list();
        // list() gives null when the folder cannot be read. The empty array then shows the empty
        // message instead of failing.
        if (names == null) names = new String[0];
        Arrays.sort(names);
        listBackups.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        textEmpty.setVisibility(names.length == 0 ? View.VISIBLE : View.GONE);
    }
}
