package com.adobe.reader;

/**
 * Stand-in for the native PDF library's page view, which cannot be had here. Its documents are
 * only made after JNIInitializer loaded the library, which never happens; it renders nothing.
 */
public class PageView {
    public PageView(Object document) {
    }

    public void openDocument(Object pageBitmapRequest) {
    }

    public void getPageBitmap(Object pageBitmapRequest) {
    }

    public void cancelGetPageBitmap() {
    }

    public void closeDocument() {
    }
}
