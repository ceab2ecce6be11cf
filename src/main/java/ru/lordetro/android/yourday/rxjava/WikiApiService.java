/*
 * Builds a Retrofit client for the mobile Wikipedia host of one language and requests thumbnail
 * data for a list of page titles, either synchronously or as an Observable. Each call creates a
 * new Gson, OkHttp client and Retrofit instance. Every request URL is passed through
 * WikiFetchr.serverUrl before it is sent.
 */
package ru.lordetro.android.yourday.rxjava;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.lordetro.android.yourday.wikipedia.QueryPageTitles;
import ru.lordetro.android.yourday.wikipedia.WikiFetchr;

/**
 * Service class that provides needed Api method calls
 */
public class WikiApiService {

    private static final String BASE_URL_TAIL = ".m.wikipedia.org";

    /**
     * Runs the request on the calling thread and returns the parsed body, which Retrofit gives as
     * null when the HTTP status is not successful.
     */
    public static QueryPageTitles callPageImages(String lang, ArrayList<String> titles) throws IOException {

        Retrofit retrofit = getClientInstance(lang);
        WikiApiInterface wikiApiInterface =
                retrofit.create(WikiApiInterface.class);

        String titlesValue = createTitlesValue(titles);
        // pilimit is set to the number of titles so that one image can come back per title. 352 is
        // the thumbnail size, and redirects=1 asks the API to follow redirects.
        Call<QueryPageTitles> call = wikiApiInterface.callPageImages("query", "pageimages", "json", 352, titles.size(), 1, titlesValue);


        Response<QueryPageTitles> response = call.execute();
        return response.body();
    }


    /**
     * Example: ["Moscow", "Red Square"] becomes "Moscow|Red%20Square". The separator is left out
     * after the last title, and an empty list gives an empty string.
     */
    private static String createTitlesValue(ArrayList<String> titles) {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < titles.size(); i++) {

            String title = titles.get(i);
            builder.append(Uri.encode(title));
            if (i < titles.size() - 1) builder.append("|");
        }

        return builder.toString();
    }

    private static Retrofit getClientInstance(String lang) {

        Gson gson = new GsonBuilder().registerTypeAdapter(QueryPageTitles.class, new QueryPageImagesDeserializer()).create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://" + lang + BASE_URL_TAIL)
                .client(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(WikiFetchr.serverUrl(chain.request().url().toString())).build())).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit;
    }

    /**
     * Sends the same request as callPageImages, but nothing is sent until the Observable is
     * subscribed.
     */
    public static Observable<QueryPageTitles> queryPageImages(String lang, ArrayList<String> titles) {

        WikiApiInterface wikiApiInterface = getClientInstance(lang).create(WikiApiInterface.class);

        String titlesValue = createTitlesValue(titles);
        return wikiApiInterface.queryPageImages("query", "pageimages", "json", 352, titles.size(), 1, titlesValue);
    }
}
