package com.meldetra.chain

/** The pool's custodies and when they were fetched. */
data class PoolMeta(val fetchedAtMs: Long, val custodies: List<Custody>)
