/*
 * Gson adapter that passes the whole response element to QueryPageTitles.deserialize, which holds
 * the parsing rules. WikiApiService registers it for the QueryPageTitles type.
 */
package ru.lordetro.android.yourday.rxjava;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import ru.lordetro.android.yourday.wikipedia.QueryPageTitles;

/**
 * Deserializes {@link QueryPageTitles} from the server answer.
 */
class QueryPageImagesDeserializer implements JsonDeserializer {
    @Override
    public QueryPageTitles deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {

        // typeOfT and context are ignored, so the result depends only on the JSON element.
        return QueryPageTitles.deserialize(json);
    }
}
