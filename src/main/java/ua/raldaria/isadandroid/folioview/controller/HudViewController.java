/*
 * Shows and hides the HUD, meaning the activity's action bar and system bars. initWithFolio sets
 * up the action bar; it calls requestWindowFeature, which Android only accepts before content is
 * set. showHud reveals the bars and starts a timer posted on the content view. After 3 seconds,
 * HudTimerTask calls hideHud, which hides the bars and clears the timer. The pending task in
 * _hudTimerTask is shared by the start and stop methods, which are synchronized on the controller.
 */
package ua.raldaria.isadandroid.folioview.controller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.library.model.Marketplace;
import ua.raldaria.isadandroid.model.Folio;

public class HudViewController {
    private final SettingsService _settingsService;
    /**
     * Held weakly so the controller does not keep a finished activity alive; each use checks get()
     * for null and then skips activity work.
     */
    private final WeakReference<Activity> _activity;
    /**
     * The hide task currently posted on the content view, or null when no timer is pending.
     */
    private Runnable _hudTimerTask = null;

    HudViewController(Activity activity, SettingsService settingsService) {
        if (activity == null) {
            throw new NullPointerException("Expected a non-null activity!");
        }

        _activity = new WeakReference<Activity>(activity);
        _settingsService = settingsService;
    }

    public void initWithFolio(Folio folio) {
        Activity activity = _activity.get();
        if (activity != null) {
            activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            ActionBar actionBar = activity.getActionBar();
            // The Up button is enabled on every marketplace except SAMSUNG.
            if (_settingsService.getMarketplace() != Marketplace.SAMSUNG) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            actionBar.setTitle(folio.getMagazineTitle());
            actionBar.setSubtitle(folio.getFolioNumber());
        }
    }

    public synchronized void startHudTimer() {
        // Cancelling first keeps at most one hide pending, so each showHud restarts the full
        // 3-second countdown.
        stopHudTimer();
        _hudTimerTask = new HudTimerTask(this);
        // hide the HUD again after 3 seconds
        getContentView().postDelayed(_hudTimerTask, 3000L);
    }

    public synchronized void stopHudTimer() {
        if (_hudTimerTask != null) {
            // The callback is removed from the same content view it was posted on.
            getContentView().removeCallbacks(_hudTimerTask);
            _hudTimerTask = null;
        }
    }

    @SuppressLint("InlinedApi")
    public void hideHud() {
        Activity activity = _activity.get();
        if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            actionBar.hide();
        }

        View contentView = getContentView();
        if (contentView != null) {
            // KitKat and later also hide the navigation bar in immersive mode. Jelly Bean up to
            // KitKat hides only the status bar. On Ice Cream Sandwich MR1 and earlier, only the
            // action bar is hidden. The window fullscreen flag is added only while the activity
            // has focus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                if (activity.hasWindowFocus()) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                if (activity.hasWindowFocus()) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            // A hidden HUD needs no pending hide. When called from the timer itself, this also
            // resets _hudTimerTask to null.
            stopHudTimer();
        }
    }

    @SuppressLint("InlinedApi")
    public void showHud() {
        Activity activity = _activity.get();
        if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            actionBar.show();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Clearing the window fullscreen flag lets the status bar return on Jelly Bean and
                // later.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        View contentView = getContentView();
        if (contentView != null) {
            // Keeping the stable and fullscreen layout flags while dropping the hide flags shows
            // the bars without resizing the content underneath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // The auto-hide timer starts only when a content view exists.
            startHudTimer();
        }
    }

    /**
     * Visibility is judged by the action bar alone; a collected activity counts as hidden.
     */
    public boolean hudIsVisible() {
        Activity activity = _activity.get();
        return activity != null && activity.getActionBar().isShowing();
    }

    /**
     * android.R.id.content is the activity's root content container; null is returned once the
     * activity has been collected.
     */
    private View getContentView() {
        Activity activity = _activity.get();
        return (activity == null) ? null : activity.findViewById(android.R.id.content);
    }


    /**
     * Static nested task that holds a strong reference to the controller. It runs on the UI thread
     * through the content view's postDelayed.
     */
    final static class HudTimerTask implements Runnable {
        private final HudViewController _controller;

        HudTimerTask(HudViewController controller) {
            _controller = controller;
        }

        @Override
        public void run() {
            _controller.hideHud();
        }
    }
}
