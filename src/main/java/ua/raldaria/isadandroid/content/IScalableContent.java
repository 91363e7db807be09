package ua.raldaria.isadandroid.content;

import android.graphics.Rect;

/**
 * Content that is told when the view showing it is scaled, so it can draw at the new resolution.
 */
public interface IScalableContent extends IContent {
	/**
	 * @param viewport the visible part of the content in pixels of the new scale, or null
	 */
	void setScalingFactor(float oldScale, float newScale, Rect viewport, boolean scalingComingFromInteraction);

	/**
	 * The visible part of the content, in pixels of the current scale.
	 */
	void setViewportWhenScaled(Rect viewport, boolean animated);
}
