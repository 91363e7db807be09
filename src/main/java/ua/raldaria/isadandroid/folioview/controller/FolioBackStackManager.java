package ua.raldaria.isadandroid.folioview.controller;

import java.util.ArrayDeque;
import java.util.Deque;

import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.ScrollPosition;
import ua.raldaria.isadandroid.signal.ChangeSignalMessage;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * Remembers where the reader was before each jump in a folio (a move to an article that is not a
 * neighbour: the table of contents, a link) so that back returns there.
 */
public class FolioBackStackManager {

    private static class Entry {
        final int folioFocus;
        final Article article;
        final ScrollPosition articlePosition;

        Entry(int folioFocus, Article article) {
            this.folioFocus = folioFocus;
            this.article = article;
            this.articlePosition = article.getScrollPosition();
        }
    }

    private final Folio _folio;
    private final FolioViewUtils _folioViewUtils;
    private final Deque<Entry> _entries = new ArrayDeque<Entry>();
    private boolean _goingBack = false;

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
            ScrollPosition from = message.getOldValue();
            ScrollPosition to = message.getNewValue();
            if (!_goingBack && from != null && to != null && Math.abs(to.getFocusIndex() - from.getFocusIndex()) > 1) {
                Article article = articleAt(from.getFocusIndex());
                if (article != null) {
                    synchronized (_entries) {
                        _entries.push(new Entry(from.getFocusIndex(), article));
                    }
                }
            }
        }
    };

    FolioBackStackManager(Folio folio, SignalFactory signalFactory, FolioViewUtils folioViewUtils) {
        _folio = folio;
        _folioViewUtils = folioViewUtils;
        _folio.getScrollPositionChangedSignal().add(_folioPositionHandler);
    }

    /**
     * The article at a focus index (view order: from the last article in a right-bound folio).
     */
    private Article articleAt(int focus) {
        int size = _folio.getArticles().size();
        int index = _folio.isRightBinding() ? size - 1 - focus : focus;
        return index >= 0 && index < size ? _folio.getArticles().get(index) : null;
    }

    public boolean canGoBack() {
        synchronized (_entries) {
            return !_entries.isEmpty();
        }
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
        int lastPage = Math.max(0, _folioViewUtils.getCurrentArticleNumberOfPages(entry.article) - 1);
        int page = Math.min(entry.articlePosition.getFocusIndex(), lastPage);
        _goingBack = true;
        try {
            entry.article.setScrollPosition(new ScrollPosition(page, Math.min(entry.articlePosition.getLastIndex(), lastPage)));
            _folio.setScrollPosition(new ScrollPosition(entry.folioFocus, entry.folioFocus));
        } finally {
            _goingBack = false;
        }
        return true;
    }

    /**
     * Stops following the folio.
     */
    public void release() {
        _folio.getScrollPositionChangedSignal().remove(_folioPositionHandler);
    }
}
