// Stand-in for androidx.slice.builders.SliceAction from androidx.slice:slice-builders (not served
// by the registry): keeps the intent, icon, image mode and title it is created with.
package androidx.slice.builders;

import android.app.PendingIntent;

import androidx.core.graphics.drawable.IconCompat;

public class SliceAction {

    private final PendingIntent mAction;
    private final IconCompat mIcon;
    private final int mImageMode;
    private final CharSequence mTitle;

    private SliceAction(PendingIntent action, IconCompat icon, int imageMode, CharSequence title) {
        mAction = action;
        mIcon = icon;
        mImageMode = imageMode;
        mTitle = title;
    }

    public static SliceAction create(PendingIntent action, IconCompat icon, int imageMode,
                                     CharSequence title) {
        return new SliceAction(action, icon, imageMode, title);
    }

    public PendingIntent getAction() {
        return mAction;
    }

    public IconCompat getIcon() {
        return mIcon;
    }

    public int getImageMode() {
        return mImageMode;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
