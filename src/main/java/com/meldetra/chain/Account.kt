package com.meldetra.chain

/**
 * An account's owning program and its decoded data. Generated equals and hashCode compare data by
 * array identity, not contents.
 */
data class Account(val owner: String, val data: ByteArray)
