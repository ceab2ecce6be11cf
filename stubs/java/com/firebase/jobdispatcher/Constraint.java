// Stand-in for com.firebase.jobdispatcher.Constraint from com.firebase:firebase-jobdispatcher (not
// served by the registry): the constraint constant the code names.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
