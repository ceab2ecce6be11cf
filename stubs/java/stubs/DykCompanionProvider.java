// Stand-in for the content provider of the companion "Did you know" apps (packages
// ru.lordetro.android.dyk.ru and ru.lordetro.android.dyk.en, authorities ru.lordetro.dyk.datefacts
// and ru.lordetro.dyk.en.datefacts), which no registry serves: answers datefacts/<yyyyMMdd> with
// the columns _id and TEXT, the facts of that month and day read from stubs/data/dyk/<lang>.tsv.
// A test registers it under an authority as the host would.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DykCompanionProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The facts of the month and day of the URI's last segment (yyyyMMdd), in the file's order. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String lang = uri.getAuthority().contains(".en.") ? "en" : "ru";
        String monthDay = uri.getLastPathSegment().substring(4);
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "TEXT"});
        try {
            int id = 0;
            for (String line : Files.readAllLines(new File(dataDir(), "dyk/" + lang + ".tsv").toPath(),
                    StandardCharsets.UTF_8)) {
                String[] parts = line.split("\t", 2);
                if (parts.length == 2 && parts[0].equals(monthDay)) {
                    cursor.addRow(new Object[]{++id, parts[1]});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return cursor;
    }

    /** The property yourday.stubs.data if set, else the first stubs/data folder found upwards. */
    private static File dataDir() {
        String property = System.getProperty(WikiStubServer.DATA_PROPERTY);
        if (property != null && !property.isEmpty()) {
            return new File(property);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs" + File.separator + "data");
            if (data.isDirectory()) {
                return data;
            }
        }
        return new File("stubs" + File.separator + "data");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
