/*
 * Pages a list of picture titles in a ViewPager, one inflated page per title. fetchImages queues
 * each title on the big-picture downloader taken from the context, which must be a
 * ResourceManager. Cached pictures are bound at once; the others arrive later through
 * onThumbnailDownloaded. Every delivered bitmap passes through setupImage, which binds it and adds
 * the page to the pager, and the outer listener is then notified via the UI handler. A tap, a
 * double tap or the start of a pinch saves the picture to a file and opens it in a gallery app.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.PagerAdapter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.lordetro.android.yourday.reference.ManagedBitmap;
import ru.lordetro.android.yourday.reference.ManagedBitmapCache;
import ru.lordetro.android.yourday.wikipedia.BigPictureDownloader;
import ru.lordetro.android.yourday.wikipedia.ThumbnailDownloader;

/**
 * A page appears only once its bitmap arrives. setupImage appends each new page to mBitmaps and
 * mImageViews together, so index i in both lists is the same page, and getCount follows
 * mImageViews. mItemViews maps each image view to its inflated page root.
 */
public class ImageViewPagerAdapter extends PagerAdapter implements ThumbnailDownloader.ThumbnailDownloaderListener<ImageView> {

	/**
	 * Bitmap the downloader returns for a picture not yet loaded; a result equal to it is never
	 * shown.
	 */
	private ManagedBitmap mPlaceHolder;
	public static final String TAG = "ImageViewPagerAdapter";
	/**
	 * Titles in request order; page order instead follows the order in which bitmaps first arrive.
	 */
	ArrayList<String> mResources;
	ArrayList<Bitmap> mBitmaps;
	ArrayList<ImageView> mImageViews;
	protected HashMap<ImageView, View> mItemViews;
	LayoutInflater mLayoutInflater;
	Context mContext;	
	Handler mUIHandler;
	ThumbnailDownloader.ThumbnailDownloaderListener mOnLoadListener;
	/**
	 * Zero until setMaxHeight is called, so it must be set before fetchImages for inflated pages
	 * to get a usable height.
	 */
	int mMaxHeight;
    Handler mHandler;   // Handler for this thread
    BigPictureDownloader<ImageView> mBigPictureDownloader;  // Downloads and manages big pictures

	public ImageViewPagerAdapter(ArrayList<String> resources,
			FragmentActivity activity,
			Handler uiHandler,
			ThumbnailDownloader.ThumbnailDownloaderListener onLoadListener) {
		mResources = resources;
		mUIHandler = uiHandler;
		mOnLoadListener = onLoadListener;
		mContext = activity;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmaps = new ArrayList<Bitmap>();
		mImageViews = new ArrayList<ImageView>();
		mItemViews = new HashMap<ImageView, View>();
       	// Created on the constructing thread and handed to the downloader as its response handler.
       	mHandler = new Handler();
    	// Throws ClassCastException unless the activity implements ResourceManager.
    	mBigPictureDownloader = ((ResourceManager) mContext).getBigPictureDownloader();
        mBigPictureDownloader.setResponseHandler(mHandler);
        mBigPictureDownloader.setListener(this);
        mPlaceHolder = ((ResourceManager)mContext).getBigPicturePlaceHolder();
	}

    public void fetchImages() {
 		if (mResources != null) {
 			for (String title : mResources) {
 				// The page is inflated at once but only counts in getCount after its bitmap
 				// reaches setupImage.
 				ImageView imageView = inflateImageView(title);
 				ManagedBitmap result = mBigPictureDownloader.queueThumbnail(imageView, title);
 				// An already cached picture is shown at once
 				if (result != null && !result.equals(mPlaceHolder))
 	                sendToUI(imageView, result);
 			}
 		}
    }
    
    public void setMaxHeight(int height) {
    	mMaxHeight = height;
    }
	
