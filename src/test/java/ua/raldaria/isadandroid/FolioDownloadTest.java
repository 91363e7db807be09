package ua.raldaria.isadandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.raldaria.isadandroid.Views.action;

import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ua.raldaria.isadandroid.content.AssetView;
import ua.raldaria.isadandroid.folioview.FolioActivity;
import ua.raldaria.isadandroid.library.CoverView;
import ua.raldaria.isadandroid.library.operation.BaseFolioDownload;
import ua.raldaria.isadandroid.library.operation.DownloadProgress;
import ua.raldaria.isadandroid.library.operation.OperationState;
import ua.raldaria.isadandroid.library.operation.SignIn;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Section;

/**
 * Downloading, opening and archiving folios from the app's own start, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FolioDownloadTest
{
    @Rule public StubServerRule stub = new StubServerRule();
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private LibraryActivity _activity;

    /** Starts the app on a device whose storage is mounted and waits out the library update. */
    private void start() throws Exception
    {
        // Must come before setupActivity, so the mounted state is in place from the library's
        // first look at its storage.
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        _activity = Robolectric.setupActivity(LibraryActivity.class);
        // Both are needed: the two folios can be listed while the update is still the library's
        // running operation.
        StubServerRule.idleUntil(() -> _activity._libraryModel.getFolios().size() == 2
                && _activity._libraryModel.getCurrentStateChangingOperation() == null);
    }

    /** The process starts again: a new application graph reads the library from the database. */
    private void restart() throws Exception
    {
        _activity.finish();
        // The same application object is created again; TestMainApplication clears the statics
        // that hold the previous database first, so the new graph reads the library from disk.
        RuntimeEnvironment.getApplication().onCreate();
        start();
    }

    /** Taps Download, accepts the metered-network warning and waits until the cover offers View. */
    private BaseFolioDownload<?> download(CoverView cover, String folioId) throws Exception
    {
        // The operation is caught from the changed signal while it is the folio's current one,
        // since a finished download may no longer be held by the folio.
        final BaseFolioDownload<?>[] download = new BaseFolioDownload<?>[1];
        Folio folio = Views.folio(_activity, folioId);
        folio.getChangedSignal().add(changes -> {
            if (folio.getCurrentStateChangingOperation() instanceof BaseFolioDownload)
            {
                download[0] = (BaseFolioDownload<?>) folio.getCurrentStateChangingOperation();
            }
        });
        assertEquals("Download", action(cover));
        Views.download(cover);
        // Views.download has waited for View, so the download has ended by now; this is null if no
        // change ever showed a download as the folio's operation.
        return download[0];
    }

    /** Taps View and starts the FolioActivity it asks for; returns its first article's page. */
    private AssetView view(CoverView cover) throws Exception
    {
        cover.findViewById(R.id.cover_action).performClick();
        // Robolectric only records the intent the library asked for; the activity is built from it
        // below.
        Intent intent = shadowOf(_activity).getNextStartedActivity();
        assertEquals(FolioActivity.class.getName(), intent.getComponent().getClassName());
        FolioActivity folioActivity = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
        final AssetView[] page = new AssetView[1];
        // The article's page lays out later than setup, so this polls for it; any -> true takes
        // the first AssetView in layout order.
        StubServerRule.idleUntil(() -> (page[0] = Views.find(folioActivity.findViewById(R.id.content_frame), AssetView.class,
                any -> true)) != null);
        return page[0];
    }

    @Test
    public void downloadsTheFreeFolioWithProgressAndOpensItsFirstArticle() throws Exception
    {
        start();
        CoverView cover = Views.cover(_activity, "Issue 1");
        BaseFolioDownload<?> download = download(cover, "stub-free-1");

        assertEquals(OperationState.COMPLETED, download.getState());
        DownloadProgress progress = download.getProgress();
        assertTrue(progress.getTotalBytes() > 0);
        // A completed download has fetched every byte it announced.
        assertEquals(progress.getTotalBytes(), progress.getBytesDownloaded());
        Folio folio = Views.folio(_activity, "stub-free-1");
        assertTrue(new File(folio.getRoot(), "cover/Folio.xml").isFile());
        assertTrue(view(cover).getWidth() > 0);
    }

    @Test
    public void anArticleThatCannotBeReadIsReportedAndTheRestOfTheFolioIsInstalled() throws Exception
    {
        File content = StubServerRule.copyContent(temp.newFolder());
        // Only the news article's Folio.xml loses the attribute, so the other articles stay
        // readable.
        StubServerRule.replace(new File(content, "stub-free-1/news/Folio.xml"), "wideDimension=\"1024\"", "");
        // Must come before start(), which runs the first library update against the server.
        stub.serve(content);
        start();
        CoverView cover = Views.cover(_activity, "Issue 1");
        download(cover, "stub-free-1");

        // The failing article is reported to the server's logging by its id.
        assertTrue(stub.server.getLoggingRequests().toString().contains("articleId=news"));
        assertTrue(view(cover).getWidth() > 0);
    }

    @Test
    public void archiveRemovesTheContentAndKeepsTheFolioToDownloadAgain() throws Exception
    {
        start();
        CoverView cover = Views.cover(_activity, "Issue 1");
        download(cover, "stub-free-1");
        Folio folio = Views.folio(_activity, "stub-free-1");
        File root = folio.getRoot();

        cover.findViewById(R.id.cover_archive).performClick();
        StubServerRule.idleUntil(() -> "Download".equals(action(cover)));
        assertFalse(folio.isViewable());
        // The root is kept from before the archive, so the download after the restart is checked
        // at the same path.
        assertFalse(root.exists());
        // Archiving keeps the same Folio object in the model rather than dropping or replacing it.
        assertSame(folio, _activity._libraryModel.getFolios().get("stub-free-1"));

        // The archive is stored: the next start offers the download again.
        restart();
        download(Views.cover(_activity, "Issue 1"), "stub-free-1");
        assertTrue(new File(root, "cover/Folio.xml").isFile());
    }

    @Test
    public void theInstalledFolioIsFoundAgainOnTheNextStart() throws Exception
    {
        start();
        download(Views.cover(_activity, "Issue 1"), "stub-free-1");

        restart();
        CoverView cover = Views.cover(_activity, "Issue 1");
        assertEquals("View", action(cover));
        assertTrue(view(cover).getWidth() > 0);
    }

    @Test
    public void anEntitledReaderDownloadsThePricedFolioWithItsExtrasSection() throws Exception
    {
        // The server grants the priced issue to this account before the reader signs in.
        stub.server.addEntitlement("reader@example.com", "com.example.stubmonthly.issue2");
        start();
        SignIn signIn = _activity._libraryModel.signIn("reader@example.com", "reader");
        StubServerRule.idleUntil(() -> signIn.isDone());
        CoverView cover = Views.cover(_activity, "Issue 2");
        // Once signed in, the cover's action turns from a price to Download; tapping earlier would
        // not start a download.
        StubServerRule.idleUntil(() -> "Download".equals(action(cover)));
        download(cover, "stub-priced-2");

        Folio folio = Views.folio(_activity, "stub-priced-2");
        Section extras = folio.getSections().get(0);
        assertEquals("extras", extras.getName());
        assertTrue(extras.isInstalled());
        assertTrue(new File(folio.getRoot(), "gallery/Folio.xml").isFile());
    }

    @Test
    public void aPartTheServerRefusesIsReportedAndTheDownloadFailureShown() throws Exception
    {
        // the stub server answers 500 for the free folio's parts
        ReflectionHelpers.<HttpServer>getField(stub.server, "_server").createContext("/distribution/folios/stub-free-1/parts/",
                exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); });
        start();
        CoverView cover = Views.cover(_activity, "Issue 1");
        // tap, not download: this cover never reaches View.
        Views.tap(cover);

        StubServerRule.idleUntil(() -> "The download failed. Please try again.".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        StubServerRule.idleUntil(() -> stub.server.getLoggingRequests().toString()
                .contains("code=ViewerArticleError&description=errorType=failureResponse"));
        // After the failure the cover offers the download again.
        assertEquals("Download", action(cover));
    }
}
