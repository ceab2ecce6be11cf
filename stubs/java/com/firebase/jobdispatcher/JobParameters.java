// Stand-in for com.firebase.jobdispatcher.JobParameters from com.firebase:firebase-jobdispatcher
// (not served by the registry): what a started job is given; the code reads nothing from it.
package com.firebase.jobdispatcher;

/**
 * Empty here, while the library's interface exposes the job's tag, service and extras.
 */
public interface JobParameters {
}
