/*
 * Abstract base for activities that host one fragment and give it shared image resources through
 * ResourceManager. onCreate applies the stored theme before inflating the layout and installs the
 * toolbar. It then starts the thumbnail downloader and precacher groups, bound to a Handler made
 * on the main thread. onDestroy stops both groups and quits the big-picture downloader if one was
 * ever created. Subclasses provide the fragment through createFragment and setFragment; display
 * size, big-picture side length, caches and language are computed on each call rather than stored.
 */
package ru.lordetro.android.yourday;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.wrappers.InstantApps;

import ru.lordetro.android.yourday.image.ThumbnailDownloader;
import ru.lordetro.android.yourday.image.ThumbnalPrecacher;
import ru.lordetro.android.yourday.reference.ManagedBitmap;
import ru.lordetro.android.yourday.reference.ManagedBitmapCache;
import ru.lordetro.android.yourday.utils.ApplicationPreferences;
import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.BigPictureDownloader;

public abstract class SingleFragmentActivity extends AppCompatActivity implements ResourceManager {
    public final static String TAG = "SingleFragmentActivity";

    protected abstract Fragment createFragment();
    protected Toolbar mToolbar;
    private Handler mHandler;
    private ManagedBitmap mPlaceHolderBitmap;
    private ThumbnailDownloader<ImageView> mThumbnailDownloader;
    private BigPictureDownloader<ImageView> mBigPictureDownloader;
    /** The fact card fragment shown over the list, if any. */
    public Fragment mItemCard;
    protected FrameLayout mListFrameLayout;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        return super.dispatchTouchEvent(event);
    }

    protected abstract void setFragment(Fragment fragment);

    protected boolean needRefreshFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must come before setContentView so the inflated views pick up the chosen theme's
        // attributes.
        setTheme();
        setContentView(R.layout.activity_fragment);

        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);

        // Created on the main thread, so it is tied to the main looper; the same handler is handed
        // to stopPullOfDownloaders in onDestroy.
        mHandler = new Handler();
        ThumbnailDownloader.createPullOfDownloaders(3, this, mHandler);
        ThumbnailDownloader.startPullOfDownloaders();
        // Read only after the group has been created and started.
        mThumbnailDownloader = ThumbnailDownloader.getInstance();
        ThumbnalPrecacher.createPullOfDownloaders(3, this);
        ThumbnalPrecacher.startPullOfDownloaders();

        // The install button is shown only when running as an instant app, and only if the layout
        // contains it.
        if (InstantApps.isInstantApp(this)) {
            View installButton = findViewById(R.id.install_button);
            if (installButton != null) {
                installButton.setVisibility(View.VISIBLE);
                installButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.navigateToInstall(SingleFragmentActivity.this,
                                FactLab.get().getLang(), FactLab.get().getDate());
                    }
                });
            }
        }
    }

    public void setListView(FrameLayout listFrameLayout) {
        mListFrameLayout = listFrameLayout;
        // The frame must have a foreground drawable; alpha 0 makes it fully transparent.
        mListFrameLayout.getForeground().setAlpha( 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Calls FactLab.get with this context on every resume; its return value is not used.
        FactLab.get(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Uses the same handler that was passed when the group was created.
        ThumbnailDownloader.stopPullOfDownloaders(getHandler());
        ThumbnalPrecacher.stopPullOfDownloaders(this);
        if (mBigPictureDownloader != null) {
            mBigPictureDownloader.quit();
        }
        super.onDestroy();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public int getDisplayHeight() {
        return getDisplaySize().y;
    }

    public Point getDisplaySize() {
        Point displaySize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);
        return displaySize;
    }

    /**
     * Takes the shorter screen side scaled by 512/720, capped at 720 px. For example, 1080×1920
     * gives 1080*512/720 = 768, which is capped to 720, while 720×1280 gives 512. Multiplying
     * before dividing keeps integer precision.
     */
    public int getBigPictureSize() {
        Point displaySize = getDisplaySize();
        int minDelta = displaySize.y < displaySize.x ? displaySize.y : displaySize.x;
        int bigPictureSize = minDelta * 512 /720;
        int threshold = 720;
        if (bigPictureSize > threshold) {
            bigPictureSize = threshold;
        }
        return bigPictureSize;
    }

    @Override
    public ManagedBitmapCache getThumbnailCache() {
        // Both cache getters go through ManagedBitmapCache.getInstance() and hand this activity to
        // setPlaceHolderBitmap on every call.
        ManagedBitmapCache thumbnailCache = ManagedBitmapCache.getInstance();
        thumbnailCache.setPlaceHolderBitmap(this);

        return thumbnailCache;
    }

    @Override
    public ManagedBitmapCache getBigPictureCache() {
        ManagedBitmapCache cache = ManagedBitmapCache.getInstance();
        cache.setPlaceHolderBitmap(this);
        return cache;
    }

    @Override
    public ManagedBitmap getBigPicturePlaceHolder() {
        return null;
    }

    public ThumbnailDownloader getThumbnailDownloader()
    {
        return mThumbnailDownloader;
    }

    /**
     * Started on first use; its thread quits with the activity.
     */
    public BigPictureDownloader getBigPictureDownloader() {
        // Created and started on the first request only; later calls return the same instance.
        if (mBigPictureDownloader == null) {
            mBigPictureDownloader = new BigPictureDownloader<>(this);
            mBigPictureDownloader.start();
            mBigPictureDownloader.getLooper();
        }
        return mBigPictureDownloader;
    }

    @Override
    public String getLang() {
        String lang = FactLab.get(getApplicationContext()).getLang();
        return lang;
    }

    protected void setTheme() {
        // Missing or unknown values fall back to the light theme; only the exact string dark
        // selects AppThemeDark.
        String theme = ApplicationPreferences.getStringPreference(
                "theme",
                "light", this.getApplicationContext());
        if ("dark".equals(theme)) {
            setTheme(R.style.AppThemeDark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later, the window must draw system bar backgrounds and must not be
                // translucent for setStatusBarColor to take effect.
                Window window = this.getWindow();

                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // finally change the color
                window.setStatusBarColor(getResources().
                        getColor(R.color.darkCardBackgroundColor));
            }
        } else {
            setTheme(R.style.AppTheme);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
}
