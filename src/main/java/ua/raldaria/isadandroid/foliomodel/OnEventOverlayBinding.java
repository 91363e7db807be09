package ua.raldaria.isadandroid.foliomodel;

/**
 * Runs an action when the overlay that owns the binding sends an event of the given type.
 */
public class OnEventOverlayBinding {
    public enum Type {
        /** The overlay was tapped. */
        CLICK,
        /** The overlay came into view. */
        LOAD,
        /** The overlay's playback (video, audio, image sequence, slideshow) reached its end. */
        END
    }

    public final Type type;
    /**
     * Unlike type, this is set after construction and is null until assigned.
     */
    public BaseOverlayAction action;

    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}
