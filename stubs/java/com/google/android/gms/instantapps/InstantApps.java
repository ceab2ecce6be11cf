// Stand-in for com.google.android.gms.instantapps.InstantApps from
// com.google.android.gms:play-services-instantapps (not served by the registry): no store prompt
// is shown; the last showInstallPrompt call is recorded.
package com.google.android.gms.instantapps;

import android.app.Activity;
import android.content.Intent;

public class InstantApps {

    private static Intent sLastPostInstallIntent;
    private static int sLastRequestCode;
    private static String sLastReferrer;

    /**
     * Only records its arguments, while the library opens the Google Play install prompt.
     */
    public static synchronized void showInstallPrompt(Activity activity, Intent postInstallIntent,
                                                      int requestCode, String referrer) {
        sLastPostInstallIntent = postInstallIntent;
        sLastRequestCode = requestCode;
        sLastReferrer = referrer;
    }

    public static synchronized Intent getLastPostInstallIntent() {
        return sLastPostInstallIntent;
    }

    public static synchronized int getLastRequestCode() {
        return sLastRequestCode;
    }

    public static synchronized String getLastReferrer() {
        return sLastReferrer;
    }
}
