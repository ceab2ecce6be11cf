/*
 * Static helper that pushes a single Indexable to Firebase App Indexing. The name and base URL
 * live in mutable static fields, so the setters change every later call in the process.
 */
package ru.lordetro.android.yourday.firebase;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

public class IndexHelper {
    private static String indexName = "Historical Calendar.";
    private static String indexContentUrl = "https://calendar.example/";

    public static void indexContent(String content) {
        indexContent(content, null);
    }

    /**
     * The anchor becomes a URL fragment only when it is non-empty, e.g. "facts" gives the base URL
     * plus "#facts". The description is the name, a ".", and the content.
     */
    public static void indexContent(String content, String anchor) {
        String url = indexContentUrl;
        if (anchor != null && !anchor.isEmpty()) {
            url += "#" + anchor;
        }
        Indexable facts = new Indexable.Builder()
                .setName(indexName)
                .setUrl(url)
                .setDescription(indexName + "." + content)
                .build();
        FirebaseAppIndex.getInstance().update(facts);
    }

    public static void setIndexContentUrl(String indexContentUrl) {
        IndexHelper.indexContentUrl = indexContentUrl;
    }

    public static void setIndexName(String indexName) {
        IndexHelper.indexName = indexName;
    }
}
