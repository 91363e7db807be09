package com.adobe.reader;

import android.content.Context;

/**
 * Stand-in for the native PDF library's viewer, which cannot be had here. It is only made after
 * JNIInitializer loaded the library, which never happens; it runs posted work at once.
 */
public class ARViewer {
    public ARViewer(Context context, Object library) {
    }

    public void postToWorkerThread(Runnable runnable) {
        runnable.run();
    }

    public void trimCache(ARDocViewManager docViewManager) {
    }
}
