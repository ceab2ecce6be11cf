// Stand-in for com.google.firebase.appindexing.FirebaseAppIndex from
// com.google.firebase:firebase-appindexing (not served by the registry): no Google service is
// called; updates are kept in memory, in call order.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAppIndex {

    private static final FirebaseAppIndex sInstance = new FirebaseAppIndex();

    private final List<Indexable> mIndexables = Collections.synchronizedList(new ArrayList<Indexable>());

    public static FirebaseAppIndex getInstance() {
        return sInstance;
    }

    public void update(Indexable... indexables) {
        Collections.addAll(mIndexables, indexables);
    }

    /** Everything passed to update so far. */
    public List<Indexable> getIndexables() {
        return mIndexables;
    }
}
