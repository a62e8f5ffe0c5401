package com.meldetra.chain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * ChainHttp over OkHttp. When the system property [ENDPOINT_PROPERTY] is set (e.g.
 * "http://127.0.0.1:8899"), every request keeps its path and query but goes to that scheme, host
 * and port instead.
 */
class OkHttpChainHttp(private val client: OkHttpClient = OkHttpClient()) : ChainHttp {
    override suspend fun get(url: String, headers: Map<String, String>): HttpBytes =
        call(Request.Builder().url(target(url)).headers(headers.toHeaders()).get().build())

    // The body carries no media type, so the caller's content-type header is sent as given.
    override suspend fun post(url: String, body: String, headers: Map<String, String>): HttpBytes =
        call(Request.Builder().url(target(url)).headers(headers.toHeaders()).post(body.toRequestBody()).build())

    private suspend fun call(request: Request): HttpBytes = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { HttpBytes(it.code, it.body?.bytes() ?: ByteArray(0)) }
    }

    private fun target(url: String): HttpUrl {
        val endpoint = System.getProperty(ENDPOINT_PROPERTY)?.toHttpUrl() ?: return url.toHttpUrl()
        return url.toHttpUrl().newBuilder().scheme(endpoint.scheme).host(endpoint.host).port(endpoint.port).build()
    }

    companion object {
        const val ENDPOINT_PROPERTY = "meldetra.chain.endpoint"
    }
}
