/*
 * Stores the category list as one JSON array in an app-private file and reads it back. loadFacts
 * joins the file's lines, parses them with Gson and builds a Category from each element. A missing
 * file yields an empty list. saveFacts turns each Category's toJson output into org.json objects
 * and overwrites the whole file, and deleteFacts removes it.
 */
package ru.lordetro.android.yourday;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactJSONSerializer {

    private Context mContext;
    private String mFileName;

    private static final String TAG = "FactJSONSerializer";

    public FactJSONSerializer(Context context, String filename) {
        mContext = context;
        mFileName = filename;
    }

    public void deleteFacts() {
        mContext.deleteFile(mFileName);
    }

    /**
     * Read and parse errors other than a missing file propagate to the caller; the reader is
     * closed in every case. A file holding an empty array gives the same empty list as no file at
     * all.
     */
    public ArrayList<Category> loadFacts() throws IOException {

        ArrayList<Category> facts = new ArrayList<Category>();
        BufferedReader reader = null;

        try {
            FileInputStream in = mContext.openFileInput(mFileName);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null) {
                // Line breaks are omitted and irrelevant
                jsonString.append(line);
            }
            // Parse the JSON using Gson's JsonParser
            JsonArray array = new JsonParser().parse(jsonString.toString()).getAsJsonArray();
            Category category;

            // Build the array of categories from JSONObjects
            for (int i = 0; i < array.size(); i++) {
                category = new Category(array.get(i).getAsJsonObject());
                facts.add(category);
            }

        } catch (FileNotFoundException e) {
            // Ignore this one; it happens when starting fresh
        } finally {
            if (reader != null)
                reader.close();
        }

        return facts;
    }

    public void saveFacts(ArrayList<Category> facts) throws JSONException, IOException {
        // Build an array in JSON
        JSONArray array = new JSONArray();
        for (Category category : facts) {
            // Each category's Gson JSON is converted to text and parsed again as an org.json
            // object. A JSONException here aborts the save before the file is opened, leaving the
            // old file intact.
            array.put(new JSONObject(category.toJson().toString()));
        }

        // Write the file to disk
        Writer writer = null;
        try {
            // MODE_PRIVATE truncates the file, so each save replaces the whole list rather than
            // appending to it.
            FileOutputStream out = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            // Writer and reader both use the platform default charset, so a file written here
            // reads back consistently.
            writer.write(array.toString());
        } finally {
            if (writer != null)
                writer.close();
        }
    }
}
