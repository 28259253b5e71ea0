/*
 * Retrofit interface with one POST call that sends a map as the request body and returns the ad
 * configuration reply.
 */
package com.fenlato.bookkeeping.network;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    @POST("api/version/state")
    Call<AdConfigResponse> getAdConfig(@Body Map<String, Object> body);
}
