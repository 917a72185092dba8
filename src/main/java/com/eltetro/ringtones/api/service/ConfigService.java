/*
 * Retrofit declarations for three backend GET calls, each returning a Flowable; the paths are
 * relative to the client's base URL, and lang or id fill the query and path.
 */
package com.eltetro.ringtones.api.service;

import com.eltetro.ringtones.api.response.AppConfigResponse;
import com.eltetro.ringtones.api.response.ItemsResponse;
import com.eltetro.ringtones.api.response.RatingResponse;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's config, rating settings and list items.
 */
public interface ConfigService {
    @GET("config")
    Flowable<AppConfigResponse> getConfig(@Query("lang") String lang);

    @GET("rating")
    Flowable<RatingResponse> getRating(@Query("lang") String lang);

    @GET("lists/{id}")
    Flowable<ItemsResponse> load(@Path("id") String id);
}
