/*
 * Background HandlerThread that turns an article title into an image URL, downloads and decodes
 * the image, scales it into a standard frame, caches it and hands the result to a listener on the
 * response thread. Before queueing, callers set the response handler and the listener and start
 * the thread; onLooperPrepared then creates mHandler. queueThumbnail records handle to title in
 * requestMap and either returns a cached bitmap or sends a message. handleRequest runs on this
 * thread, and delivery runs through mResponseHandler, where it removes the handle only if the
 * title is unchanged. mPathCache remembers resolved URLs, and a marker string records titles that
 * have no image.
 */
package ru.lordetro.android.yourday.wikipedia;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import androidx.collection.LruCache;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.lordetro.android.yourday.reference.ManagedBitmapCache;
import ru.lordetro.android.yourday.ResourceManager;
import ru.lordetro.android.yourday.reference.ManagedBitmap;

@SuppressWarnings("unchecked")
public class ThumbnailDownloader<Handle> extends HandlerThread {
	protected static final String TAG = "ThumbnailDownloader";
	protected ResourceManager mResourceManager;
	protected int mMaxSize;
	/**
	 * Three target frames from calcStandartSizes, indexed landscape, square, portrait.
	 */
	private Point[] mStandartSizes;

	private static final int MESSAGE_DOWNLOAD = 0;
	private static final String PLACE_HOLDER_PATH = "PLACE_HOLDER_PATH";

	protected Handler mResponseHandler;
	protected ThumbnailDownloaderListener mListener;

	private Handler mHandler;
	protected Map<Handle, String> requestMap = Collections
			.synchronizedMap(new HashMap<Handle, String>());
	/**
	 * Holds at most 256 title entries, each mapping to a URL or to PLACE_HOLDER_PATH.
	 */
	protected LruCache<String, String> mPathCache = new LruCache<String, String>(
			256);

	protected ManagedBitmapCache mThumbnailCache;
	
	protected ManagedBitmap mPlaceHolderBitmap;
	
	/**
	 * Runs inside the constructor before any subclass field initializers, so an override may use
	 * only state the superclass has already set, such as mResourceManager.
	 */
	protected int calcMaxSize(Point displaySize){
		return 96;
	}

	public ThumbnailDownloader(ResourceManager resourceManager) {
		super(TAG);
		mResourceManager = resourceManager;
		mThumbnailCache = mResourceManager.getThumbnailCache();
		mMaxSize = calcMaxSize(mResourceManager.getDisplaySize());
		mStandartSizes = calcStandartSizes(mMaxSize);
		mPlaceHolderBitmap =  resourceManager.getBigPicturePlaceHolder();
	}
	
	// landscape 5:4, square, portrait 4:5
	private static Point[] calcStandartSizes(int max) {
		Point result[]=new Point[] {new Point(max, max),new Point(max, max),new Point(max, max)};
		// Integer math: for max 96, landscape becomes 96x76, square stays 96x96 and portrait
		// becomes 76x96.
		result[0].y=result[0].x*4/5;
		result[2].x=result[2].y*4/5;
		return result;
	}

	public interface ThumbnailDownloaderListener<Handle> {
		void onThumbnailDownloaded(Handle handle, ManagedBitmap thumbnail);
	}

