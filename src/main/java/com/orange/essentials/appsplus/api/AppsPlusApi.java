/*
 * Retrofit endpoints of the apps service: a GET that fetches the application list for an API key
 * and language, and POSTs that upload stat records for a device. Each returns an unexecuted Call
 * with a raw body that the caller parses.
 */
package com.orange.essentials.appsplus.api;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AppsPlusApi {


    @GET("api.php/get?")
    Call<ResponseBody> getApplications(@Query("apikey") String apikey,
                                       @Query("lang") String lang);

    @POST("api.php/stats?")
    Call<ResponseBody> sendMarker(@Query("apikey") String apiKey,
                                  @Query("deviceid") String deviceId,
                                  @Body ArrayList<AppsPlusSendStatData> sendedDatas);

    /**
     * Uses the same path, query parameters and body as sendMarker, so both methods build identical
     * requests.
     */
    @POST("api.php/stats?")
    Call<ResponseBody> sendMarkerWithMid(@Query("apikey") String apiKey,
                                         @Query("deviceid") String deviceId,
                                         @Body ArrayList<AppsPlusSendStatData> sendedDatas);

}
