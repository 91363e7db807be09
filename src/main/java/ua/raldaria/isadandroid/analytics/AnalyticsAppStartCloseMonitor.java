package ua.raldaria.isadandroid.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.SharedPreferencesFactory;

/**
 * AnalyticsAppStartCloseMonitor
 *
 * Monitors application start and application close, and generates the
 * corresponding analytics track events upon start and upon close.
 * This class will automatically dispatch an app start event, and the
 * first time the app is started after installation, an app install event.
 * However, this class must be provided with references to the application's
 * activities as they are started and stopped. An "app close" event is
 * triggered when the class notices that there are no
 * more activities started.
 */
@Singleton
public class AnalyticsAppStartCloseMonitor {

	/**
	 * Initializes the Analytics AppStartCloseMonitor with a track event handler.
	 * The handler will be called to dispatch events of type APP_START, APP_INSTALL and
	 * APP_CLOSE. This method must be called before process events are monitored.
	 *
	 * @param handler A Signal Handler to be called with start and close events.
	 */
	public void initWithHandler(Signal.Handler<TrackEvent> handler) {
		// We put this in a check so that it only happens once,
		// so it will be robust in the event that the method
		// is accidentally called more than once.
		if (_handler == null) {
			// A non-null handler is the marker of initialization; every monitor method does
			// nothing while it is null.
			_handler = handler;
			// This list keeps track of all the activities which have
			// been started but not stopped. This list is used to
			// determine when all activities have been stopped.
			// No activities are started yet, so it must be empty.
			_startedActivities = new LinkedList<String>();
			// We need to dispatch the start event as soon as the first activity
			// is started.
			_shouldDispatchStartupEvent = true;
		}
	}

	/**
	 * Called when an activity is started. The first time an activity is
	 * started after init is called, it will fire an event of type
	 * APP_START, and the first time after installation, it will fire
	 * an event of type APP_INSTALL.
	 *
	 * @param event A Track Event that is configured for the specific
	 *        activity that has been started.
	 */
	public void monitorActivityStarted(TrackEvent event) {
		// Starts and stops reported before initWithHandler are dropped, so they never enter the
		// started list.
		if (_handler != null) {
			// Add the activity to the list of started activities.
			// When the last one is stopped, it will be removed, and the fact that
			// the list is then empty will be used to determine when to trigger
			// the close event.
			_startedActivities.add(event.activityClassName);

			// If this is the first event fired since the init method was called,
			// or since the last close event, we need to trigger the APP_START event.
			// Also, if this is the first time we've ever been called, i.e. on first
			// application install, we need to trigger the APP_INSTALL event.
            if (_shouldDispatchStartupEvent) {
                // The return value is not used; only the call on the activity is made here.
                event.activity.getCacheDir();
				// Create the APP_START event by duplicating the event,
				// as it has useful information, such as the activity information.
				TrackEvent startEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_START);
				// APP_START is dispatched before APP_INSTALL, so on the first run the handler sees
				// the start event first.
				_handler.onDispatch(startEvent);

				// Fire the install event. This event will get fired the first time this method is ever called.
				if (isFreshInstall()) {
					// The install event copies the same activity event as the start event, so both
					// carry the same basic properties.
					TrackEvent installEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_INSTALL);
					_handler.onDispatch(installEvent);
					// The flag is written only after the install event has been dispatched, so an
					// exception in the handler leaves the flag unset and a later start retries the
					// install event.
					persistInstalledFlag();
				}

				// Make sure we don't fire another one.
				_shouldDispatchStartupEvent = false;
			}
		}
	}

	/**
	 * Gets the list of all activities which have been started, but not stopped.
	 *
	 * @return The list of activities that have been started but not stopped.
	 */
	public List<String> getStartedActivitiesList() {
		// This returns the live list rather than a copy, so callers that change it also change
		// which stop fires APP_CLOSE.
		return _startedActivities;
	}

	/**
	 * Called when an activity has been stopped. When the last started
	 * activity is stopped, this will fire an event of type APP_CLOSE.
	 *
	 * @param event A Track Event that is configured for the specific
	 *        activity that has been stopped.
	 */
	public void monitorActivityStopped(TrackEvent event) {
		// This can happen if the class hasn't been initialized yet.
		if (_handler != null) {


			// The activity that is being stopped has already been factored into the
			// event so we make sure to remove it from the list.
			boolean wasStartedActivity = _startedActivities.remove(event.activityClassName);
			// If it's changing configuration (rotating) the activity on the other side will be started
			// in a few moments, so don't fire the event, but still remove the activity from the list.

			if (wasStartedActivity && !event.isChangingConfigurations) {
				// If this is the last one being stopped, fire an event.
				if (_startedActivities.size() == 0) {
					// The list holds class names, and List.remove drops only one entry. With two
					// started entries of one class, the first stop leaves one behind and no close
					// fires until the second stop.
					TrackEvent closeEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_CLOSE);
					// A stop caused by a configuration change removes the entry without firing. If
					// that removal empties the list, APP_CLOSE is skipped and the next start does
					// not fire APP_START.
					_handler.onDispatch(closeEvent);
					// And also set this flag so if an activity is restarted again later on,
					// we will fire an APP_START event.
					_shouldDispatchStartupEvent = true;
				}
			}
		}
	}

	/**
	 * A missing key reads as false, so an empty or new preferences file counts as a fresh install.
	 */
	private boolean isFreshInstall() {
		// Check to see if the flag about whether or not the application has been installed is in the preferences.
		// If it's not there, it's the first install. Otherwise, it's a subsequent start up.
		SharedPreferences sharedPreferences = _sharedPreferencesFactory.getSharedPreferences(STORAGE_FILENAME, Context.MODE_PRIVATE);
		boolean appInstalled = sharedPreferences.getBoolean(APP_INSTALLED_KEY_NAME, false);
		return !appInstalled;
	}

	private void persistInstalledFlag() {
		// Store the flag that specifies that the application is installed, so that the APP_INSTALL
		// event is only fired on the first startup.
		SharedPreferences sharedPreferences = _sharedPreferencesFactory.getSharedPreferences(STORAGE_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean(APP_INSTALLED_KEY_NAME, true);
		// apply() writes asynchronously, so the flag may not reach disk if the process dies right
		// after this call.
		sharedPreferencesEditor.apply();
	}

	// The signal handler representing this analytics app start/close event monitor.
	private Signal.Handler<TrackEvent> _handler = null;

	/**
	 * This is null until initWithHandler runs. Callers of getStartedActivitiesList before then get
	 * null.
	 */
	private List<String> _startedActivities;
	// Whether the next started activity should trigger an APP_START event.
	private boolean _shouldDispatchStartupEvent;

	/**
	 * Renaming this key or the file name below makes existing installs read as fresh and fire
	 * APP_INSTALL again.
	 */
	protected static final String APP_INSTALLED_KEY_NAME = "appInstalled";
	protected static final String STORAGE_FILENAME = "AnalyticsPrefs";
	@Inject SharedPreferencesFactory _sharedPreferencesFactory;

	/**
	 * Field injection fills _sharedPreferencesFactory after construction, so the constructor must
	 * not use it.
	 */
	@Inject
	public AnalyticsAppStartCloseMonitor() {
	}
}
