package ua.raldaria.isadandroid.content;

import android.view.View;

import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;

/**
 * A piece of article content (a page, an overlay) with a view, a lifecycle that loads and unloads
 * it, and a memory estimate the MemoryManager budgets with.
 */
public interface IContent {
	/**
	 * AssetView and CrossfadeView return themselves.
	 */
	View getView();

	/**
	 * Handlers added to the delegate stay with this content for as long as it keeps the same
	 * delegate.
	 */
	IContentLifecycle getLifecycleDelegate();

	/**
	 * Applies the layer type to the content's view(s); true when it was applied.
	 */
	boolean setLayerType(int layerType);

	/**
	 * Bytes the content holds while in the given lifecycle state.
	 */
	int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);
}