	public void setListener(ThumbnailDownloaderListener listener) {
		mListener = listener;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onLooperPrepared() {
		// Built on this thread's looper; until it exists queueThumbnail returns the placeholder
		// without queueing.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_DOWNLOAD) {
					Handle handle = (Handle) msg.obj;
					String title = ThumbnailDownloader.this.requestMap
							.get(handle);
					// Skips handles that clearQueue removed or that were re-queued with a null or
					// empty title.
					if (title != null && !title.isEmpty())
						handleRequest(handle);
				}
			}
		};
	}

	private void handleRequest(final Handle handle) {
		final String title = requestMap.get(handle);
		// With no thumbnail cache nothing is posted, and the handle stays in requestMap.
		if (title != null && mThumbnailCache != null) {
			ManagedBitmap managedBitmap = getCachedBitmap(title);
			Bitmap bitmap = managedBitmap == null ? null : managedBitmap.getBitmap();
			// A failure below breaks out with the placeholder, which is delivered like a result.
			fetch:
			if (bitmap == null || bitmap.isRecycled()) {
				String path = mPathCache.get(title);
				if (path == null) {
					// The Q source lookup is tried first, and the plain lookup only when it
					// returns null.
					path = WikiFetchr.fetchThumbnailSourceQ(
							mResourceManager.getLang(), title, mMaxSize);
					if (path == null)
						path = WikiFetchr.fetchThumbnailSource(
								mResourceManager.getLang(), title, mMaxSize);
				}

				// The placeholder is cached and posted, so the listener gets it and the handle
				// leaves requestMap.
				if (path == null || path.isEmpty() || PLACE_HOLDER_PATH.equals(path)) {
					mPathCache.put(title, PLACE_HOLDER_PATH);
					if (mPlaceHolderBitmap != null)
						cacheBitmap(title, mPlaceHolderBitmap);
					managedBitmap = mPlaceHolderBitmap;
					break fetch;
				}
				mPathCache.put(title, path);

				// The empty default makes a failed download take the same placeholder path as an
				// empty response.
				byte[] bitmapBytes = new byte[] {};
				try {
					bitmapBytes = WikiFetchr.getUrlBytes(path);
				} catch (IOException ioe) {
					Log.e(TAG,
							"Can't download thumbnail :" + title, ioe);
				}
				if (bitmapBytes == null || bitmapBytes.length == 0) {
					if (mPlaceHolderBitmap != null)
						cacheBitmap(title, mPlaceHolderBitmap);
					managedBitmap = mPlaceHolderBitmap;
					break fetch;
				}

				try {
					bitmap = createBitmap(bitmapBytes);
					if (bitmap != null) {
						managedBitmap = new ManagedBitmap(bitmap);
					}
				} catch (IOException e) {
					Log.e(TAG, "Can't create bitmap thumbnail :" + title,
							e);
				}
				if (bitmap == null) {
					if (mPlaceHolderBitmap != null)
						cacheBitmap(title, mPlaceHolderBitmap);
					managedBitmap = mPlaceHolderBitmap;
					break fetch;
				}
				cacheBitmap(title, managedBitmap);
			}
			final ManagedBitmap fBitmap = managedBitmap;
			mResponseHandler.post(new Runnable() {
				@Override
				public void run() {
					// deliver only if the handle was not re-queued with another title meanwhile
					if (requestMap.get(handle)==title){
						requestMap.remove(handle);
						if (mListener != null)
							mListener.onThumbnailDownloaded(handle, fBitmap);
					}
				}
			});
		}
	}
	
	protected void cacheBitmap(String title,
			ManagedBitmap bitmap) {
		if (mThumbnailCache != null)
			ManagedBitmapCache.putThumbnail(title, bitmap);
	}

	protected boolean isNeedHorizontalInSquare(){return true;}

	protected ManagedBitmap getCachedBitmap(String title) {
		return mThumbnailCache != null ? ManagedBitmapCache.getThumbnail(title) : null;
	}

	private Bitmap createBitmap(byte[] bitmapBytes) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length,
				options);
		// The larger side ratio wins: 1000x500 with max 96 gives 10 against 5, so 10, which the
		// decoder rounds down to a power of two, 8.
		if (options.outWidth > mMaxSize || options.outHeight > mMaxSize) {
			options.inSampleSize = options.outWidth / mMaxSize > options.outHeight
					/ mMaxSize ? options.outWidth / mMaxSize : options.outHeight
					/ mMaxSize;
		} else {
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		mResourceManager.getThumbnailCache();
		// The cache receives the options before the real decode.
		ManagedBitmapCache.findBitmapForReuse(options);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0,
					bitmapBytes.length, options);
		} catch (Throwable t) {
			Log.e(TAG, "Can't decode bitmapBytes", t);
			return null;
		}
		try {
			bitmap = mResourceManager.getThumbnailCache().standartizeBitmap(bitmap, mStandartSizes);
			// Only landscape results are placed on the square frame, and only when the subclass
			// allows it.
			if (isNeedHorizontalInSquare()&&bitmap.getWidth()>bitmap.getHeight()){
				bitmap = mResourceManager.getThumbnailCache().makeOnCanvas(bitmap, mStandartSizes[1]);
			}
		} catch (Throwable t){
		}
		return bitmap;
	}

	public void setResponseHandler(Handler responseHandler) {
		mResponseHandler = responseHandler;
	}

	/**
	 * Returns the placeholder for a null handle, a null title or an unprepared thread; null when a
	 * download was queued; otherwise the cached bitmap. A null title is still stored, so a pending
	 * request for the handle is dropped.
	 */
	public ManagedBitmap queueThumbnail(Handle handle, String title) {
		if (handle == null)
			return mPlaceHolderBitmap;
		requestMap.put(handle, title);
		if (title == null)
			return mPlaceHolderBitmap;
		ManagedBitmap managedBitmap = getCachedBitmap(title);
		if (managedBitmap == null || managedBitmap.getBitmap().isRecycled()) {
			if (mHandler == null)
				return mPlaceHolderBitmap;
			mHandler.obtainMessage(MESSAGE_DOWNLOAD, handle).sendToTarget();
			return null;
		} else {
			return managedBitmap;
		}
	}

	/**
	 * Call only after the looper is prepared, since mHandler is used directly; deliveries already
	 * posted are then dropped because their handles are gone from requestMap.
	 */
	public void clearQueue() {
		mHandler.removeMessages(MESSAGE_DOWNLOAD);
		requestMap.clear();

	}

}
