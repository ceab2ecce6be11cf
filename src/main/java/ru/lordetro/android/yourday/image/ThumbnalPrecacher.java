/*
 * Warms the shared BitmapCache for URL and title pairs through a pool of HandlerThreads that is
 * managed like the downloader pool: it is created once, shared by the registered contexts and shut
 * down when the last one stops it. Each request records the title's URL path in BitmapCache and,
 * if no thumbnail is cached for the title, starts an asynchronous Glide load whose bitmap is
 * stored in the cache. Nothing is returned to the caller; results only appear in BitmapCache.
 */
package ru.lordetro.android.yourday.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.lordetro.android.yourday.wikipedia.WikiFetchr;

/**
 * Handle must override hashCode and equals methods for correct work with HashMap
 */
public class ThumbnalPrecacher<Handle> extends HandlerThread {
    protected static final String TAG = "vdnh.TPrecacher";
    private static final int MESSAGE_PRECACHE = 0;
    static private ThumbnalPrecacher[] sPull = null;
    /**
     * Registered contexts; the pool is torn down when this list becomes empty.
     */
    static private ArrayList<Context> sUsers = new ArrayList<Context>();
    private Map<Handle, String> requestMap =
            Collections.synchronizedMap(new HashMap<Handle, String>());
    private List<Handle> mDeferredQueue =
            Collections.synchronizedList(new ArrayList<Handle>());
    private Handler mHandler;
    Context mContext;

    public ThumbnalPrecacher(Context context) {
        super(TAG);
        mContext = context;
    }

    public static void queueThumbnailS(String id, String title) {
        if (sPull == null) return;
        // The worker with the smallest queue is chosen and ties keep the earlier one. The id is
        // passed as the handle and used as the URL.
        ThumbnalPrecacher goodDownloader = sPull[0];
        for (ThumbnalPrecacher downloader : sPull) {
            downloader.getQueueSize();
            if (downloader.getQueueSize() < goodDownloader.getQueueSize())
                goodDownloader = downloader;
        }
        goodDownloader.queueThumbnail(id, title);
    }

    public static void startPullOfDownloaders() {
        for (ThumbnalPrecacher downloader : sPull) {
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
     * @param context   - its application context is used for loading
     */
    public static void createPullOfDownloaders(int howMuch, Context context) {
        sUsers.add(context);
        if (sPull == null) {
            sPull = new ThumbnalPrecacher[howMuch];
            for (int i = 0; i < howMuch; i++) {
                // Workers keep the application context, so they do not hold onto the registering
                // component.
                sPull[i] = new ThumbnalPrecacher(context.getApplicationContext());
            }
        }
    }

    public static void stopPullOfDownloaders(Context user) {
        sUsers.remove(user);
        // Once the last context leaves, every worker is cleared and quit and the pool is dropped,
        // so a later create builds fresh threads.
        if (sUsers.size() == 0) {
            for (ThumbnalPrecacher downloader : sPull) {
                if (downloader.requestMap != null) downloader.requestMap.clear();
                downloader.quit();
            }
            sPull = null;
        }
    }

    public void queueThumbnail(Handle target, String title) {
        // Null handles or titles are logged and ignored.
        if (target == null || title == null) {
            Log.w(TAG, "Null!!! handle:" + target + " title" + title);
            return;
        }
        // The handle must be a String URL, otherwise this cast throws ClassCastException.
        String url = (String) target;
        // Recorded before the cache check, so a later download request for this title can find its
        // URL through BitmapCache.getPath without asking WikiFetchr.
        BitmapCache.putPath(title, url);
        //there is must be thread synchronized
        if (BitmapCache.getThumbnailByTitle(title) != null) return;

        // Called directly on the caller's thread, not posted to the worker.
        glideDownload(url);
    }

    /**
     * Do not use for calculate sync delay or task count.
     * His value may changed right after call to clear or add values
     *
     * @return count of queued requests
     */
    private int getQueueSize() {
        int size = requestMap.size();
        return size;
    }

    @Override
    protected void onLooperPrepared() {
        // Handler() binds to the worker thread's looper, because this runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_PRECACHE) {
                    Handle target = (Handle) msg.obj;
                    String title = requestMap.get(target);
                    if (title == null || title.isEmpty()) return;//TODO:report!
                    handlePrecacheRequest(target);
                }
            }
        };
        // Drained newest first, without the lock that the downloader uses for its deferred queue.
        if (mDeferredQueue.size() > 0) {
            for (int i = mDeferredQueue.size() - 1; i >= 0; i--) {
                Handle request = mDeferredQueue.get(i);
                mHandler.obtainMessage(MESSAGE_PRECACHE, request).sendToTarget();
                mDeferredQueue.remove(i);
            }
        }
    }

    private void glideDownload(final String url) {
        Glide.with(mContext).load(WikiFetchr.serverUrl(url))
                .asBitmap().into(new SimpleTarget<Bitmap>(352, 352) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                // A null title is passed, so the bitmap is stored only under its URL.
                BitmapCache.putThumbnail(null, url, resource);
            }
        });
    }

    private void handlePrecacheRequest(final Handle target) {
        String title = requestMap.get(target);
        // Ends early when the title already has a cached thumbnail.
        Bitmap thumbnail = BitmapCache.getThumbnailByTitle(title);
        if (thumbnail != null) return;

        String url = (String) target;
    }
}
