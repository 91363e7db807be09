package ua.raldaria.isadandroid.content.delegates;

import ua.raldaria.isadandroid.content.IPlayableContent;

/**
 * Playback control of a playable piece of content.
 */
public interface IPlayable {
	/**
	 * AudioOverlayView starts STOPPED. Completion, an error and reset go to STOPPED. Pause and
	 * release go to PAUSED, but only from PLAYING.
	 */
	enum PlayState {
		STOPPED, PLAYING, PAUSED
	}

	interface OnPlayStateChangedListener {
		void onPlayStateChange(IPlayableContent playable, PlayState playState);
	}

	void play();

	void pause();

	/**
	 * Back to the start, not playing.
	 */
	void reset();

	/**
	 * Frees the player; a later play() prepares it again.
	 */
	void release();

	PlayState getPlayState();

	void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);
}
