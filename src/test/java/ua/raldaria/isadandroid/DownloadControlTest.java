package ua.raldaria.isadandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ua.raldaria.isadandroid.Views.action;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;
import ua.raldaria.isadandroid.folioview.view.ScrollView2D;
import ua.raldaria.isadandroid.library.CoverView;
import ua.raldaria.isadandroid.library.operation.BaseFolioDownload;
import ua.raldaria.isadandroid.library.operation.DownloadProgress;
import ua.raldaria.isadandroid.library.operation.FolioDownloadProgress;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.signal.Signal;

/**
 * Updating, pausing, resuming and cancelling folio downloads from the library's covers, and the
 * reading position kept across a restart, against the stub server serving a copy of its content
 * that a test may change.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadControlTest
{
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private StubServer _server;
    /**
     * Holds the handlers for the whole test, so the collector runs the test triggers cannot take
     * them.
     */
    private final List<Object> _handlers = new ArrayList<>();
    /**
     * A concurrent set, because the handlers adding to it may run on download threads while the
     * test thread reads it.
     */
    private final Set<Object> _paused = ConcurrentHashMap.newKeySet();
    private LibraryActivity _activity;

    /** Serves the content folder on the settings' port, in place of the one served before. */
    private void serve(File content) throws Exception
    {
        // The new server binds the same port, so the old one is stopped first.
        if (_server != null)
        {
            _server.stop();
        }
        _server = new StubServer(content, new File("stubs/server/accounts.properties"));
        _server.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stop()
    {
        if (_server != null)
        {
            _server.stop();
        }
    }

    /** A copy of the shipped content. */
    private File content() throws Exception
    {
        return StubServerRule.copyContent(temp.newFolder("content"));
    }

    /** Starts the app with the storage mounted; returns the cover of the folio with that number. */
    private CoverView start(String folioNumber) throws Exception
    {
        // Storage is mounted before the activity starts, because the library is stored there.
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        _activity = Robolectric.setupActivity(LibraryActivity.class);
        // Waits for the library's startup operation to finish before the test acts.
        StubServerRule.idleUntil(() -> _activity._libraryModel.getCurrentStateChangingOperation() == null);
        return Views.cover(_activity, folioNumber);
    }

    /** The process starts again: a new application graph reads the library from the database. */
    private CoverView restart(String folioNumber) throws Exception
    {
        _activity.finish();
        // Builds a new application graph, so the library is read from the database again rather
        // than from memory.
        RuntimeEnvironment.getApplication().onCreate();
        return start(folioNumber);
    }

    @Test
    public void updateFetchesOnlyTheChangedPartsAndInstallsTheNewVersion() throws Exception
    {
        File content = content();
        serve(content);
        CoverView cover = start("Issue 1");
        Views.download(cover);
        Folio folio = Views.folio(_activity, "stub-free-1");
        File unchanged = new File(folio.getRoot(), "cover/untouched");
        // The server does not have this file. If it still exists after the update, the update kept
        // the folio's files rather than reinstalling it.
        assertTrue(unchanged.createNewFile());

        // Version 2 of the folio changes the news article only.
        File folioDir = new File(content, "stub-free-1");
        Files.write(new File(folioDir, "news/added.txt").toPath(), "new".getBytes());
        // The leading newline keeps the appended keys off a last line that lacks one. Only the
        // folio and the news article go to version 2.
        Files.write(new File(folioDir, "folio.properties").toPath(), ("\nserverVersion=2\narticle.news.serverVersion=2\n"
                + "article.cover.serverVersion=1\narticle.feature.serverVersion=1\narticle.overlays.serverVersion=1\n").getBytes(),
                StandardOpenOption.APPEND);
        // the list's Last-Modified has whole seconds: the new server's must differ
        Thread.sleep(1100);
        serve(content);
        // the app starts again, and its library update finds the new version
        CoverView again = restart("Issue 1");
        // The library update marks the folio with the "Update" action.
        StubServerRule.idleUntil(() -> "Update".equals(action(again)));

        Views.download(again);
        assertEquals(2, Views.folio(_activity, "stub-free-1").getInstalledVersion());
        assertTrue(new File(folio.getRoot(), "news/added.txt").isFile());
        assertTrue(unchanged.isFile());
    }

    /** Before any screen is shown, no screen can ask: the metered-network warning declines. */
    @Test
    public void theMeteredNetworkWarningDeclinesWithNoScreen()
    {
        MainApplication.setCurrentActivity(null);
        List<String> ran = new ArrayList<>();
        MainApplication.getApplication().getApplicationGraph().inject(new NativeLibraryFragment())._alertUtils
                .warnUserIfMeteredConnectionBeforeDownload(() -> ran.add("download"), () -> ran.add("declined"));
        assertEquals(Arrays.asList("declined"), ran);
    }

    /**
     * Taps Download; the download it starts records its progress and pauses once, from the report
     * that meets the condition.
     */
    private BaseFolioDownload<?> tapAndPauseOnce(CoverView cover, Folio folio, List<Long> bytes, Predicate<DownloadProgress> when)
    {
        // A one-element array, so that the handlers can set the download they find.
        BaseFolioDownload<?>[] download = new BaseFolioDownload<?>[1];
        Signal.Handler<Operation<FolioDownloadProgress>> progressHandler = operation -> {
            DownloadProgress progress = operation.getProgress();
            bytes.add(progress.getBytesDownloaded());
            // Checked first, so each download pauses only once even as reports go on after it
            // resumes.
            if (!_paused.contains(download[0]) && when.test(progress))
            {
                _paused.add(download[0]);
                download[0].pause();
            }
        };
        // the download is registered with its folio before it starts
        Signal.Handler<List<PropertyChange<Folio>>> folioHandler = changes -> {
            // Only the first download the folio shows is recorded; later changes do not rebind it.
            if (download[0] == null && folio.getCurrentStateChangingOperation() instanceof BaseFolioDownload)
            {
                download[0] = (BaseFolioDownload<?>) folio.getCurrentStateChangingOperation();
                ((Signal) download[0].getProgressSignal()).add(progressHandler);
            }
        };
        _handlers.add(progressHandler);
        _handlers.add(folioHandler);
        folio.getChangedSignal().add(folioHandler);
        Views.tap(cover);
        // The tap must register the download before it returns; otherwise this returns null.
        return download[0];
    }

    @Test
    public void aDownloadPausedMidwayResumesIntactAndACancelledOneIsNotInstalled() throws Exception
    {
        // Issue 2 is free here, and its section's interview part is large.
        File content = content();
        File folio2 = new File(content, "stub-priced-2");
        // Seeded random bytes are the same on every run, and they barely compress, so the part
        // arrives over many progress reports.
        byte[] large = new byte[1500000];
        new Random(1).nextBytes(large);
        Files.write(new File(folio2, "interview/large.bin").toPath(), large);
        // Free, so Issue 2 downloads without a purchase.
        Files.write(new File(folio2, "folio.properties").toPath(), "\nisFree=true\n".getBytes(), StandardOpenOption.APPEND);
        // Issue 1 gets the same large part, so it too can pause midway.
        Files.write(new File(content, "stub-free-1/feature/large.bin").toPath(), large);
        serve(content);
        CoverView cover1 = start("Issue 1");
        CoverView cover2 = Views.cover(_activity, "Issue 2");
        Folio issue1 = Views.folio(_activity, "stub-free-1");
        Folio issue2 = Views.folio(_activity, "stub-priced-2");
        StubServerRule.idleUntil(() -> "Download".equals(action(cover2)));

        // Issue 1 pauses in the middle of its large part; Issue 2 waits in the queue behind it.
        Predicate<DownloadProgress> midway = p -> p.getBytesDownloaded() > 100000 && p.getBytesDownloaded() < p.getTotalBytes() - 100000;
        List<Long> bytes2 = new ArrayList<>();
        BaseFolioDownload<?> download1 = tapAndPauseOnce(cover1, issue1, new ArrayList<>(), midway);
        StubServerRule.idleUntil(() -> _paused.contains(download1));
        BaseFolioDownload<?> download2 = tapAndPauseOnce(cover2, issue2, bytes2, midway);
        // A download waiting in the queue reads as paused and reports no progress.
        Thread.sleep(300);
        assertTrue(download2.isPaused());
        assertEquals(0, bytes2.size());

        // Cancelling Issue 1 drops what it fetched and lets Issue 2 run, until it pauses midway.
        // (The collector runs while they wait: the handlers the downloads rely on must last.)
        System.gc();
        File root1 = issue1.getRoot();
        assertEquals("Cancel", action(cover1));
        // Clicks the action, which reads "Cancel" while Issue 1 is paused.
        cover1.findViewById(R.id.cover_action).performClick();
        StubServerRule.idleUntil(() -> "Download".equals(action(cover1))
                && issue1.getCurrentStateChangingOperation() == null);
        assertFalse(issue1.isInstalled());
        assertFalse(root1.exists());
        StubServerRule.idleUntil(() -> _paused.contains(download2) && download2.isPaused());

        // Paused, nothing more arrives; resumed, the rest of the part is fetched (the progress
        // goes on from where it stood) and the part is intact.
        File zip = new File(issue2.getRoot(), "interview.zip");
        long zipLength = zip.length();
        // Reports up to the pause; none may follow while the download is paused.
        int reports = bytes2.size();
        System.gc();
        Thread.sleep(300);
        assertEquals(reports, bytes2.size());
        assertEquals(zipLength, zip.length());
        // Part of the zip arrived, but not all of it.
        assertTrue(zipLength > 0 && zipLength < large.length);
        download2.resume();
        StubServerRule.idleUntil(() -> "View".equals(action(cover2)));
        // The first report after resuming repeats the last one before pausing: the count goes on
        // rather than restarting at zero.
        assertEquals(bytes2.get(reports - 1), bytes2.get(reports));
        assertArrayEquals(large, Files.readAllBytes(new File(issue2.getRoot(), "interview/large.bin").toPath()));
    }

    /** A fault of PartDownload's resume. */
    @Test
    public void aDownloadPausedAsAPartIsAnsweredResumes() throws Exception
    {
        serve(content());
        CoverView cover = start("Issue 1");
        Folio folio = Views.folio(_activity, "stub-free-1");
        // paused as the last bytes of the first part (the cover) arrive, before the end of its
        // transfer is read
        BaseFolioDownload<?> download = tapAndPauseOnce(cover, folio, new ArrayList<>(),
                p -> p.getBytesDownloaded() == folio.getPartsMap().get("cover").getDownloadSize());
        StubServerRule.idleUntil(() -> _paused.contains(download) && download.isPaused());
        download.resume();
        StubServerRule.idleUntil(() -> "View".equals(action(cover)));
    }

    /** Taps View and starts the FolioActivity it asks for; returns the view of its articles. */
    private ScrollView2D read(CoverView cover, ActivityController<?>[] controller)
    {
        controller[0] = Views.view(_activity, cover);
        // The folio view is the first child of the content frame.
        return (ScrollView2D) ((ViewGroup) controller[0].get().findViewById(R.id.content_frame)).getChildAt(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReadingPositionIsKeptAcrossARestart() throws Exception
    {
        serve(content());
        CoverView cover = start("Issue 1");
        Views.download(cover);
        ActivityController<?>[] reading = new ActivityController<?>[1];
        ScrollView2D folioView = read(cover, reading);
        ListView toc = (ListView) reading[0].get().findViewById(R.id.toc_list);
        StubServerRule.idleUntil(() -> toc.getChildCount() > 2);
        // The third table-of-contents item scrolls the folio view to the third page; at a width of
        // 1024 that is an x of 2048.
        toc.performItemClick(toc.getChildAt(2), 2, 2);
        StubServerRule.idleUntil(() -> folioView.getScrollX() == 2 * folioView.getWidth());

        // Leaving the folio stores the position (on a background thread, under the folio's lock).
        Folio folio = Views.folio(_activity, "stub-free-1");
        reading[0].pause().stop().destroy();
        // Waits until the position has been stored, by reading the folio's private flag.
        StubServerRule.idleUntil(() -> ReflectionHelpers.<AtomicBoolean>getField(folio, "_persisted").get());
        Lock lock = ReflectionHelpers.getField(folio, "_writeLock");
        // Taking and releasing the lock waits for a write that still holds it.
        lock.lock();
        lock.unlock();

        CoverView again = restart("Issue 1");
        StubServerRule.idleUntil(() -> "View".equals(action(again)));
        ScrollView2D reopened = read(again, reading);
        // The width must be set, or an x of 0 would trivially equal twice a zero width.
        StubServerRule.idleUntil(() -> reopened.getWidth() > 0 && reopened.getScrollX() == 2 * reopened.getWidth());
    }
}
