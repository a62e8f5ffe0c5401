/*
 * Stand-in for the Solana JSON-RPC node and the GUM (Jupiter beta) HTTP API, which can't be reached
 * from this machine. It serves a ledger file (JSON, re-read on every request):
 *   {"slot": n,
 *    "accounts": {"<pubkey>": {"owner": "<pubkey>", "data": "<base64>", "nowOffsets": [i64 offsets]}},
 *    "gum": {"nowFields": ["timestamp"], "markets": [..],
 *            "tradingAccounts": {"<wallet>": [..]}, "positions": {"<trading account>": [..]}}}
 * POST getMultipleAccounts answers each requested key from "accounts" (null when unknown), GET
 * .../markets, .../tradingAccount (X-PUBKEY header) and .../tradingAccount/{pubkey}/positions answer
 * from "gum". The i64 unix seconds at each account's nowOffsets and each market's nowFields are set
 * to now when served, so prices and markets stay fresh. The app sends its requests here when the
 * system property meldetra.chain.endpoint holds [ChainServer.url].
 */
package com.meldetra.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class ChainServer(private val ledger: File, private val port: Int = 0) {
    private var server: HttpServer? = null

    val url: String get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    fun start(): ChainServer {
        val created = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        created.createContext("/") { exchange -> exchange.use { handle(it) } }
        created.start()
        server = created
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val root = Json.parseToJsonElement(ledger.readText()).jsonObject
            val gum = root["gum"]?.jsonObject ?: JsonObject(emptyMap())
            val path = exchange.requestURI.path.trimEnd('/')
            val positionsOf = Regex(".*/tradingAccount/([^/]+)/positions").matchEntire(path)?.groupValues?.get(1)
            when {
                exchange.requestMethod == "POST" ->
                    200 to rpc(root, Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject)
                path.endsWith("/markets") -> 200 to markets(gum)
                path.endsWith("/tradingAccount") -> tradingAccounts(gum, exchange.requestHeaders.getFirst("X-PUBKEY"))
                positionsOf != null -> gum["positions"]?.jsonObject?.get(positionsOf)?.let { 200 to it }
                    ?: (404 to error("trading account $positionsOf not found"))
                else -> 404 to error("no route for ${exchange.requestMethod} $path")
            }
        } catch (e: Exception) {
            400 to error(e.toString())
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("content-type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun rpc(root: JsonObject, request: JsonObject): JsonObject = buildJsonObject {
        put("jsonrpc", "2.0")
        put("id", request["id"] ?: JsonNull)
        val params = request["params"] as? JsonArray
        val keys = params?.getOrNull(0) as? JsonArray
        val encoding = (params?.getOrNull(1) as? JsonObject)?.get("encoding")?.jsonPrimitive?.content
        when {
            // Every method other than getMultipleAccounts gets -32601 here, whereas a Solana node
            // serves many more methods.
            request["method"]?.jsonPrimitive?.content != "getMultipleAccounts" -> putJsonObject("error") {
                put("code", -32601)
                put("message", "Method not found")
            }
            // Only base64 is accepted here; a Solana node also serves base58, base64+zstd and
            // jsonParsed.
            keys == null || encoding != "base64" -> putJsonObject("error") {
                put("code", -32602)
                put("message", "Invalid params: expected [keys, {encoding: base64}]")
            }
            else -> putJsonObject("result") {
                putJsonObject("context") { put("slot", root["slot"]?.jsonPrimitive?.long ?: 0L) }
                putJsonArray("value") {
                    for (key in keys) add(account(root["accounts"]?.jsonObject?.get(key.jsonPrimitive.content)))
                }
            }
        }
    }

    private fun account(entry: JsonElement?): JsonElement {
        if (entry !is JsonObject) return JsonNull
        val data = Base64.getDecoder().decode(entry.getValue("data").jsonPrimitive.content)
        val buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        entry["nowOffsets"]?.jsonArray?.forEach { buffer.putLong(it.jsonPrimitive.int, nowSeconds()) }
        return buildJsonObject {
            putJsonArray("data") {
                add(Base64.getEncoder().encodeToString(data))
                add("base64")
            }
            // Always false here, whereas a Solana node reports each account's own executable flag.
            put("executable", false)
            // Rent-exempt minimum: (128 + size) bytes at 3480 lamports per byte-year, for two years.
            put("lamports", entry["lamports"]?.jsonPrimitive?.long ?: ((128L + data.size) * 6_960))
            put("owner", entry.getValue("owner").jsonPrimitive.content)
            put("rentEpoch", BigInteger.ONE.shiftLeft(64) - BigInteger.ONE)
            put("space", data.size)
        }
    }

    private fun markets(gum: JsonObject): JsonArray {
        val nowFields = gum["nowFields"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        return JsonArray(gum["markets"]?.jsonArray.orEmpty().map { market ->
            JsonObject(market.jsonObject + nowFields.associateWith { JsonPrimitive(nowSeconds()) })
        })
    }

    private fun tradingAccounts(gum: JsonObject, wallet: String?): Pair<Int, JsonElement> {
        if (wallet.isNullOrBlank()) return 400 to error("X-PUBKEY header is required")
        val accounts = gum["tradingAccounts"]?.jsonObject?.get(wallet)?.jsonArray
        return 200 to buildJsonObject {
            put("exists", accounts != null)
            put("accounts", accounts ?: JsonArray(emptyList()))
        }
    }

    private fun error(message: String) = buildJsonObject { put("error", message) }

    private fun nowSeconds() = System.currentTimeMillis() / 1_000
}
