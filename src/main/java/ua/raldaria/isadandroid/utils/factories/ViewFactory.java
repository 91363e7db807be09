package ua.raldaria.isadandroid.utils.factories;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.folioview.view.ArticleView;
import ua.raldaria.isadandroid.folioview.view.ScrollView2D;

/**
 * Creates the folio view's views, so that callers can be handed other views in their place.
 */
@Singleton
public class ViewFactory {

    @Inject
    public ViewFactory() {
    }

    public ArticleView createArticleView(Context context) {
        // Each call makes a new view for the given context; no view is reused.
        return new ArticleView(context);
    }

    public ScrollView2D createScrollView(Context context) {
        return new ScrollView2D(context);
    }
}
