package com.miravik.app.data.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The base URL is a setting: the system property "api.base.url" points the app at another server
 * (a local one in a run or a test); without it the app's own host is used.
 */
object RetrofitClient {
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: "https://app-host.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
