/*
 * Process-wide image helpers. An LRU holds thumbnail bitmaps keyed by path, and a title-to-path
 * map lets them be found by title. Bitmaps or view snapshots are written as WEBP files under
 * files/images and exposed as FileProvider URIs; a helper grants those URIs to intent handlers,
 * and files older than an hour are cleaned up. Bitmaps are also resized to orientation-specific
 * targets or centred on a fixed canvas. All state is static; the singleton is needed only for
 * makeOnCanvas.
 */
package ru.lordetro.android.yourday.image;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.collection.LruCache;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BitmapCache {
    private static final String FILE_PROVIDER_AUTHORITY = "ru.lordetro.android.yourday";
    private static final String TAG = "vdnh.BitmapCache";

    private static BitmapCache sInstance = null;

    /**
     * Title to cache key (file path). removeThumbnailByTitle drops only the bitmap and leaves this
     * mapping in place.
     */
    private static Map<String, String> sPathCache = new HashMap<>();
    // Кеш миниатюр. Ключ - путь к файлу, значение - миниатюра файла
    private static int cacheSize = 1024 * 1024 * 16;  // Кеш на 64 миниатюры по 256Кб.
    // TODO: Вычислять cacheSize в зависимости доступной памяти.
    private static LruCache<String, Bitmap> sThumbnailCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };


    private Bitmap mPlaceHolderBitmap;

    /**
     * Deletes files in files/images whose last modification is more than 3600000 ms (one hour)
     * old. saveBitmapToFile writes its files there.
     */
    public static void deleteTempFiles(Context context) {
        File filesDir = new File(context.getFilesDir(), "images");
        long now = System.currentTimeMillis();
        if (filesDir.exists() && filesDir.isDirectory()) {
            for (String filename : filesDir.list()) {
                File file = new File(filesDir, filename);
                if (now - file.lastModified() > 1000 * 60 * 60) {
                    file.delete();
                }
            }
        }
    }

    public static BitmapCache getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }
        return sInstance;
    }

    public static String getPath(String title) {
        return sPathCache.get(title);
    }

    /**
     * A recycled bitmap is removed from the cache and reported as a miss, so its entry does not
     * keep occupying capacity.
     */
    public static Bitmap getThumbnail(String key) {
        Bitmap bitmap = sThumbnailCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            sThumbnailCache.remove(key);
            return null;
        }
        return bitmap;
    }

    /**
     * Two lookups: title to key, then key to bitmap. It returns null if the title is unknown or
     * the bitmap is gone or recycled.
     */
    public static Bitmap getThumbnailByTitle(String title) {
        Bitmap bitmap = null;
        String key = sPathCache.get(title);
        if (key != null) {
            bitmap = getThumbnail(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        return null;
    }

    public static void grandUriPermission(Context context, Intent intent, Uri uri) {
        // Default grant is both read and write.
        grandUriPermission(context, intent, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    // При использовании FileProvider нужно явно давать разрешения при путешествии ресурса между
    // активити.
    public static void grandUriPermission(Context context, Intent intent, Uri uri, int perm) {
        // Resolves the intent as it stands, so the intent should be fully built first. Every
        // activity that can handle it gets the URI permission.
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, perm);
        }
    }

    /**
     * Only MEDIA_MOUNTED, meaning read-write, counts. Read-only or absent storage returns false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static void putPath(String title, String path) {
        // Null or empty titles or paths are ignored. An existing title is overwritten.
        if (title != null && !title.isEmpty() &&
                path != null && !path.isEmpty()
                ) {
            sPathCache.put(title, path);
        }
    }

    /**
     * The first bitmap stored under a key wins, and later puts for that key do not replace it. The
     * title mapping is still updated, even when the bitmap was not stored.
     */
    public static void putThumbnail(String title, String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        synchronized (sThumbnailCache) {
            if (sThumbnailCache.get(key) == null) {
                sThumbnailCache.put(key, bitmap);
            }
        }
        if (title != null) {
            sPathCache.put(title, key);
        }
    }

    /**
     * After this call getThumbnailByTitle returns null until putThumbnail stores a bitmap for the
     * key again.
     */
    public static void removeThumbnailByTitle(String title) {
        String key = sPathCache.get(title);
        if (key != null) {
            sThumbnailCache.remove(key);
        }
    }

    /**
     * Writes at WEBP quality 100 to files/images under a random UUID name and returns a content
     * URI for FILE_PROVIDER_AUTHORITY. Any failure, including compress returning false, is logged
     * and yields null. The argument is not recycled.
     */
    public static Uri saveBitmapToFile(Bitmap bitmap, Context context) {
        Bitmap workBitmap = Bitmap.createBitmap(bitmap);
        File image = null;
        OutputStream outfile = null;
        String filename = UUID.randomUUID().toString() + ".webp";

        try {
            File outputDir = new File(context.getFilesDir(), "images");
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            image = new File(outputDir, filename);
            outfile = new FileOutputStream(image);

            if (!workBitmap.compress(Bitmap.CompressFormat.WEBP, 100, outfile)) {
                throw new IOException("Can't compress bitmap");
            }
            outfile.flush();

        } catch (Throwable e) {
            Log.e(TAG, "Can't save bitmap to file:", e);
            image = null;
        } finally {
            if (outfile != null) {
                try {
                    outfile.close();
                } catch (IOException e) {
                    Log.e(TAG, "Can't close file:", e);
                }
            }
        }

        if (image != null) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, image);
        }
        return null;
    }

    public static Uri saveViewToFile(View view, Context context) {
        // The drawing cache is switched off again on both paths. The snapshot is copied first
        // because disabling the cache destroys the cache bitmap.
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        if (cache == null) {
            view.setDrawingCacheEnabled(false);
            return null;
        }

        Bitmap workBitmap = Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        return saveBitmapToFile(workBitmap, context);
    }

    // Преобразуем изображение к нужному размеру.
    public static Bitmap standartizeBitmap(Bitmap bitmap, Point[] spec) {
        // spec is indexed by orientation and needs three entries: [0] gives the width for
        // landscape, [1] the width and height for square, and [2] the height for portrait. Aspect
        // ratio is kept except for square. The input bitmap is recycled, unless it already has the
        // target size and is returned itself.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int orientation = 0;  /* 0 - Горизонтальное изображение. */
        /* 1 - Квадратное изображение. */
        /* 2 - Вертикальное изображение. */
        int targetWidth = 0;
        int targetHeight = 0;
        float bitmapCoeff = 0.0f;
        float tolerance = 0.05f;

        // bitmapCoeff is the side difference over the longer side. Below 0.05 the image counts as
        // square, e.g. 1000x960 gives 40/1000 = 0.04 and is stretched to exactly spec[1].
        if (bitmapWidth > bitmapHeight) {
            orientation = 0;
            bitmapCoeff = (float)(bitmapWidth - bitmapHeight) / bitmapWidth;
        } else if (bitmapWidth == bitmapHeight) {
            orientation = 1;
            bitmapCoeff = 0;
        } else {
            orientation = 2;
            bitmapCoeff = (float)(bitmapHeight - bitmapWidth) / bitmapHeight;
        }

        if (bitmapCoeff < tolerance) {
            orientation = 1;
        }

        if (orientation == 0) {  /* Горизонтальное. */
            targetWidth = spec[orientation].x;
            // Height follows the aspect ratio with integer truncation, e.g. spec[0].x = 800 on
            // 1200x600 gives 800*600/1200 = 400.
            targetHeight = targetWidth * bitmapHeight / bitmapWidth;
        } else if (orientation == 1) { /* Квадратное. */
            targetWidth = spec[orientation].x;
            targetHeight = spec[orientation].y;
        } else {  /* Вертикальное. */
            targetHeight = spec[orientation].y;
            // Width follows the aspect ratio, e.g. spec[2].y = 800 on 600x1200 gives 800*600/1200
            // = 400.
            targetWidth = targetHeight * bitmapWidth / bitmapHeight;
        }
        // Scaling uses no filtering, so it is fast but not smoothed.
        Bitmap workBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
        if (workBitmap != bitmap) {
            bitmap.recycle();
        }
        return workBitmap;
    }

    /**
     * Creates a canvas of spec's size with the input's config and draws the input centred. A
     * larger input gets negative offsets and is cropped evenly. Example: 400x300 on 500x500 starts
     * at (50,100). The input is recycled.
     */
    public Bitmap makeOnCanvas(Bitmap bitmap, Point spec) {
        int startWidth = bitmap.getWidth();
        int startHeight = bitmap.getHeight();
        int canvasWidth = spec.x;
        int canvasHeight = spec.y;

        Bitmap book = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(book);
        // Центрируем изображение на канвасе.
        int startX = (canvasWidth - startWidth) / 2;
        int startY = (canvasHeight - startHeight) / 2;
        canvas.drawBitmap(bitmap, startX, startY, null);
        bitmap.recycle();
        return book;
    }
}
