/*
 * Contract for a holiday that supplies its Fact and tests whether a Calendar date matches it.
 */
package ru.lordetro.android.yourday.wikipedia.national;

import java.util.Calendar;

import ru.lordetro.android.yourday.Fact;

public interface Holiday {
    Fact getFact();
    boolean isYourDay(Calendar date);
}
