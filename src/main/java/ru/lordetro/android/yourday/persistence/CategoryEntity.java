/*
 * Holds one category row and static helpers that join a category id and a month-date id with "_"
 * into one key and split it again.
 */
package ru.lordetro.android.yourday.persistence;

public class CategoryEntity {
    public static final String KEY_DELIMITER = "_";

    public String categoryId;

    public String providerId;

    public String name;

    public String monthDateId;

    public static String createKey(String categoryId, String monthDateId) {
        return categoryId + KEY_DELIMITER + monthDateId;
    }

    /**
     * Splits at the first "_": "c1_en_0307" gives {"c1", "en_0307"}, so categoryId must not
     * contain "_" to round-trip; no "_" or one at index 0 gives {null, null}.
     */
    public static String[] parseKey(String key) {
        String[] subs = {null, null};
        int index = key.indexOf(KEY_DELIMITER);
        if (index > 0) {
            subs[0] = key.substring(0, index);
            subs[1] = key.substring(index + 1);
        }
        return subs;
    }

    /**
     * Returns the second "_"-separated piece: "en_0307" gives "0307", "a_b_c" gives "b"; null
     * input or no "_" gives null.
     */
    public static String getDateFromMonthDateId(String monthDateId) {
        String res = null;
        if (monthDateId != null) {
            String[] subs = monthDateId.split(KEY_DELIMITER);
            if (subs.length > 1)
                res = subs[1];
        }
        return res;
    }
}
