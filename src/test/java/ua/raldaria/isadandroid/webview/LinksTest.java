/*
 * Checks two link paths. The library's Learn more span starts a VIEW intent for its web address,
 * which needs a browser app to be present. InAppBrowserActivity loads the page in its url extra,
 * keeps clicked links in its own WebView, and sets its back, forward, refresh and external buttons
 * from the view's history. Robolectric's WebView neither navigates nor keeps history, so the test
 * pushes history entries and fires the page-load callbacks itself.
 */
package ua.raldaria.isadandroid.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import ua.raldaria.isadandroid.InAppBrowserActivity;
import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.StubServerRule;

/**
 * Links: the library's "Learn more" opens its web address in the device's browser; the in-app
 * browser keeps the links of its page in its own view and its buttons go back, forward and
 * outside the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LinksTest
{
    @Rule public StubServerRule stub = new StubServerRule();

    @Test
    public void learnMoreOpensOutsideAndTheInAppBrowserNavigates() throws Exception
    {
        // A browser app is installed.
        ComponentName browserApp = new ComponentName("com.example.browser", "com.example.browser.Browser");
        // The filter makes the fake browser accept http VIEW intents, so the Learn more link has
        // an app to open in.
        IntentFilter webPages = new IntentFilter(Intent.ACTION_VIEW);
        webPages.addDataScheme("http");
        webPages.addDataType("text/html");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browserApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browserApp, webPages);

        LibraryActivity library = Robolectric.setupActivity(LibraryActivity.class);
        TextView learnMore = (TextView) library.findViewById(R.id.learn_more);
        Spanned text = (Spanned) learnMore.getText();
        // Calling the first clickable span's onClick does what a tap on the link does.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(learnMore);
        Intent outside = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://127.0.0.1:8731/learnmore.html", outside.getDataString());

        // A link opened in the app.
        String first = "http://127.0.0.1:8731/first.html";
        String second = "http://127.0.0.1:8731/second.html";
        // The url extra is the page the in-app browser opens first.
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class,
                new Intent().putExtra("url", first)).setup().get();
        WebView webView = (WebView) browser.findViewById(R.id.fragment_dps_abstract_webview_WebView);
        ShadowWebView page = shadowOf(webView);
        assertEquals(first, page.getLastLoadedUrl());
        View bar = browser.getActionBar().getCustomView();
        View back = bar.findViewById(R.id.ab_inapp_browser_back_btn);
        View forward = bar.findViewById(R.id.ab_inapp_browser_forward_btn);
        View cancelRefresh = bar.findViewById(R.id.ab_inapp_browser_cancel_refresh_btn);
        // Nothing is in history yet, so back starts disabled.
        assertFalse(back.isEnabled());

        // A link on the page loads in the same view (Robolectric's WebView keeps no history by
        // itself: the test records the pages it shows).
        page.pushEntryToHistory(first);
        // This fires the client's callbacks for a finished load of the first page, which is when
        // the page counts as shown.
        page.performSuccessfulPageLoadClientCallbacks();
        // True means the client takes the link over instead of letting the WebView load it; the
        // test then records the new page in history itself.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, second));
        page.pushEntryToHistory(second);
        // Running the main looper lets the posted work update the url and the button states.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, webView.getUrl());
        // After a finished load, the combined cancel/refresh button offers Refresh.
        assertEquals("Refresh", cancelRefresh.getContentDescription());
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        // Back and forward move through the recorded entries, and each move enables the opposite
        // button.
        back.performClick();
        assertEquals(first, webView.getUrl());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(second, webView.getUrl());

        bar.findViewById(R.id.ab_inapp_browser_external_btn).performClick();
        // The external button sends the page now shown, the second one, out of the app.
        assertEquals(second, shadowOf(browser).getNextStartedActivity().getDataString());
    }
}
