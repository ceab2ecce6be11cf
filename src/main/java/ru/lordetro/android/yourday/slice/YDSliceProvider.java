/*
 * Slice provider that answers the root path with a row that opens SplashActivity and answers any
 * other path with a "URI not found." row; both rows use the same tap action. Incoming intents are
 * mapped to content URIs whose authority is the app's package name. Pin and unpin events are
 * ignored.
 */
package ru.lordetro.android.yourday.slice;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;
import androidx.slice.SliceProvider;
import androidx.slice.builders.ListBuilder;
import androidx.slice.builders.SliceAction;

import ru.lordetro.android.yourday.R;
import ru.lordetro.android.yourday.SplashActivity;

public class YDSliceProvider extends SliceProvider {

    /**
     * The PendingIntent starts SplashActivity with request code 0 and no flags. The action shows
     * the launcher icon as a large image.
     */
    private SliceAction createActivityAction() {
        return SliceAction.create(
                PendingIntent.getActivity(getContext(), 0, new Intent(getContext(), SplashActivity.class), 0),
                IconCompat.createWithResource(getContext(), R.mipmap.ic_launcher),
                ListBuilder.LARGE_IMAGE, "Open App OTD");
    }

    @Override
    public boolean onCreateSliceProvider() {
        // Returning true reports that the provider started; nothing is set up here.
        return true;
    }

    @Override
    public Slice onBindSlice(Uri sliceUri) {

        Context context = getContext();
        SliceAction activityAction = createActivityAction();
        if (context==null ||activityAction == null) {
            return null;
        }

        // Only the exact path "/" gets the app row. INFINITY means the slice never expires.
        if ("/".equals(sliceUri.getPath())) {
            return new ListBuilder(getContext(), sliceUri, ListBuilder.INFINITY)
                    .addRow(new ListBuilder.RowBuilder()
                            .setTitle("URI для приложения Сегодня.")
                            .setPrimaryAction(activityAction)
                            .addEndItem(IconCompat.createWithResource(context,
                                    R.drawable.system_icon), ListBuilder.ICON_IMAGE))
                    .build();
        }

        // Every other path, a null path included, falls through to this row.
        return new ListBuilder(getContext(), sliceUri, ListBuilder.INFINITY)
                .addRow(new ListBuilder.RowBuilder()
                        .setTitle("URI not found.")
                        .setPrimaryAction(activityAction))
                .build();

    }

    @Override
    public Uri onMapIntentToUri(Intent intent) {
        Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT);

        // A null intent maps to a bare content URI with no authority or path.
        if (intent == null) return uriBuilder.build();

        Uri intentData = intent.getData();
        if (intentData != null && intentData.getPath() != null) {
            // All slashes are removed, not only the leading one, so "/today" gives path "today"
            // and "/a/b" gives "ab".
            String path = intentData.getPath().replace("/", "");
            uriBuilder = uriBuilder.path(path);
        }

        Context context = getContext();
        // Without a context the URI is built with no authority.
        if (context != null) {
            uriBuilder = uriBuilder.authority(context.getPackageName());
        }

        return uriBuilder.build();
    }

    @Override
    public void onSlicePinned(Uri sliceUri) {
        // Do nothing
    }

    @Override
    public void onSliceUnpinned(Uri sliceUri) {
        // Do nothing
    }

}
