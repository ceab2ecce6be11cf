/*
 * Fills a fact row that shows at most one image, on the right. A null fact blanks the text and
 * hides the row. Otherwise it sets the category label, the "years ago" label and the HTML body. It
 * then takes the first wiki title that has a big picture, registers that title's URL with
 * BitmapCache, and queues its thumbnail, showing either the cached bitmap or a placeholder until
 * the download arrives. Unlike the base fillView, it neither disposes nor starts a title
 * subscription, and it uses the year captured when the holder was built.
 */
package ru.lordetro.android.yourday;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Calendar;

import ru.lordetro.android.yourday.image.BitmapCache;
import ru.lordetro.android.yourday.image.ThumbnailDownloader;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.wikipedia.Title;

public class FactListItemOneVerticalViewHolder extends FactListItemViewHolder {

    /**
     * Replaced in the constructor by the calendar year at construction time, so every fact bound
     * to this holder is measured against that one year.
     */
    private int mCurrentYear = 2018;

    public FactListItemOneVerticalViewHolder(View containerView, FactListItemViewHolder.OnItemChangeListener listener,
                                             LayoutInflater inflater) {
        super(containerView, listener, inflater);
        Calendar calendar = Calendar.getInstance();
        mCurrentYear = calendar.get(Calendar.YEAR);
    }

    @Override
    public void fillView(Fact fact) {
        if (fact == null) {
            mTextView.setText("");
            if (mContainerView.getVisibility() == View.VISIBLE) {
                mContainerView.setVisibility(View.GONE);
            }
            return;
        }
        mFact = fact;
        setShareButtonOnClickListener(fact);
        if (isCategoryNameShow) {
            mCategoryNameTextView.setText(fact.getCategory().getName());
            mCategoryNameTextView.setVisibility(View.VISIBLE);
        } else {
            mCategoryNameTextView.setVisibility(View.GONE);
        }
        int year = fact.getYear();
        // Years of zero or below hide the label. If the localized lookup returns null, the plain
        // difference is formatted instead; for example, a fact 50 years before mCurrentYear puts
        // 50 into mYearsAgoString.
        if (year > 0) {
            String yearText = LocalizeUtils.getYearsAgo(mFact.getLang(), mCurrentYear, year);
            if (yearText == null) {
                int yearsAgo = mCurrentYear - year;
                yearText = String.format(mYearsAgoString, yearsAgo);
            }
            mYearTextView.setText(yearText);
            if (mYearTextView.getVisibility() != View.VISIBLE) {
                mYearTextView.setVisibility(View.VISIBLE);
            }
        } else {
            mYearTextView.setVisibility(View.GONE);
        }
        mTextView.setText(Html.fromHtml(fact.getText()));
        if (mContainerView.getVisibility() == View.GONE) {
            mContainerView.setVisibility(View.VISIBLE);
        }
        // With no titles the right image keeps whatever visibility and bitmap it had from an
        // earlier bind.
        if (fact.getWikiTitles() == null) {
            return;
        }
        // show only the first title that has a picture
        for (Title title : fact.getWikiTitles()) {
            if (title.getBigPictureURL() == null) {
                continue;
            }
            mRightImageView.setVisibility(View.VISIBLE);

            // The path must be registered under the title before queueing, because the downloader
            // is handed only the title as its key.
            BitmapCache.putPath(title.getTitle(), title.getBigPictureURL());
            Bitmap cachedBitmap = ThumbnailDownloader.queueThumbnailS(mRightImageView, title.getTitle(), this);
            if (cachedBitmap != null) {
                mRightImageView.setImageBitmap(cachedBitmap);
            } else {
                mRightImageView.setImageBitmap(ThumbnailDownloader.getPlaceHolderS());
            }
            // Only the first title with a picture is used; any later ones are ignored.
            break;
        }
    }

}
