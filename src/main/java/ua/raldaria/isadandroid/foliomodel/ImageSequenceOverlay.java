package ua.raldaria.isadandroid.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Images shown one after another, played at fps or swiped through by the reader.
 */
public class ImageSequenceOverlay extends Overlay {
    /**
     * Final and initially empty, so fill these lists rather than replace them.
     */
    public final List<Asset> portraitAssets = new ArrayList<Asset>();
    public final List<Asset> landscapeAssets = new ArrayList<Asset>();
    public boolean autoStart;
    /** Milliseconds. */
    public int autoStartDelay;
    /**
     * At the default 12 fps each frame stays up about 83 ms.
     */
    public int fps = 12;
    public boolean loop;
    public boolean userInteractionEnabled = true;

    public ImageSequenceOverlay(String id) {
        super(id);
    }
}
