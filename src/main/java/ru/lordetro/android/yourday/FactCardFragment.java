/*
 * Shows one fact as a card with a header, a swipeable image pager, HTML text with clickable links,
 * and buttons to go back, share the text, share a snapshot of the card as an image, or add an
 * all-day calendar event. onAttach supplies the FactLab and onCreate resolves the fact from the
 * arguments. onCreateView builds the views, fades the card in after the first layout, then
 * measures the pager height and starts fetching images. The first thumbnail callback resizes the
 * pager through the layout's LayoutTransition. newInstance keeps the newest instance in a static
 * field and clears the one it replaces.
 */
package ru.lordetro.android.yourday;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import ru.lordetro.android.yourday.reference.ManagedBitmap;
import ru.lordetro.android.yourday.reference.ManagedBitmapCache;
import ru.lordetro.android.yourday.utils.Utils;
import ru.lordetro.android.yourday.wikipedia.BigPictureDownloader;
import ru.lordetro.android.yourday.wikipedia.ThumbnailDownloader;

public class FactCardFragment extends Fragment implements ThumbnailDownloader.ThumbnailDownloaderListener<ImageView>{
    /**
     * Bundle keys for the fact UUID and the header type that newInstance writes and onCreate
     * reads.
     */
    private static final String EXTRA_FACT_ID = "yourday.FactCardFragment.FACT_ID";
    private static final String EXTRA_VIEW_TITLE_TYPE = "TITLE_TYPE";
    /**
     * Length in milliseconds of the fade-in and fade-out run by animatedShow and animatedHide.
     */
    private final int mShortAnimationDuration = 100;
    public static final int SHARE_PICTURE = 2;
    /**
     * Header type that makes the title show FactLab's title for its current date; any other value,
     * including the default 0, shows the fact's category instead.
     */
    public static final int TITLE_TYPE_DATE = 1;

    private static String TAG ="FactCardFragment";
    private static final String APP_URL = "http://share.example/app";
    /**
     * Newest instance built by newInstance; closeFragment resets it to null only when it still
     * points at the closing instance.
     */
    private static FactCardFragment sFactCardFragment;

    private ImageView mBookmark;
    private LinearLayout mLinearlayout;
    private BigPictureDownloader mBigPictureDownloader;

    /**
     * ImageView текущей картинки, который скрывается на время LayoutTransition пейджера.
     */
    private ImageView mHidedImage;
    /**
     * Pager height in pixels, computed after the fade-in and applied to the pager when the first
     * thumbnail arrives.
     */
    private int mViewPagerHeight;

    private Handler mHandler;
    private ViewPager mViewPager;
    private FactLab mFactLab;
    private FragmentActivity mActivity;

    /**
     * Факт, отображаемый сейчас
     */
    private Fact mFact;


    private TextView mTitleView;
    private TextView mTextView;

    private View mBackButton;
    private View mShareButton;
    private View mSharePictureButton;

    /**
     * Вьюха, в которой сформирована карточка и которая идет в расшаривание по кнопке с картинкой
     */
    private View mCardView;


    private ImageViewPagerAdapter mImageViewPagerAdapter;

    private Bitmap mBitmap;
    private int mTitleViewType;
    /**
     * Hides mHidedImage while the pager animates; hideButtonPanel removes it and showButtonPanel
     * adds it back.
     */
    private LayoutTransition.TransitionListener mTransitionListener;
    /**
     * Set once the first thumbnail has started the pager resize; together with
     * isTransitionComplete it keeps onThumbnailDownloaded from resizing twice.
     */
    private boolean isTransitionRequested = false;
    /**
     * Set when any transition in mLinearlayout ends, not only the pager's.
     */
    private boolean isTransitionComplete = false;
    private String mSavedTitle;
    /**
     * Set by clear() and read through isMarkedClose().
     */
    private boolean isMarkedClose = false;
    /**
     * False when no app handles the calendar intent; showButtonPanel then keeps the bookmark
     * hidden.
     */
    private boolean isCalendarIntentHandlerExists = true;

    public static FactCardFragment newInstance(UUID factId){
        // Header type 0 is never stored, so onCreate reads the Bundle default of 0 and the
        // category header is used.
        return newInstance(factId, 0);
    }

