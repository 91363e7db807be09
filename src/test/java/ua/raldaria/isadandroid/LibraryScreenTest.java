/*
 * Tests the native library screen under Robolectric, with native graphics and a landscape 1280×800
 * dp configuration, against the stub server that StubServerRule provides. Each test starts
 * LibraryActivity, then uses StubServerRule.idleUntil to wait for asynchronous work such as the
 * library update, preview loading or list filling to settle. Only after that does it inspect views
 * found in the activity's or dialog's window. The tests cover the application's start, cover texts
 * with a stubbed billing price, a repeated preview request, a preview refresh after the server's
 * content changes, and the storage selector.
 */
package ua.raldaria.isadandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.library.CoverView;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.library.preview.PreviewDescriptor;
import ua.raldaria.isadandroid.library.preview.PreviewLoadPriority;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.Signal;

/**
 * The native library as the app starts it: LibraryActivity updates from the stub server and shows
 * one cover per folio.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LibraryScreenTest
{
    /**
     * Supplies the stub server (stub.server) that the tests run against; a test may replace it, as
     * aCoverShowsTheNewPreviewOfAChangedFolio does.
     */
    @Rule public StubServerRule stub = new StubServerRule();
    /**
     * Holds the changed server content of aCoverShowsTheNewPreviewOfAChangedFolio; JUnit deletes
     * the folder after each test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void theStartMakesTheGraphAndUpgradesTheViewer()
    {
        // MainApplication, as Robolectric creates it from the manifest, has set its statics and
        // upgraded the viewer through its graph before the library starts.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getApplication());
        assertEquals("32.5.6", app.getSharedPreferences("upgrade", Context.MODE_PRIVATE).getString("viewerVersion", null));
    }

    @Test
    public void libraryUpdateShowsACoverPerFolio() throws Exception
    {
        // The test's own store answers a price, so the priced folio can be offered.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding to the billing intent is answered in process by this stub, so the library's
        // price query gets a reply.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Stub()
                {
                    @Override
                    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
                    {
                        // Every SKU query gets one detail entry with the price $1.99, whatever
                        // SKUs are asked for; the priced cover then shows that price as its
                        // action, as asserted below.
                        Bundle details = new Bundle();
                        ArrayList<String> list = new ArrayList<String>();
                        list.add("{\"price\":\"$1.99\"}");
                        details.putStringArrayList("DETAILS_LIST", list);
                        return details;
                    }

                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
                    {
                        // The stub offers no purchase flow and reports no owned purchases: both
                        // calls answer null.
                        return null;
                    }

                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String token)
                    {
                        return null;
                    }
                });

        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        List<CoverView> covers = new ArrayList<CoverView>();
        // The visible covers are collected again on each poll, because covers may be added or
        // rebuilt while the update runs; the wait ends only when exactly two covers all have a
        // preview drawable.
        StubServerRule.idleUntil(() -> {
            covers.clear();
            covers.addAll(Views.findAll(activity.getWindow().getDecorView(), CoverView.class, cover -> cover.getVisibility() == View.VISIBLE));
            return covers.size() == 2 && covers.stream().allMatch(cover ->
                    ((ImageView) cover.findViewById(R.id.cover_preview)).getDrawable() != null);
        });

        // Each entry is a cover's title, folio number and action text, in the order Views.findAll
        // found them: Issue 2 shows its price and Issue 1 shows Download.
        assertEquals("[Stub Monthly Issue 2 $1.99, Stub Monthly Issue 1 Download]", texts(covers));
    }

    @Test
    public void previewAskedForWhileTheSameIsHandedOutArrives() throws Exception
    {
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        NativeLibraryFragment library = (NativeLibraryFragment) activity.getFragmentManager().findFragmentByTag("libraryFragmentTag");
        // Waits for at least one displayable folio, since get(0) below needs a non-empty list.
        StubServerRule.idleUntil(() -> library._libraryViewModel.getDisplayableFolios() != null
                && !library._libraryViewModel.getDisplayableFolios().isEmpty());

        // A second request for a preview made while the first is being handed out (here by the
        // first's own done handler) joins no finished loader and gets the preview too.
        FolioPreviewProvider provider = library._previewProvider;
        // The requested size is 64 wide with a height of 0; the assertion below checks that the
        // delivered bitmap is 64 pixels wide.
        PreviewDescriptor descriptor = new PreviewDescriptor(library._libraryViewModel.getDisplayableFolios().get(0),
                Orientation.PORTRAIT, new Dimension(64, 0));
        // Both requests take successive priorities from the same IN_VIEW generator.
        PreviewLoadPriority.PreviewLoadPriorityGenerator priorities = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
        FolioPreviewProvider.RequestFuture first = provider.getPreviewFuture(descriptor, priorities.next());
        FolioPreviewProvider.RequestFuture second = provider.getPreviewFuture(descriptor, priorities.next());
        // Submits the second request from the first's done handler, that is, while the first's
        // result is being handed out.
        Signal.Handler<FolioPreviewProvider.RequestFuture> askAgain = future -> provider.submit(second);
        first.getDoneSignal().add(askAgain);
        provider.submit(first);

        StubServerRule.idleUntil(second::isDone);
        assertEquals(64, second.get().getBitmap().getWidth());
        // Removes the handler from the first future's done signal once the test no longer needs
        // it.
        first.getDoneSignal().remove(askAgain);
    }

    @Test
    public void aCoverShowsTheNewPreviewOfAChangedFolio() throws Exception
    {
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        ImageView preview = (ImageView) Views.cover(activity, "Issue 1").findViewById(R.id.cover_preview);
        StubServerRule.idleUntil(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap() != null);
        // The preview must not already be red before the change, or the final wait could pass on
        // the old bitmap.
        assertNotEquals(Color.RED, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));

        // The server now has version 2 of the free folio (no parts here), with a red preview.
        File folder = new File(temp.newFolder("content"), "stub-free-1");
        assertTrue(folder.mkdir());
        // The folio.properties is the shipped one with serverVersion=2 and an empty article list
        // appended, so version 2 has no parts to fetch.
        Files.writeString(folder.toPath().resolve("folio.properties"),
                Files.readString(Path.of("stubs/server/content/stub-free-1/folio.properties")) + "\nserverVersion=2\narticles=\n");
        // A 150×200 all-red image is written as the portrait preview; a red pixel at (0, 0)
        // identifies the new preview.
        Bitmap red = Bitmap.createBitmap(150, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "preview_portrait.png")))
        {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the list's Last-Modified has whole seconds: the new server's must differ
        Thread.sleep(1100);
        // Stops the rule's server before starting a new one on the same default port, serving the
        // temp folder whose only folio is stub-free-1.
        stub.server.stop();
        stub.server = new StubServer(folder.getParentFile(), new File("stubs/server/accounts.properties"));
        stub.server.start(StubServer.DEFAULT_PORT);

        // Refresh (the menu's first item): the cover shows the new version's preview.
        shadowOf(activity).clickMenuItem(1);
        // Polls until the cover's bitmap has been replaced by the red one.
        StubServerRule.idleUntil(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    @Test
    public void storageSelectorMarksTheSelectedInternalStorage() throws Exception
    {
        // Nothing chosen yet: the app keeps folios in internal storage.
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        // Menu item 2 opens the storage selector; executePendingTransactions commits its fragment
        // at once, so findFragmentByTag finds it.
        shadowOf(activity).clickMenuItem(2);
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment selector = (DialogFragment) activity.getFragmentManager().findFragmentByTag("storageSelector");
        ListView locations = Views.findAll(selector.getDialog().getWindow().getDecorView(), ListView.class,
                list -> list.getVisibility() == View.VISIBLE).get(0);
        // The rows of the locations list may appear only after layout, so the test waits for the
        // first one.
        StubServerRule.idleUntil(() -> locations.getChildCount() > 0);

        View internal = locations.getChildAt(0);
        assertEquals("Internal storage", ((TextView) internal.findViewById(R.id.storageTitle)).getText());
        assertTrue(((RadioButton) internal.findViewById(R.id.storageSelection)).isChecked());
    }

    /**
     * Builds a string such as "[title number action, ...]" from each cover's title, folio number
     * and action text, so that one assertion compares all covers in order.
     */
    private static String texts(List<CoverView> covers)
    {
        List<String> texts = new ArrayList<String>();
        for (CoverView cover : covers)
        {
            texts.add(((TextView) cover.findViewById(R.id.cover_title)).getText() + " "
                    + ((TextView) cover.findViewById(R.id.cover_folio_number)).getText() + " "
                    + Views.action(cover));
        }
        return texts.toString();
    }
}
