/*
 * Layout math for placing a rendered PDF page inside a window. calculateOverlayRect scales the
 * crop box by a factor chosen from the scaling behavior, caps the result at the window size and
 * positions it by the vertical and horizontal justification.
 * calculateOverlaySrcRectClippedToViewport reuses that placement to find which part of a page,
 * scaled by the base factor, lies inside a viewport. Smaller helpers scale a size by a factor and
 * bound the anchor scale by the maximum bitmap size.
 */
package ua.raldaria.isadandroid.utils;

import android.graphics.Point;
import android.graphics.Rect;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.HorizontalJustification;
import ua.raldaria.isadandroid.foliomodel.PdfAsset;
import ua.raldaria.isadandroid.foliomodel.ScalingBehavior;
import ua.raldaria.isadandroid.foliomodel.VerticalJustification;
import ua.raldaria.isadandroid.image.BitmapFactory;

public class PdfUtils {
    public static boolean engraveRenderedDuration = false;
    public static boolean enableMuPDF = true;

    public static Dimension calculateScaledSize(Dimension cropBoxSize, double scalingFactor) {
        int scaledWidth = (int)Math.round(cropBoxSize.width * scalingFactor);
        int scaledHeight = (int)Math.round(cropBoxSize.height * scalingFactor);
        return new Dimension(scaledWidth, scaledHeight);
    }

    public static Rect calculateOverlayRect(Dimension windowSize, Dimension cropBoxSize,
            ScalingBehavior scalingBehavior, double baseScalingFactor,
            VerticalJustification verticalJustification,
            HorizontalJustification horizontalJustification) {
        if (windowSize == null || windowSize.isNull()) {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset windowSize is null");
            return null;
        }
        if (cropBoxSize == null || cropBoxSize.isNull()) {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset cropBoxSize is null");
            return null;
        }

        // These are the factors that would stretch the crop box to fill the window along each
        // axis.
        double xScalingFactor = (double)windowSize.width/ (double)cropBoxSize.width;
        double yScalingFactor = (double)windowSize.height/ (double)cropBoxSize.height;
        double scalingFactor = baseScalingFactor;

        // ISOMORPHIC takes the smaller factor for both axes, so the whole page fits without
        // distortion. ANISOMORPHIC fits width and height separately. Any other behavior uses
        // baseScalingFactor for both axes.
        if (scalingBehavior == ScalingBehavior.ISOMORPHIC) {
            scalingFactor =  Math.min(xScalingFactor, yScalingFactor);
            xScalingFactor = scalingFactor;
            yScalingFactor = scalingFactor;
        } else if (scalingBehavior == ScalingBehavior.ANISOMORPHIC) {
            scalingFactor = yScalingFactor;
        } else {
            xScalingFactor = scalingFactor;
        }

        // Example: a 1000x500 window and a 400x400 crop box with ISOMORPHIC give factors 2.5 and
        // 1.25, so the page is 500x500. The clamp keeps a large base factor from overflowing the
        // window.
        int scaledWidth = (int)Math.min(Math.round(cropBoxSize.width * xScalingFactor), windowSize.width);
        int scaledHeight = (int)Math.min(Math.round(cropBoxSize.height * scalingFactor), windowSize.height);

        int top;
        if (verticalJustification == VerticalJustification.TOP) {
            top = 0;
        } else if (verticalJustification == VerticalJustification.BOTTOM) {
            top = windowSize.height - scaledHeight;
        } else {
            // Any other vertical value centers the page; integer division drops an odd leftover
            // pixel, so (500-499)/2 is 0.
            top = (windowSize.height - scaledHeight) / 2;
        }

        int left;
        if (horizontalJustification == HorizontalJustification.LEFT) {
            left = 0;
        } else if (horizontalJustification == HorizontalJustification.RIGHT) {
            left = windowSize.width - scaledWidth;
        } else {
            // In the example above, centering gives left (1000-500)/2 = 250, so the result is
            // Rect(250, 0, 750, 500).
            left = (windowSize.width - scaledWidth) / 2;
        }

        return new Rect(left, top, left+scaledWidth, top+scaledHeight);
    }

    public static Rect calculateOverlaySrcRectClippedToViewport(Dimension windowSize, Dimension cropBoxSize,
                                                                  Rect viewportRect, ScalingBehavior scalingBehavior, double baseScalingFactor,
                                                                  VerticalJustification verticalJustification,
                                                                  HorizontalJustification horizontalJustification) {
        // Starts from the whole page at the base factor, in page coordinates with its origin at
        // 0,0.
        int width = (int)Math.round(cropBoxSize.width * baseScalingFactor);
        int height = (int)Math.round(cropBoxSize.height * baseScalingFactor);
        Rect clippedRect = new Rect(0, 0, width, height);
        // Null when calculateOverlayRect returns null for a missing size; the rect then stays at
        // 0, 0.
        Point offset = calculateOverlayOffset(windowSize, cropBoxSize, scalingBehavior, baseScalingFactor,
            verticalJustification, horizontalJustification);
        if (offset != null) {
            clippedRect.offset(offset.x, offset.y);
        }
        // The rect is in window space here, so it is clipped to the viewport when one is given;
        // intersect leaves the rect unchanged when the two don't overlap.
        if (viewportRect != null && ! viewportRect.isEmpty()) {
            clippedRect.intersect(viewportRect);
        }
        // Shifts back to page coordinates. Example: a 500x500 page offset by (250, 0) becomes
        // (250, 0, 750, 500); clipping to viewport (0, 0, 600, 300) gives (250, 0, 600, 300), and
        // shifting back gives (0, 0, 350, 300). An edge below the offset is kept as it is rather
        // than made negative.
        if (offset != null) {
            int trueLeft = clippedRect.left >= offset.x ? clippedRect.left - offset.x : clippedRect.left;
            int trueTop = clippedRect.top >= offset.y ? clippedRect.top - offset.y : clippedRect.top;
            clippedRect.set(trueLeft, trueTop,
                trueLeft + clippedRect.width(), trueTop + clippedRect.height());
        }
        return clippedRect;
    }

    /**
     * MAX_BITMAP_SIZE divided by the asset's longer side, which is the largest scale at which that
     * side still fits a bitmap; a null asset, or a size reporting isNull, gives 1.
     */
    public static float calculateMaxAnchorScalingFactor(PdfAsset pdfAsset) {
        if (pdfAsset == null || pdfAsset.size.isNull()) {
            return 1;
        }

        int max = Math.max(pdfAsset.size.width, pdfAsset.size.height);
        return (float) BitmapFactory.MAX_BITMAP_SIZE / max;
    }

    /**
     * The top-left corner of calculateOverlayRect, or null when that method returns null.
     */
    private static Point calculateOverlayOffset(Dimension windowSize, Dimension cropBoxSize,
                                               ScalingBehavior scalingBehavior, double baseScalingFactor,
                                               VerticalJustification verticalJustification,
                                               HorizontalJustification horizontalJustification) {
        Rect overlayRect = calculateOverlayRect(windowSize, cropBoxSize, scalingBehavior, baseScalingFactor,
            verticalJustification, horizontalJustification);
        return overlayRect != null ? new Point(overlayRect.left, overlayRect.top) : null;
    }
}
