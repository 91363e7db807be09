package ua.raldaria.isadandroid.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.signal.Signal;

/**
 * Stands in for an article whose content is not loaded yet: its kicker, title and description,
 * and a progress indicator while it is the article in focus.
 */
public class ArticleInfoView extends LinearLayout {

    private Article _article = null;

    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangedHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> changes) {
            // Changes are applied through post, so the text views are touched only on the view's
            // own thread, whatever thread the signal dispatches on.
            post(new Runnable() {
                @Override
                public void run() {
                    syncWithArticle();
                }
            });
        }
    };

    public ArticleInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArticle(Article article) {
        // Unhooks the handler from any earlier article first, so the view never follows two
        // articles at once.
        removeContent();
        _article = article;
        _article.getChangedSignal().add(_articleChangedHandler);
        syncWithArticle();
    }

    private void syncWithArticle() {
        // A posted sync can run after removeContent has cleared the article; it then does nothing.
        if (_article != null) {
            setText(R.id.kicker, _article.getKicker());
            setText(R.id.title, _article.getTitle());
            setText(R.id.description, _article.getDescription());
        }
    }

    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        // The content description repeats the text, so accessibility services read the same words
        // that are shown.
        view.setContentDescription(text);
    }

    /**
     * Stops following the article; the view is about to be dropped.
     */
    public void removeContent() {
        // Calling this twice, or before any article is set, does nothing.
        if (_article != null) {
            _article.getChangedSignal().remove(_articleChangedHandler);
            _article = null;
        }
    }

    /**
     * The progress indicator shows only on the article in focus.
     */
    public void setDistanceFromFocusArticle(int distance) {
        findViewById(R.id.progress).setVisibility(distance == 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
