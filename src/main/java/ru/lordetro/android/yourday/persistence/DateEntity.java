/*
 * Holds one date row and static helpers that join a language and a month date into a "_"-separated
 * key and split it again.
 */
package ru.lordetro.android.yourday.persistence;

import java.util.Date;

import ru.lordetro.android.yourday.utils.LocalizeUtils;

public class DateEntity {
    public static final String KEY_DELIMITER = "_";

    public String monthDateId = "month_date_id";

    public String monthDate;

    public String lang;

    public long timestamp;

    /**
     * getKey("en", "0307") gives "en_0307".
     */
    public static String getKey(String lang, String monthDate) {
        return lang + KEY_DELIMITER + monthDate;
    }

    /**
     * Formats the Date with LocalizeUtils.dateToDateString, then joins it as the string overload
     * does.
     */
    public static String getKey(String lang, Date date) {
        return getKey(lang, LocalizeUtils.dateToDateString(date));
    }

    /**
     * Splits on every "_": "en_0307" gives {"en", "0307"}, and String.split drops trailing empty
     * pieces, so "en_" gives {"en"}.
     */
    public static String[] parseKey(String key) {
        return key.split(KEY_DELIMITER);
    }
}
