package ua.raldaria.isadandroid.folioview;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.StubServerRule;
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
        return start().get();
    }

    static ActivityController<FolioActivity> start() throws Exception
    {
        final LibraryActivity library = Robolectric.setupActivity(LibraryActivity.class);
        // the emulated device's storage is mounted
        ShadowEnvironment.setExternalStorageState(library.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        final CoverView[] cover = new CoverView[1];
        StubServerRule.idleUntil(() -> (cover[0] = find(library.getWindow().getDecorView(), CoverView.class, "Issue 1")) != null);
        cover[0].findViewById(R.id.cover_action).performClick();
        // the warning that the network may be metered
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Button action = (Button) cover[0].findViewById(R.id.cover_action);
        StubServerRule.idleUntil(() -> "View".equals(action.getText().toString()));
        action.performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        return Robolectric.buildActivity(FolioActivity.class, intent).setup();
    }

    /**
     * The first view of the type under the root (a cover: of the folio with that number).
     */
    static <V extends View> V find(View view, Class<V> type, String folioNumber)
    {
        if (type.isInstance(view) && (!(view instanceof CoverView) || (((CoverView) view).getFolio() != null
                && folioNumber.equals(((CoverView) view).getFolio().getFolioNumber()))))
        {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            V found = find(((ViewGroup) view).getChildAt(i), type, folioNumber);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    static boolean shown(IContent content)
    {
        return content.getLifecycleDelegate().getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW
                && content.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
    }
}
