package ua.raldaria.isadandroid.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs work on the UI (main) thread.
 */
@Singleton
public class ThreadUtils {
    /**
     * Bound to the main looper, so its posts run on the UI thread whichever thread creates this
     * object.
     */
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());

    @Inject
    public ThreadUtils() {
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the runnable at once when called on the UI thread, otherwise posts it there.
     */
    public void runOnUiThread(Runnable runnable) {
        // Here the runnable has run before this returns; a posted one runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            _uiHandler.post(runnable);
        }
    }

    /**
     * Posts the runnable to the UI thread after delayMillis. With cancelPending, a post of the same
     * runnable that has not run yet is dropped first, so repeated posts run it once.
     */
    public void postOnUiThread(Runnable runnable, long delayMillis, boolean cancelPending) {
        if (cancelPending) {
            // Only posts of this same Runnable object are removed, so callers must pass one
            // instance each time.
            _uiHandler.removeCallbacks(runnable);
        }
        _uiHandler.postDelayed(runnable, delayMillis);
    }
}
