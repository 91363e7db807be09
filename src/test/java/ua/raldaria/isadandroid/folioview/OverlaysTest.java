package ua.raldaria.isadandroid.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.StubServerRule;
import ua.raldaria.isadandroid.Views;
import ua.raldaria.isadandroid.content.HtmlAssetView;
import ua.raldaria.isadandroid.content.overlays.IOverlayView;
import ua.raldaria.isadandroid.content.overlays.MultiStateOverlayView;
import ua.raldaria.isadandroid.content.overlays.StateView;
import ua.raldaria.isadandroid.model.Folio;

/**
 * The stub folio's "overlays" article: its web overlay loads its page as it comes into view, a
 * button's action shows the slideshow's next state, another button's link goes to the news
 * article, and back returns; a button plays the image sequence; a link to a named anchor opens
 * the article's HTML page there; an action waiting for one of the ten places starts when a new
 * click cancels others, and a parallel group ends only with its actions; a load action finds an
 * overlay that comes after its own on a page that comes straight into view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysTest
{
    @Rule public StubServerRule stub = new StubServerRule();
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void webOverlayLoadsAndButtonsSwitchTheSlideshowAndNavigate() throws Exception
    {
        FolioActivity activity = DownloadedFolio.open();
        ListView toc = (ListView) activity.findViewById(R.id.toc_list);
        // Row 3 of the table of contents is the overlays article; back must return to this same
        // focus index 3 below.
        toc.performItemClick(toc.getChildAt(3), 3, 3);
        final View frame = activity.findViewById(R.id.content_frame);
        // The web overlay loads only once it comes into view, so wait for both the view and a
        // loaded URL.
        StubServerRule.idleUntil(() -> overlay(frame, "web") != null
                && shadowOf((WebView) overlay(frame, "web")).getLastLoadedUrl() != null);
        WebView web = (WebView) overlay(frame, "web");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/overlays/web.html"));
        // the WebView tells its client the page is loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());

        final MultiStateOverlayView slides = (MultiStateOverlayView) overlay(frame, "slides");
        assertEquals("first", shownState(slides));
        tap(activity, overlay(frame, "nextSlide"));
        // The state switch is asynchronous, so poll instead of asserting right after the tap.
        StubServerRule.idleUntil(() -> "second".equals(shownState(slides)));

        tap(activity, overlay(frame, "toNews"));
        final Folio folio = slides.getArticle().getFolio();
        // Focus index 1 is the news article, the link's target.
        StubServerRule.idleUntil(() -> folio.getScrollPosition().getFocusIndex() == 1);
        // back returns from the link's jump
        activity.onBackPressed();
        assertEquals(3, folio.getScrollPosition().getFocusIndex());
    }

    @Test
    public void aButtonPlaysTheImageSequence() throws Exception
    {
        FolioActivity activity = DownloadedFolio.open();
        View frames = MediaOverlaysTest.openOverlay(activity, "frames");
        // Before play, the sequence shows its first, red frame.
        assertEquals(Color.RED, middlePixel(frames));
        tap(activity, overlay(activity.findViewById(R.id.content_frame), "playFrames"));
        StubServerRule.idleUntil(() -> {
            // Each poll moves the main looper's clock on 100 ms, so the sequence's frame timers
            // fire.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return middlePixel(frames) == Color.BLUE;
        });
    }

    @Test
    public void aLinkToANamedAnchorOpensTheArticlesHtmlPageThere() throws Exception
    {
        // here the cover is an HTML page, and the button to the news goes to an anchor on it
        File folio = new File(StubServerRule.copyContent(temp.newFolder()), "stub-free-1");
        StubServerRule.replace(new File(folio, "cover/Folio.xml"), "page1.png", "page1.html");
        // The id "end" is the anchor that "#end" names in the rewritten link.
        Files.write(new File(folio, "cover/page1.html").toPath(), "<p id=\"end\">End</p>".getBytes("UTF-8"));
        StubServerRule.replace(new File(folio, "overlays/Folio.xml"), "navto://news", "navto://cover#end");
        stub.serve(folio.getParentFile());
        FolioActivity activity = DownloadedFolio.open();

        tap(activity, MediaOverlaysTest.openOverlay(activity, "toNews"));
        View frame = activity.findViewById(R.id.content_frame);
        StubServerRule.idleUntil(() -> {
            HtmlAssetView page = Views.find(frame, HtmlAssetView.class, any -> true);
            // String.valueOf turns a page with no URL yet into "null", which never matches.
            return page != null && String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/cover/page1.html#end");
        });
    }

    @Test
    public void aWaitingActionStartsWhenAnotherIsCancelledAndAParallelGroupWaitsForItsActions() throws Exception
    {
        // the slideshow's button starts ten long sleeps, as many actions as run at once; the image
        // sequence's button waits a second and a half in a parallel group before it plays
        File folio = new File(StubServerRule.copyContent(temp.newFolder()), "stub-free-1");
        File xml = new File(folio, "overlays/Folio.xml");
        // The replacement closes the first handler after its sleep and leaves the last one open
        // for the original closing tag: 1 + 8 + 1 = ten click handlers, each sleeping 30 000 ms.
        StubServerRule.replace(xml, "<action type=\"next_state\" target=\"slides\"/>",
                "<sleep timeInMs=\"30000\"/></onEvent>" + "<onEvent type=\"click\"><sleep timeInMs=\"30000\"/></onEvent>".repeat(8)
                + "<onEvent type=\"click\"><sleep timeInMs=\"30000\"/>");
        // Both 1500 ms sleeps run side by side, and play follows only when the group has ended
        // with both.
        StubServerRule.replace(xml, "<action type=\"play\" target=\"frames\"/>",
                "<group type=\"parallel\"><sleep timeInMs=\"1500\"/><sleep timeInMs=\"1500\"/></group><action type=\"play\" target=\"frames\"/>");
        stub.serve(folio.getParentFile());
        FolioActivity activity = DownloadedFolio.open();
        View frames = MediaOverlaysTest.openOverlay(activity, "frames");
        View frame = activity.findViewById(R.id.content_frame);

        // The ten sleeps take every place.
        tap(activity, overlay(frame, "nextSlide"));
        // With no place free, play waits.
        tap(activity, overlay(frame, "playFrames"));
        // a new click cancels the sleeps, and the waiting play takes a freed place
        long start = System.currentTimeMillis();
        tap(activity, overlay(frame, "nextSlide"));
        StubServerRule.idleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return middlePixel(frames) == Color.BLUE;
        });
        // Wall-clock time from the cancelling click: play can only come after the group's 1500 ms
        // sleeps.
        assertTrue(System.currentTimeMillis() - start >= 1500);
    }

    @Test
    public void aLoadActionHidesAnOverlayLaterOnAPageThatComesStraightIntoView() throws Exception
    {
        // the first button's load hides the slideshow's button, which comes after it on the page
        File folio = new File(StubServerRule.copyContent(temp.newFolder()), "stub-free-1");
        // The added handler runs on the first button's load and targets nextSlide, which comes
        // later on the page.
        StubServerRule.replace(new File(folio, "overlays/Folio.xml"), "<openLink uri=\"navto://news\"/>",
                "<openLink uri=\"navto://news\"/></onEvent><onEvent type=\"load\"><action type=\"hide\" target=\"nextSlide\"/>");
        stub.serve(folio.getParentFile());
        FolioActivity activity = DownloadedFolio.open();
        // the actions run as the event is sent, so none waits for the page's other overlays by chance
        Object bindingService = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "_viewModel"), "_bindingService");
        // A direct executor runs each action on the calling thread as it is scheduled.
        ReflectionHelpers.setField(ReflectionHelpers.getField(bindingService, "_scheduler"), "_executor", MoreExecutors.directExecutor());

        // the table of contents jumps from the cover to the article, out of the window's reach
        View nextSlide = MediaOverlaysTest.openOverlay(activity, "nextSlide");
        // Hidden means INVISIBLE here, not GONE.
        assertEquals(View.INVISIBLE, nextSlide.getVisibility());
    }

    /**
     * The view of the overlay with the id under the view.
     */
    static View overlay(View view, String id)
    {
        return Views.find(view, View.class, found -> found instanceof IOverlayView && id.equals(((IOverlayView) found).getData().id));
    }

    /**
     * The id of the first visible state child, or null if every child is hidden.
     */
    private static String shownState(MultiStateOverlayView slides)
    {
        for (int i = 0; i < slides.getChildCount(); i++)
        {
            if (slides.getChildAt(i).getVisibility() == View.VISIBLE)
            {
                return ((StateView) slides.getChildAt(i)).getState().id;
            }
        }
        return null;
    }

    /**
     * Needs a laid-out view: Bitmap.createBitmap throws for a zero width or height. A 200 x 100
     * view is sampled at (100, 50).
     */
    private static int middlePixel(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes draw write real pixels.
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * A tap on the middle of the view, confirmed once the double tap time is over.
     */
    static void tap(FolioActivity activity, View view)
    {
        Rect rect = new Rect();
        // Global coordinates, because the events go to the activity's window.
        view.getGlobalVisibleRect(rect);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        // Up comes 50 ms after down, so the pair reads as a tap, not a long press.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        // 500 ms is longer than the platform's 300 ms double-tap timeout, so the single tap is
        // confirmed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
