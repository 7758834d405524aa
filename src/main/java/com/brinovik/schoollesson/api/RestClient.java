/*
 * Builds one Retrofit proxy for RestService in the constructor, from three parts: Gson with the
 * error-checking adapter factory as the JSON converter, an OkHttp client carrying a logging
 * interceptor, and a base URL read from a system property with a fallback. getRestService returns
 * that proxy, so every call goes through this configuration.
 */
package com.brinovik.schoollesson.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    private RestService apiService;

    private static String BASE_URL;


    public RestClient() {
    	
    	HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();

         Retrofit.Builder builder =
                 new Retrofit.Builder();

        BASE_URL = System.getProperty("ahaguru.lessons_url", "https://lessons.example");
        
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Level NONE keeps the interceptor in the chain while it logs nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        httpClient.addInterceptor(interceptor);

        builder.client(httpClient.build());

        Retrofit retrofit = builder
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        apiService = retrofit.create(RestService.class);

    }

    public RestService getRestService() {
        return apiService;
    }

}
