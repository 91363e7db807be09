package ua.raldaria.isadandroid.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its actions one after another or all at once, loopCount times (forever when negative).
 */
public class OverlayActionGroup extends BaseOverlayAction {
    /**
     * Read from a group's type attribute, upper-cased; any other value fails the whole Folio.xml.
     */
    public enum Type {
        SEQUENCE, PARALLEL
    }

    public final Type type;
    public final List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();
    /**
     * FolioXmlReader also uses 1 when the loopCount attribute is absent.
     */
    public int loopCount = 1;

    public OverlayActionGroup(Type type) {
        this.type = type;
    }
}
