package ua.raldaria.isadandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.persistence.UpgradeHelper;
import ua.raldaria.isadandroid.utils.Version;

/**
 * Application that sets up the dependency graph and keeps track of the current activity.
 */
public class MainApplication extends Application
{
    /**
     * The version of this viewer, as <em>major.minor.qualifier</em>.
     */
    public static final Version VIEWER_VERSION = new Version(32, 5, 6);

    /**
     * The FOLIO spec version that this viewer will minimally support if possible
     */
    public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);

    /**
     * Static holders set in onCreate; they return null if read before the application is created.
     */
    private static Context _context;
    private static Activity _currentActivity;
    private static MainApplication _application;
    private ObjectGraph _graph;

    @Override
    public void onCreate()
    {
        // Statics are set before init so code run during graph creation and the upgrade can reach
        // them.
        _context = getApplicationContext();
        _application = this;

        // Runs before super.onCreate, so the graph and any upgrade are done before anything calls
        // getApplicationGraph.
        init();

        super.onCreate();
    }

    protected void init()
    {
        _graph = ObjectGraph.create(getModules().toArray());
        // Static injection is requested right after creation so static fields are ready before the
        // upgrade helper is built.
        _graph.injectStatics();

        UpgradeHelper helper = getApplicationGraph().get(UpgradeHelper.class);
        helper.upgradeViewer();
    }

    /**
     * Overridable so a subclass can supply other modules.
     */
    protected List<Object> getModules()
    {
        return Arrays.<Object>asList(new ApplicationModule(this));
    }

    public static Context getAppContext()
    {
        return _context;
    }

    public static Activity getCurrentActivity()
    {
        return _currentActivity;
    }

    public static void setCurrentActivity(Activity activity)
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", activity);
        // Holds a strong reference to the activity until it is replaced.
        _currentActivity = activity;
    }

    /**
     * Get an instance of {@link MainApplication}.
     *
     * @return the MainApplication instance
     */
    public static MainApplication getApplication()
    {
        return _application;
    }

    /**
     * Get a string from the resources given a resource id
     *
     * @param resId - The resource id
     * @return The localized string
     */
    public static String getResourceString(int resId)
    {
        return MainApplication.getAppContext().getResources().getString(resId);
    }

    public ObjectGraph getApplicationGraph()
    {
        return _graph;
    }
}
