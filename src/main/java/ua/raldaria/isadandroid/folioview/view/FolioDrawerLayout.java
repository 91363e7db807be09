package ua.raldaria.isadandroid.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * The folio view's drawer layout (the table of contents slides in from the left). Its listener
 * also learns when a drawer starts to open.
 */
public class FolioDrawerLayout extends DrawerLayout {

    /**
     * A drawer listener told, besides the DrawerLayout events, when a closed drawer starts to open.
     */
    public static abstract class DpsDrawerListener extends DrawerLayout.SimpleDrawerListener {
        /**
         * Empty by default, so subclasses override it only if they need it. The gravity passed is
         * always Gravity.LEFT or Gravity.RIGHT.
         */
        public void onDrawerOpening(int drawerGravity) {
        }
    }

    public FolioDrawerLayout(Context context) {
        super(context);
    }

    public FolioDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(final DpsDrawerListener listener) {
        // The wrapper forwards every event and detects the start of an opening from the slide
        // offsets.
        super.setDrawerListener(new DrawerListener() {
            private float _lastOffset = 0;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // An opening starts when the offset leaves 0. Further rising offsets do not repeat
                // the call until the offset is 0 again.
                if (_lastOffset == 0 && slideOffset > 0) {
                    // Any gravity other than RIGHT is reported as LEFT.
                    listener.onDrawerOpening(((LayoutParams) drawerView.getLayoutParams()).gravity == Gravity.RIGHT ? Gravity.RIGHT : Gravity.LEFT);
                }
                _lastOffset = slideOffset;
                listener.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                listener.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Reset on close as well, so the next slide away from 0 counts as a new opening
                // even if the last slide offset was not exactly 0.
                _lastOffset = 0;
                listener.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                listener.onDrawerStateChanged(newState);
            }
        });
    }

    /**
     * True while a drawer is open, opening or dragged; the folio's gestures stay out then.
     */
    public boolean isDrawerEngaged() {
        return isDrawerVisible(Gravity.LEFT) || isDrawerVisible(Gravity.RIGHT);
    }
}
