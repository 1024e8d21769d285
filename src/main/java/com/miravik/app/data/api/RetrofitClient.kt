package com.miravik.app.data.api

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The base URL is a setting: the system property "api.base.url" points the app at another server
 * (a local one in a run or a test); without it the app's own host is used.
 */
object RetrofitClient {
    /**
     * Built on first use, so the property must be set before the first call, and Retrofit requires
     * its value to end in "/".
     */
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: "https://app-host.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /** The body of a call's reply, or null when the call fails. */
    suspend fun <T> ask(call: suspend ApiService.() -> Response<T>): T? = try {
        // A non-2xx status gives a null body, and network or JSON errors are caught below.
        apiService.call().body()
    } catch (e: Exception) {
        null
    }
}