	private ImageView inflateImageView(String pictureTitle) {
		View itemView = mLayoutInflater.inflate(R.layout.pager_item, null, false);
		final ImageView imageView = (ImageView)itemView.findViewById(R.id.pager_item_imageView);
		imageView.setAdjustViewBounds(true);
		// For example, mMaxHeight 800 gives a minimum height of 400 and a maximum of 800.
		imageView.setMinimumHeight(mMaxHeight/2);
		imageView.setMaxHeight(mMaxHeight);
		ImageView dummyView =  new ImageView(mContext);
		dummyView.setMinimumHeight(512);
		ZoomGestureListener listener = new ZoomGestureListener(mContext, imageView);
		final ScaleGestureDetector zoomDetector = new ScaleGestureDetector(mContext, listener);
		final GestureDetectorCompat touchDetector = new GestureDetectorCompat(mContext, listener); 
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture detector sees each event first; the scale detector gets it only when
				// the gesture detector did not consume it.
				boolean isConsumed = touchDetector.onTouchEvent(event);
				if (!isConsumed) {
					isConsumed = zoomDetector.onTouchEvent(event);
				}
				return isConsumed;
			}
		});
		
		TextView textView = (TextView)itemView.findViewById(R.id.pager_item_textView);
		textView.setText(pictureTitle);
		// The page root is stored under its image view so setupImage and instantiateItem can find
		// it later.
		mItemViews.put(imageView, itemView);
		return imageView;
	}

	public void setAllBitmapUndisplayable() {
		// Only bitmaps already bound are marked; both lists stay unchanged.
		for (Bitmap bitmap : mBitmaps) {
			ManagedBitmap.setUndisplayable(bitmap);
		}
	}

	/**
	 * Single taps, double taps and the start of a pinch all lead to startGallery; onScale does
	 * nothing else.
	 */
	private class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		Context mContext;
		View mView;
		
		ZoomGestureListener(Context context, View view) {
			mContext = context;
			mView = view;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			startGallery();
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			startGallery();
			return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
            startGallery();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			
		}
		
		// Opens the picture of this view in an external gallery app
		private void startGallery() {
			// The bitmap is found by the shared index of mImageViews and mBitmaps; a view with no
			// delivered bitmap yet opens nothing.
			Bitmap bitmap = null;
			 for(int i = 0; i<mImageViews.size(); i++) {
				 if (mView.equals(mImageViews.get(i))) {
					 bitmap = mBitmaps.get(i);
				 }
			 }
			 if (bitmap != null) {
				 // If saving yields no uri, nothing is started.
				 Uri uri = ManagedBitmapCache.saveBitmapToFile(bitmap, mContext);
				 if (uri != null) {
			         Intent intent = new Intent();
			         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			         intent.setAction(android.content.Intent.ACTION_VIEW);
			         intent.setDataAndType(uri, "image/*");
                     ManagedBitmapCache.grandUriPermission(mContext, intent, uri);
			         List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(intent, 0);
			         // The first listed activity from either of the two gallery packages is chosen
			         // and the search stops; if none matches, the intent stays implicit and the
			         // system picks the app.
			         for (ResolveInfo activity : activities) {
			        	 if ("com.google.android.apps.photos".equals(activity.activityInfo.packageName.toLowerCase())) {
				           intent.setClassName("com.google.android.apps.photos", activity.activityInfo.name);
			        	   break;
			        	 }
			        	 else if ("com.android.gallery3d".equals(activity.activityInfo.packageName.toLowerCase())) {
					       intent.setClassName("com.android.gallery3d", activity.activityInfo.name);
				           break;
				         }
			         }
			         // The intent is started only when at least one activity can handle it.
			         if (activities.size() > 0) {
					     mContext.startActivity(intent);
			         }
			     } 
			 }
		}
		
	}

	@Override
	public int getCount() {
		// Only pages whose bitmap has been delivered are counted.
		return mImageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page root itself as the key, so an identity check suffices.
		return (view == ((View)object));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = mImageViews.get(position);
		// The cast relies on setupImage having bound a BitmapDrawable to every listed view.
		Bitmap bitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
		// A recycled bitmap hides the view and re-queues its title; when the picture returns,
		// setupImage finds the view's index and replaces the bitmap in place.
		if (bitmap.isRecycled()) {
			Log.w(TAG, "Image recycled! Title:" + image.getTag().toString());
			image.setVisibility(View.INVISIBLE);
			image.invalidate();
			String title = getPageTitle(position).toString();
            mBigPictureDownloader.queueThumbnail(image, title);
		}
		View item = mItemViews.get(image);
		if (item != null) {
			container.addView(item);
		}
		// If no root is stored for the view, nothing is added and null is returned as the key.
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The pager_item root must be a LinearLayout, or this cast throws.
		container.removeView((LinearLayout)object);
	}

	@Override
	public float getPageWidth(int position) {
		return 1f;
	}
	

	/**
	 * Null, recycled or zero-byte bitmaps are ignored, so such a page never appears.
	 */
	public void setupImage(ImageView imageView, ManagedBitmap managedImage) {
		 if (managedImage != null) {
	       	 Bitmap image = managedImage.getBitmap();
			 if (imageView != null && image != null && !image.isRecycled() && image.getByteCount() > 0) {
		         imageView.setAdjustViewBounds(true);
		         imageView.setMinimumHeight(mMaxHeight/2);
		         imageView.setMaxHeight(mMaxHeight);
				 ManagedBitmap.replaceImageViewBitmap(imageView, managedImage);
	             imageView.setVisibility(View.VISIBLE);
		         imageView.invalidate();
		         View item = mItemViews.get(imageView);
		         // imageView must come from inflateImageView; otherwise item is null and this line
		         // throws.
		         TextView title = (TextView)item.findViewById(R.id.pager_item_textView);
		         CharSequence imageTitle = title.getText();
		         // The title tag is what getPageTitle and the recycled-image log read back.
		         imageView.setTag(imageTitle);
		         // A page queued again after its bitmap was recycled keeps its index.
		         int index = mImageViews.indexOf(imageView);
		         if (index < 0) {
		         	// On first arrival the index is -1, so with two pages listed the new page is
		         	// appended at index 2 in both lists; a later arrival for the same view
		         	// replaces only its bitmap.
		         	mBitmaps.add(image);
		         	mImageViews.add(imageView);
		         } else {
		         	mBitmaps.set(index, image);
		         }
		         // Tells the pager that the page count or content has changed.
		         notifyDataSetChanged();
			 }
		 }
	}

	private void sendToUI(final ImageView imageView, final ManagedBitmap result) {
		// setupImage runs on the calling thread; only the outer listener call is posted to the UI
		// handler.
		setupImage(imageView, result);
 		mUIHandler.post(new Runnable() {
 			public void run() {
 			 	mOnLoadListener.onThumbnailDownloaded(imageView, result);
 			}
 		});
 	}

 	@Override
 	public void onThumbnailDownloaded(final ImageView imageView, final ManagedBitmap result) {
 		// Null and placeholder results are dropped, so the page stays absent or hidden.
 		if (result != null)
 			if (!result.equals(mPlaceHolder)) {
 				sendToUI(imageView, result);
 			}
 	}

	
	@Override
	public CharSequence getPageTitle (int position) {
		ImageView imageView = mImageViews.get(position);
		// setupImage sets the tag before appending a view, so every listed view has one.
		return (imageView == null) ? null : imageView.getTag().toString(); 
	}

}
