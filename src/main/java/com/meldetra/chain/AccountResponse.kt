package com.meldetra.chain

/**
 * A getMultipleAccounts result: the slot it was read at and one entry per requested address, null
 * where the account does not exist.
 */
data class AccountResponse(val slot: Long, val accounts: List<Account?>)
