/*
 * Runs a shared pool of HandlerThread workers that turn titles into thumbnail bitmaps for
 * caller-supplied handles, off the calling thread. Static methods create the pool once, register
 * each response handler as a user, send every request to the worker with the fewest pending
 * entries, and shut the pool down when the last user leaves. Within a worker, requestMap holds the
 * current title for each handle: a usable cached bitmap is returned at once, otherwise a
 * MESSAGE_DOWNLOAD is posted, or deferred until the worker's Handler exists. The worker finds a
 * URL through BitmapCache or WikiFetchr, loads it synchronously with Glide, caches it and posts
 * the result to the response handler. There the listener runs only if the handle still maps to
 * that title; failed loads are retried after a delay.
 */
package ru.lordetro.android.yourday.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.lordetro.android.yourday.R;
import ru.lordetro.android.yourday.ResourceManager;
import ru.lordetro.android.yourday.wikipedia.WikiFetchr;

/**
 * Handle must override hashCode and equals methods for correct work with HashMap
 */

public class ThumbnailDownloader<Handle> extends HandlerThread {
    protected static final String TAG = "lordetro.TDownloader";
    /**
     * A single lock shared by every worker in the pool, held while removeRequest checks and
     * removes an entry.
     */
    protected static final Object sLock = new Object();
    /**
     * Used both as the width requested from WikiFetchr and as the Glide target box, 352 by 352.
     */
    private static final int THUMBNAIL_SIZE = 352;
    private static final int MESSAGE_DOWNLOAD = 0;
    private static final String PLACE_HOLDER_PATH = "PLACE_HOLDER_PATH"; // if no any path find
    private static final int PLACE_HOLDER_ID = R.drawable.ic_system_icon_black;
    /**
     * The pool itself; null until createPullOfDownloaders runs and again after the last user stops
     * it.
     */
    static private ThumbnailDownloader[] sPull = null;
    /**
     * Registered response handlers; the pool lives while this list is non-empty.
     */
    static private ArrayList<Handler> sUsers = new ArrayList<Handler>();
    private ResourceManager mResourceManager;
    /**
     * The current title for each handle; a later request for the same handle replaces the earlier
     * title.
     */
    private Map<Handle, String> requestMap =
            Collections.synchronizedMap(new HashMap<Handle, String>());
    private Map<Handle, ThumbnailDownloaderListener> listenerMap =
            Collections.synchronizedMap(new HashMap<Handle, ThumbnailDownloaderListener>());
    private Map<Handle, GlideError> glideErrorMap =
            Collections.synchronizedMap(new HashMap<Handle, GlideError>());
    /**
     * Handles queued before mHandler exists; guarded by its own lock, together with the mHandler
     * check.
     */
    private List<Handle> mDeferredQueue =
            Collections.synchronizedList(new ArrayList<Handle>());
    private ThumbnailDownloaderListener mListener;
    /**
     * Created on the worker thread in onLooperPrepared and null before that.
     */
    private Handler mHandler;
    private Handler mResponseHandler;
    private int mMaxSize;
    private Bitmap mPlaceHolderBitmap;
    private Context mContext;

    public ThumbnailDownloader(ResourceManager context) {
        super(TAG);
        // The cast requires the ResourceManager to be an Activity, otherwise construction throws
        // ClassCastException.
        mContext = (Activity) context;
        mResourceManager = context;
        mMaxSize = calcMaxSize(mResourceManager.getDisplaySize());
        // Each worker decodes its own copy of the placeholder once, at construction.
        mPlaceHolderBitmap = BitmapFactory.decodeResource(mContext.getResources(), PLACE_HOLDER_ID);
    }

    /**
     * Array[] contains sizes by 4:5(ImageView fullsize), 5:5 (ImageView standart size in Article)
     * 5:4 (ImageView height is decreased by 20% (by shadow) style main_layout)
     */
    private static Point[] calcStandartSizes(int maxSize) {
        // Integer arithmetic: for maxSize 192 this gives (192,153), (192,192) and (153,192).
        Point size = new Point(maxSize, maxSize * 4 / 5);
        Point sizeMain = new Point(maxSize, maxSize);
        Point sizeMin = new Point(maxSize * 4 / 5, maxSize);
        return new Point[]{size, sizeMain, sizeMin};
    }

