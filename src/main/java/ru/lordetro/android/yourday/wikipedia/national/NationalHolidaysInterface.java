/*
 * Contract for a source that gathers holidays for a given Date into one Category.
 */
package ru.lordetro.android.yourday.wikipedia.national;

import java.util.Date;

import ru.lordetro.android.yourday.Category;

public interface NationalHolidaysInterface {
    Category getHolidaysCategory(Date date);
}
