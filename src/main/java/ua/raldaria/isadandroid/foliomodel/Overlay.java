package ua.raldaria.isadandroid.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * An interactive element placed over an article's pages. Bounds are in article coordinates (the
 * pages laid end to end in the article's layout direction); an orientation's bounds are null when
 * the overlay is not shown in it.
 */
public abstract class Overlay {
    /**
     * Shared by this overlay's portrait and landscape reading; FolioXmlReader builds a separate
     * Overlay for each orientation element, even when both carry the same id.
     */
    public final String id;
    /**
     * FolioXmlReader sets only the bounds of the orientation it is reading; the other stays null
     * on that instance.
     */
    public Rect portraitBounds;
    public Rect landscapeBounds;
    public String contentDescriptionForAutomation;
    /**
     * Each binding holds one action; FolioXmlReader wraps several actions of one onEvent in a
     * SEQUENCE group.
     */
    public final List<OnEventOverlayBinding> bindings = new ArrayList<OnEventOverlayBinding>();
    public final List<MatchOverlayBinding> matchBindings = new ArrayList<MatchOverlayBinding>();

    protected Overlay(String id) {
        this.id = id;
    }
}
