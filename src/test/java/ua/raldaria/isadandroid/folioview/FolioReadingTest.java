package ua.raldaria.isadandroid.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.StubServerRule;
import ua.raldaria.isadandroid.Views;
import ua.raldaria.isadandroid.content.CrossfadeView;
import ua.raldaria.isadandroid.content.HtmlAssetView;
import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.overlays.IOverlayView;
import ua.raldaria.isadandroid.folioview.toc.TocListItemView;
import ua.raldaria.isadandroid.folioview.view.ArticleView;
import ua.raldaria.isadandroid.folioview.view.ScrollView2D;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.HorizontalJustification;
import ua.raldaria.isadandroid.foliomodel.ScalingBehavior;
import ua.raldaria.isadandroid.foliomodel.VerticalJustification;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.utils.PdfUtils;

/**
 * A downloaded folio opens at its first article, drawn; a swipe and the table of contents (below
 * the action bar) move to other articles, which are then drawn in view, and back returns from the
 * table of contents' move, also after a rotation. A link to an anchor opens an HTML page already
 * built there. A PDF page with no thumbnail is drawn too, and a table of contents whose
 * thumbnail file is missing is shown; a PDF overlay's part of its page is found before its window
 * has a size. A right-bound folio reads from the right, tracks each page
 * it shows and keeps its place across a rotation; its vertical pages and page links stay in
 * reading order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioReadingTest
{
    @Rule public StubServerRule stub = new StubServerRule();
    /**
     * Tests that change the folio serve a modified copy of the stub content from here.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void showsTheFirstArticleThenSwipesAndUsesTheTableOfContents() throws Exception
    {
        FolioActivity activity = DownloadedFolio.open();
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.content_frame);
        final ScrollView2D folioView = (ScrollView2D) frame.getChildAt(0);
        final ViewGroup slots = (ViewGroup) folioView.getChildAt(0);
        // There is one slot per article: the cover, news, feature and overlays.
        assertEquals(4, slots.getChildCount());
        StubServerRule.idleUntil(() -> DownloadedFolio.shown(page(slots, 0)));

        // a swipe to the left shows the next article
        swipe(activity, 250, 50);
        StubServerRule.idleUntil(() -> {
            // Advances the main looper 20 ms on each poll so the scroll animation moves on; a
            // scroll of one width puts slot 1 in view.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return folioView.getScrollX() == folioView.getWidth() && DownloadedFolio.shown(page(slots, 1));
        });

        ListView toc = (ListView) activity.findViewById(R.id.toc_list);
        // its first row shows whole below the HUD's action bar
        int[] row = new int[2];
        toc.getChildAt(0).getLocationInWindow(row);
        // The height is checked to be above zero so that the comparison cannot hold trivially.
        assertTrue(activity.getActionBar().getHeight() > 0 && row[1] >= activity.getActionBar().getHeight());
        TocListItemView feature = (TocListItemView) toc.getChildAt(2);
        assertEquals("feature", feature.getArticle().getId());
        // The arguments are the row's view, its position 2 and its id 2.
        toc.performItemClick(feature, 2, 2);
        StubServerRule.idleUntil(() -> folioView.getScrollX() == 2 * folioView.getWidth()
                && DownloadedFolio.shown(page(slots, 2)));
        assertEquals(2, feature.getArticle().getFolio().getScrollPosition().getFocusIndex());
        // The first article is no longer drawn once the view has moved away from it.
        assertFalse(DownloadedFolio.shown(page(slots, 0)));
    }

    @Test
    public void backReturnsFromAMoveToTheNextArticle() throws Exception
    {
        FolioActivity activity = DownloadedFolio.open();
        ListView toc = (ListView) activity.findViewById(R.id.toc_list);
        TocListItemView news = (TocListItemView) toc.getChildAt(1);
        toc.performItemClick(news, 1, 1);
        Folio folio = news.getArticle().getFolio();
        StubServerRule.idleUntil(() -> folio.getScrollPosition().getFocusIndex() == 1);

        // Back undoes the table of contents' move instead of finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, folio.getScrollPosition().getFocusIndex());
    }

    @Test
    public void backAfterARotationReturnsFromAMove() throws Exception
    {
        ActivityController<FolioActivity> controller = DownloadedFolio.start();
        ListView toc = (ListView) controller.get().findViewById(R.id.toc_list);
        TocListItemView news = (TocListItemView) toc.getChildAt(1);
        toc.performItemClick(news, 1, 1);
        Folio folio = news.getArticle().getFolio();
        StubServerRule.idleUntil(() -> folio.getScrollPosition().getFocusIndex() == 1);

        // "+land" adds landscape to the current qualifiers.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The activity is read again from the controller after the change, and the back history
        // must still hold the move.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertEquals(0, folio.getScrollPosition().getFocusIndex());
    }

    @Test
    public void aLinkToAnAnchorOfABuiltPageOpensItThere() throws Exception
    {
        // the news article is an HTML page, built while the overlays article two away is shown
        File folio = new File(StubServerRule.copyContent(temp.newFolder()), "stub-free-1");
        // Pointing the page at page1.html turns news into an HTML page.
        StubServerRule.replace(new File(folio, "news/Folio.xml"), "page1.png", "page1.html");
        Files.write(new File(folio, "news/page1.html").toPath(), "<p id=\"sec2\">Two</p>".getBytes("UTF-8"));
        // The overlay's link now targets the anchor sec2 inside news.
        StubServerRule.replace(new File(folio, "overlays/Folio.xml"), "navto://news", "navto://news#sec2");
        // The copied content is served in place of the stub server's own.
        stub.serve(folio.getParentFile());
        FolioActivity activity = DownloadedFolio.open();
        View link = MediaOverlaysTest.openOverlay(activity, "toNews");
        View frame = activity.findViewById(R.id.content_frame);
        // The HTML view must already exist before the tap, so the tap reuses a built page.
        assertNotNull(Views.find(frame, HtmlAssetView.class, any -> true));

        OverlaysTest.tap(activity, link);
        // String.valueOf turns a missing last URL into "null" instead of throwing while polling.
        StubServerRule.idleUntil(() -> String.valueOf(shadowOf(Views.find(frame, HtmlAssetView.class, any -> true))
                .getLastLoadedUrl()).endsWith("/news/page1.html#sec2"));
    }

    @Test
    public void aPdfPageWithoutAThumbnailAndATableOfContentsThumbnailThatIsMissingAreShown() throws Exception
    {
        File folio = new File(StubServerRule.copyContent(temp.newFolder()), "stub-free-1");
        StubServerRule.replace(new File(folio, "cover/Folio.xml"), "page1.png", "page1.pdf");
        // No missing.png exists in the folio, so the thumbnail file cannot be found.
        StubServerRule.replace(new File(folio, "cover/Folio.xml"), "title=\"Cover\"", "title=\"Cover\" tocThumbnail=\"missing.png\"");
        // This is a minimal one-page PDF whose 768 by 1024 page matches the article's size, with
        // no thumbnail.
        Files.write(new File(folio, "cover/page1.pdf").toPath(), "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 768 1024] >> endobj\n%%EOF\n".getBytes("UTF-8"));
        stub.serve(folio.getParentFile());
        FolioActivity activity = DownloadedFolio.open();
        ViewGroup folioView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
        StubServerRule.idleUntil(() -> DownloadedFolio.shown(page((ViewGroup) folioView.getChildAt(0), 0)));
    }

    @Test
    public void aPdfOverlaysSourceRectIsFoundBeforeItsWindowHasASize()
    {
        // With no window size (null), the rect is found from the page: 768 × 0.5 = 384 and 1024 ×
        // 0.5 = 512.
        assertEquals(new Rect(0, 0, 384, 512), PdfUtils.calculateOverlaySrcRectClippedToViewport(null, new Dimension(768, 1024),
                null, ScalingBehavior.ISOMORPHIC, 0.5, VerticalJustification.CENTER, HorizontalJustification.CENTER));
    }

    @Test
    public void aRightBoundFolioOpensOnItsFirstArticleAndTracksEachPageItShows() throws Exception
    {
        // The cover gets three horizontal pages like the other two articles.
        serveRightBound("<portrait><page src=\"page1.png\"/><page src=\"page1.png\"/><page src=\"page1.png\"/></portrait>");
        ActivityController<FolioActivity> controller = DownloadedFolio.start();
        FolioActivity activity = controller.get();
        ListView toc = (ListView) activity.findViewById(R.id.toc_list);
        // There are three rows, because serveRightBound drops overlays from the folio.
        StubServerRule.idleUntil(() -> toc.getChildCount() == 3);
        // the table of contents lists the articles from the right
        assertEquals("feature", ((TocListItemView) toc.getChildAt(0)).getArticle().getId());
        // The last row holds the first article, the cover.
        Article first = ((TocListItemView) toc.getChildAt(2)).getArticle();
        assertEquals("cover", first.getId());
        // the first article is in the last place, its first page the last
        StubServerRule.idleUntil(() -> first.getFolio().getScrollPosition().getFocusIndex() == 2 && first.getScrollPosition().getFocusIndex() == 2);

        // Moves to the feature, in place 0, and then back to the cover, in place 2.
        toc.performItemClick(toc.getChildAt(0), 0, 0);
        StubServerRule.idleUntil(() -> first.getFolio().getScrollPosition().getFocusIndex() == 0);
        toc.performItemClick(toc.getChildAt(2), 2, 2);
        StubServerRule.idleUntil(() -> first.getFolio().getScrollPosition().getFocusIndex() == 2);
        // a swipe to the right shows the next page
        for (int page = 1; page >= 0; page--)
        {
            // The swipes move page 1, then page 0, into focus; each right swipe lowers the cover's
            // focus index by one.
            final int next = page;
            // Going from x=50 to x=250 is a swipe to the right.
            swipe(activity, 50, 250);
            StubServerRule.idleUntil(() -> {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                return first.getScrollPosition().getFocusIndex() == next;
            });
        }
        // Events arrive asynchronously, so the test waits for all six before comparing.
        StubServerRule.idleUntil(() -> pageEvents().size() >= 6);
        // The list is sorted, so arrival order is not checked. Pages are named in reading order:
        // Cover 0 is focus index 2, and it is counted twice because the cover is shown again after
        // the feature.
        assertEquals(Arrays.asList("ContView   | stub-free-1 | Cover | 0", "ContView   | stub-free-1 | Cover | 0", "ContView   | stub-free-1 | Cover | 1",
                "ContView   | stub-free-1 | Cover | 2", "ContView   | stub-free-1 | Feature | 0", "EndArticle | stub-free-1 | Cover | 2"), pageEvents());

        // a rotation keeps the first article's last page, in its first place, which the table of contents marks as it is pulled out
        rotate(controller, "+land");
        assertEquals(0, first.getScrollPosition().getFocusIndex());
        ListView rotatedToc = (ListView) controller.get().findViewById(R.id.toc_list);
        // Starting at x=2 begins the swipe at the screen's left edge.
        swipe(controller.get(), 2, 200);
        assertEquals(2, rotatedToc.getCheckedItemPosition());
        // and the last article, in the first place
        StubServerRule.idleUntil(() -> rotatedToc.getChildCount() == 3);
        rotatedToc.performItemClick(rotatedToc.getChildAt(0), 0, 0);
        StubServerRule.idleUntil(() -> first.getFolio().getScrollPosition().getFocusIndex() == 0);
        rotate(controller, "+port");
        // The first place is kept through the rotation back to portrait.
        assertEquals(0, first.getFolio().getScrollPosition().getFocusIndex());
    }

    @Test
    public void aRightBoundFolioKeepsVerticalPagesAndPageLinksInReadingOrder() throws Exception
    {
        // the cover is vertical, its first page, shown first, links past the feature's last
        serveRightBound("<portrait layout=\"vertical\"><page src=\"page1.png\"><overlay type=\"button\" id=\"toEnd\" x=\"0\" y=\"0\" width=\"200\" height=\"100\">"
                + "<onEvent type=\"click\"><openLink uri=\"navto://feature#7\"/></onEvent></overlay></page><page src=\"page1.png\"/><page src=\"page1.png\"/></portrait>");
        FolioActivity activity = DownloadedFolio.open();
        View frame = activity.findViewById(R.id.content_frame);
        StubServerRule.idleUntil(() -> OverlaysTest.overlay(frame, "toEnd") != null && DownloadedFolio.shown((IContent) OverlaysTest.overlay(frame, "toEnd")));
        View link = OverlaysTest.overlay(frame, "toEnd");
        Article cover = ((IOverlayView) link).getArticle();
        // The vertical cover's first page keeps index 0; right binding does not reverse vertical
        // pages.
        assertEquals(0, cover.getScrollPosition().getFocusIndex());

        OverlaysTest.tap(activity, link);
        // getArticles() is in reading order (cover, news, feature), unlike the table of contents.
        Article feature = cover.getFolio().getArticles().get(2);
        // Place 0 is the feature's place in the right-bound folio.
        StubServerRule.idleUntil(() -> cover.getFolio().getScrollPosition().getFocusIndex() == 0);
        // its last page is in its first place
        assertEquals(0, feature.getScrollPosition().getFocusIndex());
        StubServerRule.idleUntil(() -> pageEvents().size() >= 2);
        // "#7" lies past the feature's three pages, so the link lands on page 2, its last.
        assertEquals(Arrays.asList("ContView   | stub-free-1 | Cover | 0", "ContView   | stub-free-1 | Feature | 2"), pageEvents());
    }

    /**
     * Serves the free folio right-bound, with usage statistics on: its cover with the given
     * portrait element, its news and feature of three horizontal pages.
     */
    private void serveRightBound(String coverPortrait) throws Exception
    {
        File folio = new File(StubServerRule.copyContent(temp.newFolder()), "stub-free-1");
        // The article list loses overlays, and the binding is added on a line of its own.
        StubServerRule.replace(new File(folio, "folio.properties"), "feature,overlays", "feature\nisRightBinding=true");
        for (String id : new String[] { "cover", "news", "feature" })
        {
            // Each article is rewritten at 1024 by 768; only the cover takes the given portrait
            // element.
            Files.write(new File(folio, id + "/Folio.xml").toPath(), ("<article id=\"" + id + "\" version=\"1.7\" wideDimension=\"1024\" narrowDimension=\"768\">"
                    + (id.equals("cover") ? coverPortrait : "<portrait><page src=\"page1.png\"/><page src=\"page1.png\"/><page src=\"page1.png\"/></portrait>")
                    + "</article>").getBytes("UTF-8"));
        }
        stub.serve(folio.getParentFile());
        Application app = RuntimeEnvironment.getApplication();
        // Turns tracking on as the prompt's enable button does, so page events reach the stub
        // server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.usagetracker_sharedpreferences), true).apply();
    }

    private static void rotate(ActivityController<FolioActivity> controller, String qualifiers)
    {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // visible() lets the recreated views be laid out, and the 500 ms of idling lets the
        // restore finish.
        controller.configurationChange().visible();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * The page views and ends of articles the stub server received, sorted.
     */
    private List<String> pageEvents()
    {
        // Takes the decoded eventContext value; "(?s)" lets ".*" span newlines. A request with no
        // eventContext stays whole and fails the filter.
        return stub.server.getAnalyticsRequests().stream()
                .map(request -> URLDecoder.decode(request, StandardCharsets.UTF_8).replaceAll("(?s).*eventContext=([^&]*).*", "$1"))
                .filter(context -> context.matches("(ContView|EndArticle).*")).sorted().collect(Collectors.toList());
    }

    private static void swipe(FolioActivity activity, int fromX, int toX)
    {
        // The gesture's times are based on the real uptime clock, as for real input.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        // Five even moves follow, 10 ms apart: from 250 to 50 they are 210, 170, 130, 90 and 50,
        // and the up comes at 60 ms.
        for (int i = 1; i <= 5; i++)
        {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 200, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    /**
     * The first page of the article in the slot.
     */
    private static CrossfadeView page(ViewGroup slots, int slot)
    {
        // Returns null while no article view has been built in the slot yet.
        ArticleView article = Views.find(slots.getChildAt(slot), ArticleView.class, any -> true);
        return article == null ? null : Views.find(article, CrossfadeView.class, any -> true);
    }
}
