/*
 * Declares access to DateEntity rows: insert, update and delete one entity, look one up by month
 * date and language as an object, Flowable or Cursor, and list rows older than a timestamp.
 */
package ru.lordetro.android.yourday.persistence;

import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.List;

public interface DateDao {
    void insertDateEntity(DateEntity date);

    DateEntity getDateEntity(String monthDate, String lang);

    Flowable<DateEntity> getFlowableDateEntity(String monthDate, String lang);

    /**
     * Takes the language first, unlike getDateEntity.
     */
    Cursor getDateEntityCursor(String lang, String monthDate);

    List<DateEntity> getOldDateEntities(long timestamp);

    void deleteDateEntity(DateEntity dateEntity);

    void updateDateEntity(DateEntity date);
}
