/*
 * Downloader for large pictures that reuses the whole thumbnail pipeline but takes its size from
 * ResourceManager, reads and writes the big-picture slots of ManagedBitmapCache, and does not pad
 * landscape images into a square.
 */
package ru.lordetro.android.yourday.wikipedia;

import android.graphics.Point;
import android.util.Log;

import ru.lordetro.android.yourday.reference.ManagedBitmapCache;
import ru.lordetro.android.yourday.ResourceManager;
import ru.lordetro.android.yourday.reference.ManagedBitmap;

public class BigPictureDownloader<Handle> extends ThumbnailDownloader {
	private static final String TAG = "BigPictureDownloader";

	@Override
	protected void cacheBitmap(String title, ManagedBitmap bitmap) {
		// mThumbnailCache is only checked as a presence flag. The store itself goes to a static
		// ManagedBitmapCache method.
		if (mThumbnailCache != null)
			ManagedBitmapCache.putBigPictureCache(title, bitmap);
	}

	@Override
	protected boolean isNeedHorizontalInSquare() {
		return false;
	}

	public BigPictureDownloader(ResourceManager resourceManager) {
		super(resourceManager);
		// Replaces the thumbnail cache that the superclass constructor stored; here it serves only
		// as a presence flag.
		mThumbnailCache = resourceManager.getBigPictureCache();
		Log.i(TAG,"pic size:"+mMaxSize);
	}

	/**
	 * Called from the superclass constructor, where mResourceManager is already set, so mMaxSize
	 * holds this value before the log line runs.
	 */
	@Override
	protected int calcMaxSize(Point displaySize) {
		return mResourceManager.getBigPictureSize();
	}

	@Override
	protected ManagedBitmap getCachedBitmap(String title) {
		return mThumbnailCache != null ? ManagedBitmapCache
				.getBigPictureCache(title) : null;
	}
}
