package ua.raldaria.isadandroid.content.overlays;

import android.view.View;

import ua.raldaria.isadandroid.content.overlays.binding.IBindableOverlayView;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.OverlayAction;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * What the bindable overlay views share: the event and property signals the binding service
 * listens to, and the SHOW, HIDE and TOGGLE actions every one of them takes.
 */
final class BindableOverlaySupport {
	private final IBindableOverlayView _view;
	private final SignalFactory.SignalImpl<IBindableOverlayView.Event> _eventSignal;
	private final SignalFactory.SignalImpl<IBindableOverlayView.PropertyChange> _propertyChangeSignal;

	/**
	 * Both signals belong to this one view, and every dispatch carries it.
	 */
	BindableOverlaySupport(IBindableOverlayView view, SignalFactory signalFactory) {
		_view = view;
		_eventSignal = signalFactory.createSignal();
		_propertyChangeSignal = signalFactory.createSignal();
	}

	Signal<IBindableOverlayView.Event> getEventSignal() {
		return _eventSignal;
	}

	Signal<IBindableOverlayView.PropertyChange> getPropertyChangeSignal() {
		return _propertyChangeSignal;
	}

	void sendEvent(OnEventOverlayBinding.Type type) {
		IBindableOverlayView.Event event = new IBindableOverlayView.Event();
		event.view = _view;
		event.type = type;
		_eventSignal.dispatch(event);
	}

	/**
	 * Published properties: "state" (a multi-state overlay's state id), "playing" ("true" or
	 * "false", audio and video).
	 */
	void publishProperty(String name, String value) {
		IBindableOverlayView.PropertyChange change = new IBindableOverlayView.PropertyChange();
		change.view = _view;
		change.name = name;
		change.value = value;
		_propertyChangeSignal.dispatch(change);
	}

	boolean hasBinding(OnEventOverlayBinding.Type type) {
		// bindings must not be null. A view with no bindings reports false.
		for (OnEventOverlayBinding binding : _view.getData().bindings) {
			if (binding.type == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs on the UI thread; false for any other action type.
	 */
	boolean executeVisibilityAction(OverlayAction action) {
		final View view = _view.getView();
		switch (action.type) {
			case SHOW:
				view.setVisibility(View.VISIBLE);
				return true;
			case HIDE:
				// INVISIBLE keeps the view's layout space.
				view.setVisibility(View.INVISIBLE);
				return true;
			case TOGGLE:
				// Anything but VISIBLE, GONE included, toggles to VISIBLE.
				view.setVisibility(view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
				return true;
			default:
				// The overlay views ignore this result, so unknown actions are dropped silently.
				return false;
		}
	}
}
