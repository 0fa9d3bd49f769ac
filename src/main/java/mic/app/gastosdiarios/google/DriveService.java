/*
 * Wraps blocking Google Drive REST calls as Play services Tasks, so callers can chain on results
 * without blocking the main thread. Each method submits its work to the same single-thread
 * executor, so calls made through one instance run one at a time, in the order they were
 * submitted. Files are uploaded and listed as text/plain, and folders are created under root. The
 * create, overwrite and rename methods resolve to a Drive file id, and any exception thrown inside
 * a lambda fails the returned Task.
 */
package mic.app.gastosdiarios.google;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class DriveService {

    private static final String TAG = "DRIVE_API_REST";

    /**
     * The single worker thread serialises requests, so an overwrite queued after a create never
     * runs at the same time as it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveClient;

    DriveService(Drive driveClient) {
        this.driveClient = driveClient;
    }

    /**
     * Resolves to the new file's id, or to null when filePath does not exist locally, so callers
     * must handle a null id as well as a failed Task.
     */
    Task<String> createFile(final String fileName, final String filePath, final String parentFolderId) {

        return Tasks.call(executor, () -> {
            // The parent id places the file in that folder; names are not checked here, so
            // repeated calls create separate files with the same name.
            File metadata = new File()
                    .setParents(Collections.singletonList(parentFolderId))
                    .setMimeType("text/plain")
                    .setName(fileName);
            java.io.File myFile = new java.io.File(filePath);
            if (!myFile.exists()) {
                Log.i(TAG, "File not found: " + myFile);
                return null;
            }
            FileContent mediaContent = new FileContent("text/plain", myFile);
            File googleFile = driveClient.files().create(metadata, mediaContent).execute();
            return googleFile.getId();
        });
    }

    /**
     * Creates the folder in the root of the user's Drive and resolves to its id.
     */
    Task<String> createFolder(final String folderName) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList("root"))
                    .setMimeType("application/vnd.google-apps.folder")
                    .setName(folderName);

            File googleFile = driveClient.files().create(metadata).execute();
            // A null response becomes an IOException, so the returned Task fails instead of
            // resolving to null.
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    Task<Void> deleteFile(final String fileId) {
        return Tasks.call(executor, () -> {
            driveClient.files().delete(fileId).execute();
            return null;
        });
    }

    Task<Void> downloadFile(final java.io.File file, final String fileId) {
        return Tasks.call(executor, () -> {
            // Streams the remote content into the local file, replacing what was there;
            // try-with-resources closes the stream even when the download throws, and the Task
            // then fails.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                driveClient.files().get(fileId).executeMediaAndDownloadTo(outputStream);
            }
            return null;
        });
    }

    // Deletes the existing file and uploads the local file again in its place; when the local
    // file is missing it resolves to null and the existing file stays.
    Task<String> overwriteFile(final String fileName, final String filePath, final String parentFolderId, final String fileId) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList(parentFolderId))
                    .setMimeType("text/plain")
                    .setName(fileName);
            java.io.File myFile = new java.io.File(filePath);
            if (!myFile.exists()) {
                Log.i(TAG, "File not found: " + myFile);
                return null;
            }
            // Deletion comes before creation, so the resolved id is a new one, not the fileId
            // passed in.
            driveClient.files().delete(fileId).execute();
            FileContent mediaContent = new FileContent("text/plain", myFile);

            File googleFile = driveClient.files().create(metadata, mediaContent).execute();
            return googleFile.getId();
        });
    }

    Task<FileList> queryFiles(final String name) {
        return Tasks.call(executor, () -> {
            // Matches text/plain files whose parents include the given value, so name must be a
            // folder id for the query to find anything.
            String query = "mimeType='text/plain' and '" + name + "' in parents";
            // Searches only the drive space and returns only the first page of results, since no
            // page token is followed.
            return driveClient.files().list().setQ(query).setSpaces("drive").execute();
        });
    }

    Task<FileList> queryFolders() {
        return Tasks.call(executor, () -> {
            // Has no parent or space filter and, like queryFiles, reads only the first page of
            // results.
            String query = "mimeType='application/vnd.google-apps.folder'";
            return driveClient.files().list().setQ(query).execute();
        });
    }

    Task<String> renameFolder(final String fileId, final String newFolderName) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setMimeType("application/vnd.google-apps.folder")
                    .setName(newFolderName);
            // Only the folder's name changes; update keeps the file, so the returned id equals
            // fileId.
            return driveClient.files().update(fileId, metadata).execute().getId();
        });
    }
}
