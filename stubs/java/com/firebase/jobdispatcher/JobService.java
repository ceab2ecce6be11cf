// Stand-in for com.firebase.jobdispatcher.JobService from com.firebase:firebase-jobdispatcher (not
// served by the registry): a Service a subclass fills with onStartJob/onStopJob; it binds to
// nothing, and jobFinished has no dispatcher to report to.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Does nothing here, while the library reports the result to the dispatcher.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
