/*
 * Fetches the preview image that the DistributionService names for the descriptor's folio and
 * orientation, decodes it with the BitmapFactory, and scales it to the descriptor's dimensions. A
 * missing URL, an unsuccessful HTTP status or undecodable data yields null. Exceptions from the
 * connection or from reading the body propagate to the caller.
 */
package ua.raldaria.isadandroid.library.preview;

import com.google.common.io.ByteStreams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.utils.HttpUtils;

/**
 * Downloads a folio's library preview from the distribution server and scales it to the
 * descriptor's width (and height, when it names one).
 */
public class RemotePreviewProvider implements PreviewProvider
{
    private final DistributionService _distributionService;
    private final BitmapFactory _bitmapFactory;

    public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory)
    {
        _distributionService = distributionService;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws Exception
    {
        String url = _distributionService.getLibraryPreviewURL(descriptor.folio, descriptor.orientation);
        // No URL means there is no remote preview; this is answered with null, not an error.
        if (url == null)
        {
            return null;
        }

        byte[] data;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            if (!HttpUtils.isHttpSuccessful(connection.getResponseCode()))
            {
                DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, "Preview %s: HTTP %d from %s", descriptor, connection.getResponseCode(), url);
                return null;
            }
            InputStream in = connection.getInputStream();
            try
            {
                // The whole body is read into memory, so decoding happens after the connection is
                // closed.
                data = ByteStreams.toByteArray(in);
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            // Runs even when the status check returns early or the read throws.
            connection.disconnect();
        }

        RefCountedBitmap bitmap = _bitmapFactory.decodeByteArray(data, 0, data.length);
        int width = descriptor.dimensions.width;
        // A width of zero or less keeps the decoded size, and so does a failed decode.
        if (bitmap == null || width <= 0)
        {
            return bitmap;
        }
        // A given height wins; otherwise the aspect ratio is kept, with a floor of 1. For example,
        // a 600x900 image scaled to width 200 gives round(200*900/600) = 300.
        int height = descriptor.dimensions.height > 0 ? descriptor.dimensions.height
                : Math.max(1, Math.round((float) width * bitmap.getBitmap().getHeight() / bitmap.getBitmap().getWidth()));
        RefCountedBitmap scaled = _bitmapFactory.createScaledBitmap(bitmap, width, height);
        // When a separate bitmap comes back, the decoded one's reference is released. When the
        // same bitmap comes back, that reference passes to the caller.
        if (scaled != bitmap)
        {
            bitmap.release();
        }
        return scaled;
    }
}
