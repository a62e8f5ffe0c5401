package com.meldetra.chain

import java.math.BigInteger
import java.util.Base64
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class JupiterPerps(private val http: ChainHttp, private val nowMs: () -> Long = { System.currentTimeMillis() }) {
    private var poolMeta: PoolMeta? = null
    private val poolMetaMutex = Mutex()

    suspend fun positionsFor(wallet: String): JupiterResult {
        val meta = loadPoolMeta()
        val custodyAddresses = meta.custodies.map { it.address }
        val candidates = positionCandidates(wallet, meta.custodies)
        // Accounts come back as: custodies, then their oracles, then position candidates.
        val response = getMultipleAccounts(
            custodyAddresses + meta.custodies.map { it.dovesAgOracle } + candidates.map { it.address }
        )
        // Truncates to whole seconds, e.g. 1_700_000_000_999 ms becomes 1_700_000_000.
        val atSeconds = nowMs() / 1_000
        // The first N accounts are the custodies, re-decoded from this response rather than taken
        // from the cache, so every value shares one slot. The row-count check in
        // getMultipleAccounts keeps the indexes aligned.
        val custodyByAddress = custodyAddresses.take(meta.custodies.size)
            .mapIndexed { i, address -> address to response.accounts[i].requireOwned(JUPITER_PERPS_PROGRAM, "custody account").let { decodeCustody(address, it.data) } }
            .toMap()
        // Oracle i is priced against custody i. Its owner is not checked, but a missing oracle
        // account throws.
        val priceByCustody = response.accounts.drop(meta.custodies.size)
            .take(meta.custodies.size).mapIndexed { i, account -> custodyAddresses[i] to decodeAgPrice((account ?: throw IllegalArgumentException("price account")).data) }
            .toMap()
        // Index i here matches candidates[i]. Missing accounts, accounts owned by another program
        // and non-position data are skipped rather than failing the call.
        val positions = response.accounts.drop(2 * meta.custodies.size).mapIndexedNotNull { i, account ->
            if (account == null || account.owner != JUPITER_PERPS_PROGRAM || !isPosition(account.data)) return@mapIndexedNotNull null
            val position = decodePosition(candidates[i].address, account.data)
            // Closed positions (zero size) and positions belonging to another wallet are dropped.
            if (position.sizeUsd == BigInteger.ZERO || position.owner != wallet) return@mapIndexedNotNull null
            val custody = custodyByAddress[position.custody]
                ?: throw IllegalArgumentException("unknown custody")
            val collateralCustody = custodyByAddress[position.collateralCustody]
                ?: throw IllegalArgumentException("unknown custody")
            val mark = priceByCustody[position.custody]
                ?: throw IllegalArgumentException("unknown custody")
            val liquidation = liquidation(position, custody, collateralCustody, atSeconds)
            toOutput(position, custody, liquidation, mark)
        }
        return JupiterResult(response.slot, positions)
    }

    private suspend fun loadPoolMeta(): PoolMeta {
        val cached = poolMeta
        // Fast path without the lock. The TTL is 600_000 ms (ten minutes).
        if (cached != null && nowMs() - cached.fetchedAtMs < METADATA_TTL_MS) return cached
        poolMetaMutex.withLock {
            val locked = poolMeta
            // Checks again under the lock so concurrent callers trigger only one refresh.
            if (locked != null && nowMs() - locked.fetchedAtMs < METADATA_TTL_MS) return locked
            val pool = getMultipleAccounts(listOf(JUPITER_POOL)).accounts.singleOrNull()
                .requireOwned(JUPITER_PERPS_PROGRAM, "pool account")
            val custodies = decodePoolCustodies(pool.data)
            val fetched = getMultipleAccounts(custodies)
            // The timestamp is taken after both fetches, so the TTL runs from when the data
            // arrived.
            val meta = PoolMeta(nowMs(), fetched.accounts.mapIndexed { i, account ->
                account.requireOwned(JUPITER_PERPS_PROGRAM, "custody account").let { decodeCustody(custodies[i], it.data) }
            })
            poolMeta = meta
            return meta
        }
    }

    private suspend fun getMultipleAccounts(addresses: List<String>): AccountResponse {
        val body = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", 1)
            put("method", "getMultipleAccounts")
            put("params", JsonArray(listOf(JsonArray(addresses.map { JsonPrimitive(it) }), buildJsonObject {
                put("encoding", "base64")
                put("commitment", "confirmed")
            })))
        }.toString()
        val response = http.post(
            RPC_ENDPOINT,
            body,
            mapOf("content-type" to "application/json"),
        )
        val text = String(response.body)
        if (response.status !in 200..299) error("rpc ${response.status} ${text.take(200)}")
        val root = parseObject(text, "rpc")
        if ("error" in root) error("rpc ${root["error"]}")
        val result = root["result"]?.jsonObject ?: error("rpc no result")
        val context = result["context"]?.jsonObject ?: error("rpc context")
        val slot = asLong(context["slot"], "rpc slot")
        val value = result["value"]?.jsonArray ?: error("rpc value")
        // Callers index the result by request position, so a length mismatch must fail.
        if (value.size != addresses.size) error("rpc account count")
        return AccountResponse(slot, value.map { item ->
            if (item == JsonNull) return@map null
            val account = item.jsonObject
            val owner = asString(account["owner"], "rpc owner")
            // Data arrives as [payload, encoding], and only the base64 payload is used.
            val encoded = account["data"]?.jsonArray?.firstOrNull()
            val data = Base64.getDecoder().decode(asString(encoded, "rpc account data"))
            Account(owner, data)
        })
    }

    // Throws with the label as its message for both a missing account and a foreign owner.
    private fun Account?.requireOwned(program: String, label: String): Account {
        if (this == null || owner != program) throw IllegalArgumentException(label)
        return this
    }

    private companion object {
        const val METADATA_TTL_MS = 600_000L
        const val RPC_ENDPOINT = "https://api.mainnet-beta.solana.com"
        const val JUPITER_PERPS_PROGRAM = "PERPHjGBqRHArX4DySjwM6UJHiR3sWAatqfdBS2qQJu"
        const val JUPITER_POOL = "5BUwFW4nRbftYTDMbgxykoFWqWHPzahFSNAaaaJtVKsq"
    }
}
