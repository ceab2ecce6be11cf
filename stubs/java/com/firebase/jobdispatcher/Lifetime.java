// Stand-in for com.firebase.jobdispatcher.Lifetime from com.firebase:firebase-jobdispatcher (not
// served by the registry): the lifetime constant the code names.
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
