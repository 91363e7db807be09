package ua.raldaria.isadandroid.folioview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One article's place in the folio: holds its info view until the content view replaces it.
 */
public class ArticleView extends FrameLayout {
    /**
     * Only this constructor exists, so the view is built in code and cannot be inflated from
     * layout XML.
     */
    public ArticleView(Context context) {
        super(context);
    }
}
