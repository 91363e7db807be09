package ua.raldaria.isadandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ua.raldaria.isadandroid.library.CoverView;
import ua.raldaria.isadandroid.library.model.LibraryModel;

/**
 * README's start of the app: Robolectric creates MainApplication from the manifest and opens
 * LibraryActivity on a landscape tablet screen; once the library has updated from the stub server
 * (which README's command runs apart, on the settings' port), this prints every visible text of
 * the library, one a line, and draws the screen to target/screen.png. Not a test surefire picks
 * up by itself: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        LibraryModel libraryModel = activity._libraryModel;
        // The window lays the screen out as the looper runs; it is drawn as it is.
        View root = activity.getWindow().getDecorView();
        // The update starts when the library is created; wait until it has run, let the covers
        // take its folios, then wait (a while at most) for their previews.
        long end = System.currentTimeMillis() + 30000;
        while (libraryModel.getCurrentStateChangingOperation() != null && System.currentTimeMillis() < end)
        {
            idle();
        }
        // 50 passes of about 20 ms each, roughly a second, for the covers to take the updated
        // folios.
        for (int i = 0; i < 50; i++)
        {
            idle();
        }
        end = System.currentTimeMillis() + 10000;
        // previewsShown is true when no cover is visible, so an empty library does not wait out
        // the ten seconds.
        while (!previewsShown(root) && System.currentTimeMillis() < end)
        {
            idle();
        }
        printTexts(root);

        // The window must be laid out by now; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, as the stub server's paths are.
        new File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }

    private static void idle() throws InterruptedException
    {
        ShadowLooper.idleMainLooper();
        // The sleep lets the app's background threads work between passes.
        Thread.sleep(20);
    }

    private static boolean previewsShown(View view)
    {
        return Views.findAll(view, CoverView.class, cover -> cover.getVisibility() == View.VISIBLE).stream()
                .allMatch(cover -> ((ImageView) cover.findViewById(R.id.cover_preview)).getDrawable() != null);
    }

    private static void printTexts(View view)
    {
        // An invisible or gone view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
