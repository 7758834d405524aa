/*
 * Each instance builds a fresh client and Retrofit, and callers reach the API only through
 * getRestService.
 */
package com.brinovik.webinapp.api;

import com.brinovik.group.api.ItemTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds its own OkHttp client, Gson (with the "cod" 404 check) and Retrofit service for the
 * web-in-app API.
 */
public class RestClient {
    /**
     * This field is static but every constructor reassigns it, so all instances share the value
     * read last from the system property.
     */
    private static String BASE_URL;
    private RestService apiService;

    public RestClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Every response body that the converter parses goes through this Gson and its registered
        // factory.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();

        BASE_URL = System.getProperty("ahaguru.base_url", "https://learn.example");
        // At NONE the interceptor logs nothing, although it stays in the chain.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Retrofit generates the implementation of RestService from the interface's annotated
        // methods.
        apiService = retrofit.create(RestService.class);
    }

    /**
     * This returns the same service object for the life of this client.
     */
    public RestService getRestService() {
        return apiService;
    }
}
