/*
 * Shows one ImageView page per title in a ViewPager, reusing views across refreshes and fading in
 * downloaded thumbnails. refresh moves the current views into a reserve list and then builds a new
 * list with one view per title, taking reserve views first and inflating new ones only when none
 * are left. Each view carries its title as a tag, which getPageTitle reads back. requestImages
 * passes each view and title to ThumbnailDownloader and shows either the returned bitmap or a
 * placeholder until onThumbnailDownloaded fires for that view. The page count follows the view
 * list, not the title list, so refresh must run before any page exists.
 */
package ru.lordetro.android.yourday;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import ru.lordetro.android.yourday.image.ThumbnailDownloader;

public class FactImageViewPagerAdapter extends PagerAdapter implements ThumbnailDownloader.ThumbnailDownloaderListener<ImageView> {
    private static final String TAG = "vdnh.FIVPagerAdapter";
    LayoutInflater mInflater;
    ArrayList<String> mTitles = new ArrayList<>();
    ArrayList<ImageView> mImageViews;
    /**
     * Views detached from the current pages and kept for reuse; inflateImageView always takes from
     * the front.
     */
    ArrayList<ImageView> mReserveImageViews;

    FactImageViewPagerAdapter(ArrayList<String> titles, LayoutInflater inflater) {
        mTitles.addAll(titles);
        mInflater = inflater;
        mReserveImageViews = new ArrayList<>();
        mImageViews = new ArrayList<>(mTitles.size());
    }

    /**
     * A reused view is reset to the placeholder so the previous page's bitmap does not flash. A
     * fresh view is found inside the inflated pager_item layout, so it still has that layout root
     * as its parent.
     */
    private ImageView inflateImageView() {
        ImageView result;
        if (mReserveImageViews.size() > 0) {
            result = mReserveImageViews.remove(0);
            result.setImageBitmap(ThumbnailDownloader.getPlaceHolderS());
        } else {
            View view = mInflater.inflate(R.layout.pager_item, null, false);
            result = view.findViewById(R.id.pager_item_imageView);
        }
        return result;
    }

    /**
     * Resets every active and reserved view to the placeholder without changing the page list or
     * the titles.
     */
    public void clear() {
        if (mImageViews != null) {
            for (ImageView iv : mImageViews) {
                iv.setImageBitmap(ThumbnailDownloader.getPlaceHolderS());
            }
        }
        if (mReserveImageViews != null) {
            for (ImageView iv : mReserveImageViews) {
                iv.setImageBitmap(ThumbnailDownloader.getPlaceHolderS());
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return mImageViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the view list yields null instead of throwing.
        if (mImageViews.size() <= position) return null;
        return (CharSequence)mImageViews.get(position).getTag();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = mImageViews.get(position);
        // A view may still sit in its inflated layout root or in an earlier container. A View can
        // have only one parent, so addView would throw IllegalStateException without this detach.
        if (iv.getParent() != null) ((ViewGroup) iv.getParent()).removeView(iv);
        container.addView(iv);
        return iv;
    }

    @Override
    public boolean isResponseActual(ImageView target, String title) {
        if (mTitles == null) return false;
        boolean result = false;
        for (String s : mTitles) {
            if (s.equals(title)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page objects are the ImageViews themselves, as instantiateItem returns the view it
        // added.
        return view == object;
    }

    @Override
    public void onThumbnailDownloaded(final ImageView target, Bitmap thumbnail) {
        target.setImageBitmap(thumbnail);
        final ColorMatrix colorMatrix = new ColorMatrix();
        final Drawable drawable = target.getDrawable();
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(2000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // The drawable is cast to BitmapDrawable. Once its bitmap has been recycled, the
                // animation cancels itself rather than drawing it.
                if (((BitmapDrawable)drawable).getBitmap().isRecycled()) {
                    animation.cancel();
                    return;
                }
                float mul = animation.getAnimatedFraction();
                colorMatrix.setSaturation(mul);
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                drawable.setColorFilter(colorFilter);
                int alphaInt = (int)(255 * animation.getAnimatedFraction() * 3);
                if (alphaInt > 255) alphaInt = 255;
                drawable.setAlpha(alphaInt);
            }
        });
        anim.start();
        notifyDataSetChanged();
    }

    /**
     * The title copy is replaced first, so isResponseActual immediately rejects responses for old
     * titles. Removing from the end and inserting at the reserve front keeps the old order: views
     * [a,b,c] with reserve [r] become reserve [a,b,c,r], and a comes back first. For example,
     * three old views and five new titles reuse a, b and c and inflate two more.
     */
    public void refresh(ArrayList<String> titles) {
        mTitles.clear();
        mTitles.addAll(titles);

        if (mImageViews == null) {
            mImageViews = new ArrayList<>(mTitles.size());
        }
        final int size = mImageViews.size();
        for (int i = size-1; i >= 0; i--) {
            ImageView ivToRemove = mImageViews.remove(i);
            mReserveImageViews.add(0, ivToRemove);
        }
        for (int i = 0; i < titles.size(); i++) {
            ImageView iv = inflateImageView();
            iv.setTag(titles.get(i));
            mImageViews.add(iv);
        }
        notifyDataSetChanged();
    }

    /**
     * Indexes the views by title index, so it relies on refresh having built one view per current
     * title. If that has not happened, get(i) throws.
     */
    public void requestImages() {
        Bitmap placeHolder = ThumbnailDownloader.getPlaceHolderS();
        for (int i = 0; i < mTitles.size(); i++) {
            Bitmap result = ThumbnailDownloader.queueThumbnailS(mImageViews.get(i), mTitles.get(i),
                    this);
            // A non-null bitmap from queueThumbnailS is shown at once. Otherwise the placeholder
            // stays until the listener callback supplies the image.
            if (result != null) {
                mImageViews.get(i).setImageBitmap(result);
            } else {
                mImageViews.get(i).setImageBitmap(placeHolder);
            }
        }
    }
}
