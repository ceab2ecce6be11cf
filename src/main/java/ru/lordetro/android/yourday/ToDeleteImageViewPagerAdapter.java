/*
 * Pager adapter that shows one full-size picture per link, each page holding an image and a
 * caption with the link text. fetchImages inflates a page for every link and queues it on the
 * shared BigPictureDownloader; cached pictures are placed at once and the rest arrive through
 * onThumbnailDownloaded, both ending in setupImage. A page becomes visible to the pager only when
 * setupImage accepts its bitmap, so pages appear in the order pictures arrive rather than the
 * order of links. Tapping, double-tapping or pinching a picture saves it to a file and opens it in
 * an external image viewer.
 */
package ru.lordetro.android.yourday;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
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

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.lordetro.android.yourday.image.ThumbnailDownloader;
import ru.lordetro.android.yourday.reference.ManagedBitmap;
import ru.lordetro.android.yourday.reference.ManagedBitmapCache;
import ru.lordetro.android.yourday.wikipedia.BigPictureDownloader;

public class ToDeleteImageViewPagerAdapter extends PagerAdapter
        implements ru.lordetro.android.yourday.wikipedia.ThumbnailDownloader.ThumbnailDownloaderListener<ImageView> {
    public static final String TAG = "ImageViewPagerAdapter";

    /**
     * mImageViews and mBitmaps are parallel lists indexed by page position; mItemViews maps each
     * image to the root view of its page, which is what the pager adds and compares.
     */
    ArrayList<String> mResources;
    BigPictureDownloader<ImageView> mBigPictureDownloader;
    LayoutInflater mLayoutInflater;

    protected HashMap<ImageView, View> mItemViews;
    Context mContext;
    Handler mUIHandler, mHandler;
    ThumbnailDownloader.ThumbnailDownloaderListener mOnLoadListener;
    ArrayList<Bitmap> mBitmaps;
    ArrayList<ImageView> mImageViews;
    int mMaxHeight;
    private ManagedBitmap mPlaceHolder;


    /**
     * The context must implement ResourceManager or the cast throws; setting this adapter as
     * listener routes the downloader's results to onThumbnailDownloaded.
     */
    public ToDeleteImageViewPagerAdapter(ArrayList<String> res, FragmentActivity context, Handler uiHandler, ThumbnailDownloader.ThumbnailDownloaderListener onLoadListener) {
        mResources = res;
        mUIHandler = uiHandler;
        mOnLoadListener = onLoadListener;
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBitmaps = new ArrayList<Bitmap>();
        mImageViews = new ArrayList<ImageView>();
        mItemViews = new HashMap<ImageView, View>();
        mHandler = new Handler();
        mBigPictureDownloader = ((ResourceManager) mContext).getBigPictureDownloader();
        mBigPictureDownloader.setListener(this);
    }


    /**
     * Uses mMaxHeight, so setMaxHeight has to be called before fetchImages: with a max height of
     * 800 the image is at least 400 tall, with 0 both limits are 0. The page is recorded in
     * mItemViews here but is not counted as a pager page yet.
     */
    private ImageView inflateImageView(String title) {
        View v = mLayoutInflater.inflate(R.layout.pager_item, null, false);
        ImageView img = ((ImageView)v.findViewById(R.id.pager_item_imageView));
        img.setAdjustViewBounds(true);
        img.setMinimumHeight(mMaxHeight / 2);
        img.setMaxHeight(mMaxHeight);

        ImageView placeHolder = new ImageView(mContext);
        placeHolder.setMinimumHeight(512);

        final ZoomGestureListener zoomGestureListener = new ZoomGestureListener(mContext, img);
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(mContext, zoomGestureListener);
        final GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(mContext, zoomGestureListener);
        // The tap detector sees each event first; the scale detector gets it only when the tap
        // detector does not consume it.
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!gestureDetectorCompat.onTouchEvent(event))
                    return scaleGestureDetector.onTouchEvent(event);

                return true;
            }
        });

        TextView txt = (TextView)v.findViewById(R.id.pager_item_textView);
        txt.setText(title);

        mItemViews.put(img, v);

        return img;
    }

    private void sendToUI(final ImageView imageView, final ManagedBitmap data) {
        setupImage(imageView, data);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public boolean isResponseActual(ImageView img, String title) {
        return false;
    }

    /**
     * The object is the page root returned by instantiateItem, so the root of pager_item must be a
     * LinearLayout for this cast to hold.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }

    /**
     * Does nothing without links. Results are delivered through mHandler, which belongs to the
     * thread that built the adapter.
     */
    public void fetchImages() {
        if (mResources == null) return;
        mBigPictureDownloader.setResponseHandler(mHandler);
        for (String link : mResources) {
            ImageView img = inflateImageView(link);
            ManagedBitmap result = mBigPictureDownloader.queueThumbnail(img, link);
            // A picture already in the cache is shown at once.
            if (result != null && !result.equals(mPlaceHolder))
                sendToUI(img, result);
        }
    }

    @Override
    public int getCount() {
        return mImageViews.size();
    }

    /**
     * The title is the tag that setupImage copies from the caption, which is the page's link.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        ImageView iv = mImageViews.get(position);
        return iv == null ? null : iv.getTag().toString();
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The link used to queue the download again is read from the tag, and setupImage later
        // stores the new bitmap at this same index instead of adding a page.
        ImageView img = mImageViews.get(position);
        if (((BitmapDrawable)img.getDrawable()).getBitmap().isRecycled()) {
            // bitmap was recycled: hide the view and download the image again
            Log.w(TAG, "Image recycled! Title:" + img.getTag().toString());
            img.setVisibility(View.INVISIBLE);
            img.invalidate();
            String title = getPageTitle(position).toString();
            mBigPictureDownloader.queueThumbnail(img, title);
        }

        // insert image into container view
        View view = mItemViews.get(img);
        // The pager gets the page root, not the ImageView, which is why isViewFromObject and
        // destroyItem work with that root.
        if (view != null)
            container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Also handles pages queued again from instantiateItem, since every result of the downloader
     * comes through here.
     */
    public void onThumbnailDownloaded(ImageView target, final ManagedBitmap thumbnail) {
        if (thumbnail != null && !thumbnail.equals(mPlaceHolder)) {
            sendToUI(target, thumbnail);
        }
    }

    /**
     * Single tap, double tap and the start of a pinch all open the picture externally; onScale
     * returns false, so the pinch itself is not tracked.
     */
    private class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        Context mContext;
        View mView;

        ZoomGestureListener(Context ctx, View view) {
            mContext = ctx;
            mView = view;
        }

        /**
         * Finds the bitmap by the view's index in mImageViews, relying on mBitmaps having the same
         * order; a page whose picture was never accepted has no entry and the method returns
         * without doing anything.
         */
        private void startGallery() {
            Bitmap bitmap = null;

            for (int i=0; i<mImageViews.size(); i++)
                if (mView.equals(mImageViews.get(i)))
                    bitmap = mBitmaps.get(i);

            if (bitmap == null)
                return;

            // The bitmap is written to a file so another app can open it through the returned uri
            // once read permission is granted.
            Uri uri = ManagedBitmapCache.saveBitmapToFile(bitmap, mContext);
            if (uri != null) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri,"image/*");
                ManagedBitmapCache.grandUriPermission(mContext, intent, uri);

                PackageManager mgr = mContext.getPackageManager();
                List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);
                // Among the apps able to view the image, the first match of two known gallery
                // packages is targeted explicitly, otherwise the system picks; the intent is sent
                // only when at least one app resolves it.
                for (ResolveInfo info : list){
                    if ("com.google.android.apps.photos".equals(info.activityInfo.packageName.toLowerCase())){
                        intent.setClassName("com.google.android.apps.photos", info.activityInfo.name);
                        break;
                    } else if ("com.android.gallery3d".equals(info.activityInfo.packageName.toLowerCase())) {
                        intent.setClassName("com.android.gallery3d", info.activityInfo.name);
                        break;
                    }
                }
                if (list.size() > 0)
                    mContext.startActivity(intent);
            }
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
        public boolean onSingleTapConfirmed(MotionEvent e) {
           startGallery();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Hands each accepted bitmap to ManagedBitmap.setUndisplayable; the page lists and views are
     * left unchanged.
     */
    public void setAllBitmapUndisplayable() {
        for (Bitmap b : mBitmaps)
            ManagedBitmap.setUndisplayable(b);
    }

    /**
     * Read both when pages are inflated and when bitmaps are placed in setupImage.
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    /**
     * Only non-recycled, non-empty bitmaps are taken. Each accepted call for a new img appends to
     * both lists and adds a page; a known img keeps its page. img must come from inflateImageView,
     * or the mItemViews lookup is null.
     */
    public void setupImage(final ImageView img, ManagedBitmap img_data) {
        if (img_data == null) return;

        Bitmap bitmap = img_data.getBitmap();
        if (img != null && bitmap != null && !bitmap.isRecycled() && bitmap.getByteCount() > 0) {
            img.setAdjustViewBounds(true);
            img.setMinimumHeight(mMaxHeight / 2);
            img.setMaxHeight(mMaxHeight);

            ManagedBitmap.replaceImageViewBitmap(img, img_data);
            img.setVisibility(View.VISIBLE);
            img.invalidate();
            // The caption text copied into the tag is what getPageTitle and the recycled-bitmap
            // path in instantiateItem later read.
            TextView txt = (TextView)mItemViews.get(img).findViewById(R.id.pager_item_textView);
            img.setTag(txt.getText());
            // A page queued again after its bitmap was recycled keeps its index.
            int index = mImageViews.indexOf(img);
            if (index < 0) {
                mBitmaps.add(bitmap);
                mImageViews.add(img);
            } else {
                mBitmaps.set(index, bitmap);
            }
            notifyDataSetChanged();
        }
    }
}
