// Stand-in for com.google.firebase.appindexing.builders.Actions from
// com.google.firebase:firebase-appindexing (not served by the registry): builds a view action
// for a named URL.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public class Actions {

    public static Action newView(String name, String url) {
        return new Action.Builder(Action.Builder.VIEW_ACTION).setObject(name, url).build();
    }
}
