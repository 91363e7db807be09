package ua.raldaria.isadandroid.folioview.controller;

import java.util.ArrayDeque;
import java.util.Deque;

import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.ScrollPosition;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * Remembers where the reader was before each jump in a folio (a link or the table of contents
 * moving to another article) so that back returns there.
 */
public class FolioBackStackManager {

    private static class Entry {
        final int folioFocus;
        final Article article;
        final ScrollPosition articlePosition;

        Entry(int folioFocus, Article article) {
            this.folioFocus = folioFocus;
            this.article = article;
            // The article's position is taken now, at the jump, not when going back.
            this.articlePosition = article.getScrollPosition();
        }
    }

    private final Folio _folio;
    private final FolioViewUtils _folioViewUtils;
    private final Deque<Entry> _entries = new ArrayDeque<Entry>();

    FolioBackStackManager(Folio folio, SignalFactory signalFactory, FolioViewUtils folioViewUtils) {
        _folio = folio;
        _folioViewUtils = folioViewUtils;
    }

    /**
     * Remembers the article and page shown now, before a jump to another article.
     */
    void push() {
        int focus = _folio.getScrollPosition().getFocusIndex();
        Article article = articleAt(focus);
        if (article != null) {
            // Every access to _entries holds its lock.
            synchronized (_entries) {
                // push adds at the front and poll takes from the front, so back undoes the latest
                // jump first.
                _entries.push(new Entry(focus, article));
            }
        }
    }

    /**
     * The article at a focus index (view order: from the last article in a right-bound folio).
     */
    private Article articleAt(int focus) {
        int size = _folio.getArticles().size();
        // Example: 5 articles, right-bound, focus 0 is index 4.
        int index = _folio.isRightBinding() ? size - 1 - focus : focus;
        // An out-of-range focus gives null, and no entry is pushed.
        return index >= 0 && index < size ? _folio.getArticles().get(index) : null;
    }

    /**
     * Restores the article and page shown before the last jump; false when there was no jump.
     */
    public boolean goBack() {
        Entry entry;
        synchronized (_entries) {
            entry = _entries.poll();
        }
        if (entry == null) {
            return false;
        }
        // The stored page is clamped to the article's current page count. Example: 3 pages and
        // stored focus 5 give page 2; no pages give page 0.
        int lastPage = Math.max(0, _folioViewUtils.getCurrentArticleNumberOfPages(entry.article) - 1);
        int page = Math.min(entry.articlePosition.getFocusIndex(), lastPage);
        entry.article.setScrollPosition(new ScrollPosition(page, Math.min(entry.articlePosition.getLastIndex(), lastPage)));
        _folio.setScrollPosition(new ScrollPosition(entry.folioFocus, entry.folioFocus));
        return true;
    }
}
