package ua.raldaria.isadandroid;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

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
        server = new StubServer(new File("stubs/server/content"), new File("stubs/server/accounts.properties"));
        server.start(StubServer.DEFAULT_PORT);
    }

    @Override
    protected void after()
    {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, while the app's background threads work;
     * fails after ten seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("Timed out waiting for " + condition);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
