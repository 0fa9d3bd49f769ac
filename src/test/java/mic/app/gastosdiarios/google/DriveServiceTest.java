/*
 * Checks DriveService end to end by building a real Drive client whose root URL points at a local
 * DriveServer on a free port, then creating a folder and files, listing, downloading, overwriting,
 * renaming and deleting. Each DriveService call returns a Task, and the polling await turns it
 * into its result, so the steps run strictly in order. They share the drive field and the
 * temporary folder, which holds both the uploaded files and the downloaded copies.
 */
package mic.app.gastosdiarios.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DriveServer;

// Runs DriveService through the real Drive client against the in-memory Drive stand-in
@RunWith(RobolectricTestRunner.class)
public class DriveServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DriveService drive;

    @Test
    public void foldersAndFilesRoundTrip() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the root URL.
        HttpServer server = DriveServer.start(0);
        try {
            // The null request initializer attaches nothing to requests, and the root URL sends
            // every Drive call to the local server instead of the public one.
            drive = new DriveService(new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                    .setRootUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .setApplicationName("gastosdiarios-test").build());
            String folder = await(drive.createFolder("Gastos"));
            String idA = await(drive.createFile("a.txt", write("a.txt", "comida;12.50\n"), folder));
            String idB = await(drive.createFile("b.txt", write("b.txt", "renta;300\n"), folder));
            assertEquals(Set.of(idA, idB), ids(folder));
            assertEquals("comida;12.50\n", read(idA));

            // The overwrite yields a different id, and the listing below expects the old id gone,
            // so the replacement appears as a new file in the same folder.
            String newA = await(drive.overwriteFile("a.txt", write("a.txt", "comida;99\n"), folder, idA));
            assertNotEquals(idA, newA);
            assertEquals(Set.of(newA, idB), ids(folder));
            assertEquals("comida;99\n", read(newA));

            assertEquals(folder, await(drive.renameFolder(folder, "Respaldo")));
            // The folder is the only one created, so the first entry of the folder query is it.
            assertEquals("Respaldo", await(drive.queryFolders()).getFiles().get(0).getName());
            await(drive.deleteFile(idB));
            assertEquals(Set.of(newA), ids(folder));
            // A local path that does not exist gives a null result rather than a failed task or a
            // new remote file.
            assertNull(await(drive.createFile("c.txt", tmp.getRoot() + "/none.txt", folder)));
            // With no local file the remote one stays
            assertNull(await(drive.overwriteFile("a.txt", tmp.getRoot() + "/none.txt", folder, newA)));
            assertEquals(Set.of(newA), ids(folder));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
    }

    private String write(String name, String text) throws Exception {
        // writeString returns the written path, and its string form is the local file path
        // DriveService expects.
        return Files.writeString(tmp.getRoot().toPath().resolve(name), text).toString();
    }

    private String read(String fileId) throws Exception {
        // Each call gets a fresh empty file, so successive reads never overwrite one another.
        File copy = tmp.newFile();
        await(drive.downloadFile(copy, fileId));
        return Files.readString(copy.toPath());
    }

    private Set<String> ids(String folder) throws Exception {
        // Comparing as a set makes the checks independent of listing order.
        return Set.copyOf(await(drive.queryFiles(folder)).getFiles().stream().map(f -> f.getId()).toList());
    }

    /** Tasks.await refuses the main looper thread this test runs on, so poll instead. */
    private static <T> T await(Task<T> task) throws InterruptedException {
        // Gives up after 1000 polls of 10 ms, about ten seconds.
        for (int i = 0; i < 1000 && !task.isComplete(); i++) {
            Thread.sleep(10);
        }
        // Fails with a clear message here, because getResult on an unfinished task would throw
        // IllegalStateException instead.
        assertTrue("task did not complete", task.isComplete());
        return task.getResult();
    }
}
