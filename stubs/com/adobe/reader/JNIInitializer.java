package com.adobe.reader;

import android.util.Log;

/**
 * Stand-in for the loader of the native PDF library, which cannot be had here: it reports that
 * the library did not load, so the app takes its MuPDF path.
 */
public class JNIInitializer {
    public static boolean ensureInit(String libraryPath) {
        Log.w("JNIInitializer", "Native PDF library not available: " + libraryPath);
        return false;
    }
}
