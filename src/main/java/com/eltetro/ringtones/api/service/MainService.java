package com.eltetro.ringtones.api.service;

import com.eltetro.ringtones.api.response.StatusResponse;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Status polls, each at the URL the previous reply named.
 */
public interface MainService {
    @GET
    Flowable<StatusResponse> getStatus(@Url String url);
}
