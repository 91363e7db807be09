package ua.raldaria.isadandroid.foliomodel;

import android.net.Uri;

/**
 * A sound played by tapping the overlay, shown as its play or pause image.
 */
public class AudioOverlay extends Overlay {
    /**
     * The sound itself. The four assets below are only the play and pause images, one per
     * orientation.
     */
    public Uri uri;
    public boolean autoStart;
    /** Milliseconds. */
    public int autoStartDelay;
    /** Whether playback goes on (BackgroundAudioService) when the overlay leaves the screen. */
    public boolean playInBackground;
    public Asset portraitPlayAsset;
    public Asset landscapePlayAsset;
    public Asset portraitPauseAsset;
    public Asset landscapePauseAsset;

    public AudioOverlay(String id) {
        super(id);
    }
}
