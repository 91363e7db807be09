/*
 * Checks that BitmapPool reuses a bitmap only after every reference to it, including the one held
 * through its PDF wrapper, has been released. Reuse also needs the same size and config, and one
 * release too many throws.
 */
package ua.raldaria.isadandroid.image;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.raldaria.isadandroid.foliomodel.Dimension;

/**
 * A Bitmap goes back to the pool only with its last reference, and is then handed out again.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapPoolTest
{
    /**
     * 40 by 30, so a 30 by 40 request has the same pixel count but must still not reuse it.
     */
    private static final Dimension SIZE = new Dimension(40, 30);

    @Test
    public void reusesABitmapOnlyAfterItsLastRelease()
    {
        BitmapPool pool = new BitmapPool();
        RefCountedBitmap first = pool.getBitmap(SIZE, Bitmap.Config.ARGB_8888, false);
        Bitmap bitmap = first.getBitmap();

        // One retain and one release leave the first reference held, so the bitmap stays out of
        // the pool.
        first.retain();
        first.release();
        assertNotSame(bitmap, pool.getBitmap(SIZE, Bitmap.Config.ARGB_8888, false).getBitmap());

        // The PDF wrapper holds its own reference, so releasing first alone still keeps the
        // bitmap.
        RefCountedPdfBitmap pdf = first.toPdf();
        first.release();
        assertNotSame(bitmap, pool.getBitmap(SIZE, Bitmap.Config.ARGB_8888, false).getBitmap());

        // This was the last reference, so the bitmap is now back in the pool.
        pdf.release();
        assertNotSame(bitmap, pool.getBitmap(new Dimension(30, 40), Bitmap.Config.ARGB_8888, false).getBitmap());
        assertNotSame(bitmap, pool.getBitmap(SIZE, Bitmap.Config.RGB_565, false).getBitmap());
        // Only a request with the same size and config gets the freed bitmap back.
        assertSame(bitmap, pool.getBitmap(SIZE, Bitmap.Config.ARGB_8888, false).getBitmap());

        try
        {
            // Every reference is gone, so a further release must throw IllegalStateException.
            first.release();
            fail("a released bitmap was released again");
        }
        catch (IllegalStateException expected)
        {
        }
    }
}
