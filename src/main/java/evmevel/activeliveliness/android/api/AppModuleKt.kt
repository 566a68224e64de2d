/*
 * Builds the Retrofit API client with Moshi decoding on an OkHttp client. That client allows only
 * modern TLS, times out after 30 seconds, and pins a host chosen from BASE_URL.
 */
@file:JvmName("AppModuleKt")

package evmevel.activeliveliness.android.api

import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import evmevel.activeliveliness.android.ActiveLiveliness

/**
 * Copied once when this file's class is initialised, so baseUrl must be set before any function
 * here is first used.
 */
internal val BASE_URL = ActiveLiveliness.baseUrl

inline fun <reified T> Retrofit.createWebService(): T {
    return this.create(T::class.java)
}


// Method to provide the Retrofit object
fun provideRetrofit(url: String): Retrofit = Retrofit.Builder()
    .baseUrl(url) // Set the base URL
    .client(providesOkHttpClient()) // Attach the OkHttpClient object to the Retrofit object
    .addConverterFactory(MoshiConverterFactory.create())
    .build() // Build the Retrofit object

// Method to return the Logging Interceptor
fun providesHttpLogging() = HttpLoggingInterceptor()


fun providesOkHttpClient(): OkHttpClient {

    val certificatePinner = CertificatePinner.Builder()
    // A URL containing the production host pins that host, and every other URL pins the test host.
    if (BASE_URL.contains("app.vendor.example")) {
        certificatePinner.add(
            "app.vendor.example",
            "sha256/3zjEQZbEiZcExokFl1lf2bTpifXboWSqa774uC2wnl0="
        )
    } else {
        certificatePinner.add(
            "uatapp.vendor.example",
            "sha256/3zjEQZbEiZcExokFl1lf2bTpifXboWSqa774uC2wnl0="
        )
    }

    val spec: List<ConnectionSpec> = listOf(
        ConnectionSpec.MODERN_TLS
    )

    return OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .connectionSpecs(spec)
        .certificatePinner(certificatePinner.build())
        .build()

}