    public static FactCardFragment newInstance(UUID factId, int headerType){
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FACT_ID, factId);
        // Only nonzero types are stored, because getInt returns 0 for a missing key.
        if(headerType!=0){
            args.putInt(EXTRA_VIEW_TITLE_TYPE, headerType);
        }
        // The previous instance is cleared (marked closed, pager hidden, view references dropped)
        // before it is replaced, so the static field holds only the newest card.
        if(sFactCardFragment==null) {
            sFactCardFragment = new FactCardFragment();
        }else{
            sFactCardFragment.clear();
            sFactCardFragment = new FactCardFragment();
        }

        sFactCardFragment.setArguments(args);
        return sFactCardFragment;
    }

    /**
     * Помечает фрагмент закрытым и обнуляет ссылки на его вьюхи и данные.
     */
    private void clear(){
        // Once marked closed, the instance reports true from isMarkedClose() and is not reopened
        // by this code.
        isMarkedClose = true;
        if(mViewPager!=null) {
            mViewPager.setVisibility(View.GONE);
        }
        mHandler = null;
        mCardView = null;
        mTitleViewType = 0;
        mTitleView = null;
        mTextView = null;
        mBackButton = null;
        mShareButton = null;
        if(mBitmap!=null) {
            mBitmap = null;
        }
        mFact=null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as mFact persist while
        // onCreateView rebuilds the views.
        setRetainInstance(true);
        Bundle args = getArguments();
        UUID factId = (UUID)args.getSerializable(EXTRA_FACT_ID);
        // mFactLab is already set here because onAttach runs before onCreate.
        if(factId!=null) {
            mFact = mFactLab.getFact(factId);
        }
        mTitleViewType = args.getInt(EXTRA_VIEW_TITLE_TYPE);

        // Created on the main thread during onCreate, so it posts to the main looper; it is handed
        // to the pager adapter.
        mHandler = new Handler();
    }

    private String getTitle(Fact fact){
        return Fact.getTitle(fact, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not applied here.
        View v = inflater.inflate(R.layout.item_card, null);
        //пробую получить цвет букмарка
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{ R.attr.bookmarkIcon});
        // The resolved bookmark icon resource id is only logged and not used further.
        int attributeResourceId = typedArray.getResourceId(0, 0);
        Log.d(TAG, "attributeResourceId="+attributeResourceId);
        typedArray.recycle();

        mTitleView = (TextView)v.findViewById(R.id.fact_card_title_textView);
        // The date header uses FactLab's title for its current date. Otherwise the category name
        // is shown, and the title view is removed from layout when the fact has no category.
        if(mTitleViewType == TITLE_TYPE_DATE){
            String title = mFactLab.getTitle(mFactLab.getDate());
            mTitleView.setText(title);
        }else{
            Category category = mFact.getCategory();
            if(category!=null){
                mTitleView.setText(category.getName());
            }else {
                mTitleView.setVisibility(View.GONE);
            }
        }

        mBookmark = (ImageView)v.findViewById(R.id.fact_card_bookmarkButton);
        // The calendar intent is built once and reused by the click handler. INVISIBLE, unlike
        // GONE, keeps the bookmark's space in the layout.
        final Intent calendarIntent = createCalendarIntent();
        if(isCalendarIntentHandlerAvailable(getActivity(), calendarIntent)) {
            mBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertEventToCalendar(calendarIntent);
                }
            });
        }else{
            isCalendarIntentHandlerExists = false;
            mBookmark.setVisibility(View.INVISIBLE);
        }


        ArrayList<String> factTitles = Fact.getTitles(mFact, getActivity());

        // The adapter owns the BigPictureDownloader, kept here so onDestroyView can clear its
        // queue.
        mImageViewPagerAdapter = new ImageViewPagerAdapter(factTitles, getActivity(), mHandler, this);
        mBigPictureDownloader = mImageViewPagerAdapter.mBigPictureDownloader;

        mViewPager = (ViewPager)v.findViewById(R.id.fact_card_imageViewPager);
        mViewPager.setAdapter(mImageViewPagerAdapter);
        // Keeps up to two pages on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAlpha(0);

        mTextView = (TextView)v.findViewById(R.id.fact_card_text_textView);
        // HTML is rendered and its links made clickable; the layout pass below may swap this for
        // ScrollingMovementMethod when the text area is shrunk.
        mTextView.setText(Html.fromHtml(mFact.getText()));
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mBackButton = v.findViewById(R.id.fact_card_back_imageButton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card fades out first, and the fragment is removed only when the animation
                // ends.
                animatedHide(new Runnable() {
                    @Override
                    public void run() {
                        closeFragment();
                    }
                });
            }
        });

        mShareButton = v.findViewById(R.id.fact_card_share_imageButton);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same text goes to the clipboard, with a toast, and to a plain-text send
                // chooser with a subject line.
                String text = getSharedText();
                copyText(text);

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, text);
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_today_event));
                i = Intent.createChooser(i, getString(R.string.share_via));
                startActivity(i);
            }
        });

        mCardView = v.findViewById(R.id.fact_card_cardView);

        ((SingleFragmentActivity)getActivity()).mItemCard = this;

        mSharePictureButton = v.findViewById(R.id.fact_card_sharepic_imageButton);
        mSharePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the panel and retitling the card each trigger a transition in
                // mLinearlayout. The inner listener is registered only after the first transition
                // ends, so the snapshot is taken after two endTransition events, once the layout
                // has settled.
                hideButtonPanel();
                //анимация скрытия панельки
                runAfterLayoutTransition(mLinearlayout, new Runnable() {
                    @Override
                    public void run() {
                        //анимация изменения заголовка
                        runAfterLayoutTransition(mLinearlayout, new Runnable() {
                            @Override
                            public void run() {
                                // The drawing-cache background is swapped for the app background
                                // only while the file is saved, and it is restored even when
                                // saving returns null and nothing is shared.
                                int color = mCardView.getDrawingCacheBackgroundColor();
                                mCardView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.backgroundColor));
                                Uri uri = ManagedBitmapCache.saveViewToFile(mCardView, getActivity());
                                if(uri!=null){
                                    // Caption is the app's "via" string, a space, then APP_URL.
                                    StringBuilder sb = new StringBuilder(getString(R.string.via_app));
                                    sb.append(" ");
                                    sb.append(APP_URL);
                                    Intent shareIntent = prepareShareIntent(uri, sb.toString());
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                                }
                                mCardView.setDrawingCacheBackgroundColor(color);
                            }
                        });
                    }
                });
            }
        });

        // Reset for each new view so its pager can be resized once.
        isTransitionRequested = false;
        isTransitionComplete = false;
        mLinearlayout = (LinearLayout) v.findViewById(R.id.fact_card_linearLayout);

        // Expects the layout to have a LayoutTransition (animated layout changes); the listener
        // below and the picture-share flow rely on it.
        LayoutTransition lt = mLinearlayout.getLayoutTransition();
        mTransitionListener = new LayoutTransition.TransitionListener() {

            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // Only the pager's own transitions toggle the saved image, hiding it during the
                // animation and showing it again at the end.
                if (view.equals(mViewPager) && mHidedImage!=null) {
                    mHidedImage.setVisibility(View.INVISIBLE);
                    mHidedImage.invalidate();
                }
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                if (view.equals(mViewPager) && mHidedImage!=null) {
                    mHidedImage.setVisibility(View.VISIBLE);
                    mHidedImage.invalidate();
                }
                isTransitionComplete = true;
            }
        };
        lt.addTransitionListener(mTransitionListener);

        //скрываем всю карту до первой раскладки, затем плавно показываем
        mCardView.setAlpha(0);
        // The card stays transparent until its first global layout, then fades in. Only after the
        // fade ends are the measured heights read.
        runAfterRepaint(mCardView, new Runnable() {
            @Override
            public void run() {
                animatedShow(new Runnable() {
                    @Override
                    public void run() {
                        float scale = getResources().getDisplayMetrics().density;
                        // 150 dp to pixels with rounding, e.g. density 2.0 gives 300.5, truncated
                        // to 300.
                        int dpGap = (int) (150 * scale + 0.5f); // Convert the dps to pixels
                        ResourceManager rm = ((ResourceManager) getActivity());
                        // Space left for the pager, capped at the big picture size. E.g. display
                        // 1920, title 100, text 600, gap 300 gives 920, and a cap of 800 lowers it
                        // to 800.
                        mViewPagerHeight = rm.getDisplayHeight() -
                                mTitleView.getHeight() -
                                mTextView.getHeight() - dpGap;
                        if (mViewPagerHeight > rm.getBigPictureSize()) {
                            mViewPagerHeight = rm.getBigPictureSize();
                        }
                        // When the pager would be shorter than the text, both share their combined
                        // height equally and the text scrolls. E.g. pager 200 and text 600 give
                        // 800, so each gets 400.
                        if (mViewPagerHeight < mTextView.getHeight()) {
                            int availHeight = mViewPagerHeight + mTextView.getHeight();
                            mViewPagerHeight = availHeight / 2;
                            ((LinearLayout.LayoutParams) mTextView.getLayoutParams()).height = availHeight / 2;
                            mTextView.setVerticalScrollBarEnabled(true);
                            mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        }
                        ((LinearLayout.LayoutParams) mTextView.getLayoutParams()).weight = (float) 0.35;
                        ((LinearLayout.LayoutParams)mViewPager.getLayoutParams()).weight = (float)0.35;
                        // The height limit must be set before fetchImages so fetched images are
                        // sized to it.
                        mImageViewPagerAdapter.setMaxHeight(mViewPagerHeight);
                        mImageViewPagerAdapter.fetchImages();
                    }
                });
            }
        });


        return v;
    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, the
     * flag used when resolving implicit intents.
     */
    public static boolean isCalendarIntentHandlerAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            //подходящие приожения найдены
            return true;
        }
        return false;
    }

    private Intent createCalendarIntent() {
        // The event starts at FactLab's current date and is all-day in the device's default time
        // zone. Its description is the same text used for sharing.
        long dateMillis = FactLab.get().getDate().getTime();
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateMillis)
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                .putExtra(CalendarContract.Events.TITLE, getString(R.string.via_app))
                .putExtra(CalendarContract.Events.DESCRIPTION, getSharedText())
                .putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return intent;
    }

    private void insertEventToCalendar(Intent intent) {
        startActivity(intent);
    }

    private Intent prepareShareIntent(Uri uri, String s) {
        // The caption is also copied to the clipboard, with the same toast as text sharing.
        copyText(s);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, s);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read flag lets the chosen app open the image; ManagedBitmapCache also grants
        // permission on the uri explicitly.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ManagedBitmapCache.grandUriPermission(getActivity(), shareIntent, uri);
        return shareIntent;
    }

    private void hideButtonPanel(){
        LayoutTransition lt = mLinearlayout.getLayoutTransition();
        // The image-hiding listener is removed so snapshot transitions don't toggle mHidedImage;
        // showButtonPanel restores it.
        lt.removeTransitionListener(mTransitionListener);
        View v = mCardView.findViewById(R.id.fact_card_mainPanel);
        v.setVisibility(View.GONE);
        mBookmark.setVisibility(View.GONE);
        // The current title is saved for showButtonPanel. The snapshot title is the category name,
        // if non-empty, then a space and the date title.
        mSavedTitle = mTitleView.getText().toString();
        StringBuilder sb = new StringBuilder();
        if(mFact.getCategory()!=null &&
                mFact.getCategory().getName()!=null &&
                !mFact.getCategory().getName().isEmpty()){
            sb.append(mFact.getCategory().getName());
            sb.append(" ");
        }
        sb.append(mFactLab.getTitle(mFactLab.getDate()));
        mTitleView.setText(sb.toString());
        v.invalidate();
    }

    private void showButtonPanel(){
        LayoutTransition lt = mLinearlayout.getLayoutTransition();
        //возвращаем слушатель, снятый в hideButtonPanel, если его еще нет
        boolean hasImageListener = false;
        // onResume calls this on every resume, including the first, when the listener is still
        // attached, so the check stops it being added twice.
        Iterator<LayoutTransition.TransitionListener> it = lt.getTransitionListeners().iterator();
        while(it.hasNext()){
            LayoutTransition.TransitionListener listener = it.next();
            if(listener.equals(mTransitionListener)){
                hasImageListener = true;
                break;
            }
        }
        if(!hasImageListener) {
            lt.addTransitionListener(mTransitionListener);
        }

        // A null or empty saved title means hideButtonPanel never ran, so the current title is
        // kept.
        if(mSavedTitle!=null && !mSavedTitle.isEmpty()) {
            mTitleView.setText(mSavedTitle);
        }
        if(mCardView!=null) {
            View v = mCardView.findViewById(R.id.fact_card_mainPanel);
            v.setVisibility(View.VISIBLE);
            if(isCalendarIntentHandlerExists) {
                mBookmark.setVisibility(View.VISIBLE);
            }
            v.invalidate();
        }
    }

    /**
     * Replaces the view's layout params entirely, fixing the width to its current pixel width, so
     * any weight set earlier is dropped. Making the view VISIBLE after it was GONE is what starts
     * the pager's appearing transition.
     */
    private static void setLayoutParamsHeight(View view, int height){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = view.getWidth();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Stops queued downloads and marks the adapter's bitmaps as not displayable before the
        // views are destroyed.
        if(mBigPictureDownloader!=null){
            mBigPictureDownloader.clearQueue();
        }
        if(mImageViewPagerAdapter!=null) {
            mImageViewPagerAdapter.setAllBitmapUndisplayable();
        }
        super.onDestroyView();
    }

    public static Drawable convertIcon(Drawable drawable, int color){
        // SRC_ATOP paints the color over the drawable's opaque pixels and keeps its alpha. The
        // drawable passed in is changed and returned as the same object.
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        drawable.setColorFilter(filter);
        return drawable;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setViewBackground(View view, Drawable drawable){
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(drawable);
        } else{
            view.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fragment.onAttach(Context) calls this overload when there is a host activity, so
        // mFactLab is set before onCreate.
        mFactLab = FactLab.get(activity);
    }

    private void copyText(String s){
        // Uses the application context for the clipboard and the toast; the clip is labelled with
        // the app name and each copy shows a long toast.
        Context context = getActivity().getApplicationContext();
        ClipboardManager cm =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip =
                ClipData.newPlainText(context.getResources().getString(R.string.app_name),
                                        s);
        cm.setPrimaryClip(clip);
        Toast.makeText(context,
                context.getResources().getString(R.string.copy_to_clipboard),
                Toast.LENGTH_LONG).show();
    }

    private String getSharedText(){
        // Builds "Category. DateTitle. \n", then the fact text with anchor tags removed and
        // trimmed, a blank line, then the "via" string and APP_URL. The category part appears only
        // when the category and its name are non-null.
        StringBuffer text = new StringBuffer();
        Category category = mFact.getCategory();
        if(category!=null && category.getName()!=null) {
            text.append(category.getName());
            text.append(". ");
        }
        text.append(mFactLab.getTitle(mFactLab.getDate()));
        text.append(". \n");
        text.append(Utils.getTextWithoutATags(mFact.getText()).trim());
        text.append("\n");
        text.append("\n");
        text.append(getActivity().getString(R.string.via_app));
        text.append(" ");
        text.append(APP_URL);
        return text.toString();
    }

    /**
     * Метод, обрабатывающий полученное событие от ThumbnailDownloader`а
     */
    @Override
    public void onThumbnailDownloaded(ImageView imageView, ManagedBitmap thumbnail) {
        // Acts once per view, and only while the fragment is visible; the downloaded view and
        // thumbnail are not used. The current page's image becomes mHidedImage, the pager is set
        // GONE, and setLayoutParamsHeight shows it again at mViewPagerHeight, which animates the
        // change.
        if(!isVisible() || isTransitionComplete || isTransitionRequested){
            return;
        }
        isTransitionRequested = true;
        int currentImageIndex = mViewPager.getCurrentItem();
        mHidedImage = mImageViewPagerAdapter.mImageViews.get(currentImageIndex);
        float scale = getResources().getDisplayMetrics().density;
        // E.g. density 1.5 gives 24.5, which truncates to 24 px for dp16, and 12.5 gives 12 px for
        // dp8.
        int dp16 = (int) (16 * scale + 0.5f); // Convert the dps to pixels
        int dp8 = (int) (8 * scale + 0.5f); // Convert the dps to pixels
        mViewPager.setVisibility(View.GONE);
        setLayoutParamsHeight(mViewPager, mViewPagerHeight);
        mViewPager.setPadding(0, 0, 0, dp8);
        mViewPager.invalidate();
        mTitleView.setPadding(dp16, dp16, dp16, dp16);
        mTitleView.invalidate();
    }


    public View getCardView() {
        return mCardView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as a fallback for closeFragment when getActivity() already returns null; onDetach
        // clears it.
        if(context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public void closeFragment(){
        // Removes the card through whichever activity is still reachable, then clears its own
        // state and releases the static reference if it points here.
        SingleFragmentActivity sfa = ((SingleFragmentActivity)getActivity());
        if(sfa!=null){
            closeFragment(sfa);
        }else{
            if(mActivity!=null){
                closeFragment(mActivity);
            }
        }
        clear();
        if(sFactCardFragment==this){
            sFactCardFragment = null;
        }
    }
    private void closeFragment(FragmentActivity activity){
        ((SingleFragmentActivity)activity).mItemCard = null;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
        // The removal is committed and the back stack popped; both are applied asynchronously by
        // the fragment manager.
        activity.getSupportFragmentManager().popBackStack();
    }

    public boolean isMarkedClose() {
        return isMarkedClose;
    }

    /**
     * Runs r once at the next global layout, then unregisters the listener so later layouts don't
     * repeat it.
     */
    private void runAfterRepaint(final View v, final Runnable r){
        ViewTreeObserver vto = v.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                r.run();
                ViewTreeObserver vto = v.getViewTreeObserver();
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                    // removeOnGlobalLayoutListener exists from API 16; earlier versions have only
                    // removeGlobalOnLayoutListener.
                    vto.removeOnGlobalLayoutListener(this);
                }else{
                    vto.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * One-shot: runs script on the first endTransition of any child after registration, then
     * removes itself; startTransition is ignored.
     */
    private void runAfterLayoutTransition(ViewGroup transitionView, final Runnable script){
        final LayoutTransition lt = transitionView.getLayoutTransition();

        // Сrossfading, scaling, and moving from the old positions to the final positions
        lt.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                lt.removeTransitionListener(this);
                script.run();
            }
        });
    }

    @Override
    public void onResume() {
        // Deletes ManagedBitmapCache's temporary files and restores the panel hidden for a picture
        // share. The host activity must implement Callbacks for the cast.
        ManagedBitmapCache.deleteTempFiles(getActivity().getApplicationContext());
        showButtonPanel();
        ((Callbacks)getActivity()).onFactCardFragmentResume();
        super.onResume();
    }

    private void animatedShow(final Runnable runnable){
        // The view's alpha is set to 1 before starting, since the view's alpha of 0 from
        // onCreateView would otherwise hide the animated result. Fill-after keeps the end state,
        // and the runnable runs when the fade ends.
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(mShortAnimationDuration);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(runnable!=null){
                    runnable.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        aa.setFillAfter(true);
        mCardView.setAlpha(1);
        mCardView.startAnimation(aa);
    }

    private void animatedHide(final Runnable runnable){
        // The view's own alpha is left at 1; fill-after keeps the card invisible until the
        // runnable removes the fragment.
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(mShortAnimationDuration);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(runnable!=null){
                    runnable.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        aa.setFillAfter(true);
        mCardView.startAnimation(aa);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        ((Callbacks)getActivity()).onFactCardFragmentPaused();
        super.onStop();
    }

    /**
     * Колбэки активности, в которой показывается карточка
     */
    public interface Callbacks{
        /**
         * The host activity must implement this interface; onResume and onStop cast getActivity()
         * to it.
         */
        public void setListView(FrameLayout listLayout);
        public void onFactCardFragmentPaused();
        public void onFactCardFragmentResume();
    }
}
