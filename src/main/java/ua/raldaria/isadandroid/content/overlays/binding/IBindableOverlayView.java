/*
 * Contract for overlay views that take part in data binding: they register and unregister their
 * children with an OverlayBindingActionService, publish property changes and events through
 * signals, and react to match results.
 */
package ua.raldaria.isadandroid.content.overlays.binding;

import ua.raldaria.isadandroid.content.overlays.IOverlayView;
import ua.raldaria.isadandroid.foliomodel.MatchOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;
import ua.raldaria.isadandroid.signal.Signal;

public interface IBindableOverlayView extends IOverlayView {
	public void registerChildrenForBinding(OverlayBindingActionService service);
	public void unregisterChildrenForBinding(OverlayBindingActionService service);
	
	public Signal<PropertyChange> getPropertyChangeSignal();
	public Signal<Event> getEventSignal();
	/**
	 * The matches flag tells the view whether the given match binding currently holds.
	 */
	public void handleMatch(MatchOverlayBinding match, boolean matches);
	
	public static final class Event {
		public IBindableOverlayView view;
		public OnEventOverlayBinding.Type type;
	}
	
	/**
	 * Both the property name and its new value travel as strings.
	 */
	public static final class PropertyChange {
		public IBindableOverlayView view;
		public String name;
		public String value;
	}
}
