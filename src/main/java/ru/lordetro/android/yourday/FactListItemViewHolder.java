/*
 * Binds one fact into a list row and handles sharing it as text or as a picture of the row.
 * fillView resets the pending work, sets the labels and HTML body, and then lays out images in one
 * of two ways. It uses titles already on the fact, or it subscribes to the fact's title request on
 * an IO thread and lays them out on the main thread, then notifies the listener and saves the
 * fact. processWikiTitles picks no image, a single top or right image, or a pager, and records
 * which view a share should capture. As thumbnail listener it accepts only keys in
 * mTitlesWithPictures and fades images in; clear and destroy dispose the pending subscription.
 */
package ru.lordetro.android.yourday;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.wrappers.InstantApps;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.lordetro.android.yourday.firebase.IndexHelper;
import ru.lordetro.android.yourday.image.BitmapCache;
import ru.lordetro.android.yourday.image.ThumbnailDownloader;
import ru.lordetro.android.yourday.reference.LinkMovementMethodExt;
import ru.lordetro.android.yourday.reference.RefClickHandler;
import ru.lordetro.android.yourday.utils.LocalizeUtils;
import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.Title;

public class FactListItemViewHolder implements ThumbnailDownloader.ThumbnailDownloaderListener<ImageView> {

    public static final String TAG = "FactListItemViewHolder";

    /**
     * The last non-null fact bound; the share click handler and saveFact read this rather than
     * their own argument.
     */
    Fact mFact;

    /**
     * Told after asynchronously fetched titles have been laid out, so the owning list can refresh
     * the row.
     */
    OnItemChangeListener mListener;

    View mContainerView;
    private Context mContext;

    TextView mTextView;
    TextView mYearTextView;
    TextView mCategoryNameTextView;
    ImageView mRightImageView;
    ImageView mTopImageView;
    ViewPager mViewPager;
    View mTopContainerView;
    TextView mPromoTextView;
    View mSharePictureButton;
    FactImageViewPagerAdapter mPagerAdapter;

    /**
     * Format pattern loaded once in the constructor in FactLab's language; it takes the year
     * difference as its single argument.
     */
    String mYearsAgoString;
    /**
     * Title keys that have a big picture for the current fact. fillView clears it,
     * processWikiTitles appends to it, and isResponseActual treats it as the set of downloads
     * still wanted.
     */
    ArrayList<String> mTitlesWithPictures;
    /**
     * -1 means the current fact's titles have not been processed yet. After processing it holds 0,
     * 1 or 2, with 2 covering any larger count.
     */
    int mImageCounter = -1;
    protected boolean isCategoryNameShow;

    /**
     * Null means a share sends text only; the click handler replaces a non-null value with the
     * whole container before capturing it.
     */
    View mShareImageView; // view for sharing as image
    private final LayoutInflater mInflater;

    /**
     * The single in-flight title subscription; disposed before a new one starts and on clear, so
     * only the latest fact's result is applied.
     */
    DisposableObserver<ArrayList<Title>> mObserver;

