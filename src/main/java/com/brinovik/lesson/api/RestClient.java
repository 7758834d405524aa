/*
 * Creates one Retrofit service per instance. The service uses a Gson converter that registers
 * ItemTypeAdapterFactory and an OkHttp client that carries a logging interceptor.
 */
package com.brinovik.lesson.api;

import com.brinovik.group.api.ItemTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service for lessons, courses, feedback and bookmarks. The read timeout is
 * longer than OkHttp's default because lesson packs are streamed through the same client.
 */
public class RestClient {
    /**
     * Static, so each new RestClient rewrites it for every instance.
     */
    private static String BASE_URL;
    private RestService apiService;

    public RestClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS);

        // The system property overrides the default host; Retrofit's baseUrl rejects a value that
        // is not a valid HTTP URL.
        BASE_URL = System.getProperty("ahaguru.base_url", "https://learn.example");

        // Level NONE makes the interceptor pass requests through without logging anything.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        apiService = retrofit.create(RestService.class);
    }

    public RestService getRestService() {
        return apiService;
    }
}
