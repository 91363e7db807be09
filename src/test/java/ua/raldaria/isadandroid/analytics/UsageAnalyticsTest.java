/*
 * Drives the library's usage-tracking prompt through Robolectric and checks what the stub server's
 * analytics endpoint receives afterwards. answerPrompt starts LibraryActivity, clicks one button
 * of the latest alert dialog and runs the main looper. answerPromptThenLeaveAndReturn also takes
 * the activity away and back, so that a close and a new start can be reported. decoded URL-decodes
 * the server's recorded requests as one string, so the tests can match plain text such as
 * "name=App Close".
 */
package ua.raldaria.isadandroid.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.net.URLDecoder;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.StubServerRule;
import ua.raldaria.isadandroid.Views;
import ua.raldaria.isadandroid.library.CoverView;

/**
 * The usage-tracking prompt that the library shows on resume, and what reaches the stub server's
 * analytics endpoint after the user's answer: the app's close and next start, the page a folio
 * opens on, the price of a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageAnalyticsTest
{
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * Runs after each test and clears the test store's items, such as the one the purchase test
     * adds.
     */
    @After
    public void forgetTestItems()
    {
        PurchasingManager.resetTestStore();
    }

    @Test
    public void acceptingThePromptSendsTheAppsCloseAndStart() throws Exception
    {
        answerPromptThenLeaveAndReturn(AlertDialog.BUTTON_POSITIVE);

        // The two events may arrive in either order. decoded() starts with the list's "[" and then
        // its first request, so the check after the wait requires that request to be a GET on
        // /analytics/track.
        StubServerRule.idleUntil(() -> decoded().contains("name=App Startup") && decoded().contains("name=App Close"));
        assertTrue(decoded(), decoded().startsWith("[GET /analytics/track?"));
    }

    @Test
    public void decliningThePromptSendsNothing() throws Exception
    {
        answerPromptThenLeaveAndReturn(AlertDialog.BUTTON_NEGATIVE);

        // A declined prompt gives nothing to wait for, so the test sleeps to let background
        // threads send anything they would. The condition that is already true then runs the
        // looper exactly once before the list is checked for emptiness.
        Thread.sleep(1000);
        StubServerRule.idleUntil(() -> true);
        assertEquals(Collections.emptyList(), stub.server.getAnalyticsRequests());
    }

    @Test
    public void openingADownloadedFolioSendsTheViewOfItsFirstPage() throws Exception
    {
        // The download stores the folio under the app's external files folder, so that folder is
        // marked mounted first.
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        LibraryActivity library = answerPrompt(AlertDialog.BUTTON_POSITIVE).get();
        CoverView cover = Views.cover(library, "Issue 1");
        Views.download(cover);
        Views.view(library, cover);

        // The context names folio stub-free-1, its Cover article and page 0, the page the folio
        // opens on.
        StubServerRule.idleUntil(() -> decoded().contains("eventContext=ContView   | stub-free-1 | Cover | 0"));
    }

    @Test
    public void aPurchaseSendsItsPriceAsAPlainNumberInItsCurrency() throws Exception
    {
        // the Amazon stand-in prices Issue 2 in dollars, with a grouping comma
        PurchasingManager.addTestItem(new Item("com.example.stubmonthly.issue2", "$1,299.00", Item.ItemType.ENTITLED, "Issue 2"));
        StubServerRule.useAmazonStore();
        LibraryActivity library = answerPrompt(AlertDialog.BUTTON_POSITIVE).get();
        // Tapping Issue 2's action button starts a purchase through the store that was just
        // chosen.
        Views.cover(library, "Issue 2").findViewById(R.id.cover_action).performClick();

        StubServerRule.idleUntil(() -> decoded().contains("name=Issue Purchase Started"));
        // "$1,299.00" must arrive as 1299.00: the grouping comma is dropped, and the dollar sign
        // becomes the separate currencyCode USD.
        assertTrue(decoded(), decoded().contains("price=1299.00&currencyCode=USD"));
    }

    @Test
    @Config(qualifiers = "hu-rHU")
    public void pricesKeepADotOnADeviceThatWritesACommaAndGroupsWithSpaces()
    {
        // 2990000 micros divided by 1,000,000 gives 2.99. It must be written with a dot even
        // though this locale writes a decimal comma.
        assertEquals("2.99", AnalyticsEventHelper.getPriceFromPriceAmountMicros("2990000"));
        // 1290 forints as the store writes them there, grouped with a no-break space
        assertEquals("1290", AnalyticsEventHelper.getPriceFromFormattedPrice("1\u00a0290\u00a0Ft"));
    }

    private static ActivityController<LibraryActivity> answerPrompt(int button)
    {
        ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class).setup();
        // The prompt is taken as the latest alert dialog right after setup, so no other dialog may
        // be shown in between.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(button).performClick();
        // Runs what the button's click posted before the caller goes on.
        ShadowLooper.idleMainLooper();
        return library;
    }

    private static void answerPromptThenLeaveAndReturn(int button)
    {
        answerPrompt(button).pause().stop().restart().resume();
    }

    /**
     * The list's toString joins all requests in brackets, so one decode covers every request at
     * once.
     */
    private String decoded() throws Exception
    {
        return URLDecoder.decode(stub.server.getAnalyticsRequests().toString(), "UTF-8");
    }
}
