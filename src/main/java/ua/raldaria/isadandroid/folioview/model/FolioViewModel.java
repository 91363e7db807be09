/*
 * Holds the shared state of the folio view: the current folio with its anchor scale, the
 * orientation, a cache of overlay view models, the fullscreen video overlay and the back stack.
 * Most getters and setters are synchronized on this object, while the overlay cache is guarded by
 * the monitor of _currentOverlays, which setCurrentFolio also takes when it clears the cache.
 * Switching folios forwards the folio to the binding service, drops listeners and cached state,
 * then dispatches a change message carrying the old and new folio.
 */
package ua.raldaria.isadandroid.folioview.model;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.VideoOverlay;
import ua.raldaria.isadandroid.folioview.controller.FolioBackStackManager;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.ChangeSignalMessage;
import ua.raldaria.isadandroid.signal.SignalFactory;

@Singleton
public class FolioViewModel {

	private volatile Folio _currentFolio = null;
	private volatile float _currentFolioAnchorScale = 1.0f;

	private volatile Orientation _currentOrientation = null;

	/**
	 * Keyed by the overlay model; getOverlay only ever creates VideoOverlay entries here.
	 */
	private final Map<Overlay, ContentViewModel<?>> _currentOverlays = new HashMap<Overlay, ContentViewModel<?>>();
	private VideoOverlayViewModel _fullscreenVideoOverlay = null;
	private FolioBackStackManager _backStackManager = null;
	private SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal = null;

	private OverlayBindingActionService _bindingService;

	@Inject
	public FolioViewModel(OverlayBindingActionService bindingService, SignalFactory signalFactory) {
		
		_bindingService = bindingService;

		_currentFolioChangedSignal = signalFactory.createSignal();
	}

	/**
	 * Switching to a different folio drops all scroll listeners on the old folio and its articles
	 * and clears the overlay cache and the back stack; setting the same folio again keeps them.
	 */
	public synchronized void setCurrentFolio(Folio folio) {
		// Forwarded on every call, including when the folio is unchanged.
		_bindingService.setCurrentFolio(folio);
		
		synchronized (_currentOverlays) {
			// Identity comparison: passing the same instance keeps listeners, cached overlays and
			// back stack, while passing null after a folio clears them too.
			if (_currentFolio != null && _currentFolio != folio) {
				_currentFolio.getScrollPositionChangedSignal().removeAll();

				for (Article article : _currentFolio.getArticles()) {
					article.getScrollPositionChangedSignal().removeAll();
				}

				_currentOverlays.clear();
				_backStackManager = null;
			}
		}

		ChangeSignalMessage<Folio> msg = null;
		if (_currentFolio != folio) {
			// Built before _currentFolio is replaced so it carries the old folio; stays null when
			// nothing changed, so no signal is sent.
			msg = new ChangeSignalMessage<Folio>(_currentFolio, folio, this);
		}
		_currentFolio = folio;
		// Reset on every call, even when the same folio is set again.
		_currentFolioAnchorScale = 1.0f;

		if (msg != null) {
			// Sent only after the fields hold the new folio, and while this object's monitor is
			// still held.
			_currentFolioChangedSignal.dispatch(msg);
		}
	}

	public synchronized Folio getCurrentFolio() {
		return _currentFolio;
	}

	public synchronized void setCurrentFolioAnchorScale(float scale) {
		_currentFolioAnchorScale = scale;

	}

	public synchronized float getCurrentFolioAnchorScale() {
		return _currentFolioAnchorScale;
	}

	public synchronized void setCurrentOrientation(Orientation orientation) {
		_currentOrientation = orientation;
	}

	public synchronized Orientation getCurrentOrientation() {
		return _currentOrientation;
	}

	public ContentViewModel<?> getOverlay(Overlay overlay, Article article) {
		synchronized (_currentOverlays) {
			ContentViewModel<?> result = _currentOverlays.get(overlay);

			// Misses for overlay types other than VideoOverlay return null and are not cached, so
			// each later call checks again.
			if (result == null) {
				if (overlay instanceof VideoOverlay) {
					VideoOverlayViewModel videoViewModel = new VideoOverlayViewModel((VideoOverlay) overlay, article);
					_currentOverlays.put(overlay, videoViewModel);
					result = videoViewModel;
				}
			}

			return result;
		}
	}

	public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel videoOverlay) {
		_fullscreenVideoOverlay = videoOverlay;
	}

	public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
		return _fullscreenVideoOverlay;
	}

	/**
	 * The current folio's back stack, kept while the folio view is rebuilt (a rotation).
	 */
	public synchronized void setBackStackManager(FolioBackStackManager backStackManager) {
		_backStackManager = backStackManager;
	}

	public synchronized FolioBackStackManager getBackStackManager() {
		return _backStackManager;
	}

	
	public SupportedOrientations getOrientationToRequest(){
		// Needs a current folio; with none set this throws NullPointerException.
		return _currentFolio.getSupportedOrientations();
	}

	public SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
		return _currentFolioChangedSignal;
	}
}
