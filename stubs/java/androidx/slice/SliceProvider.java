// Stand-in for androidx.slice.SliceProvider from androidx.slice:slice-builders (not served by the
// registry): a ContentProvider whose slice callbacks a subclass overrides; the provider's data
// calls are plain (no rows).
package androidx.slice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public abstract class SliceProvider extends ContentProvider {

    public abstract boolean onCreateSliceProvider();

    /**
     * Nothing in this stub calls onBindSlice or the pin callbacks, while the library's provider
     * dispatches binding and pinning from its call method.
     */
    public abstract Slice onBindSlice(Uri sliceUri);

    public Uri onMapIntentToUri(Intent intent) {
        return null;
    }

    public void onSlicePinned(Uri sliceUri) {
    }

    public void onSliceUnpinned(Uri sliceUri) {
    }

    @Override
    public final boolean onCreate() {
        return onCreateSliceProvider();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
