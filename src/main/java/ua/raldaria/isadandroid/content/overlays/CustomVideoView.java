package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that reports each start, pause and seek, whether the overlay or the media
 * controller's buttons asked for it.
 */
public class CustomVideoView extends VideoView {

	public interface PlaybackListener {
		void onStart(CustomVideoView view);

		void onPause(CustomVideoView view);

		void onSeek(CustomVideoView view, int msec);
	}

	/**
	 * Null until set, and while null, playback calls are not reported.
	 */
	private PlaybackListener _playbackListener = null;

	public CustomVideoView(Context context) {
		super(context);
	}

	public void setPlaybackListener(PlaybackListener playbackListener) {
		_playbackListener = playbackListener;
	}

	@Override
	public void start() {
		// The listener is told after VideoView has acted, so it sees the new playback state.
		super.start();
		if (_playbackListener != null) {
			_playbackListener.onStart(this);
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (_playbackListener != null) {
			_playbackListener.onPause(this);
		}
	}

	@Override
	public void seekTo(int msec) {
		super.seekTo(msec);
		if (_playbackListener != null) {
			_playbackListener.onSeek(this, msec);
		}
	}
}
