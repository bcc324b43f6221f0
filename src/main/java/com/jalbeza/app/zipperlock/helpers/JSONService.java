/*
 * Retrofit interface with one GET call that returns the content list, resolved against the
 * client's base URL.
 */
package com.jalbeza.app.zipperlock.helpers;

import com.jalbeza.app.zipperlock.domain.NewContentData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface JSONService {
    @GET("com.jalbeza.app.zipperlock/")
    Call<List<NewContentData>> getJson();
}
