package ua.raldaria.isadandroid.content.overlays;

import ua.raldaria.isadandroid.content.IPlayableContent;
import ua.raldaria.isadandroid.foliomodel.AudioOverlay;
import ua.raldaria.isadandroid.model.Article;

/**
 * Playable audio of an article: what MediaPlaybackManager and BackgroundAudioService need to
 * play it on in the background and show it in the notification and on remote controls.
 */
public interface AudioPlayable extends IPlayableContent {
	/**
	 * BackgroundAudioService matches its commands by this overlay's uri.
	 */
	AudioOverlay getAudioOverlay();

	Article getArticle();

	String getDisplayTitle();

	/**
	 * AudioOverlayView returns null when the article has no folio.
	 */
	String getDisplaySubtext();

	/**
	 * Milliseconds; 0 until the audio is prepared.
	 */
	int getDuration();
}
