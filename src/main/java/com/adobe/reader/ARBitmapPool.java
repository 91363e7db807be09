package com.adobe.reader;

import ua.raldaria.isadandroid.image.BitmapPool;

/**
 * The PDF reader's handle on the application's bitmap pool.
 */
public class ARBitmapPool
{
	/**
	 * The application's shared pool; this class only forwards calls to it and owns none of its
	 * bitmaps.
	 */
	private final BitmapPool _bitmapPool;

	public ARBitmapPool(BitmapPool bitmapPool)
	{
		_bitmapPool = bitmapPool;
	}

	/** Nothing to prepare: the pool serves the pages of every document alike. */
	public void onNewPDFDocument()
	{
	}

	/** Drops the bitmaps the pool keeps for reuse, leaving them to the garbage collector. */
	public void releaseResource()
	{
		_bitmapPool.releaseResources(false);
	}

	/** Recycles the bitmaps the pool keeps for reuse. */
	public void clear()
	{
		_bitmapPool.drain();
	}
}
