package ua.raldaria.isadandroid.foliomodel;

/**
 * A tappable area that shows its normal or down image and runs its CLICK bindings.
 */
public class ButtonOverlay extends Overlay {
    public Asset portraitNormalAsset;
    public Asset landscapeNormalAsset;
    /**
     * Down images are shown while pressed, normal images otherwise, each chosen by orientation.
     */
    public Asset portraitDownAsset;
    public Asset landscapeDownAsset;

    public ButtonOverlay(String id) {
        super(id);
    }
}
