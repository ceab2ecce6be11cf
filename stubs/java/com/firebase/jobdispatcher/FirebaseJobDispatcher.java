// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher from
// com.firebase:firebase-jobdispatcher (not served by the registry): builds jobs and keeps
// scheduled ones in memory; nothing is run.
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseJobDispatcher {

    private final List<Job> mJobs = Collections.synchronizedList(new ArrayList<Job>());

    public FirebaseJobDispatcher(Driver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Only records the job, while the library hands it to the driver and returns a result code.
     */
    public void schedule(Job job) {
        mJobs.add(job);
    }

    /** Every job passed to schedule so far. */
    public List<Job> getScheduledJobs() {
        return mJobs;
    }
}
