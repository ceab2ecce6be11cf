// Stand-in for com.google.firebase.appindexing.FirebaseUserActions from
// com.google.firebase:firebase-appindexing (not served by the registry): no Google service is
// called; started actions are kept in memory, in call order.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUserActions {

    private static final FirebaseUserActions sInstance = new FirebaseUserActions();

    private final List<Action> mStarted = Collections.synchronizedList(new ArrayList<Action>());

    public static FirebaseUserActions getInstance() {
        return sInstance;
    }

    public void start(Action action) {
        mStarted.add(action);
    }

    /** Every action passed to start so far. */
    public List<Action> getStarted() {
        return mStarted;
    }
}
