/*
 * Static lookup taking a country and wiki source name, yielding a NationalHolidaysInterface.
 */
package ru.lordetro.android.yourday.wikipedia.national;

public class NationalMapper {

    public static NationalHolidaysInterface getHolidaysSource(String country, String wikiSource) {
        return null;
    }
}
