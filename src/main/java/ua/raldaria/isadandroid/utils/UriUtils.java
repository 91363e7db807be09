package ua.raldaria.isadandroid.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class UriUtils {

    private UriUtils() {
    }

    /**
     * Joins two parts of a path or URL with exactly one slash: "http://host/" and "/a" give
     * "http://host/a"; an empty second part gives the first unchanged.
     */
    public static String combinePathParts(String first, String second) {
        // Returns first unchanged, even when first is null.
        if (second == null || second.isEmpty()) {
            return first;
        }
        // Only one slash is dropped on each side: "a//" and "b" give "a//b".
        String head = first.endsWith("/") ? first.substring(0, first.length() - 1) : first;
        String tail = second.startsWith("/") ? second.substring(1) : second;
        return head + "/" + tail;
    }

    /**
     * The MIME type that the URI's file extension stands for, or null.
     */
    public static String getMimeType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Lower-cased because the map's keys are: "JPG" finds "jpg". Locale.ENGLISH keeps this
        // independent of the default locale.
        return extension == null || extension.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
    }

    public static boolean isFileUri(Uri uri) {
        // Matches "FILE" too. A URI without a scheme gives false.
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isHttpUri(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Whether the URI can be loaded now: any URI but a web one while the device is offline.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        // File and other non-web URIs count as loadable whatever the network state.
        return !isHttpUri(uri) || networkUtils.isOnline();
    }

    public static URI stringToJavaUri(String uriString) throws URISyntaxException {
        return new URI(uriString);
    }
}
