/*
 * Shows one fact as a full-screen card with a title, HTML text with clickable links, an image
 * pager and buttons to go back, share text, share a picture of the card or add an all-day calendar
 * event. newInstance puts the fact id and title type into the arguments, onAttach fetches the
 * FactLab, onCreate loads the fact and onCreateView builds the views. After the first layout the
 * card fades in, the pager is sized and images are fetched; the first thumbnail then reveals the
 * pager. Sharing a picture hides the button panel, waits for layout transitions, saves the card to
 * a file and sends it; onResume restores the panel. A static field holds the latest instance, and
 * creating a new one clears the previous.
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

import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import ru.lordetro.android.yourday.reference.LinkMovementMethodExt;
import ru.lordetro.android.yourday.reference.ManagedBitmap;
import ru.lordetro.android.yourday.reference.ManagedBitmapCache;
import ru.lordetro.android.yourday.reference.RefClickHandler;
import ru.lordetro.android.yourday.utils.Utils;

public class ToDeleteFactCardFragment extends Fragment {
    private static String TAG = "FactCardFragment";
    /**
     * Fade-in and fade-out length in milliseconds, used by animatedShow and animatedHide.
     */
    private final int mShortAnimationDuration = 100;
    private static final String EXTRA_FACT_ID =
            "yourday.FactCardFragment.FACT_ID";
    private static final String EXTRA_VIEW_TITLE_TYPE =
            "TITLE_TYPE";
    /**
     * Compared with mTitleViewType in onCreateView; any other value, including the 0 that
     * newInstance(UUID) gives, shows the category name instead.
     */
    public static final int TITLE_TYPE_DATE = 1;
    public static final int SHARE_PICTURE = 2;

    /**
     * Hides mHidedImage while the pager's layout transition runs and sets isTransitionComplete.
     * hideButtonPanel detaches it and showButtonPanel re-attaches it.
     */
    private LayoutTransition.TransitionListener mTransitionListener;
    private Fact mFact;
    private TextView mTitleView;
    private TextView mTextView;
    private View mBackButton;
    private View mShareButton;
    private View mSharePictureButton;
    private View mCardView;
    private ImageView mBookmark;
    private Bitmap mBitmap;
    private String mSavedTitle;
    private FactLab mFactLab;
    private ToDeleteImageViewPagerAdapter mImageViewPagerAdapter;
    private ViewPager mViewPager;
    private int mViewPagerHeight;
    private LinearLayout mLinearlayout;
    /**
     * Image view of the pager page that was current when the first thumbnail arrived; the
     * transition listener toggles it.
     */
    private ImageView mHidedImage;
    private Handler mHandler;
    private FragmentActivity mActivity;
    /**
     * Together with isTransitionComplete this lets onThumbnailDownloaded set up the pager only
     * once per created view; onCreateView resets both.
     */
    private boolean isTransitionRequested = false;
    private boolean isTransitionComplete = false;
    private boolean isMarkedClose = false;
    /**
     * Set false when no activity can handle the calendar intent, so showButtonPanel keeps the
     * bookmark hidden.
     */
    private boolean isCalendarIntentHandlerExists = true;
    /**
     * 1 - date;
     * otherwise - category;
     * */
    private int mTitleViewType;
    /**
     * Most recent instance made by newInstance.
     */
    private static ToDeleteFactCardFragment sFactCardFragment;

    public static ToDeleteFactCardFragment newInstance(UUID factId) {
        return newInstance(factId, 0);
    }

    /**
     * A title type of 0 is not stored, and getInt in onCreate then yields 0, which means category.
     * Any earlier instance is cleared, which marks it closed and drops its view references, before
     * it is replaced.
     */
    public static ToDeleteFactCardFragment newInstance(UUID factId, int viewTitleType) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FACT_ID, factId);
        if(viewTitleType != 0)
        args.putInt(EXTRA_VIEW_TITLE_TYPE, viewTitleType);
        if(sFactCardFragment == null)
            sFactCardFragment = new ToDeleteFactCardFragment();
        else {
            sFactCardFragment.clear();
            sFactCardFragment =  new ToDeleteFactCardFragment();
        }
        sFactCardFragment.setArguments(args);
        return sFactCardFragment;
    }

    /**
     * Marks this instance closed and drops its views and fact; called from newInstance and after
     * closeFragment. isMarkedClose() reports the flag afterwards.
     */
    private void clear() {
        isMarkedClose = true;
        if(mViewPager != null)
            mViewPager.setVisibility(View.GONE);
        if(mHandler != null)
            mHandler = null;
        mCardView = null;
        mTitleViewType = 0;
        mTitleView = null;
        mTextView = null;
        mBackButton = null;
        mShareButton = null;
        if(mBitmap != null) {
            mBitmap = null;
        }
        mFact = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its fields across configuration changes, so onCreate does not
        // run again for it.
        setRetainInstance(true);
        Bundle args = getArguments();
        UUID factId = (UUID) args.getSerializable(EXTRA_FACT_ID);
        if(factId != null) {
            // mFactLab was set in onAttach, which Android calls before onCreate. onCreateView
            // reads mFact without a null check, so a valid fact id is a precondition.
            mFact = mFactLab.getFact(factId);
        }
        mTitleViewType = args.getInt(EXTRA_VIEW_TITLE_TYPE);

        mHandler = new Handler();
    }

    private String getTitle(Fact fact) {
        return Fact.getTitle(fact, getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_card, null);

        // Reads the bookmarkIcon attribute from AppTheme only to log its resource id, which is 0
        // when the attribute is absent; recycle releases the TypedArray.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(
                R.style.AppTheme,
                new int[] {R.attr.bookmarkIcon});
        int attributeResourceId = a.getResourceId(0, 0);
        Log.d(TAG, "attributeResourceId=" + attributeResourceId);
        a.recycle();


        mTitleView = (TextView)view.findViewById(R.id.fact_card_title_textView);
        // The title is the FactLab's current date as text, or else the fact's category name, or it
        // is hidden when the fact has no category.
        if(mTitleViewType == TITLE_TYPE_DATE) {
            String dateStr = mFactLab.getTitle(mFactLab.getDate());
            mTitleView.setText(dateStr);
        }
        else {
            Category category = mFact.getCategory();
            if (category != null)
                mTitleView.setText(category.getName());
            else
                mTitleView.setVisibility(View.GONE);
        }
        mBookmark = (ImageView)view.findViewById(R.id.fact_card_bookmarkButton);
        // Built once here, so the event description holds the shared text as it is at view
        // creation.
        final Intent calendarIntent = createCalendarIntent();

        // INVISIBLE rather than GONE keeps the bookmark's space in the layout.
        if(isCalendarIntentHandlerAvailable(getActivity(), calendarIntent))
            mBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    insertEventToCalendar(calendarIntent);
                }
            });
        else {
            isCalendarIntentHandlerExists = false;
            mBookmark.setVisibility(View.INVISIBLE);
        }

        // The pager starts fully transparent; its maximum height is set and images are fetched
        // only after the card has faded in.
        mImageViewPagerAdapter = new ToDeleteImageViewPagerAdapter(Fact.getTitles(mFact, getActivity()),
                getActivity(), mHandler, null);
        mViewPager = (ViewPager)view.findViewById(R.id.fact_card_imageViewPager);
        mViewPager.setAdapter(mImageViewPagerAdapter);
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAlpha(0.0f);

        mTextView = (TextView)view.findViewById(R.id.fact_card_text_textView);

        mTextView.setText(Html.fromHtml(mFact.getText()));
        // Link clicks inside the HTML text go to RefClickHandler through LinkMovementMethodExt.
        mTextView.setMovementMethod(new LinkMovementMethodExt(new RefClickHandler(getActivity())));

        mBackButton = view.findViewById(R.id.fact_card_back_imageButton);
        // Fades the card out first and closes the fragment only when the fade ends.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animatedHide(new Runnable() {
                    @Override
                    public void run() {
                        closeFragment();
                    }
                });
            }
        });
        mShareButton = view.findViewById(R.id.fact_card_share_imageButton);
        // Copies the shared text to the clipboard, showing a toast, then offers a chooser for a
        // plain-text send with a subject line.
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sharedText = getSharedText();
                copyText(sharedText);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_today_event));

                Intent chooser = Intent.createChooser(sendIntent, getString(R.string.share_via));
                startActivity(chooser);
            }
        });

        // Right after this the host activity, which must be a SingleFragmentActivity, gets a
        // reference to this fragment; closeFragment clears it.
        mCardView = view.findViewById(R.id.fact_card_cardView);
        ((SingleFragmentActivity)getActivity()).mItemCard = this;

        mSharePictureButton = view.findViewById(R.id.fact_card_sharepic_imageButton);
        // hideButtonPanel changes child visibility inside mLinearlayout. The capture waits for one
        // transition end, then registers for and waits for a second, and only then saves the card
        // to a file.
        mSharePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideButtonPanel();
                runAfterLayoutTransition(mLinearlayout, new Runnable() {
                    @Override
                    public void run() {
                        runAfterLayoutTransition(mLinearlayout, new Runnable() {
                            @Override
                            public void run() {
                                // The card's drawing cache background is set to the app background
                                // for the capture and restored afterwards, whether or not saving
                                // worked.
                                int cardBgColor = mCardView.getDrawingCacheBackgroundColor();
                                mCardView.setDrawingCacheBackgroundColor(getResources().getColor(R.color.backgroundColor));
                                Uri uri = ManagedBitmapCache.saveViewToFile(mCardView, getActivity());
                                // A null Uri means the card could not be saved; then no chooser is
                                // shown.
                                if(uri != null) {
                                    StringBuilder builder = new StringBuilder(getString(R.string.via_app)).append(" ")
                                            .append("http://share.example/app");
                                    Intent sendIntent = prepareShareIntent(uri, builder.toString());

                                    Intent chooser = Intent.createChooser(sendIntent, getString(R.string.share_via));
                                    startActivity(chooser);
                                }
                                mCardView.setDrawingCacheBackgroundColor(cardBgColor);
                            }
                        });
                    }
                });
            }
        });

        // Reset so onThumbnailDownloaded can set up the pager again for this newly created view.
        isTransitionRequested = false;
        isTransitionComplete = false;
        mLinearlayout = (LinearLayout)view.findViewById(R.id.fact_card_linearLayout);

        // The layout must have a LayoutTransition; without one getLayoutTransition returns null.
        LayoutTransition layoutTransition = mLinearlayout.getLayoutTransition();
        mTransitionListener = new LayoutTransition.TransitionListener() {

            @Override
            public void startTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {
                // Only transitions of the pager itself toggle the hidden image.
                if(view.equals(mViewPager)) {
                    if (mHidedImage != null) {
                        mHidedImage.setVisibility(View.INVISIBLE);
                        mHidedImage.invalidate();
                    }
                }
            }

            @Override
            public void endTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {
                if(view.equals(mViewPager)) {
                    if (mHidedImage != null) {
                        mHidedImage.setVisibility(View.VISIBLE);
                        mHidedImage.invalidate();
                    }
                }

                // Set by the end of any child's transition, not just the pager's.
                isTransitionComplete = true;
            }
        };
        layoutTransition.addTransitionListener(mTransitionListener);

        // The card stays invisible until its first layout, when runAfterRepaint starts the
        // fade-in.
        mCardView.setAlpha(0f);

        runAfterRepaint(mCardView, new Runnable() {
            @Override
            public void run() {
                animatedShow(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAdded())
                            return;

                        // 150dp in pixels, rounded: at density 2.0 this is 300.5 truncated to 300.
                        int viewPagerIndent = (int)(150 * getResources().getDisplayMetrics().density +
                                0.5f);
                        ResourceManager resourceManager = (ResourceManager)getActivity();
                        // Pager height is the display height minus the title, text and indent
                        // heights, capped at the big picture size. For example 1920 - 100 - 600 -
                        // 300 = 920, capped to 800 if that is the big size. If the result is below
                        // the text height, both are averaged: 400 and 600 give 500, which also
                        // becomes the text container's height.
                        mViewPagerHeight = resourceManager.getDisplayHeight() - mTitleView.getHeight() -
                                mTextView.getHeight() - viewPagerIndent;
                        if(mViewPagerHeight > resourceManager.getBigPictureSize())
                            mViewPagerHeight = resourceManager.getBigPictureSize();
                        if(mViewPagerHeight < mTextView.getHeight()) {
                            mViewPagerHeight = (mViewPagerHeight + mTextView.getHeight()) / 2;
                            ((LinearLayout.LayoutParams) ((View) mTextView.getParent()).
                                    getLayoutParams()).height = mViewPagerHeight;
                        }
                        ((LinearLayout.LayoutParams)((View)mTextView.getParent()).getLayoutParams()).weight =
                                0.35f;
                        ((LinearLayout.LayoutParams) mViewPager.getLayoutParams()).weight =
                                0.35f;
                        // Images are fetched only after the maximum height is known.
                        mImageViewPagerAdapter.setMaxHeight(mViewPagerHeight);
                        mImageViewPagerAdapter.fetchImages();
                    }
                });
            }
        });
        return view;
    }

    /**
     * True when at least one activity matches the intent in the default category.
     */
    public static boolean isCalendarIntentHandlerAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (list.size() > 0);
    }

    private Intent createCalendarIntent() {
        // Event start is the FactLab date in milliseconds; the event is all-day in the device's
        // default time zone.
        long date = FactLab.get().getDate().getTime();
        return new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date)
                        .putExtra(CalendarContract.Events.ALL_DAY, true)
                        .putExtra(CalendarContract.Events.TITLE, getString(R.string.via_app))
                        .putExtra(CalendarContract.Events.DESCRIPTION, getSharedText())
                        .putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
    }

    private void insertEventToCalendar(Intent intent) {
        startActivity(intent);
    }

    /**
     * Copies the text to the clipboard and builds an image share. The second setAction replaces
     * the first, so the intent is ACTION_SEND with EXTRA_STREAM. Read access to the Uri is granted
     * through the flag and through ManagedBitmapCache.
     */
    private Intent prepareShareIntent(Uri uri, String plainText) {
        copyText(plainText);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("image/*");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, plainText);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ManagedBitmapCache.grandUriPermission(getActivity(), sendIntent, uri);
        return sendIntent;
    }

    /**
     * Detaches the transition listener so the hidden image is not toggled during the capture,
     * hides the main panel and bookmark, saves the title, and sets it to the category name and a
     * space (when a non-empty name exists) followed by the date.
     */
    private void hideButtonPanel() {
        mLinearlayout.getLayoutTransition().removeTransitionListener(mTransitionListener);
        View mainPanel = mCardView.findViewById(R.id.fact_card_mainPanel);
        mainPanel.setVisibility(View.GONE);
        mBookmark.setVisibility(View.GONE);
        mSavedTitle = mTitleView.getText().toString();
        StringBuilder categaryText = new StringBuilder();
        if(mFact.getCategory() != null &&
                mFact.getCategory().getName() != null &&
                !mFact.getCategory().getName().isEmpty()) {
            categaryText.append(mFact.getCategory().getName());
            categaryText.append(" ");
        }
        categaryText.append(mFactLab.getTitle(mFactLab.getDate()));
        mTitleView.setText(categaryText.toString());
        mainPanel.invalidate();
    }

    /**
     * Re-attaches the transition listener only if it is not already registered, which avoids
     * duplicate registrations across repeated resumes.
     */
    private void showButtonPanel() {
        boolean isListenerUsing = false;
        LayoutTransition layoutTransition = mLinearlayout.getLayoutTransition();
        Collection<LayoutTransition.TransitionListener> listeners = layoutTransition.getTransitionListeners();
        for(LayoutTransition.TransitionListener listener: listeners) {
            if(listener.equals(mTransitionListener)) {
                isListenerUsing = true;
                break;
            }
        }
        if(!isListenerUsing)
            layoutTransition.addTransitionListener(mTransitionListener);

        // mSavedTitle is null until the first hideButtonPanel, so the title is untouched then.
        if(mSavedTitle != null && !mSavedTitle.isEmpty()) {
            mTitleView.setText(mSavedTitle);
        }
        // mCardView is null after clear, so this part is skipped on a cleared instance.
        if(mCardView != null) {
            View mainPanel = mCardView.findViewById(R.id.fact_card_mainPanel);
            mainPanel.setVisibility(View.VISIBLE);
            if(isCalendarIntentHandlerExists)
                mBookmark.setVisibility(View.VISIBLE);
            mainPanel.invalidate();
        }
    }

    /**
     * Replaces the view's layout params with fresh LinearLayout params of the current width and
     * the given height; the previous weight is not carried over. It also makes the view visible.
     */
    private static void setLayoutParamsHeight(View view, int height) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.width = view.getWidth();
        param.height = height;
        view.setLayoutParams(param);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Marks the adapter's bitmaps undisplayable before the view hierarchy goes away.
        if(mImageViewPagerAdapter != null)
            mImageViewPagerAdapter.setAllBitmapUndisplayable();
        super.onDestroyView();
    }

    /**
     * Tints the given drawable in place and returns that same object; SRC_ATOP keeps the
     * drawable's own alpha.
     */
    public static Drawable convertIcon(Drawable drawable, int color) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return  drawable;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mFactLab must be set here, before onCreate and onCreateView use it.
        mFactLab = FactLab.get(activity);
    }

    /**
     * Uses the application context, labels the clip with the app name and shows a long toast.
     */
    private void copyText(String text) {
        Context context = getActivity().getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getResources().
                        getString(R.string.app_name),
                text);
        clipboard.setPrimaryClip(clip);
        // Show a message using a toast
        Toast toast = Toast.makeText(context,
                context.getResources().getString(R.string.copy_to_clipboard),
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Builds "Category. Date. \n" followed by the fact text with anchor tags removed and trimmed,
     * a blank line, and the "via app" string with the share link. The category part is left out
     * when the fact has no category.
     */
    private String getSharedText() {
        StringBuffer buffer = new StringBuffer();
        if(mFact.getCategory() != null)
            buffer.append(mFact.getCategory().getName()).append(". ");
        return buffer
                .append(mFactLab.getTitle(mFactLab.getDate())).append(". \n")
                .append(Utils.getTextWithoutATags(mFact.getText()).trim())
                .append("\n").append("\n")
                .append(getActivity().getString(R.string.via_app)).append(" ")
                .append("http://share.example/app").toString();
    }

    /**
     * Runs its setup once per created view, only while the fragment is visible and before any
     * transition has completed. The pager gets the computed height and bottom padding and is made
     * visible again by setLayoutParamsHeight, and the title gets padding on all sides.
     */
    public void onThumbnailDownloaded(ImageView imageView, ManagedBitmap thumbnail) {
        if(!isVisible() || isTransitionComplete || isTransitionRequested)
            return;
        isTransitionRequested = true;
        int viewPagerCurrentItem = mViewPager.getCurrentItem();
        // mImageViews is indexed by pager position.
        mHidedImage = mImageViewPagerAdapter.mImageViews.get(viewPagerCurrentItem);
        // 16dp in pixels, rounded the same way as the 150dp indent.
        int standardIndent = (int)(16 * getResources().getDisplayMetrics().density +
                0.5f);
        mViewPager.setVisibility(View.GONE);
        setLayoutParamsHeight(mViewPager, mViewPagerHeight);
        mViewPager.setPadding(0, 0, 0, standardIndent);
        mViewPager.invalidate();
        mTitleView.setPadding(standardIndent, standardIndent,
                standardIndent, standardIndent);
        mTitleView.invalidate();
    }

    /**
     * Always returns false.
     */
    public boolean isResponseActual(ImageView imageView, String url) {
        return false;
    }

    /**
     *
     * @return mCardView under SingleFragmentActivity.
     * */
    public View getCardView() {
        // Null once clear has run.
        return mCardView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the activity so closeFragment still works when getActivity returns null; onDetach
        // drops it.
        if(context instanceof FragmentActivity)
            mActivity = (FragmentActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Uses the current activity if there is one, otherwise the cached one; clear runs in either
     * case.
     */
    public void closeFragment() {
        SingleFragmentActivity activity = (SingleFragmentActivity) getActivity();
        if(activity != null) {
            closeFragment(activity);
        } else if(mActivity != null) {
            closeFragment(mActivity);
        }
        clear();
    }

    /**
     * Drops the activity's reference to this card, removes the fragment in a committed transaction
     * and pops the back stack.
     */
    private void closeFragment(FragmentActivity context) {
        ((SingleFragmentActivity) context).mItemCard = null;
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
        context.getSupportFragmentManager().popBackStack();
    }

    public boolean isMarkedClose() {
        return  isMarkedClose;
    }

    /**
     * One-shot: runs r on the next global layout of v, then unregisters, using the method name
     * that the platform version provides.
     */
    private void runAfterRepaint(final View v, final Runnable r){
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout()
            {
                r.run();
                ViewTreeObserver obs = v.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    obs.removeOnGlobalLayoutListener(this);
                else
                    obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * One-shot: runs r when any child of v first ends a layout transition, removing itself before
     * running.
     */
    private void runAfterLayoutTransition(final ViewGroup v, final Runnable r) {
        final LayoutTransition lt = v.getLayoutTransition();
        lt.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {

            }

            @Override
            public void endTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {
                lt.removeTransitionListener(this);
                r.run();
            }
        });
    }

    @Override
    public void onResume() {
        // Deletes temporary files such as an earlier card snapshot, restores the button panel and
        // notifies the host, which must implement Callbacks.
        ManagedBitmapCache.deleteTempFiles(getActivity().getApplicationContext());
        showButtonPanel();
        ((Callbacks) getActivity()).onFactCardFragmentResume();
        super.onResume();
    }

    /**
     * Sets the alpha to 1 and plays a 0 to 1 fade, running the runnable when it ends. If mCardView
     * is null, nothing plays and the runnable never runs.
     */
    private void animatedShow(final Runnable runnable) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(mShortAnimationDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (runnable != null)
                    runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation.setFillAfter(true);
        if (mCardView != null) {
            mCardView.setAlpha(1.f);
            mCardView.startAnimation(animation);
        }
    }

    /**
     * setFillAfter keeps the card transparent after the fade until closeFragment removes it.
     */
    private void animatedHide(final Runnable runnable) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(mShortAnimationDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (runnable != null)
                    runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation.setFillAfter(true);
        mCardView.startAnimation(animation);
    }

    /**
     * The host activity must implement this; onResume and onStop cast to it.
     */
    public interface Callbacks {
        void onFactCardFragmentResume();
        void onFactCardFragmentPaused();
        void setListView(FrameLayout frameLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Notifies the host that the card is going away before the fragment stops.
     */
    @Override
    public void onStop() {
        ((Callbacks) getActivity()).onFactCardFragmentPaused();
        super.onStop();
    }
}
