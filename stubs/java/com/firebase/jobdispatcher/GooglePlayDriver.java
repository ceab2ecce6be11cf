// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver from com.firebase:firebase-jobdispatcher
// (not served by the registry): a Driver that ignores its context; no Google service is called.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {

    /**
     * The context is ignored, while the library's driver schedules through Google Play services.
     */
    public GooglePlayDriver(Context context) {
    }
}
