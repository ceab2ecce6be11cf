package ru.lordetro.android.yourday;

import android.graphics.Point;

import ru.lordetro.android.yourday.image.ThumbnailDownloader;
import ru.lordetro.android.yourday.reference.ManagedBitmap;
import ru.lordetro.android.yourday.reference.ManagedBitmapCache;

/**
 * Display sizes, bitmap caches, the thumbnail downloader and the current language, implemented by
 * SingleFragmentActivity.
 */
public interface ResourceManager {
    public int getDisplayHeight();
    public int getBigPictureSize();
    public Point getDisplaySize();
    public ManagedBitmapCache getThumbnailCache();
    public ManagedBitmapCache getBigPictureCache();
    public ManagedBitmap getBigPicturePlaceHolder();
    public ThumbnailDownloader getThumbnailDownloader();
    public String getLang();
}
