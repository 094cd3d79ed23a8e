/*
 * Lazily builds the Retrofit implementation of SoldatoApi on first use and keeps it in a static
 * field for later calls.
 */
package com.soldato.util.network.retrofit;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

public class RetrofitClient {
    private static final String BASE_URL = "https://activities.example/index.php/api/";

    public static SoldatoApi soldatoApi;

    public static SoldatoApi getSoldatoApi() {
        if (soldatoApi == null) {
            Executor callBackExecutor = Executors.newCachedThreadPool();

            // Relative endpoint paths resolve against BASE_URL, Gson converts bodies to the
            // declared types, Rx adapts calls to Observables, and the shared OkHttp client sends
            // them.
            Retrofit retrofitConfig = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .callbackExecutor(callBackExecutor)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(OkHttpClientProvider.getInstance())
                    .build();

            soldatoApi = retrofitConfig.create(SoldatoApi.class);
        }

        return soldatoApi;
    }
}