    public FactListItemViewHolder(View containerView, OnItemChangeListener listener,
                                  LayoutInflater inflater) {
        mContext = inflater.getContext();
        mContainerView = containerView;
        mListener = listener;
        mTextView = (TextView)mContainerView.findViewById(R.id.fact_textView);
        // Makes links inside the fact's HTML text clickable, routing them to RefClickHandler.
        mTextView.setMovementMethod(new LinkMovementMethodExt(new RefClickHandler(inflater.getContext())));
        mYearTextView = (TextView) mContainerView.findViewById(R.id.fact_year_textView);
        mCategoryNameTextView = (TextView)mContainerView.findViewById(R.id.fact_category_name_textView);
        mRightImageView = (ImageView)mContainerView.findViewById(R.id.fact_right_imageView);
        mTopImageView = (ImageView) mContainerView.findViewById(R.id.fact_top_imageView);
        mViewPager = (ViewPager) mContainerView.findViewById(R.id.fact_imageViewPager);
        mTopContainerView = mContainerView.findViewById(R.id.fact_top_frameLayout);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) mContainerView.findViewById(R.id.fact_imagePagerTabStrip);
        // findViewById returns null when the layout has no tab strip, hence the check.
        if(pagerTabStrip != null) {
            pagerTabStrip.setDrawFullUnderline(false);
        }
        mTitlesWithPictures = new ArrayList<>();
        FactLab factLab = FactLab.get();
        mYearsAgoString = LocalizeUtils.getLocalizedString(R.string.years_ago, factLab.getLang(), factLab.getAppContext());
        mInflater = inflater;
        mPromoTextView = (TextView)mContainerView.findViewById(R.id.fact_promo_textView);
        mSharePictureButton = mContainerView.findViewById(R.id.fact_share_View);
        // Installs a handler at once so the share button responds even before the first fillView.
        setShareButtonOnClickListener(null);
    }

    /**
     * Every share path calls this first, so the share text also ends up on the clipboard, labelled
     * with the app name, and a long toast confirms it.
     */
    private void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.app_name), text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getResources().getString(R.string.copy_to_clipboard),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Builds an image share: created as SEND_MULTIPLE, then switched to SEND so a single stream is
     * sent. Read permission is granted both by flag and through BitmapCache for receiving apps.
     */
    private Intent prepareShareIntent(Uri uri, String text, Context context) {
        copyText(text, context);

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        BitmapCache.grandUriPermission(context, intent, uri);
        return intent;
    }

    /**
     * With a file URI, the subject is the first line, and the body is the first line plus the tail
     * from the last newline. For "Cat. Title. \nBody\nAddr" that gives "Cat. Title.  \nAddr", so
     * the body sentence travels only on the clipboard. Without a URI the full text goes as plain
     * text.
     */
    private Intent prepareShareIntentHTML(Uri uri, String text, Context context) {
        copyText(text, context);
        Intent intent = null;
        if(uri != null) {
            String date = text.substring(0, text.indexOf('\n'));
            String fact = text.substring(text.lastIndexOf('\n'));
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, text.substring(0, text.indexOf('\n')));
            intent.putExtra(Intent.EXTRA_TEXT, date + " " + fact);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            BitmapCache.grandUriPermission(context, intent, uri);
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);

        }
        return intent;
    }

    /**
     * Result reads "Category. DateTitle. \nplain text\n" followed by a web address built from the
     * language, the date string and the fact's short id as fragment. A and BR tags are stripped
     * from the body first.
     */
    private String prepareShareText(Fact fact) {
        Date date = FactLab.get().getDate();
        // When no date is set and more than one category is loaded, the first category's date is
        // adopted and stored back in FactLab for later calls.
        if(date == null) {
            ArrayList<Category> categories = FactLab.get().getCategories();
            if (categories != null && categories.size() > 1) {
                date = categories.get(0).getDate();
                if(date != null) {
                    FactLab.get().setDate(date);
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        if(fact != null) {
            builder
                    .append(fact.getCategory().getName())
                    .append(". ");
            if(date != null) {
                builder
                        .append(FactLab.get().getTitle(date))
                        .append(". \n");
            }

            builder
                    .append(Utils.getTextWithoutBRTags(Utils.getTextWithoutATags(fact.getText()).trim()))
                    .append("\n");
        }
        builder
                .append("https://historyfacts.example/")
                .append(FactLab.get().getLang())
                .append("/")
                .append(LocalizeUtils.dateToDateString(date))
                .append(".html#")
                .append(fact.getShortId());
        return builder.toString();
    }

    /**
     * Counts titles with a big picture, registering each title-to-URL path in BitmapCache and
     * appending its key to mTitlesWithPictures. It then lays out the image area for zero, one, or
     * two or more pictures and sets mShareImageView to the view a share should capture.
     */
    private void processWikiTitles(ArrayList<Title> titles){
        if (titles == null || titles.size() == 0){
            mTopContainerView.setVisibility(View.GONE);
            mRightImageView.setVisibility(View.GONE);
        }
        StringBuilder titlesBuilder = new StringBuilder();
        StringBuilder picturesBuilder = new StringBuilder();
        mImageCounter = 0;
        Title titleWithImage = null;
        if(titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                Title title = titles.get(i);
                titlesBuilder.append(title.getTitle() + ",");
                if (title.getBigPictureURL() != null) {
                    mImageCounter++;
                    titleWithImage = title;
                    String currentTitle = title.getTitle();
                    BitmapCache.putPath(currentTitle, title.getBigPictureURL());
                    mTitlesWithPictures.add(currentTitle);
                    picturesBuilder.append(currentTitle + ",");
                }
            }
        }
        // Three or more pictures are treated like two, so every multi-image case goes to the
        // pager.
        if(mImageCounter > 2) {
            mImageCounter = 2;
        }
        if(mImageCounter == 0) {
            mRightImageView.setVisibility(View.GONE);
            mTopContainerView.setVisibility(View.GONE);
            mShareImageView = null;
        }else if(mImageCounter == 1) {
            mViewPager.setVisibility(View.GONE);
            Fact.FactPresentation presentation = mFact.getPresentation();
            // Without a stored presentation, orientation decides the slot; for example, 800 by 600
            // is wider than tall and goes to the top image, while 600 by 800 goes to the right
            // image. With exactly one picture, titleWithImage is the same title as the list's
            // first entry.
            if(presentation == null) {
                mTitlesWithPictures.get(0);
                if (titleWithImage.getWidth() > titleWithImage.getHeight()) {
                    presentation = Fact.FactPresentation.ONE_IMAGE_H;
                } else {
                    presentation = Fact.FactPresentation.ONE_IMAGE_V;
                }
            }
            ImageView imageView = mTopImageView;
            if(presentation == Fact.FactPresentation.ONE_IMAGE_H){
                mRightImageView.setVisibility(View.GONE);
                mTopContainerView.setVisibility(View.VISIBLE);
                mTopImageView.setVisibility(View.VISIBLE);
                imageView = mTopImageView;
            } else if(presentation == Fact.FactPresentation.ONE_IMAGE_V){
                mTopContainerView.setVisibility(View.GONE);
                mRightImageView.setVisibility(View.VISIBLE);
                imageView = mRightImageView;
            }
            // Returns a bitmap at once if cached; otherwise the placeholder stays until
            // onThumbnailDownloaded replaces it.
            Bitmap cachedBitmap = ThumbnailDownloader.queueThumbnailS(imageView, mTitlesWithPictures.get(0), this);
            if(cachedBitmap != null) {
                imageView.setImageBitmap(cachedBitmap);
            } else {
                imageView.setImageBitmap(ThumbnailDownloader.getPlaceHolderS());
            }
            mShareImageView = imageView;
        } else {
            // The adapter is created once and reused for later facts, being refreshed with the
            // current title list each time.
            if(mPagerAdapter == null) {
                mPagerAdapter = new FactImageViewPagerAdapter(mTitlesWithPictures, mInflater);
            }
            mPagerAdapter.refresh(mTitlesWithPictures);
            mViewPager.setAdapter(mPagerAdapter);

            mRightImageView.setVisibility(View.GONE);
            mTopImageView.setVisibility(View.GONE);
            mTopContainerView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mPagerAdapter.requestImages();
            mShareImageView = mViewPager;
        }
    }

    /**
     * After destroy the context is null, so saving is skipped.
     */
    private void saveFact(){
        if(mContext != null && mFact != null) {
            Fact.saveFact(mContext, mFact);
        }
    }

    /**
     * Captures the given view to a file and, only if that succeeds, opens a chooser sharing it
     * with the promo text.
     */
    private void sharePicture(View view, Context context) {
        Uri uri = BitmapCache.saveViewToFile(view, context);
        if (uri != null) {
            String text = context.getString(R.string.via_app);
            String url = "https://links.historyfacts.example/today";
            context.startActivity(Intent.createChooser(prepareShareIntent(uri, text + " " + url, context), context.getString(R.string.share_via)));
        }
    }

    /**
     * Disposing first ensures a slow result for an earlier fact cannot overwrite this one. A null
     * observable starts nothing and leaves the layout as fillView set it.
     */
    private void subscribeToFact(Fact fact) {
        if(mObserver != null) {
            mObserver.dispose();
        }
        Observable<ArrayList<Title>> observable = fact.requestTitlesImages();
        if(observable != null) {
            mObserver = createObserver();
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mObserver);
        }
    }

    /**
     * Drops any pending title result and puts placeholders back, so a recycled row does not
     * briefly show the previous fact's pictures.
     */
    public void clear() {
        if(mObserver != null) {
            mObserver.dispose();
            mObserver = null;
        }
        if(mRightImageView != null) {
            mRightImageView.setImageBitmap(ThumbnailDownloader.getPlaceHolderS());
        }
        if(mTopImageView != null) {
            mTopImageView.setImageBitmap(ThumbnailDownloader.getPlaceHolderS());
        }
        if(mPagerAdapter != null) {
            mPagerAdapter.clear();
        }
    }

    /**
     * onNext runs on the main thread because of observeOn in subscribeToFact. Errors and
     * completion are ignored, leaving the reserved layout in place.
     */
    DisposableObserver<ArrayList<Title>> createObserver(){
        return new DisposableObserver<ArrayList<Title>>() {
            @Override
            public void onNext(ArrayList<Title> titles) {
                processWikiTitles(titles);
                mListener.onItemChanged();
                saveFact();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Also drops the context, so saveFact stops writing once the holder is destroyed.
     */
    public void destroy() {
        clear();
        mContext = null;
    }

    /**
     * Disposal happens before the null check so that even a blanked row receives no late result
     * from its previous fact.
     */
    public void fillView(Fact fact) {
        mImageCounter = -1;
        if(mObserver != null) {
            mObserver.dispose();
            mObserver = null;
        }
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
        // Recomputed on every bind, unlike the subclass, which keeps the year from construction.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int year = fact.getYear();
        if (year > 0) {
            String yearText = LocalizeUtils.getYearsAgo(mFact.getLang(), currentYear, year);
            if (yearText == null) {
                int yearsAgo = currentYear - year;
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

        // Cleared before any processing so that downloads still in flight for the previous fact's
        // titles fail isResponseActual.
        mTitlesWithPictures.clear();
        ArrayList<Title> wikiTitles = fact.getWikiTitles();

        // When titles are not yet loaded, the stored presentation reserves the top area, the right
        // image or neither while the request runs. Titles already present are laid out at once
        // with no request.
        final Fact.FactPresentation presentation = fact.getPresentation();
        if(wikiTitles != null) {
            processWikiTitles(wikiTitles);
        } else if(presentation == Fact.FactPresentation.MANY_IMAGES
                || presentation == Fact.FactPresentation.ONE_IMAGE_H){
            mRightImageView.setVisibility(View.GONE);
            mTopContainerView.setVisibility(View.VISIBLE);
            mShareImageView = mTopContainerView;
            subscribeToFact(fact);
        } else if(presentation == Fact.FactPresentation.ONE_IMAGE_V) {
            mTopContainerView.setVisibility(View.GONE);
            mRightImageView.setVisibility(View.VISIBLE);
            mShareImageView = mRightImageView;
            subscribeToFact(fact);
        } else {
            mTopContainerView.setVisibility(View.GONE);
            mRightImageView.setVisibility(View.GONE);
            mShareImageView = null;
            subscribeToFact(fact);
        }
    }

    @Override
    public boolean isResponseActual(ImageView view, String url) {
        if(mTitlesWithPictures == null) {
            return false;
        }
        for (String title : mTitlesWithPictures) {
            if(title.equals(url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onThumbnailDownloaded(ImageView target, Bitmap image) {
        Bitmap current = null;
        Drawable currentDrawable = target.getDrawable();
        if(currentDrawable!=null) {
            current = (((BitmapDrawable) currentDrawable).getBitmap());
        }
        if(image == null || image.equals(current)){
            return;
        }
        target.setImageBitmap(image);
        final ColorMatrix matrix = new ColorMatrix();
        final Drawable drawable = target.getDrawable();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // The bitmap can be recycled while the animation runs; the animation then stops
                // instead of drawing it.
                if (bitmap.isRecycled()) {
                    valueAnimator.cancel();
                    return;
                }
                matrix.setSaturation(valueAnimator.getAnimatedFraction());
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                drawable.setColorFilter(filter);

                // Alpha reaches full a third of the way through. For example, fraction 0.2 gives
                // 153, and fraction 0.4 gives 306, clamped to 255.
                int alpha = (int) (valueAnimator.getAnimatedFraction() * 255f * 3f);
                if (alpha > 255) alpha = 255;
                drawable.setAlpha(alpha);
            }
        });
        animator.start();
    }

    public void setCategoryNameShow(boolean categoryNameShow) {
        isCategoryNameShow = categoryNameShow;
    }

    /**
     * The handler reads mFact and mShareImageView at click time, not when it is installed.
     */
    protected void setShareButtonOnClickListener(final Fact fact) {
        mSharePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri fileUri = null;
                boolean shareImage = mShareImageView != null;
                // The category label gets the date title appended and the promo text is shown only
                // while the row is captured to a file, then both are restored. The capture must
                // sit between these steps. Instant apps skip the file.
                if (shareImage) {
                    mShareImageView = mContainerView;
                    Date date = FactLab.get().getDate();
                    if(date == null) {
                        date = new Date();
                        FactLab.get().setDate(date);
                    }
                    String dateStr = FactLab.get().getTitle(date);

                    CharSequence oldText = mCategoryNameTextView.getText();
                    mCategoryNameTextView.setText(oldText + ". " + dateStr + ".");
                    mPromoTextView.setText(mContext.getString(R.string.via_app));

                    if (!InstantApps.isInstantApp(mContext)) {
                        fileUri = BitmapCache.saveViewToFile(mShareImageView, mContext);
                    }

                    mCategoryNameTextView.setText(oldText);
                    mPromoTextView.setText("");
                }
                // Shares when a file was made, when the row has no image, or in an instant app; if
                // an image capture produced no file, nothing is shared. The same text is also
                // indexed under the fact's short id.
                if (fileUri != null || mShareImageView == null || InstantApps.isInstantApp(mContext)) {
                    Intent intent = prepareShareIntentHTML(fileUri, prepareShareText(mFact), mContext);
                    IndexHelper.indexContent(prepareShareText(mFact), mFact.getShortId());

                    intent = Intent.createChooser(intent, mContext.getString(R.string.share_via));
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Called from onNext after images are laid out, so the adapter can rebind or resize the row.
     */
    public interface OnItemChangeListener {
        void onItemChanged();
    }

}
