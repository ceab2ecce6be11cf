/*
 * Binds one Fact to a list row without a picture: HTML-rendered text, an optional category name
 * and a localized "years ago" label. A null fact clears the text and hides the row container; a
 * non-null fact shows the container again. The current year is read once when the holder is built.
 */
package ru.lordetro.android.yourday;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Calendar;

import ru.lordetro.android.yourday.utils.LocalizeUtils;

public class FactListItemNoPictureViewHolder extends FactListItemViewHolder {
    /**
     * The initializer is replaced in the constructor by the calendar year, which stays fixed for
     * the holder's lifetime.
     */
    private int mCurrentYear = 2018;

    public FactListItemNoPictureViewHolder(View itemView, OnItemChangeListener itemChangeListener,
                                           LayoutInflater inflater) {
        super(itemView, itemChangeListener, inflater);

        Calendar calendar = Calendar.getInstance();
        mCurrentYear = calendar.get(Calendar.YEAR);
    }

    @Override
    public void fillView(Fact fact) {
        // Only the text and container are reset for a null fact; mFact keeps the previous fact.
        if (fact == null) {
            mTextView.setText("");
            if (mContainerView.getVisibility() == View.VISIBLE) {
                mContainerView.setVisibility(View.GONE);
            }
        } else {
            mFact = fact;

            setShareButtonOnClickListener(fact);
            // isCategoryNameShow comes from the base class and decides whether the row also shows
            // the fact's category name.
            if (isCategoryNameShow) {
                mCategoryNameTextView.setText(fact.getCategory().getName());
                mCategoryNameTextView.setVisibility(View.VISIBLE);
            } else {
                mCategoryNameTextView.setVisibility(View.GONE);
            }

            final int year = fact.getYear();
            // A year of 0 or below hides the label. If LocalizeUtils has no phrase for the fact's
            // language, the label falls back to mYearsAgoString with the plain difference, for
            // example 55 when the fact is 55 years before the current year.
            if (year > 0) {
                String yearsAgo = LocalizeUtils.getYearsAgo(mFact.getLang(), mCurrentYear, year);
                if (yearsAgo == null) {
                    int yearsCount = mCurrentYear - year;
                    yearsAgo = String.format(mYearsAgoString, yearsCount);
                }
                mYearTextView.setText(yearsAgo);
                if (mYearTextView.getVisibility() != View.VISIBLE) mYearTextView.setVisibility(View.VISIBLE);
            } else {
                mYearTextView.setVisibility(View.GONE);
            }
            mTextView.setText(Html.fromHtml(fact.getText()));
            // The container is made visible again, since a previous null fact may have hidden it.
            if (mContainerView.getVisibility() == View.GONE) {
                mContainerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
