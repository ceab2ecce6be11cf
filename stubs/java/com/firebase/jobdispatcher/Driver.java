// Stand-in for com.firebase.jobdispatcher.Driver from com.firebase:firebase-jobdispatcher (not
// served by the registry): the scheduling back end a dispatcher is made with; it schedules nothing.
package com.firebase.jobdispatcher;

/**
 * Declares no methods here, unlike the library interface, which schedules and cancels jobs.
 */
public interface Driver {
}
