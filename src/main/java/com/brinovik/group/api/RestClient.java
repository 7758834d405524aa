/*
 * Builds one Retrofit implementation of RestService per instance. It combines a Gson that applies
 * the 404 check from ItemTypeAdapterFactory, an OkHttp client whose logging interceptor logs
 * nothing, and a base URL taken from a system property with a built-in default.
 */
package com.brinovik.group.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    private static String BASE_URL;
    private RestService apiService;

    public RestClient() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // The static field is overwritten by every new instance, and here it only feeds the
        // Retrofit builder below.
        BASE_URL = System.getProperty("ahaguru.base_url", "https://learn.example");

        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        httpClient.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        apiService = retrofit.create(RestService.class);
    }


    /**
     * Get API Service
     *
     * @return API Service
     */
    public RestService getRestService() {
        return apiService;
    }
}
