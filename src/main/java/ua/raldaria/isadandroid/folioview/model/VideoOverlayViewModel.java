/*
 * Video overlay view model that keeps the playback position and playing flag behind the inherited
 * read/write lock and reports changes through two signals. Setters write under the write lock,
 * release it, then dispatch the caller's source object only when asked with DispatchChange.YES, so
 * listeners run without the lock held. It also carries the seek time at which playback finished
 * and an analytics tracker built for the overlay and article.
 */
package ua.raldaria.isadandroid.folioview.model;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.overlays.VideoOverlayTracker;
import ua.raldaria.isadandroid.content.overlays.CustomVideoView;
import ua.raldaria.isadandroid.foliomodel.VideoOverlay;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.signal.SignalFactory;

public class VideoOverlayViewModel extends ContentViewModel<VideoOverlay> {

	private int _seekTime = 0;
	private boolean _isPlaying = false;
	/**
	 * Stays -1 until setFinishedSeekTime is called; unlike the other state it is not read or
	 * written under the lock.
	 */
	private int _finishedPlayingSeekTime = -1;

	/**
	 * Field initializers run after the superclass constructor, which has already injected
	 * _signalFactory, so the factory is set here.
	 */
	private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();
	private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();
	
	private VideoOverlayTracker _tracker;

	public VideoOverlayViewModel(VideoOverlay overlay, Article article) {
		super(overlay, article);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_tracker = new VideoOverlayTracker(overlay, article);
	}
	
	public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
		return _seekTimeChangedSignal;
	}

	public void setSeekTime(int seekTime, CustomVideoView source, DispatchChange dispatch) {
		_writeLock.lock();
		try {
			_seekTime = seekTime;
		} finally {
			_writeLock.unlock();
		}
		if (dispatch == DispatchChange.YES) {
			_seekTimeChangedSignal.dispatch(source);
		}
	}

	public int getSeekTime() {
		_readLock.lock();
		try {
			return _seekTime;
		} finally {
			_readLock.unlock();
		}
	}

	public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
		return _isPlayingChangedSignal;
	}

	public void setPlaying(boolean isPlaying, Object source, DispatchChange dispatch) {
		_writeLock.lock();
		try {
			_isPlaying = isPlaying;
		} finally {
			_writeLock.unlock();
		}
		if (dispatch == DispatchChange.YES) {
			_isPlayingChangedSignal.dispatch(source);
		}
	}

	public boolean isPlaying() {
		_readLock.lock();
		try {
			return _isPlaying;
		} finally {
			_readLock.unlock();
		}
	}
	
	public void setFinishedSeekTime(int seekTime) {
		_finishedPlayingSeekTime = seekTime;
	}
	
	public int getFinishedSeekTime() {
		return _finishedPlayingSeekTime;
	}

	/**
	 * Returns to the initial values without dispatching either signal, and leaves the finished
	 * seek time unchanged.
	 */
	public void reset() {
		_writeLock.lock();
		try {
			_isPlaying = false;
			_seekTime = 0;
		} finally {
			_writeLock.unlock();
		}
	}
	
	public VideoOverlayTracker getTracker() {
		return _tracker;
	}
	
}
