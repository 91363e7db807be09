package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native MuPDF renderer, which cannot be had here: it opens the file, checks that
 * it is a PDF and counts its pages (its "/Type /Page" objects, else the largest "/Count" of its
 * page trees), and fills a requested tile with plain white. It draws no page content.
 */
public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final int _pageCount;

    public MuPDFCore(Context context, String path) throws Exception {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        String text = new String(data, "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new IOException("Not a PDF file: " + path);
        }
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        _pageCount = pages;
    }

    public int countPages() {
        return _pageCount;
    }

    /**
     * Fills the patch (the tile of the page scaled to pageW x pageH at patchX, patchY) in white.
     */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH,
                         boolean isOverlay) {
        // The page, the page size and isOverlay are never read. The MuPDF renderer draws that
        // page's content into the patch.
        bitmap.eraseColor(Color.WHITE);
    }

    public void onDestroy() {
    }
}
