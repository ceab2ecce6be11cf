/*
 * Checks under Robolectric that queueing a thumbnail for a page with no image still calls the
 * downloader's listener. The downloader thread is started and shown to be looping, and replies go
 * to the main looper. The listener sets a flag, and AppHost.runUntil waits for that flag with a
 * limit of 20000 before the thread is quit.
 */
package ru.lordetro.android.yourday.wikipedia;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.lordetro.android.yourday.AppHost;
import ru.lordetro.android.yourday.ResourceManager;
import ru.lordetro.android.yourday.reference.ManagedBitmap;
import ru.lordetro.android.yourday.reference.ManagedBitmapCache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailDownloaderTest {

    @Test
    public void pageWithoutImageStillCallsTheListener() throws Exception {
        AppHost.start();
        ThumbnailDownloader<String> downloader = new ThumbnailDownloader<>(new Host());
        downloader.start();
        CountDownLatch prepared = new CountDownLatch(1);
        // Running a countdown on the downloader's own looper proves that thread is already
        // handling messages before the handler and listener are set and work is queued.
        new Handler(downloader.getLooper()).post(prepared::countDown);
        prepared.await();
        AtomicBoolean called = new AtomicBoolean();
        downloader.setResponseHandler(new Handler(Looper.getMainLooper()));
        downloader.setListener((handle, thumbnail) -> called.set(true));

        assertNull(downloader.queueThumbnail("view", "No such page"));

        assertTrue(AppHost.runUntil(called::get, 20000));
        downloader.quit();
    }

    /**
     * Answers with zero sizes, null downloaders and a null placeholder, the shared
     * ManagedBitmapCache instance for both caches, and "en" as the language.
     */
    private static class Host implements ResourceManager {
        public int getDisplayHeight() { return 0; }
        public int getBigPictureSize() { return 0; }
        public Point getDisplaySize() { return new Point(); }
        public ManagedBitmapCache getThumbnailCache() { return ManagedBitmapCache.getInstance(); }
        public ManagedBitmapCache getBigPictureCache() { return ManagedBitmapCache.getInstance(); }
        public ManagedBitmap getBigPicturePlaceHolder() { return null; }
        /**
         * Fully qualified so the image package's ThumbnailDownloader does not clash with the
         * wikipedia one under test.
         */
        public ru.lordetro.android.yourday.image.ThumbnailDownloader getThumbnailDownloader() { return null; }
        public BigPictureDownloader getBigPictureDownloader() { return null; }
        public String getLang() { return "en"; }
    }
}
