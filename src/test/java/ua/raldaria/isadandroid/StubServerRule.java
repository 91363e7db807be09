package ua.raldaria.isadandroid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;
import ua.raldaria.isadandroid.configuration.SettingsService;

/**
 * Runs the stub server (stubs/server) with its shipped content and accounts on the port the
 * application's settings name, for one test.
 */
public class StubServerRule extends ExternalResource
{
    public StubServer server;

    @Override
    protected void before() throws Throwable
    {
        // The paths are relative: tests must run from the project root.
        server = new StubServer(new File("stubs/server/content"), new File("stubs/server/accounts.properties"));
        server.start(StubServer.DEFAULT_PORT);
    }

    @Override
    protected void after()
    {
        // Stops whichever server is current, including one serve or a test has put in place.
        server.stop();
    }

    /**
     * Serves the content folder (a changed copy of the shipped one) in place of the shipped one.
     */
    public void serve(File content) throws IOException
    {
        // Stopped first: the new server takes the same port.
        server.stop();
        server = new StubServer(content, new File("stubs/server/accounts.properties"));
        server.start(StubServer.DEFAULT_PORT);
    }

    /**
     * Copies the shipped content into the folder; returns the folder.
     */
    public static File copyContent(File folder) throws IOException
    {
        Path from = new File("stubs/server/content").toPath();
        try (Stream<Path> paths = Files.walk(from))
        {
            // The walk gives the top folder first and each folder before its contents, so a
            // folder's copy (an empty folder) exists before its files go in; REPLACE_EXISTING lets
            // the top folder be copied onto the existing empty target.
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                Files.copy(path, folder.toPath().resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return folder;
    }

    /**
     * Replaces the text wherever it occurs in the file.
     */
    public static void replace(File file, String text, String replacement) throws IOException
    {
        // A literal replacement of every occurrence, not a pattern; the file is read and written
        // as UTF-8.
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8").replace(text, replacement).getBytes("UTF-8"));
    }

    /**
     * Makes the Amazon stand-in the app's store, as the Marketplace setting "Amazon" does.
     */
    public static void useAmazonStore()
    {
        SettingsService settings = ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph().get(SettingsService.class);
        // The settings map is changed in place, so this must run after the application has been
        // created.
        ReflectionHelpers.<Map<String, Object>>getField(settings, "_settings").put("Marketplace", "Amazon");
    }

    /**
     * Runs the main looper until the condition holds, while the app's background threads work;
     * fails after ten seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception
    {
        // The deadline is checked only between passes, so a slow condition can run past ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("Timed out waiting for " + condition);
            }
            // The main looper runs what was posted to it; the sleep gives the background threads
            // time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more pass, so work posted by the change that met the condition has run before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
