// Stand-in for com.firebase.jobdispatcher.Trigger from com.firebase:firebase-jobdispatcher (not
// served by the registry): an execution window in seconds.
package com.firebase.jobdispatcher;

public class Trigger {

    private final int mWindowStart;
    private final int mWindowEnd;

    private Trigger(int windowStart, int windowEnd) {
        mWindowStart = windowStart;
        mWindowEnd = windowEnd;
    }

    /**
     * Unchecked here, while the library rejects a negative start or an end before the start.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }

    public int getWindowStart() {
        return mWindowStart;
    }

    public int getWindowEnd() {
        return mWindowEnd;
    }
}
