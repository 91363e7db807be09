package ua.raldaria.isadandroid.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.StubServerRule;
import ua.raldaria.isadandroid.folioview.FolioActivity;
import ua.raldaria.isadandroid.library.HtmlLibraryView;

/**
 * An app that ships assets/library/index.html shows that page as its library, and the page drives
 * the library through the JavaScript API. Robolectric's WebView runs no script: the test calls the
 * page's bridge object as the page's script would, and reads the app's answers from the
 * "javascript:" URLs the app loads into the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HtmlLibraryTest
{
    @Rule public StubServerRule stub = new StubServerRule();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pageListsDownloadsAndOpensFolios() throws Exception
    {
        // The publisher's page, added to the app's assets as one more asset package.
        File pagePackage = folder.newFile("library.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pagePackage)))
        {
            zip.putNextEntry(new ZipEntry("assets/library/index.html"));
            zip.write("<html><body><script src=\"library.js\"></script></body></html>".getBytes("UTF-8"));
        }
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(pagePackage.getPath());
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);

        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        HtmlLibraryView library = (HtmlLibraryView) activity.getFragmentManager().findFragmentByTag("libraryFragmentTag").getView();
        ShadowWebView page = shadowOf(library);
        assertEquals("file:///android_asset/library/index.html", page.getLastLoadedUrl());

        // The page's script starts the API and gets every service's first state.
        JsApiMediator bridge = (JsApiMediator) page.getJavascriptInterface("_adobedps_native_bridge");
        bridge.out("{event: {type: 'BridgeInitialized', bridgeLocation: 'adobeDPS.bridge'}}");
        bridge.out("{event: {type: 'LibraryAPIReady', version: '2.0', id: 'library'}}");
        String init = page.getLastLoadedUrl();
        assertTrue(init, init.startsWith("javascript:adobeDPS.bridge.input(") && init.endsWith(",'_initialize')"));
        assertTrue(init, init.contains("\"path\":\"settingsService\",\"update\":{\"isUsageTrackingEnabled\":false}"));
        assertTrue(init, init.contains("\"isOnline\":true"));

        // It updates the library, is sent the folios (ids: the stub server's folders) and waits
        // until the update has ended.
        bridge.out(action("{type: 'update'}"));
        String added = sent(page, "\"path\":\"libraryService.folioMap\"");
        assertTrue(added, added.contains("\"id\":\"stub-free-1\"") && added.contains("\"id\":\"stub-priced-2\""));
        sent(page, "\"remove\"");

        // It downloads the free folio, is told when it is installed, and opens it.
        bridge.out(action("{type: 'download', folioId: 'stub-free-1'}"));
        sent(page, "\"isInstalled\":true");
        bridge.out(action("{type: 'view', folioId: 'stub-free-1'}"));
        StubServerRule.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FolioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String action(String data)
    {
        return "{event: {type: 'LibraryAPIActions', actions: [{destination: 'transactionService', action: 'add', data: "
                + data + "}]}}";
    }

    /**
     * Runs the main looper a task at a time until the app sends the page a message with the text.
     */
    private static String sent(ShadowWebView page, String text) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (page.getLastLoadedUrl() == null || !page.getLastLoadedUrl().contains(text))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("Not sent: " + text + "; last: " + page.getLastLoadedUrl());
            }
            if (!looper.isIdle())
            {
                looper.runOneTask();
            }
            else
            {
                Thread.sleep(20);
            }
        }
        return page.getLastLoadedUrl();
    }
}