    public static ThumbnailDownloader<ImageView> getInstance() {
        // Requires the pool to exist, because sPull is dereferenced without a null check.
        return sPull[0];
    }

    public static Bitmap getPlaceHolderS() {
        Bitmap holder = null;
        // Returns null when the pool is absent, so callers must handle a missing placeholder.
        if (sPull != null && sPull[0] != null) holder = sPull[0].getPlaceHolder();
        return holder;
    }

    public static Bitmap queueThumbnailS(ImageView imageView, String title,
                                         ThumbnailDownloaderListener listener) {
        if (sPull == null) return null;
        // The least-loaded worker wins, and ties keep the earlier one: queue sizes {2,0,1} pick
        // the second worker. A non-null return is a cached bitmap; null means no pool, or that the
        // request was queued.
        ThumbnailDownloader goodDownloader = sPull[0];
        for (ThumbnailDownloader downloader : sPull) {
            downloader.getQueueSize();
            if (downloader.getQueueSize() < goodDownloader.getQueueSize())
                goodDownloader = downloader;
        }
        return goodDownloader.queueThumbnail(imageView, title, listener);
    }

    public static void queueThumbnailS(String id, String title,
                                       ThumbnailDownloaderListener listener) {
        if (sPull == null) return;
        ThumbnailDownloader goodDownloader = sPull[0];
        for (ThumbnailDownloader downloader : sPull) {
            downloader.getQueueSize();
            if (downloader.getQueueSize() < goodDownloader.getQueueSize())
                goodDownloader = downloader;
        }
        goodDownloader.queueThumbnail(id, title, listener);
    }

    /**
     * The pool must already exist. getLooper can return before onLooperPrepared has built
     * mHandler, so early requests may still land in the deferred queue.
     */
    public static void startPullOfDownloaders() {
        for (ThumbnailDownloader downloader : sPull) {
            if (!downloader.isAlive()) {
                downloader.start();
                downloader.getLooper();   // waits until the looper is prepared
            }
        }
    }

    /**
     * Called by UI Thread to create Downloder's pull
     *
     * @param howMuch   - number of Thread instances
     * @param context   for create PlaceHolder Bitmap
     * @param listener  - handler that receives the responses
     */
    public static void createPullOfDownloaders(int howMuch, ResourceManager context, Handler listener) {
        // Every call registers a user, but the pool is built only on the first call, with that
        // call's size.
        sUsers.add(listener);
        if (sPull == null) {
            sPull = new ThumbnailDownloader[howMuch];
            for (int i = 0; i < howMuch; i++) {
                sPull[i] = new ThumbnailDownloader(context);
            }
        }
        // All workers send their responses to the handler passed most recently.
        for (int i = 0; i < howMuch; i++) sPull[i].setResponseHandler(listener);
    }

    public static void stopPullOfDownloaders(Handler target) {
        sUsers.remove(target);
        // A quit HandlerThread cannot be restarted, so the pool is dropped and the next create
        // builds new workers.
        if (sUsers.size() == 0) {
            for (ThumbnailDownloader downloader : sPull) {
                downloader.clearQueue();
                downloader.quit();
            }
            sPull = null;
        }
    }

    private Bitmap findReusableManagedBitmap(byte[] imageSize) throws IOException {
        return null;
    }

    private Bitmap createNewManagedBitmap(byte[] imageSize) throws IOException {
        return null;
    }

    protected int calcMaxSize(Point display) {
        // Returns a fixed 192 regardless of display size; subclasses can override it.
        return 192;
    }

    public void setListener(ThumbnailDownloaderListener listener) {
        mListener = listener;
    }

    public void setResponseHandler(Handler responseHandler) {
        mResponseHandler = responseHandler;
    }

    protected boolean isNeedHorizontalInSquare() {
        return true;
    }

