package ua.raldaria.isadandroid.folioview;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.Views;
import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.library.CoverView;

/**
 * The stub server's free folio, downloaded and opened as the reader does it: the cover's button
 * in the library downloads it, and again opens it in FolioActivity.
 */
class DownloadedFolio
{
    static FolioActivity open() throws Exception
    {
        // Returns the FolioActivity that the cover's second click opened.
        return start().get();
    }

    static ActivityController<FolioActivity> start() throws Exception
    {
        // Storage must be marked mounted before the cover's download below.
        final LibraryActivity library = Robolectric.setupActivity(LibraryActivity.class);
        // the emulated device's storage is mounted
        ShadowEnvironment.setExternalStorageState(library.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        CoverView cover = Views.cover(library, "Issue 1");
        Views.download(cover);
        // The same cover's button, now that the folio is downloaded, opens the folio.
        return Views.view(library, cover);
    }

    static boolean shown(IContent content)
    {
        // A page counts as shown only when it is both in view and fully ready, not while still
        // loading.
        return content.getLifecycleDelegate().getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW
                && content.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
    }
}
