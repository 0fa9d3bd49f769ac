package mic.app.gastosdiarios;

import com.sun.net.httpserver.HttpServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInServer;

/**
 * Runs tests against one stand-in for the JVM (set first in "de4.root" and "stats.root"), in a
 * sandbox of their own that shares this class and the stand-in.
 */
public class StandInRunner extends RobolectricTestRunner {

    private static HttpServer server;
    private static int port;

    public StandInRunner(Class<?> testClass) throws InitializationError, IOException {
        super(testClass);
        serve(true);
    }

    /** Starts the stand-in, on the same port each time, or stops it */
    public static synchronized void serve(boolean on) throws IOException {
        if (on == (server != null)) return;
        if (!on) {
            server.stop(0);
            server = null;
            return;
        }
        Path accounts = Files.createTempFile("accounts", ".txt");
        accounts.toFile().deleteOnExit();
        server = StandInServer.start(port, Files.writeString(accounts, "ana@example.com,secret,41\ngus@example.com,pass,42\n"));
        port = server.getAddress().getPort();
        System.setProperty("de4.root", "http://127.0.0.1:" + port);
        System.setProperty("stats.root", "http://127.0.0.1:" + port);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(StandInRunner.class).doNotAcquirePackage("standin.").build();
    }
}