    public Bitmap queueThumbnail(Handle target, String url, ThumbnailDownloaderListener listener) {
        Bitmap b = queueThumbnail(target, url);
        // The listener is stored only when no usable bitmap came back, since otherwise the caller
        // already has its result.
        if (b == null || b.isRecycled()) {
            listenerMap.put(target, listener);
        }
        return b;
    }

    private void retryLater(Handle target, String url) {
        GlideError retry = glideErrorMap.remove(target);
        // The counter starts at 3 and is decremented before the check. The download is re-posted
        // after failures one to three, one second apart, and the fourth failure drops the request.
        if (retry == null) retry = new GlideError(target, url);
        retry.mTryCounter--;
        if (retry.mTryCounter < 0) {
            removeRequest(target, url);
            return;
        }
        glideErrorMap.put(target, retry);
        // The delayed message carries only the handle, so the retry fetches whatever title the
        // handle maps to by then, and it is skipped if the request was removed.
        Message message = mHandler.obtainMessage(MESSAGE_DOWNLOAD, target);
        mHandler.sendMessageDelayed(message, 1000L);
    }

    public Bitmap queueThumbnail(Handle target, String title) {
        //there is must be thread synchronized
        Bitmap bitmap = BitmapCache.getThumbnailByTitle(title);//try load from cache!
        if (bitmap != null && !bitmap.isRecycled()) {
            // The caller already has the bitmap, so a pending request for this same handle and
            // title is cancelled. A request for a different title is left alone.
            removeRequest(target, title);
            return bitmap;
        }
        // A recycled cached bitmap is unusable, so it is evicted and downloaded again.
        if (bitmap != null && bitmap.isRecycled()) BitmapCache.removeThumbnailByTitle(title);

        // Stored before posting, because the worker looks the title up by handle when the message
        // arrives.
        requestMap.put(target, title);
        // The queue's lock makes the check and the add one step against the drain in
        // onLooperPrepared.
        synchronized (mDeferredQueue) {
            if (mHandler == null) {
                mDeferredQueue.add(target);
            } else {
                mHandler.obtainMessage(MESSAGE_DOWNLOAD, target)
                        .sendToTarget();
            }
        }
        return null;
    }

    /**
     * Call to clean all queues
     */
    public void clearQueue() {
        // Removes pending and delayed download messages, so scheduled retries are cancelled too.
        if (mHandler != null) mHandler.removeMessages(MESSAGE_DOWNLOAD);
        if (requestMap != null) requestMap.clear();
        if (glideErrorMap != null) glideErrorMap.clear();
    }

    public Bitmap getPlaceHolder() {
        return mPlaceHolderBitmap;
    }

    /**
     * Do not use for calculate sync delay or task count.
     * His value may changed right after call to clear or add values
     *
     * @return count of queued requests
     */
    protected int getQueueSize() {
        // Counts handles in requestMap, including those whose result is still waiting to be
        // delivered on the response thread.
        int size = requestMap.size();
        return size;
    }

