package ua.raldaria.isadandroid.content.overlays.binding;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.MatchOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Knows the overlay views of the current folio that are loaded, by article and overlay id. An
 * event a bindable view sends runs the actions its overlay binds to that event type (on the
 * background executor, a new event of a type cancelling the actions still running for it); a
 * property a view publishes is matched against the match bindings of the other overlays.
 */
@Singleton
public class OverlayBindingActionService {
	/**
	 * The limit handed to the scheduler for actions running at once.
	 */
	private static final int MAX_SIMULTANEOUS_TASKS = 10;

	private final OverlayActionTaskScheduler _scheduler;
	private final Map<String, Registration> _registrations = new HashMap<String, Registration>();
	/** Last value of each published property, by overlay key and property name. */
	private final Map<String, String> _properties = new HashMap<String, String>();
	private Folio _currentFolio = null;

	@Inject
	public OverlayBindingActionService(BackgroundExecutor executor) {
		_scheduler = new OverlayActionTaskScheduler(executor, MAX_SIMULTANEOUS_TASKS);
	}

	/**
	 * Opening another folio drops the registrations and the actions still running.
	 */
	public synchronized void setCurrentFolio(Folio folio) {
		// Setting the same folio again keeps everything.
		if (folio != _currentFolio) {
			_currentFolio = folio;
			_scheduler.cancelAll();
			_registrations.clear();
			_properties.clear();
		}
	}

	/**
	 * Registering the same view again changes nothing. A bindable view's children are registered
	 * with it, and its match bindings are told the values already published.
	 */
	public synchronized void registerOverlay(Article article, Overlay overlay, View view) {
		final String key = key(article, overlay.id);
		Registration registration = _registrations.get(key);
		// The same view is a no-op. A different view for the key replaces the old registration,
		// and the old one's running actions are cancelled.
		if (registration != null && registration.view == view) {
			return;
		}
		if (registration != null) {
			unregisterOverlay(article, registration.overlay);
		}
		registration = new Registration(key, article, overlay, view);
		_registrations.put(key, registration);
		if (view instanceof IBindableOverlayView) {
			IBindableOverlayView bindable = (IBindableOverlayView) view;
			bindable.getEventSignal().add(registration);
			bindable.getPropertyChangeSignal().add(registration.propertyHandler);
			bindable.registerChildrenForBinding(this);
			// Replays known values, so a view registered after its source published starts out
			// matched.
			for (MatchOverlayBinding match : overlay.matchBindings) {
				String value = _properties.get(key(article, match.source) + "/" + match.property);
				if (value != null) {
					bindable.handleMatch(match, match.value.equals(value));
				}
			}
		}
	}

	/**
	 * Cancels the actions the overlay's events started.
	 */
	public synchronized void unregisterOverlay(Article article, Overlay overlay) {
		final String key = key(article, overlay.id);
		Registration registration = _registrations.remove(key);
		if (registration != null && registration.view instanceof IBindableOverlayView) {
			IBindableOverlayView bindable = (IBindableOverlayView) registration.view;
			bindable.getEventSignal().remove(registration);
			bindable.getPropertyChangeSignal().remove(registration.propertyHandler);
			bindable.unregisterChildrenForBinding(this);
		}
		// Cancels by key even when nothing was registered.
		_scheduler.cancelTasksById(key);
	}

	/**
	 * The registered view of the article's overlay with the given id, or null.
	 */
	public synchronized View getOverlayById(Article article, String overlayId) {
		Registration registration = _registrations.get(key(article, overlayId));
		return registration != null ? registration.view : null;
	}

	private static String key(Article article, String overlayId) {
		// Including the article id keeps equal overlay ids in different articles apart.
		return article.getId() + "/" + overlayId;
	}

	private synchronized void onEvent(Registration registration, IBindableOverlayView.Event event) {
		// Drops events from a registration that was replaced or removed but whose handler is still
		// attached.
		if (_registrations.get(registration.key) != registration) {
			return;
		}
		// A new event of a type cancels that overlay's earlier actions for the type before
		// scheduling new ones.
		_scheduler.cancelTasksByIdAndEventType(registration.key, event.type);
		for (OnEventOverlayBinding binding : registration.overlay.bindings) {
			if (binding.type == event.type) {
				Runnable task = OverlayActionTasks.createTaskForAction(binding.action, event.view, registration.overlay.id,
						event.type, this);
				// An action no task is made for is skipped.
				if (task != null) {
					DpsLog.d(DpsLogCategory.OVERLAYS, "Bindings - %s %s", registration.key, event.type);
					_scheduler.schedule(task, registration.key, event.type);
				}
			}
		}
	}

	private synchronized void onPropertyChange(Registration source, IBindableOverlayView.PropertyChange change) {
		// Stored even when nothing matches yet, for views registered later.
		_properties.put(source.key + "/" + change.name, change.value);
		for (Registration registration : _registrations.values()) {
			// Matches only overlays of the same article object.
			if (registration.article == source.article && registration.view instanceof IBindableOverlayView) {
				for (MatchOverlayBinding match : registration.overlay.matchBindings) {
					if (match.source.equals(source.overlay.id) && match.property.equals(change.name)) {
						((IBindableOverlayView) registration.view).handleMatch(match, match.value.equals(change.value));
					}
				}
			}
		}
	}

	/**
	 * Holds the handlers it adds to the view's signals, which keep them only weakly.
	 */
	private final class Registration implements Signal.Handler<IBindableOverlayView.Event> {
		final String key;
		final Article article;
		final Overlay overlay;
		final View view;
		final Signal.Handler<IBindableOverlayView.PropertyChange> propertyHandler = new Signal.Handler<IBindableOverlayView.PropertyChange>() {
			@Override
			public void onDispatch(IBindableOverlayView.PropertyChange change) {
				onPropertyChange(Registration.this, change);
			}
		};

		Registration(String key, Article article, Overlay overlay, View view) {
			this.key = key;
			this.article = article;
			this.overlay = overlay;
			this.view = view;
		}

		@Override
		public void onDispatch(IBindableOverlayView.Event event) {
			onEvent(this, event);
		}
	}
}
