/*
 * Declares the Room database with six entity tables and one DAO accessor per table; getInstance
 * builds a single shared instance lazily.
 */
package ru.lordetro.android.yourday.persistence;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {DateEntity.class, ProviderCategoryEntity.class, CategoryEntity.class, SubcategoryEntity.class, FactEntity.class, TitleEntity.class}, version = 4, exportSchema = false)
public abstract class YourDayDatabase extends RoomDatabase {

    public abstract DateDao dateDao();
    public abstract ProviderCategoryDao providerCategoryDao();
    public abstract CategoryDao categoryDao();
    public abstract SubcategoryDao subcategoryDao();
    public abstract FactDao factDao();
    public abstract TitleDao titleDao();

    // volatile, so a thread that reads a non-null INSTANCE outside the lock also sees the fully
    // built database.
    private static volatile YourDayDatabase INSTANCE;

    public static YourDayDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized(YourDayDatabase.class) {
                // Checked again inside the lock because another thread may have built the instance
                // while this one waited.
                if (INSTANCE == null) {
                    // Uses the application context so the singleton keeps no Activity alive;
                    // destructive fallback drops stored rows when no migration to version 4
                    // applies.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            YourDayDatabase.class, "YourDayDatabase.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
