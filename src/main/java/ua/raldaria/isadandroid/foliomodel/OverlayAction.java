package ua.raldaria.isadandroid.foliomodel;

/**
 * An action that an overlay view carries out on itself (IOverlayActionTarget.executeAction).
 */
public class OverlayAction extends BaseOverlayAction {
    /**
     * FolioXmlReader matches the type attribute upper-cased, so "goto_state" and "GOTO_STATE" both
     * give GOTO_STATE.
     */
    public enum Type {
        SHOW, HIDE, TOGGLE, PLAY, PAUSE, STOP, GOTO_STATE, NEXT_STATE, PREVIOUS_STATE
    }

    public final Type type;
    /** Id of the overlay that carries out the action; null means the overlay that sent the event. */
    public String target;
    /** The action's argument, e.g. the state id for GOTO_STATE; may be null. */
    public String value;

    public OverlayAction(Type type) {
        this.type = type;
    }
}
