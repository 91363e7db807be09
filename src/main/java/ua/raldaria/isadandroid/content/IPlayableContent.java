package ua.raldaria.isadandroid.content;

import ua.raldaria.isadandroid.content.delegates.IPlayable;

/**
 * Content that plays (audio, video); MediaPlaybackManager drives it through its play delegate.
 */
public interface IPlayableContent extends IContent {
	/**
	 * Playback is controlled through this delegate, not the view.
	 */
	IPlayable getPlayDelegate();
}
