/*
 * Tests a fact row of the home screen's card list: sharing with and without a picture, tapping a
 * link, the picture pager with its titles, a single portrait picture, and both pager adapters
 * after a bitmap is recycled. setUp launches HomeActivity for 0307 en and waits until the card
 * list holds more than two items; factRow then scrolls card by card to find a header. Results are
 * read from the clipboard, the next started activity, and the bitmaps held in BitmapCache.
 */
package ru.lordetro.android.yourday;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.lordetro.android.yourday.image.BitmapCache;
import ru.lordetro.android.yourday.image.ThumbnailDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FactRowTest {
    private ActivityController<HomeActivity> mController;
    private HomeActivity mHome;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        Intent intent = AppHost.launcherIntent("0307", "en");
        mController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        mHome = mController.get();
        final RecyclerView list = mHome.findViewById(R.id.list_RecyclerViewEmptySupport);
        // Waits up to 20000 ms for more than two cards, meaning the day's categories have loaded.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() > 2, 20000));
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    @Test
    public void shareWithPictureSavesTheRowAsImageAndCopiesText() throws Exception {
        View row = factRow("Holidays and observances");
        final ViewPager pager = row.findViewById(R.id.fact_imageViewPager);
        // A visible pager means the row has pictures, which selects the image-sharing path.
        assertTrue(AppHost.runUntil(() -> pager.getVisibility() == View.VISIBLE, 20000));

        row.findViewById(R.id.fact_share_View).performClick();

        String copied = copiedText();
        // The copied text starts with the header, the date "March 7. " and a newline, followed by
        // the fact lines.
        assertTrue(copied, copied.startsWith("Holidays and observances. March 7. \n"));
        assertTrue(copied, copied.contains("Sample Blossom Day (Sampleland)\n"));
        Intent send = chosenIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The image is served under the app's own authority, and its queried size must be above
        // zero, so the row image was actually written.
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ru.lordetro.android.yourday", image.getAuthority());
        try (Cursor saved = mHome.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertTrue(saved.getLong(saved.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void shareWithoutPictureSendsTheText() throws Exception {
        View row = factRow("Christian feast day");
        // With no picture the top frame is gone, so sharing falls back to plain text.
        assertEquals(View.GONE, row.findViewById(R.id.fact_top_frameLayout).getVisibility());

        row.findViewById(R.id.fact_share_View).performClick();

        String copied = copiedText();
        assertTrue(copied, copied.startsWith("Christian feast day. March 7. \nSaint Example of Testford\n"));
        Intent send = chosenIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The EXTRA_TEXT matches the clipboard text exactly, and no stream is attached.
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapOnLinkOpensTheArticle() throws Exception {
        TextView text = factRow("Holidays and observances").findViewById(R.id.fact_textView);
        Spanned spanned = (Spanned) text.getText();
        URLSpan link = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
        Layout layout = text.getLayout();
        // The middle of the points on the first line that the layout maps into the link.
        int first = -1;
        int last = -1;
        for (int x = 0; x < text.getWidth(); x++) {
            int offset = layout.getOffsetForHorizontal(0, x);
            if (offset >= spanned.getSpanStart(link) && offset < spanned.getSpanEnd(link)) {
                last = x;
                first = first < 0 ? x : first;
            }
        }
        float x = (first + last) / 2f + text.getTotalPaddingLeft();
        float y = (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f + text.getTotalPaddingTop();
        long down = SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later at the same point form a tap on the link.
        text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent opened = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The article URL keeps its space unencoded, as the link in the fact text carries it.
        assertEquals("https://en.m.wikipedia.org/wiki/Sample Blossom Day", opened.getDataString());
    }

    @Test
    public void severalPicturesShowInThePagerWithTheirTitles() throws Exception {
        View row = factRow("Holidays and observances");
        final ViewPager pager = row.findViewById(R.id.fact_imageViewPager);
        // Waits for two pages holding real bitmaps; loadedPages does not count the placeholder.
        assertTrue(AppHost.runUntil(() -> loadedPages(pager) == 2, 20000));

        Set<String> titles = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ImageView) {
                ImageView page = (ImageView) pager.getChildAt(i);
                String title = (String) page.getTag();
                titles.add(title);
                // assertSame requires the page to show exactly the cached bitmap for the title
                // kept in its tag.
                assertSame(BitmapCache.getThumbnailByTitle(title), bitmap(page));
            }
        }
        assertEquals(Set.of("Sample Blossom Day", "Sampleland"), titles);
        assertTrue(BitmapCache.getPath("Sample Blossom Day").endsWith("Sample_flower.png"));
        ViewGroup strip = row.findViewById(R.id.fact_imagePagerTabStrip);
        // Tab strip children 1 and 2 carry the page titles in pager order.
        assertEquals("Sample Blossom Day", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Sampleland", ((TextView) strip.getChildAt(2)).getText().toString());
    }

    @Test
    public void onePortraitPictureWithoutStoredPresentationShowsBesideTheText() throws Exception {
        // One title sized 300 × 400, taller than wide, and no stored presentation for the fact.
        Fact fact = new Fact(JsonParser.parseString("{\"TEXT\":\"Ada Testerman is born.\",\"TITLES\":"
                + "[{\"NAME\":\"Ada Testerman\",\"WIDTH\":300,\"HEIGHT\":400,\"PICTURE\":"
                + "\"https://upload.wikimedia.org/wikipedia/commons/a/ab/Sample_portrait_blue.png\"}]}"));
        View row = LayoutInflater.from(mHome).inflate(R.layout.list_item_subcategory_fact_card, null)
                .findViewById(R.id.category_card_fact_tableRow);

        // The holder is built with a no-op callback, and fillView is called on the inflated row
        // directly.
        new FactListItemViewHolder(row, () -> { }, LayoutInflater.from(mHome)).fillView(fact);

        assertEquals(View.VISIBLE, row.findViewById(R.id.fact_right_imageView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.fact_top_frameLayout).getVisibility());
    }

    @Test
    public void cardPagerKeepsOnePageForAPictureLoadedAgain() throws Exception {
        // A single title, a Handler on the test thread's looper, and a callback that does nothing.
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(new ArrayList<>(List.of("Sampleland")),
                mHome, new Handler(), (view, bitmap) -> { });
        // The maximum height is set before fetchImages starts loading.
        adapter.setMaxHeight(400);
        adapter.fetchImages();
        assertOnePageAfterReload(adapter, adapter.mImageViews);
    }

    @Test
    public void oldCardPagerFetchesItsPicturesAndKeepsOnePageForOneLoadedAgain() throws Exception {
        ToDeleteImageViewPagerAdapter adapter = new ToDeleteImageViewPagerAdapter(
                new ArrayList<>(List.of("Sampleland")), mHome, new Handler(), null);
        adapter.setMaxHeight(400);
        adapter.fetchImages();
        assertOnePageAfterReload(adapter, adapter.mImageViews);
    }

    /** Waits for the one page, recycles its bitmap and shows the page again, as a pager does. */
    private void assertOnePageAfterReload(PagerAdapter adapter, List<ImageView> pages) throws Exception {
        assertTrue(AppHost.runUntil(() -> adapter.getCount() == 1, 20000));
        // After recycling the page's bitmap, instantiating page 0 again must load a fresh bitmap
        // into the same ImageView; the count stays 1, with no page added.
        bitmap(pages.get(0)).recycle();
        adapter.instantiateItem(new FrameLayout(mHome), 0);
        assertTrue(AppHost.runUntil(() -> !bitmap(pages.get(0)).isRecycled(), 20000));
        assertEquals(1, adapter.getCount());
    }

    /** The first fact row of the home screen's card with this header. */
    private View factRow(String header) {
        RecyclerView list = mHome.findViewById(R.id.list_RecyclerViewEmptySupport);
        // Stops one short of the item count, so the adapter's last item is never searched.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // After the scroll and idle, a holder exists for position i.
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = card.findViewById(R.id.category_card_header_textView);
            if (header.equals(title.getText().toString())) {
                return card.findViewById(R.id.category_card_fact1_tableRow);
            }
        }
        throw new AssertionError("no card " + header);
    }

    private static int loadedPages(ViewPager pager) {
        int loaded = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A page counts only with a bitmap that is not the shared placeholder.
            if (child instanceof ImageView && bitmap((ImageView) child) != null
                    && bitmap((ImageView) child) != ThumbnailDownloader.getPlaceHolderS()) {
                loaded++;
            }
        }
        return loaded;
    }

    private static Bitmap bitmap(ImageView view) {
        // Null when the view has no drawable; otherwise the drawable is taken to be a
        // BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private String copiedText() {
        ClipboardManager clipboard = (ClipboardManager) mHome.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the primary clip's first item.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The intent inside the chooser the row started. */
    private Intent chosenIntent() {
        Intent chooser = shadowOf(mHome).getNextStartedActivity();
        // The share goes through a chooser, which carries the real intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        return send;
    }
}
