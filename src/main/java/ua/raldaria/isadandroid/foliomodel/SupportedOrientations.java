package ua.raldaria.isadandroid.foliomodel;

/**
 * The orientations a folio or an article can be shown in.
 */
public enum SupportedOrientations {
    BOTH, PORTRAIT_ONLY, LANDSCAPE_ONLY, NONE;

    /**
     * The orientations that both support; a null side supports whatever the other does.
     * For example PORTRAIT_ONLY and LANDSCAPE_ONLY give NONE, BOTH and PORTRAIT_ONLY give
     * PORTRAIT_ONLY.
     */
    public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations first,
            SupportedOrientations second) {
        // Two nulls give null.
        if (first == null) {
            return second;
        }
        // A null or BOTH second side does not narrow first; equal sides, NONE included, stay as
        // they are.
        if (second == null || second == BOTH || first == second) {
            return first;
        }
        // Here the sides differ and second is not BOTH, so only a BOTH first leaves anything in
        // common.
        return first == BOTH ? second : NONE;
    }
}
