/*
 * Retrofit interface for the MediaWiki api.php endpoint that asks for page images. Both methods
 * send the same query parameters; one returns a blocking Call and the other an RxJava Observable.
 * Retrofit builds the implementation from the annotations.
 */
package ru.lordetro.android.yourday.rxjava;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.lordetro.android.yourday.wikipedia.QueryPageTitles;

interface WikiApiInterface {

    /**
     * Each argument becomes one query parameter. titles is marked encoded, so Retrofit sends it
     * unchanged; the caller must percent-encode each title and join them with "|".
     */
    @GET("/w/api.php")
    Call<QueryPageTitles> callPageImages(@Query("action") String action,
                                         @Query("prop") String prop,
                                         @Query("format") String format,
                                         @Query("pithumbsize") int thumbSize,
                                         @Query("pilimit") int piLimit,
                                         @Query("redirects") int redirects,
                                         @Query(encoded = true, value = "titles") String titles);

    @GET("/w/api.php")
    Observable<QueryPageTitles> queryPageImages(@Query("action") String action,
                                                @Query("prop") String prop,
                                                @Query("format") String format,
                                                @Query("pithumbsize") int thumbSize,
                                                @Query("pilimit") int piLimit,
                                                @Query("redirects") int redirects,
                                                @Query(encoded = true, value = "titles") String titles);
}
