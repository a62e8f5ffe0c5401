package com.meldetra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.meldetra.stubs.ChainServer
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine (not a test: surefire runs it only when named).
 * MainActivity runs under Robolectric from the real manifest, with the stand-ins from stubs/: the
 * chain server serving stubs/sample-ledger.json and the wallet stand-in approving the sample wallet.
 * Prints the text on screen and writes target/screens/NN.png after the splash, after -Dstart.ms
 * (default 1500) and after each tap on a text listed in -Dstart.tap ("Skip;Connect wallet").
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {
    private val server = ChainServer(File("stubs/sample-ledger.json")).apply { start() }

    init {
        System.setProperty("meldetra.chain.endpoint", server.url)
        System.setProperty("meldetra.wallet.account", System.getProperty("start.wallet", SAMPLE_WALLET))
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private var shot = 0

    @Test
    fun start() {
        rule.mainClock.autoAdvance = false
        show("splash")
        rule.mainClock.advanceTimeBy(System.getProperty("start.ms", "1500").toLong())
        show("start")
        System.getProperty("start.tap", "").split(';').filter { it.isNotBlank() }.forEach { text ->
            rule.onAllNodesWithText(text, useUnmergedTree = true)[0].performClick()
            // The chain reads run on other threads and resume on the main looper: let both move.
            repeat(30) {
                rule.mainClock.advanceTimeBy(100)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            show("after tapping \"$text\"")
        }
        server.stop()
    }

    private fun show(label: String) {
        rule.waitForIdle()
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        println("=== $label\n" + texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/%02d.png".format(shot++)).apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }

    private companion object {
        const val SAMPLE_WALLET = "9rDYxmJBf3XmV7J6ko8ApSEoNHeRYKd1WoksvCe2Kk2r"
    }
}
