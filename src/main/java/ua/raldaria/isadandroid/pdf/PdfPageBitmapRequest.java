/*
 * Describes one page render for a PdfDocument. MuPdfDocument uses pageNum, zoomLevel,
 * declaredSize, srcRect and isOverlay: the page is scaled to declaredSize times zoomLevel, and
 * srcRect, in that scaled space, sets both the bitmap size and the region drawn.
 */
package ua.raldaria.isadandroid.pdf;

import android.graphics.Rect;

import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.HorizontalJustification;
import ua.raldaria.isadandroid.foliomodel.ScalingBehavior;
import ua.raldaria.isadandroid.foliomodel.VerticalJustification;

public class PdfPageBitmapRequest {

	public String filePath = null;
	/**
	 * -1 means no page has been chosen yet.
	 */
	public int pageNum = -1;
	public double zoomLevel = 1.0d;
	public double anchorZoomLevel = 1.0d;
	public Rect srcRect = null;
	public Dimension declaredSize = null;
	public Dimension windowSize = null;
	public Rect viewportRect = null;
	public boolean isOverlay = false;
	public ScalingBehavior scalingBehavior = null;
	public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
	public VerticalJustification verticalJustification = VerticalJustification.TOP;
}
