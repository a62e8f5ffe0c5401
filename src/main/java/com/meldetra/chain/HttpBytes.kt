/*
 * Pairs an HTTP status code with the raw bytes of the response body.
 */
package com.meldetra.chain

data class HttpBytes(val status: Int, val body: ByteArray)
