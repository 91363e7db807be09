package ua.raldaria.isadandroid.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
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

    private LibraryActivity _activity;
    private ShadowWebView _page;
    private JsApiMediator _bridge;

    @After
    public void forgetTestItems()
    {
        // Test items persist in the Amazon test store, so each test clears them lest they price
        // another test's folios.
        PurchasingManager.resetTestStore();
    }

    /**
     * Starts the app with the publisher's page, added to the app's assets as one more asset
     * package; the page's script starts the API and gets every service's first state.
     */
    private void open() throws Exception
    {
        File pagePackage = folder.newFile("library.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pagePackage)))
        {
            // The entry sits under assets/, so the asset manager serves it as library/index.html.
            zip.putNextEntry(new ZipEntry("assets/library/index.html"));
            zip.write("<html><body><script src=\"library.js\"></script></body></html>".getBytes("UTF-8"));
        }
        // Must come before the activity starts, which decides on a library page by this asset.
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(pagePackage.getPath());
        // The app's external files directory reads as mounted storage.
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);

        _activity = Robolectric.setupActivity(LibraryActivity.class);
        HtmlLibraryView library = (HtmlLibraryView) _activity.getFragmentManager().findFragmentByTag("libraryFragmentTag").getView();
        _page = shadowOf(library);
        assertEquals("file:///android_asset/library/index.html", _page.getLastLoadedUrl());

        // The name the page's script looks up to reach the app.
        _bridge = (JsApiMediator) _page.getJavascriptInterface("_adobedps_native_bridge");
        // Sent in the page script's order: the bridge first, then the library API, which the app
        // answers with '_initialize'.
        _bridge.out("{event: {type: 'BridgeInitialized', bridgeLocation: 'adobeDPS.bridge'}}");
        _bridge.out("{event: {type: 'LibraryAPIReady', version: '2.0', id: 'library'}}");
    }

    @Test
    public void pageListsDownloadsAndOpensFolios() throws Exception
    {
        open();
        String init = _page.getLastLoadedUrl();
        assertTrue(init, init.startsWith("javascript:adobeDPS.bridge.input(") && init.endsWith(",'_initialize')"));
        assertTrue(init, init.contains("\"path\":\"settingsService\",\"update\":{\"isUsageTrackingEnabled\":false}"));
        assertTrue(init, init.contains("\"isOnline\":true"));

        // It updates the library, is sent the folios (ids: the stub server's folders) and waits
        // until the update has ended.
        _bridge.out(action("{type: 'update'}"));
        // Returns the first URL holding the text, so each later call waits for a later message.
        String added = sent(_page, "\"path\":\"libraryService.folioMap\"");
        assertTrue(added, added.contains("\"id\":\"stub-free-1\"") && added.contains("\"id\":\"stub-priced-2\""));
        // A "remove" message ends the update.
        sent(_page, "\"remove\"");

        // It downloads the free folio, is told when it is installed, and opens it.
        _bridge.out(action("{type: 'download', folioId: 'stub-free-1'}"));
        sent(_page, "\"isInstalled\":true");
        _bridge.out(action("{type: 'view', folioId: 'stub-free-1'}"));
        StubServerRule.idleUntil(() -> shadowOf(_activity).peekNextStartedActivity() != null);
        assertEquals(FolioActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewAndDownloadKeepTheCoversRules() throws Exception
    {
        open();
        _bridge.out(action("{type: 'update'}"));
        sent(_page, "\"id\":\"stub-priced-2\"");
        sent(_page, "\"remove\"");
        // A later unchanged URL means the app loaded no message into the page.
        String told = _page.getLastLoadedUrl();

        // As on a cover, a folio that is not installed is not viewed and a priced one without the
        // entitlement is not downloaded: no transaction starts, so the page is told of none.
        _bridge.out(action("{type: 'view', folioId: 'stub-free-1'}"));
        _bridge.out(action("{type: 'download', folioId: 'stub-priced-2'}"));
        assertEquals(told, _page.getLastLoadedUrl());
    }

    @Test
    public void subscribeBuysTheSubscriptionAndRegistersItsReceipt() throws Exception
    {
        PurchasingManager.addTestItem(new Item("com.example.stubmonthly.subscription", "$4.99", Item.ItemType.SUBSCRIPTION, "Monthly"));
        StubServerRule.useAmazonStore();
        open();

        _bridge.out(action("{type: 'subscribe', productId: 'com.example.stubmonthly.subscription'}"));
        StubServerRule.idleUntil(() -> stub.server.getReceiptRequests().toString().contains("productId=com.example.stubmonthly.subscription"));
    }

    @Test
    public void onlyThePagesOwnFilesLoadWithTheBridge() throws Exception
    {
        open();
        WebView library = (WebView) _activity.getFragmentManager().findFragmentByTag("libraryFragmentTag").getView();
        // A link to another of its files stays in the view; one to a web page does not, and its
        // file pages read no other origin.
        assertFalse(_page.getWebViewClient().shouldOverrideUrlLoading(library, "file:///android_asset/library/issues.html"));
        assertTrue(_page.getWebViewClient().shouldOverrideUrlLoading(library, "https://example.com/store"));
        assertFalse(library.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    private static String action(String data)
    {
        // Wraps one action in the transactionService "add" event the page's script sends.
        return "{event: {type: 'LibraryAPIActions', actions: [{destination: 'transactionService', action: 'add', data: "
                + data + "}]}}";
    }

    /**
     * Runs the main looper a task at a time until the app sends the page a message with the text.
     */
    private static String sent(ShadowWebView page, String text) throws Exception
    {
        // Gives up after 20 s with the last URL in the message.
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (page.getLastLoadedUrl() == null || !page.getLastLoadedUrl().contains(text))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("Not sent: " + text + "; last: " + page.getLastLoadedUrl());
            }
            // One task at a time, so no message is overwritten before it is checked: the shadow
            // keeps only the last loaded URL.
            if (!looper.isIdle())
            {
                looper.runOneTask();
            }
            else
            {
                // Nothing queued: background work may still post, so wait briefly and check again.
                Thread.sleep(20);
            }
        }
        return page.getLastLoadedUrl();
    }
}
