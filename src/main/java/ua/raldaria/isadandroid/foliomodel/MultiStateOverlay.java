package ua.raldaria.isadandroid.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A slideshow: one of its states is shown at a time, each state a set of child overlays (bounds in
 * article coordinates like any overlay).
 */
public class MultiStateOverlay extends Overlay {
    public static class State {
        public final String id;
        public final List<Overlay> overlays = new ArrayList<Overlay>();

        public State(String id) {
            this.id = id;
        }
    }

    public final List<State> states = new ArrayList<State>();
    /**
     * An index into states, so it must be below states.size(). With no states there is nothing to
     * show.
     */
    public int initialStateIndex;
    public boolean autoStart;
    /** Milliseconds. */
    public int autoStartDelay;
    /** Milliseconds each state stays up while the slideshow plays. */
    public int slideDuration = 2000;
    public boolean loop;
    public boolean userInteractionEnabled = true;

    public MultiStateOverlay(String id) {
        super(id);
    }
}
