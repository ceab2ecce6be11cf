/*
 * Keeps decoded images in two in-memory LRU caches, one for thumbnails and one for big pictures,
 * and sends removed ManagedBitmaps to a pool that later decodes can write into through
 * BitmapFactory.Options.inBitmap. A caller decodes the bounds, calls findBitmapForReuse to borrow
 * a pooled bitmap, decodes, then stores the result with putThumbnail or putBigPictureCache, which
 * flags it as cached. A placeholder bitmap can be swapped into every cache key that held the
 * previous one. Static helpers also scale or centre bitmaps, save a view or bitmap as a JPEG under
 * filesDir/images, share it through FileProvider with URI grants, and delete such files after an
 * hour.
 */
package ru.lordetro.android.yourday.reference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import androidx.core.content.FileProvider;
import androidx.collection.LruCache;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ru.lordetro.android.yourday.R;


/**
 * The caches and the reuse pool are static but only built by the constructor, so call
 * getInstance() before any static put or get, or they hit a null cache.
 */
public class ManagedBitmapCache {

    private static final String FILE_PROVIDER_AUTHORITY = "ru.lordetro.android.yourday";
    private static final String TAG = "BitmapCache";
    private static final String DIRECTORY_NAME = "InThisDay";

    /**
     * On KitKat and later, evicted bitmaps wait here to back new decodes. Soft references let the
     * collector reclaim them under memory pressure.
     */
    private static Set<SoftReference<ManagedBitmap>> mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<ManagedBitmap>>());
    /**
     * Keys are strings chosen by the caller; one ManagedBitmap may sit under several keys and in
     * both caches, which is why removal checks both caches before pooling.
     */
    private static LruCache<String, ManagedBitmap> mThumbnailCache;
    private static LruCache<String, ManagedBitmap> mBigPictureCache;

    /**
     * Unlike the caches this is instance state, so it exists only on the object returned by
     * getInstance.
     */
    private ManagedBitmap mPlaceHolderBitmap;

    private static ManagedBitmapCache sInstance;

    private ManagedBitmapCache() {
        initThumbnailCache();
        initBigPictureCache();
        initThumbnailCache();
    }

    /**
     * The first call builds the static caches as a side effect; every later call returns that same
     * object.
     */
    public static ManagedBitmapCache getInstance() {
        return sInstance == null ? sInstance = new ManagedBitmapCache() : sInstance;
    }

    public static LruCache<String, ManagedBitmap> getThumbnailCache() {
        return mThumbnailCache;
    }

    public static void putThumbnail(String key, ManagedBitmap thumbnail) {
        // androidx LruCache throws NullPointerException for a null key or value, so a null
        // thumbnail fails here before its flag is set.
        mThumbnailCache.put(key, thumbnail);
        thumbnail.setIsCached(true);
    }

    public static ManagedBitmap getThumbnail(String key) {
        // Returns null on a miss; a hit also moves the entry to the most recently used end, which
        // delays its eviction.
        return mThumbnailCache.get(key);
    }

    public static void putBigPictureCache(String key, ManagedBitmap thumbnail) {
        mBigPictureCache.put(key, thumbnail);
        thumbnail.setIsCached(true);
    }

    public static ManagedBitmap getBigPictureCache(String key) {
        // Same lookup as getThumbnail, against the 16-entry cache.
        return mBigPictureCache.get(key);
    }

    private static void initThumbnailCache() {
        // With the default entry size, 64 is a count of entries, not bytes. entryRemoved runs on
        // eviction, on explicit removal and when a key is overwritten. On KitKat and later the
        // bitmap keeps its cached flag and goes to the pool once no key of either cache holds it;
        // earlier versions only clear the flag.
        mThumbnailCache = new LruCache<String, ManagedBitmap>(64) {
            @Override
            protected void entryRemoved(boolean evicted, String key, ManagedBitmap oldValue, ManagedBitmap newValue) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The cache's own map no longer holds the removed entry when this runs, so
                    // isCached finds only other keys; putting the same bitmap again under its own
                    // key keeps it out of the pool.
                    if (isCached(oldValue)) return;
                    synchronized (mReusableBitmaps) {
                        mReusableBitmaps.add(new SoftReference<>(oldValue));
                    }
                } else {
                    // Below KitKat nothing is pooled, and the flag is cleared even if the other
                    // cache still holds the bitmap.
                    oldValue.setIsCached(false);
                }
            }
        };
    }

    private static void initBigPictureCache() {
        // Holds at most 16 entries, with the same removal handling as the thumbnail cache.
        mBigPictureCache = new LruCache<String, ManagedBitmap>(16) {
            @Override
            protected void entryRemoved(boolean evicted, String key, ManagedBitmap oldValue, ManagedBitmap newValue) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (isCached(oldValue)) return;
                    synchronized (mReusableBitmaps) {
                        mReusableBitmaps.add(new SoftReference<>(oldValue));
                    }
                } else {
                    oldValue.setIsCached(false);
                }
            }
        };
    }

    /**
     * Whether a key of either cache still holds the bitmap, so it must stay out of the pool.
     */
    private static boolean isCached(ManagedBitmap bitmap) {
        // snapshot copies a whole cache, so each removal costs a scan of up to 64 + 16 = 80
        // entries.
        return mThumbnailCache.snapshot().containsValue(bitmap)
                || mBigPictureCache.snapshot().containsValue(bitmap);
    }

    /**
     * Call after a bounds pass has filled outWidth, outHeight and inSampleSize, which the size
     * check reads. inBitmap is left untouched when nothing fits.
     */
    public static void findBitmapForReuse(BitmapFactory.Options options) {
        // Decoding into a reused bitmap needs a mutable target.
        options.inMutable = true;
        // The pool stays locked for the whole search and hand-out, so two decodes cannot take the
        // same entry; getBitmapFromReusableSet locks the same monitor again, which Java allows
        // because monitors are reentrant.
        synchronized (mReusableBitmaps) {
            if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
                ManagedBitmap managedBitmap;
                if ((managedBitmap = getBitmapFromReusableSet(options)) != null) {
                    Bitmap reusableBitmap;
                    // If the entry has no bitmap, inBitmap stays unset and the decode allocates a
                    // new one.
                    if ((reusableBitmap = managedBitmap.getBitmap()) != null) {
                        options.inBitmap = reusableBitmap;
                        Log.d(TAG, "Find for reuse!");
                    }
                }
            }
        }
    }

    private static ManagedBitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        ManagedBitmap bitmap = null;
        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
            synchronized (mReusableBitmaps) {
                final Iterator<SoftReference<ManagedBitmap>> iterator = mReusableBitmaps.iterator();
                Bitmap currentBitmap;
                ManagedBitmap currentEntry;
                // Entries whose bitmap is gone or immutable are dropped. Cleared soft references
                // are skipped.
                while (iterator.hasNext()) {
                    // get() returns null once the collector has reclaimed the referent; such
                    // references stay in the set and are walked again on every later search.
                    currentEntry = iterator.next().get();
                    if (currentEntry != null) {
                        currentBitmap = currentEntry.getBitmap();

                        if (currentBitmap != null && currentBitmap.isMutable()) {
                            if (canUseForInBitmap(currentBitmap, options)) {
                                // The first entry that fits is taken, not the smallest, so a large
                                // bitmap may back a small decode.
                                bitmap = currentEntry;

                                // Remove from reusable set so it can't be used again.
                                iterator.remove();
                                break;
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        boolean result = true;
        // From KitKat on, a decode may reuse any mutable bitmap with enough bytes, so the check
        // compares allocation size rather than dimensions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only inSampleSize 1 is accepted, so the divisions below leave the bounds unchanged.
            if (targetOptions.inSampleSize != 1)
                return false;

            int width = targetOptions.outWidth / targetOptions.inSampleSize;
            int height = targetOptions.outHeight / targetOptions.inSampleSize;

            // Example: a 200x100 decode into an ARGB_8888 candidate needs 200*100*4 = 80000 bytes
            // of the candidate's allocation. The candidate's config is used, not the target's.
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
            // getAllocationByteCount needs API 19, which the KitKat branch guarantees.
            if (byteCount > candidate.getAllocationByteCount()) {
                result = false;
            }
        } else {
            // Before KitKat, a reuse target must match the decoded size exactly and the image must
            // not be subsampled.
            if (candidate.getWidth() != targetOptions.outWidth
                    || candidate.getHeight() != targetOptions.outHeight
                    || targetOptions.inSampleSize > 1) {
                result = false;
            }
        }
        return result;
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Configs not listed above, including null, count as one byte per pixel.
        return 1;
    }

    /**
     * standartSizes needs at least three entries: 0 landscape, 1 square, 2 portrait. The input is
     * recycled, unless it already has the target size and comes back itself, and must not be used
     * afterwards.
     */
    public Bitmap standartizeBitmap(Bitmap bitmap, Point[] standartSizes) {
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        float k = 0;
        int bitmapOrientation = 0;
        if (bitmapW > bitmapH) {
            bitmapOrientation = 0;
            // k is the share of the longer side that the shorter side lacks; 1000x500 gives k =
            // 0.5, so it stays landscape.
            k = ((float) (bitmapW - bitmapH)) / bitmapW;
        } else if (bitmapW == bitmapH) {
            bitmapOrientation = 1;
        } else {
            bitmapOrientation = 2;
            // The same ratio, measured against the height; 600x800 gives k = 0.25, so it stays
            // portrait.
            k = ((float) (bitmapH - bitmapW)) / bitmapH;
        }
        // Sides within 5% count as square. For example, 1000x960 gives k = 0.04, so the image is
        // stretched to the fixed square size.
        if (k < 0.05f) {//5%
            bitmapOrientation = 1;
        }


        int calculatedW;
        int calculatedH;
        if (bitmapOrientation == 0) {
            calculatedW = standartSizes[bitmapOrientation].x;
            // Width is fixed and the aspect ratio is kept. Example: 800x400 to width 400 gives
            // height 200.
            calculatedH = bitmapH * calculatedW / bitmapW;
        } else if (bitmapOrientation == 1) {
            calculatedW = standartSizes[bitmapOrientation].x;
            // Squares and near-squares ignore their own aspect ratio and take both sides from
            // standartSizes[1].
            calculatedH = standartSizes[bitmapOrientation].y;

        } else {
            calculatedH = standartSizes[bitmapOrientation].y;
            // Height is fixed and the width follows the ratio: 300x600 scaled to height 400 gives
            // width 300*400/600 = 200, and integer division truncates any fraction.
            calculatedW = bitmapW * calculatedH / bitmapH;
        }

        // Passing false means no bilinear filtering: scaling is faster, but edges come out
        // blockier.
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, calculatedW, calculatedH, false);

        // createScaledBitmap returns the same object when the size already matches, and recycling
        // it then would destroy the result.
        if (smallBitmap != bitmap)
            bitmap.recycle();
        return smallBitmap;
    }


    private void toRecycle(ManagedBitmap oldValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            synchronized (mReusableBitmaps) {
                mReusableBitmaps.add(new SoftReference<>(oldValue));
            }
        } else {
            oldValue.setIsCached(false);
        }
    }

    /**
     * Centres the bitmap on a new canvasSize bitmap with the same config and recycles the input,
     * so callers must use only the return value; uncovered areas keep the new bitmap's zeroed
     * pixels.
     */
    public Bitmap makeOnCanvas(Bitmap bitmap, Point canvasSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(canvasSize.x, canvasSize.y, bitmap.getConfig());

        Canvas canvas = new Canvas(result);
        // A bitmap larger than the canvas gets a negative offset and its edges are cropped.
        // Example: 300x200 on 400x400 is drawn at (50, 100).
        int centerX = (canvasSize.x - width) / 2;
        int centerY = (canvasSize.y - height) / 2;

        canvas.drawBitmap(bitmap, centerX, centerY, null);
        // Recycled only after drawBitmap has copied its pixels onto the canvas.
        bitmap.recycle();
        return result;
    }

    /**
     * Builds the placeholder from the app's placeholder drawable once; later calls keep it.
     */
    public void setPlaceHolderBitmap(Activity activity) {
        if (mPlaceHolderBitmap == null) {
            ManagedBitmap placeHolderBitmap = new ManagedBitmap(BitmapFactory.decodeResource(
                    activity.getResources(), R.drawable.ic_system_icon_black));
            placeHolderBitmap.setIsUnrecyclable(true);
            setPlaceHolderBitmap(placeHolderBitmap);
        }
    }

    /**
     * Every key in either cache that held the old placeholder now holds the new one; the new
     * placeholder is flagged as cached and the old one unflagged. Passing null or the current
     * placeholder does nothing.
     */
    public void setPlaceHolderBitmap(ManagedBitmap placeHolderBitmap) {
        // On the first call there is no old placeholder, so no cache entry is replaced.
        if (placeHolderBitmap != null && !placeHolderBitmap.equals(mPlaceHolderBitmap)) {

            // Locking the cache object makes other code that locks the same object wait until
            // every old key has been rewritten.
            synchronized (mThumbnailCache) {
                // Each overwrite fires entryRemoved for the old placeholder. On KitKat and later
                // it goes to the reuse pool once, when no key of either cache holds it any more.
                replaceBitmap(placeHolderBitmap, mPlaceHolderBitmap, mThumbnailCache);
            }

            synchronized (mBigPictureCache) {
                replaceBitmap(placeHolderBitmap, mPlaceHolderBitmap, mBigPictureCache);
            }

            placeHolderBitmap.setIsCached(true);

            // The old placeholder is unflagged only after both caches have stopped pointing at it.
            if (mPlaceHolderBitmap != null)
                mPlaceHolderBitmap.setIsCached(false);
            mPlaceHolderBitmap = placeHolderBitmap;
        }
    }

    /**
     * Points every key of the cache that holds oldBitmap at newBitmap instead; if any argument is
     * null, nothing changes.
     */
    public static void replaceBitmap(ManagedBitmap newBitmap, ManagedBitmap oldBitmap, LruCache<String, ManagedBitmap> cache) {
        if (newBitmap != null && oldBitmap != null && cache != null) {
            // Iterating a snapshot lets put() change the cache without disturbing the loop.
            Map<String, ManagedBitmap> snapshot = cache.snapshot();
            // The value check lets a cache that never held the old bitmap skip the key scan.
            if (snapshot.values().contains(oldBitmap)) {
                Iterator<String> iterator = snapshot.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // oldBitmap.equals decides the match; each put also moves its key to the most
                    // recently used end.
                    if (oldBitmap.equals(snapshot.get(key))) {
                        cache.put(key, newBitmap);
                    }
                }
            }
        }
    }

    /**
     * Returns the content URI of a JPEG of the view as it is drawn now, or null if saving fails;
     * the view must already have a non-zero size for the drawing cache to exist.
     */
    public static Uri saveViewToFile(View view, Context context) {

        view.setDrawingCacheEnabled(true);
        // Copy the drawing cache before disabling it, because disabling may release that bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return saveBitmapToFile(bitmap, context);

    }

    public static void grandUriPermission(Context context, Intent intent, Uri uri, int mode) {
        // The receiving app is not known in advance, so every activity that can handle the intent
        // gets the grant.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, mode);
        }
    }

    /**
     * Grants both read and write access, so receivers can also overwrite the shared file.
     */
    public static void grandUriPermission(Context context, Intent intent, Uri uri) {
        grandUriPermission(context, intent, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Writes a full-quality JPEG of the bitmap under a random name and returns its FileProvider
     * content URI, or null if any step of writing throws.
     */
    public static Uri saveBitmapToFile(Bitmap bitmap, Context context) {
        bitmap = Bitmap.createBitmap(bitmap);

        String fileName = UUID.randomUUID().toString() + ".jpg";

        Uri fileUri = null;
        File file = null;
        OutputStream outputStream = null;
        try {
            // Files go under filesDir/images with a random name. FILE_PROVIDER_AUTHORITY must
            // match the app's FileProvider, or getUriForFile throws.
            File dirFile = new File(context.getFilesDir(), "images");

            if (!dirFile.exists()) {
                // The result of mkdirs is not checked; if it fails, the FileOutputStream below
                // throws and the method returns null.
                dirFile.mkdirs();
            }

            file = new File(dirFile, fileName);

            outputStream = new FileOutputStream(file);
            // JPEG has no alpha channel, so transparent areas come out opaque.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream))
                throw new IOException("Can't compress bitmap");
            outputStream.flush();
        } catch (Throwable e) {
            // Because Throwable is caught, errors such as OutOfMemoryError also end in a null
            // result instead of reaching the caller.
            Log.e(TAG, "Can't save bitmap to file:", e);
            // Nulling file makes the method return null; the partly written file stays on disk
            // until deleteTempFiles removes it.
            file = null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Can't close file:", e);
                }
            }
        }

        // getUriForFile runs outside the try, so an exception it throws reaches the caller.
        if (file != null)
            fileUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);

        return fileUri;
    }

    /**
     * Deletes files in filesDir/images that are more than an hour old, the directory
     * saveBitmapToFile writes to.
     */
    public static void deleteTempFiles(Context context) {
        File dirFile = new File(context.getFilesDir(), "images");
        long now = System.currentTimeMillis();
        // Nothing happens if saveBitmapToFile has never created the directory.
        if (!dirFile.exists() || !dirFile.isDirectory())
            return;

        String[] files = dirFile.list();
        // Files newer than 3,600,000 ms (one hour) are kept, so recently shared images are still
        // there for their receivers.
        for (String fileName : files) {
            // A failed delete is ignored, and the file is tried again on the next call.
            File currentFile = new File(dirFile, fileName);
            // delete files older than one hour
            if (now - currentFile.lastModified() > 1000 * 60 * 60)
                currentFile.delete();
        }
    }


    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED means mounted with read and write access; read-only media report
        // MEDIA_MOUNTED_READ_ONLY, so the method returns false for them.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}
