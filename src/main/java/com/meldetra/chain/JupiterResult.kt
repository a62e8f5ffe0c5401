/*
 * Holds the RPC slot the positions were read at, with the decoded positions.
 */
package com.meldetra.chain

data class JupiterResult(val slot: Long, val positions: List<ChainPosition>)