    @Override
    protected void onLooperPrepared() {
        // Handler() with no argument binds to the current thread's looper, which is this worker's.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_DOWNLOAD) {
                    Handle target = (Handle) msg.obj;
                    String title = requestMap.get(target);
                    // Requests removed or cleared after their message was posted are skipped here.
                    if (title == null || title.isEmpty()) return;//TODO:report!
                    handleDownloadRequest(target);
                }
            }
        };
        // Taken under the same lock as queueThumbnail's check, so no handle is added after the
        // drain and left behind. The drain posts entries newest first.
        synchronized (mDeferredQueue) {
            if (mDeferredQueue.size() > 0) {
                for (int i = mDeferredQueue.size() - 1; i >= 0; i--) {
                    Handle request = mDeferredQueue.get(i);
                    mHandler.obtainMessage(MESSAGE_DOWNLOAD, request).sendToTarget();
                    mDeferredQueue.remove(i);
                }
            }
        }
    }

    /**
     * Runs on the worker thread, so the blocking network and Glide calls here do not block the
     * caller.
     */
    private void handleDownloadRequest(final Handle target) {
        String title = requestMap.get(target);
        if (title == null) return;

        // это не учитывает, что надо расширения разные нужны. Cache не должен быть глобальным
        Bitmap thumbnail = BitmapCache.getThumbnailByTitle(title);
        if (thumbnail != null && !thumbnail.isRecycled()) {
            response(target, title, thumbnail);
            return;
        }
        if (thumbnail != null && thumbnail.isRecycled()) BitmapCache.removeThumbnailByTitle(title);

        String url = BitmapCache.getPath(title);
        if (url == null) {
            // The WikiFetchr Q lookup is tried first; fetchThumbnailSource is the fallback when it
            // yields no URL.
            url = WikiFetchr.fetchThumbnailSourceQ(mResourceManager.getLang(),
                    title, THUMBNAIL_SIZE);//todo raise quality!!
            if (url == null) {
                url = WikiFetchr.fetchThumbnailSource(mResourceManager.getLang(),
                        title, THUMBNAIL_SIZE);//TODO raise quality!!
            }
        }

        Bitmap bitmap;
        // An empty URL or the placeholder marker ends the request without calling the listener.
        if (url != null && !url.isEmpty() && !PLACE_HOLDER_PATH.equals(url)) {
            // The path is cached before the load, so a retry or another request for the title
            // skips the WikiFetchr lookup.
            BitmapCache.putPath(title, url);
            try {
                // get() blocks until Glide finishes; an interruption or load failure goes to
                // retryLater instead of delivering anything.
                bitmap = Glide.with(mContext).load(WikiFetchr.serverUrl(url))
                        .asBitmap().into(THUMBNAIL_SIZE, THUMBNAIL_SIZE).get();
            } catch (InterruptedException | ExecutionException e) {
                Log.e(TAG, "Can't create bitmap thumbnail :" + title, e);
                retryLater(target, title);
                return;
            }

            BitmapCache.putThumbnail(title, url, bitmap);
        }// TODo else {fallback picture}
        else {
            removeRequest(target, title);
            return;
        }
        response(target, title, bitmap);
    }

    private void response(final Handle handle, final String title, final Bitmap thumbnail) {
        // A successful result ends any retry sequence for this handle.
        glideErrorMap.remove(handle);
        // If the response thread has died, the request is dropped instead of being posted to a
        // dead looper.
        if (!mResponseHandler.getLooper().getThread().isAlive()) {
            removeRequest(handle, title);
            return;
        }
        //BUG: необходимо cохранять currentHandle! не должно совпадать с ответом!!!!!
        mResponseHandler.post(new Runnable() {
            public void run() {
                // The comparison uses identity, so the response is dropped unless the handle still
                // maps to this very String instance.
                if (requestMap.get(handle) != title) return;//TODO: не должно наступить в норме! пришло обновление
                requestMap.remove(handle);
                ThumbnailDownloaderListener listener = listenerMap.remove(handle);
                if (listener == null) return;
                // The listener was already removed, so a false answer discards the bitmap without
                // another attempt.
                if (listener.isResponseActual(handle, title)) {
                    listener.onThumbnailDownloaded(handle, thumbnail);
                }
            }
        });
    }

    private void removeRequest(Handle target, String title) {
        glideErrorMap.remove(target);
        synchronized (sLock) {
            String titleCurrent = requestMap.get(target);
            // The entry is removed only when it still holds this title, so a newer request for the
            // same handle survives.
            if (titleCurrent != null && titleCurrent.equals(title)) {
                requestMap.remove(target);
                listenerMap.remove(target);
            }
        }
    }

    public interface ThumbnailDownloaderListener<Handle> {
        /**
         * @param target    - target object that asked for a thumbnail
         * @param thumbnail - downloaded thumbnail
         */
        void onThumbnailDownloaded(Handle target, Bitmap thumbnail);

        /**
         * Called on the response thread just before delivery; returning false drops the bitmap.
         */
        boolean isResponseActual(Handle target, String title);
    }

    /**
     * Per-handle retry state kept in glideErrorMap between failed loads.
     */
    class GlideError {
        Handle mHandle;
        String mTitle;
        int mTryCounter = 3;

        GlideError(Handle target, String title) {
            mHandle = target;
            mTitle = title;
        }
    }
}
