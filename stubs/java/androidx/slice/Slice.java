// Stand-in for androidx.slice.Slice from androidx.slice:slice-core (not served by the registry):
// holds what a ListBuilder was given, readable through plain getters.
package androidx.slice;

import android.net.Uri;

import java.util.List;

import androidx.slice.builders.ListBuilder;

public class Slice {

    private final Uri mUri;
    private final long mTtl;
    private final List<ListBuilder.RowBuilder> mRows;

    public Slice(Uri uri, long ttl, List<ListBuilder.RowBuilder> rows) {
        mUri = uri;
        mTtl = ttl;
        mRows = rows;
    }

    public Uri getUri() {
        return mUri;
    }

    public long getTtl() {
        return mTtl;
    }

    /**
     * The library's Slice has no getRows or getTtl; its content is read as SliceItems.
     */
    public List<ListBuilder.RowBuilder> getRows() {
        return mRows;
    }
}
