/*
 * Gathers Title objects in insertion order into a serializable list that callers append to and
 * read back.
 */
package ru.lordetro.android.yourday.rxjava;

import java.io.Serializable;
import java.util.ArrayList;

import ru.lordetro.android.yourday.wikipedia.Title;

public class QueryPageImages implements Serializable {
    private ArrayList<Title> mTitles = new ArrayList<Title>();
    public void addTitle(Title title) {
        mTitles.add(title);
    }

    public ArrayList<Title> getTitles() {
        // Returns the internal list itself, so a caller's changes to it also change this object.
        return mTitles;
    }

}
