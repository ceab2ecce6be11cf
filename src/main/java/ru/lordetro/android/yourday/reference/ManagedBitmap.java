/*
 * Counts how many caches and how many views hold a Bitmap, and recycles its pixels once both
 * counts are at or below zero, unless it is marked unrecyclable. A static synchronized map from
 * each raw Bitmap to its wrapper lets code that only has the Bitmap, such as an ImageView's
 * drawable, find the wrapper again. setIsCached and setIsDisplayed change a count and then call
 * checkState, which recycles the bitmap and drops its map entry.
 */
package ru.lordetro.android.yourday.reference;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ManagedBitmap {

	private int mCacheRefCount = 0;
	private int mDisplayRefCount = 0;
	private Bitmap mBitmap;
	private SoftReference<Bitmap> mSoftReferenceBitmap;
	private boolean mUnrecyclable = false;

	/**
	 * Entries are added by the constructor and removed when checkState recycles the bitmap or when
	 * the static recycle sees it already recycled.
	 */
	static Map<Bitmap, ManagedBitmap> sMap =
			Collections.synchronizedMap(new HashMap<Bitmap, ManagedBitmap>());

	public ManagedBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		sMap.put(mBitmap, this);
	}
	
	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	public void setSoftReference(){
	}

	public void setIsUnrecyclable(boolean isUnrecyclable) {
		mUnrecyclable = isUnrecyclable;
	}

	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed)
				mDisplayRefCount++;
			else
				mDisplayRefCount--;
		}
		// This runs outside the counter lock, but checkState is synchronized itself; each true
		// call needs a matching false for the bitmap ever to be recycled.
		checkState();
	}

	public static void setUndisplayable(Bitmap bitmap) {
		if (bitmap != null) {
			ManagedBitmap mb = sMap.get(bitmap);
			if (mb != null) {
				mb.setIsDisplayed(false);
			}
		}
	}

	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached)
				mCacheRefCount++;
			else
				mCacheRefCount--;
		}
		checkState();
	}

	private boolean recycle() {
		if (mDisplayRefCount == 0 && hasValidBitmap()) {
			mBitmap.recycle();
			return true;
		}
		return false;
	}

	/**
	 * Returns false for null; otherwise returns true only when checkState has recycled the bitmap,
	 * in which case the map entry is removed too.
	 */
	public static boolean recycle(ManagedBitmap managedBitmap) {
		boolean result = false;
		if (managedBitmap != null) {
			managedBitmap.checkState();
			if (managedBitmap.getBitmap().isRecycled())
				result = true;
		}
		if (result)
			sMap.remove(managedBitmap.getBitmap());
		return result;
	}

	private synchronized void checkState() {
		// Uses <= 0 so a count driven below zero counts as released; for example, cached once and
		// displayed once, setIsCached(false) keeps it alive and the later setIsDisplayed(false)
		// recycles it.
		if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && hasValidBitmap()&&!mUnrecyclable) {
			mBitmap.recycle();
			sMap.remove(mBitmap);
		}
	}

	private synchronized boolean hasValidBitmap() {
		return mBitmap != null && !mBitmap.isRecycled();
	}

	public static boolean replaceImageViewBitmap(ImageView imageView,
			ManagedBitmap newManagedBitmap) {
		if (imageView != null &&
			newManagedBitmap != null) {
			Drawable oldDrawable = imageView.getDrawable();
			if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
				Bitmap oldBitmap = ((BitmapDrawable) imageView.getDrawable())
						.getBitmap();
				ManagedBitmap oldManagedBitmap = sMap.get(oldBitmap);
				if (oldManagedBitmap != null) {
					// If the view already shows this wrapper, no count changes, so its display
					// count is not raised twice for one view.
					if (oldManagedBitmap.equals(newManagedBitmap))
						return false;
					oldManagedBitmap.setIsDisplayed(false);
				}
			}
			imageView.setImageBitmap(newManagedBitmap.getBitmap());
			newManagedBitmap.setIsDisplayed(true);
			return true;
		}
		return false;
	}
}
