package ua.raldaria.isadandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ua.raldaria.isadandroid.folioview.FolioActivity;
import ua.raldaria.isadandroid.library.CoverView;
import ua.raldaria.isadandroid.model.Folio;

/**
 * Finds views under a root, and works the library's covers as the reader does.
 */
public class Views
{
    /**
     * The first view of the type under the view (itself included) that meets the condition.
     */
    public static <V extends View> V find(View view, Class<V> type, Predicate<? super V> condition)
    {
        // Depth-first and in child order, the view itself tested before its children.
        if (type.isInstance(view) && condition.test(type.cast(view)))
        {
            return type.cast(view);
        }
        // A view that is not a ViewGroup runs the loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            V found = find(((ViewGroup) view).getChildAt(i), type, condition);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * All the views find would find, in layout order (none under a found one).
     */
    public static <V extends View> List<V> findAll(View view, Class<V> type, Predicate<? super V> condition)
    {
        List<V> found = new ArrayList<V>();
        // The children of a matching view are not searched.
        if (type.isInstance(view) && condition.test(type.cast(view)))
        {
            found.add(type.cast(view));
        }
        else
        {
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type, condition));
            }
        }
        return found;
    }

    /**
     * Waits until the activity shows the cover of the folio with that number.
     */
    public static CoverView cover(Activity activity, String folioNumber) throws Exception
    {
        final CoverView[] cover = new CoverView[1];
        // Only visible covers count; contentEquals compares the number with the TextView's
        // CharSequence text.
        StubServerRule.idleUntil(() -> (cover[0] = find(activity.getWindow().getDecorView(), CoverView.class, view ->
                view.getVisibility() == View.VISIBLE && folioNumber.contentEquals(
                        ((TextView) view.findViewById(R.id.cover_folio_number)).getText()))) != null);
        return cover[0];
    }

    /**
     * The folio of that id in the library's model.
     */
    public static Folio folio(LibraryActivity library, String id)
    {
        return library._libraryModel.getFolios().get(id);
    }

    /**
     * The text of the cover's action button.
     */
    public static String action(CoverView cover)
    {
        return ((Button) cover.findViewById(R.id.cover_action)).getText().toString();
    }

    /**
     * Taps the cover's action and accepts the metered-network warning.
     */
    public static void tap(CoverView cover)
    {
        cover.findViewById(R.id.cover_action).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the accepted warning posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps Download (accepting the warning) and waits until the cover offers View.
     */
    public static void download(CoverView cover) throws Exception
    {
        tap(cover);
        StubServerRule.idleUntil(() -> "View".equals(action(cover)));
    }

    /**
     * Taps View and starts the FolioActivity it asks of the library.
     */
    public static ActivityController<FolioActivity> view(Activity library, CoverView cover)
    {
        cover.findViewById(R.id.cover_action).performClick();
        // Robolectric does not start the activity; it is built and set up from the intent the
        // library asked for.
        return Robolectric.buildActivity(FolioActivity.class, shadowOf(library).getNextStartedActivity()).setup();
    }
}
