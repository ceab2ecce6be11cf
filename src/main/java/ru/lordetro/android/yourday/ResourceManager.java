/*
 * Contract through which hosted fragments get display measurements, the thumbnail and big-picture
 * caches and downloaders, a big-picture placeholder and the current language;
 * SingleFragmentActivity implements it.
 */
package ru.lordetro.android.yourday;

import android.graphics.Point;

import ru.lordetro.android.yourday.image.ThumbnailDownloader;
import ru.lordetro.android.yourday.reference.ManagedBitmap;
import ru.lordetro.android.yourday.reference.ManagedBitmapCache;
import ru.lordetro.android.yourday.wikipedia.BigPictureDownloader;

public interface ResourceManager {
    public int getDisplayHeight();
    public int getBigPictureSize();
    public Point getDisplaySize();
    public ManagedBitmapCache getThumbnailCache();
    public ManagedBitmapCache getBigPictureCache();
    public ManagedBitmap getBigPicturePlaceHolder();
    public ThumbnailDownloader getThumbnailDownloader();
    public BigPictureDownloader getBigPictureDownloader();
    public String getLang();
}
