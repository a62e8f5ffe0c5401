package com.meldetra.chain

import com.meldetra.stubs.ChainServer
import java.io.File
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder

/** The stubs' ChainServer on a temporary ledger for one test, with the app's HTTP client sent to it. */
class ChainStandIn : ExternalResource() {
    private val folder = TemporaryFolder()
    private lateinit var server: ChainServer
    private lateinit var ledgerFile: File

    override fun before() {
        folder.create()
        ledgerFile = folder.newFile("ledger.json")
        server = ChainServer(ledgerFile).start()
        System.setProperty(OkHttpChainHttp.ENDPOINT_PROPERTY, server.url)
    }

    override fun after() {
        System.clearProperty(OkHttpChainHttp.ENDPOINT_PROPERTY)
        server.stop()
        folder.delete()
    }

    /** The server reads its ledger on every request, so this takes effect at once. */
    fun serve(ledger: TestLedger) = ledger.writeTo(ledgerFile)
}
