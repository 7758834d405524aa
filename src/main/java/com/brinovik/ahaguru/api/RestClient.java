/*
 * Builds one Retrofit implementation of RestService per instance. Its JSON passes through a Gson
 * with ItemTypeAdapterFactory registered, so response bodies with a "cod" of 404 raise an
 * exception during conversion.
 */
package com.brinovik.ahaguru.api;

import com.brinovik.ahaguru.general.Common;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class to handle the connection to the server
 *
 */

public class RestClient {
    /**
     * Static, so each new RestClient overwrites it for every instance.
     */
    private static String BASE_URL;
    private RestService apiService;
    /**
     * Constructor
     */
    public RestClient(){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        Common.putDebugLog("We are in production..");
        // Taken from the ahaguru.base_url system property, else the default. Because each
        // RestService path starts with "/", only the scheme and host of this URL are kept.
        BASE_URL = System.getProperty("ahaguru.base_url", "https://learn.example");
        // NONE keeps the interceptor in the chain but logs nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // The built Retrofit instance is not stored; only this proxy is kept.
        apiService = retrofit.create(RestService.class);
    }

    public RestService getRestService() {
        return apiService;
    }
}
