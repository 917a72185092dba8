package com.eltetro.ringtones.api.service;

import io.reactivex.Flowable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Search suggestions: a JSON array whose second element lists the completions.
 */
public interface SuggestService {
    /**
     * Returns the raw body because the reply is a bare JSON array rather than an object.
     */
    @GET("complete/search")
    Flowable<ResponseBody> getSuggestions(@Query("client") String client, @Query("q") String query,
                                          @Query("ds") String source, @Query("hl") String country);
}
