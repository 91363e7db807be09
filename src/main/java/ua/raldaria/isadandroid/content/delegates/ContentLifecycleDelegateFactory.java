package ua.raldaria.isadandroid.content.delegates;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.content.overlays.OverlayLifecycleDelegate;
import ua.raldaria.isadandroid.content.overlays.web.WebOverlayView;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;

/**
 * Builds the lifecycle delegates of web content.
 */
@Singleton
public class ContentLifecycleDelegateFactory {

	@Inject
	public ContentLifecycleDelegateFactory() {
	}

	/**
	 * An auto-starting web overlay loads its page when it auto-starts; any web overlay drops its
	 * page when it leaves the loaded states. Both run on the view's (UI) thread.
	 */
	public OverlayLifecycleDelegate createWebOverlayLifecycleDelegate(final WebOverlayView view, boolean autoStart, int autoStartDelay,
			Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
		// Only the auto-start and exit hooks are overridden; every other lifecycle step stays
		// OverlayLifecycleDelegate's own.
		return new OverlayLifecycleDelegate(view, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory) {
			@Override
			public void onAutoStart() {
				view.post(new Runnable() {
					@Override
					public void run() {
						view.loadContent();
					}
				});
			}

			@Override
			public void onExitFar() {
				// The base class's exit handling runs first. The posted unload runs later, on the
				// UI thread.
				super.onExitFar();
				view.post(new Runnable() {
					@Override
					public void run() {
						view.unloadContent();
					}
				});
			}
		};
	}
}
