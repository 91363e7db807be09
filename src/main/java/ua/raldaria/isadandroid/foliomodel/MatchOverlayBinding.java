package ua.raldaria.isadandroid.foliomodel;

/**
 * Tells the overlay that owns the binding whether another overlay's property has the given value
 * (IBindableOverlayView.handleMatch), e.g. a button that shows its down state while a slideshow
 * is on one state.
 */
public class MatchOverlayBinding {
    /** Id of the overlay whose property is watched. */
    public final String source;
    public final String property;
    /**
     * All three are fixed at construction. The match compares against this value as text.
     */
    public final String value;

    public MatchOverlayBinding(String source, String property, String value) {
        this.source = source;
        this.property = property;
        this.value = value;
    }
}
