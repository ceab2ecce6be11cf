/*
 * Turns a JSON query response into a list of Title objects. deserialize(String) parses the text
 * and hands the tree to deserialize(JsonElement). That method first merges the "redirects" and
 * "normalized" pairs into one map from the resulting title back to the requested title. It then
 * walks each entry of "pages", restores the requested title through that map, and copies the
 * thumbnail and first-revision content onto the Title. Results collect in the instance's list,
 * read back through getTitles.
 */
package ru.lordetro.android.yourday.wikipedia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QueryPageTitles implements Serializable {

    /**
     * Filled by addTitle in the order the "pages" object yields its entries; getTitles returns
     * this same list.
     */
    private ArrayList<Title> mTitles = new ArrayList<>();

    /**
     * A response without "query" yields an empty result; parts that are present but of the wrong
     * shape, such as a non-object "query", make Gson throw.
     */
    public static QueryPageTitles deserialize(JsonElement jsonElement){

        QueryPageTitles pageTitles = new QueryPageTitles();
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        JsonElement query = jsonObject.get("query");
        JsonElement redirectsEl, normalizedEl;

        if ( null != query ) {


            // Keyed by the title as the server reports it, valued by the title that was asked for,
            // so pages are listed under the caller's own spelling.
            Map<String, String> redirects = new HashMap<>();

            redirectsEl = query.getAsJsonObject().get("redirects");

            if (redirectsEl != null){
                JsonArray array = redirectsEl.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {

                    JsonElement element = array.get(i);

                    JsonElement fromEl = element.getAsJsonObject().get("from");
                    JsonElement toEl = element.getAsJsonObject().get("to");

                    if (fromEl != null && toEl != null){
                        redirects.put(toEl.getAsString(), fromEl.getAsString());
                    }
                }
            }

            // Normalized pairs share the redirect map, so a "to" title in both lists keeps the
            // normalized "from". Only one lookup is made per page: if "foo" normalizes to "Foo"
            // and "Foo" redirects to "Bar", the map holds Bar→Foo and Foo→foo, and the page titled
            // "Bar" is listed as "Foo".
            normalizedEl = query.getAsJsonObject().get("normalized");

            if (normalizedEl != null){
                JsonArray array = normalizedEl.getAsJsonArray();

                for (int i = 0; i < array.size(); i++) {

                    JsonElement element = array.get(i);
                    JsonElement fromEl = element.getAsJsonObject().get("from");
                    JsonElement toEl = element.getAsJsonObject().get("to");

                    if (fromEl != null && toEl != null){
                        redirects.put(toEl.getAsString(), fromEl.getAsString());
                    }
                }
            }

            JsonElement pages = query.getAsJsonObject().get("pages");

            if ( null != pages ) {
                Set<Map.Entry<String, JsonElement>> webpages = pages.getAsJsonObject().entrySet();

                if ( webpages != null && webpages.size() > 0 ) {

                    for ( Map.Entry<String, JsonElement> entry : webpages ) {

                        JsonElement titleEl = entry.getValue().getAsJsonObject().get("title");

                        if ( titleEl != null ) {

                            String title = titleEl.getAsString();
                            // Pages whose title is empty are dropped.
                            if ( title.isEmpty() ) continue;

                            if (redirects.containsKey(title)){
                                title = redirects.get(title);

                            }

                            Title t = new Title(title);
                            JsonElement thb = entry.getValue().getAsJsonObject().get("thumbnail");

                            // A present thumbnail object must carry "source", "width" and
                            // "height"; a missing one makes get return null and the call throw.
                            if ( thb != null ) {

                                JsonObject thbObject = thb.getAsJsonObject();
                                t.setBigPictureURL(
                                        thbObject.get("source").getAsString()

                                );
                                t.setSize(

                                        thbObject.get("width").getAsInt()
                                        ,
                                        thbObject.get("height").getAsInt()

                                );
                            }
                            JsonElement revEl = entry.getValue().getAsJsonObject().get("revisions");

                            if (revEl != null){
                                JsonArray revisions = revEl.getAsJsonArray();

                                // Only the first revision is read, and only its "*" member; a page
                                // without revisions keeps starRevision null.
                                if (revisions.size() > 0){
                                    JsonElement rev = revisions.get(0).getAsJsonObject().get("*");

                                    if (rev != null){
                                        t.starRevision = rev.getAsString();
                                    }
                                }
                            }

                            pageTitles.addTitle(t);
                        }
                    }
                }
            }
        }

        return pageTitles;
    }

    public void addTitle(Title title){
        mTitles.add(title);
    }
    /**
     * Parses with Gson's JsonParser; malformed text throws and nothing is caught here.
     */
    public static QueryPageTitles deserialize(String json){
        JsonElement jsonElement = new JsonParser().parse(json);
        return deserialize(jsonElement);
    }

    public ArrayList<Title> getTitles() {
        return mTitles;
    }
}
