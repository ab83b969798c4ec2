package com.example.data.remote

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The app's single Moshi, HTTP client, API and WebSocket manager. The dispatch server's address and
 * the driver's access code are settings: the system properties `dispatch.baseUrl` and
 * `dispatch.accessCode`, read when first used. By default the server is on this machine.
 */
object NetworkModule {
    val baseUrl: String = System.getProperty("dispatch.baseUrl") ?: "http://localhost:8080/"
    val accessCode: String = System.getProperty("dispatch.accessCode") ?: ""

    val moshi: Moshi by lazy { Moshi.Builder().build() }
    val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

    val apiService: CaboyApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(CaboyApiService::class.java)
    }

    val webSocketManager: CaboyWebSocketManager by lazy {
        CaboyWebSocketManager(okHttpClient, moshi, baseUrl.trimEnd('/') + "/ws")
    }
}
