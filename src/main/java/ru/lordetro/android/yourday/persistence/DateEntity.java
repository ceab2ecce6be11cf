package ru.lordetro.android.yourday.persistence;

import java.util.Date;

import ru.lordetro.android.yourday.utils.LocalizeUtils;

public class DateEntity {
    public static final String KEY_DELIMITER = "_";

    /**
     * Defaults to the column name rather than null, so an entity left unset still binds a non-null
     * key.
     */
    public String monthDateId = "month_date_id";

    public String monthDate;

    public String lang;

    public long timestamp;

    /**
     * getKey("a", "en") gives "a_en".
     */
    public static String getKey(String monthDate, String lang) {
        return monthDate + KEY_DELIMITER + lang;
    }

    public static String getKey(String monthDate, Date date) {
        return getKey(monthDate, LocalizeUtils.dateToDateString(date));
    }

    public static String[] parseKey(String key) {
        // Splits on every "_": "a_b_c" gives three parts. Trailing empty parts are dropped.
        return key.split(KEY_DELIMITER);
    }
}
