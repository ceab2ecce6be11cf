// Stand-in for the app's ad manager, whose ad services are not rebuilt: shows no video.
package ru.lordetro.android.yourday.ads;

import androidx.fragment.app.FragmentActivity;

public class AdsManager {

    public static void showRewardedVideo(FragmentActivity activity) {
    }
}
