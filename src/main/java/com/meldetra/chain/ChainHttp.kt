package com.meldetra.chain

/**
 * The HTTP calls the chain readers make. Any status comes back as HttpBytes; only transport
 * failures throw.
 */
interface ChainHttp {
    suspend fun get(url: String, headers: Map<String, String>): HttpBytes

    suspend fun post(url: String, body: String, headers: Map<String, String>): HttpBytes
}
