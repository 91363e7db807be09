package ua.raldaria.isadandroid.foliomodel;

/**
 * Waits timeInMs, loopCount times (once when loopCount is 0 or less), inside a sequence.
 */
public class SleepOverlayAction extends BaseOverlayAction {
    public int timeInMs;
    /**
     * Example: timeInMs 500 and loopCount 3 wait 1500 ms in all.
     */
    public int loopCount = 1;
}
