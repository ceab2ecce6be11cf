/*
 * An immutable value for one date-table row: every field is final and set only by the constructor,
 * so a row cannot change after it is built.
 */
package ru.lordetro.android.yourday.cp;

/**
 * One row of the date table: its id, the "MMdd" text, the language and the timestamp.
 */
public class MonthDate {
    public final String monthDateId;
    public final String monthDate;
    public final String lang;
    public final long timestamp;

    public MonthDate(String monthDateId, String monthDate, String lang, long timestamp) {
        this.monthDateId = monthDateId;
        this.monthDate = monthDate;
        this.lang = lang;
        this.timestamp = timestamp;
    }
}
