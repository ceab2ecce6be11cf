// Stand-in for androidx.slice.builders.ListBuilder from androidx.slice:slice-builders (not served
// by the registry): collects rows and builds a Slice that keeps them.
package androidx.slice.builders;

import android.content.Context;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListBuilder {

    public static final int ICON_IMAGE = 0;
    public static final int LARGE_IMAGE = 2;
    public static final long INFINITY = -1;

    private final Uri mUri;
    private final long mTtl;
    private final List<RowBuilder> mRows = new ArrayList<>();

    /**
     * The context is unused here.
     */
    public ListBuilder(Context context, Uri uri, long ttl) {
        mUri = uri;
        mTtl = ttl;
    }

    public ListBuilder addRow(RowBuilder row) {
        mRows.add(row);
        return this;
    }

    /**
     * Keeps the row builders themselves, while the library's build turns rows into slice items.
     */
    public Slice build() {
        return new Slice(mUri, mTtl, Collections.unmodifiableList(new ArrayList<>(mRows)));
    }

    public static class RowBuilder {

        private CharSequence mTitle;
        private SliceAction mPrimaryAction;
        private final List<IconCompat> mEndItems = new ArrayList<>();
        private final List<Integer> mEndItemImageModes = new ArrayList<>();

        public RowBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public RowBuilder setPrimaryAction(SliceAction action) {
            mPrimaryAction = action;
            return this;
        }

        public RowBuilder addEndItem(IconCompat icon, int imageMode) {
            mEndItems.add(icon);
            mEndItemImageModes.add(imageMode);
            return this;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public SliceAction getPrimaryAction() {
            return mPrimaryAction;
        }

        public List<IconCompat> getEndItems() {
            return mEndItems;
        }

        /** Image mode of each end item, in the order of getEndItems(). */
        public List<Integer> getEndItemImageModes() {
            return mEndItemImageModes;
        }
    }
}
