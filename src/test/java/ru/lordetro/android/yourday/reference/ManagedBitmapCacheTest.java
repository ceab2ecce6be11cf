/*
 * Robolectric tests of ManagedBitmapCache: standartizeBitmap on a bitmap that already has a target
 * size, and which bitmaps putThumbnail and setPlaceHolderBitmap return to the reuse pool that
 * findBitmapForReuse hands out. takenFromPool drains that pool for 8x8 decodes while counting one
 * bitmap, so a call with null first clears what earlier work left behind.
 */
package ru.lordetro.android.yourday.reference;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ManagedBitmapCacheTest {

    @Test
    public void standartizeKeepsAnAlreadyRightSizedBitmapUsable() {
        Bitmap square = Bitmap.createBitmap(new int[96 * 96], 96, 96, Bitmap.Config.ARGB_8888);
        Point[] sizes = {new Point(96, 76), new Point(96, 96), new Point(76, 96)};

        Bitmap result = ManagedBitmapCache.getInstance().standartizeBitmap(square, sizes);

        assertFalse(result.isRecycled());
    }

    @Test
    public void overwritingOneKeyKeepsABitmapOtherKeysHoldOutOfThePool() {
        // Creates the singleton before the static calls below.
        ManagedBitmapCache.getInstance();
        takenFromPool(null);
        ManagedBitmap shared = managed();
        ManagedBitmapCache.putThumbnail("shared-1", shared);
        ManagedBitmapCache.putThumbnail("shared-2", shared);

        // Overwriting "shared-1" must not pool the bitmap while "shared-2" still holds it, so it
        // is taken zero times.
        ManagedBitmapCache.putThumbnail("shared-1", managed());

        assertEquals(0, takenFromPool(shared.getBitmap()));
    }

    @Test
    public void replacedPlaceholderEntersThePoolOnce() {
        ManagedBitmapCache cache = ManagedBitmapCache.getInstance();
        ManagedBitmap old = managed();
        cache.setPlaceHolderBitmap(old);
        ManagedBitmapCache.putThumbnail("holder-1", old);
        ManagedBitmapCache.putThumbnail("holder-2", old);
        takenFromPool(null);

        // The replaced placeholder is also held by two keys, yet it must reach the pool exactly
        // once.
        cache.setPlaceHolderBitmap(managed());

        assertEquals(1, takenFromPool(old.getBitmap()));
    }

    private static ManagedBitmap managed() {
        return new ManagedBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /** Empties the reuse pool for 8x8 decodes and counts how often it handed out the bitmap. */
    private static int takenFromPool(Bitmap bitmap) {
        int count = 0;
        while (true) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = 8;
            options.outHeight = 8;
            options.inSampleSize = 1;
            ManagedBitmapCache.findBitmapForReuse(options);
            // A null inBitmap means no fitting bitmap is left. The loop relies on each call taking
            // the bitmap it hands out out of the pool.
            if (options.inBitmap == null) return count;
            if (options.inBitmap == bitmap) count++;
        }
    }
}
