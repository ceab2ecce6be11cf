/*
 * Checks that BitmapCache.standartizeBitmap, given a 192x192 bitmap that already equals the second
 * of its three target sizes, returns a bitmap that is still usable rather than recycled.
 */
package ru.lordetro.android.yourday.image;

import android.graphics.Bitmap;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    @Test
    public void standartizeKeepsAnAlreadyRightSizedBitmapUsable() {
        Bitmap square = Bitmap.createBitmap(new int[192 * 192], 192, 192, Bitmap.Config.ARGB_8888);
        Point[] spec = {new Point(192, 153), new Point(192, 192), new Point(153, 192)};

        Bitmap result = BitmapCache.standartizeBitmap(square, spec);

        assertFalse(result.isRecycled());
    }
}
