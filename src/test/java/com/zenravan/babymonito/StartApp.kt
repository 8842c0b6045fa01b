package com.zenravan.babymonito

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: `mvn -o -q test -Dtest=StartApp` launches MainActivity through the manifest's
 * Application, prints the texts on screen and saves target/start-app*.png (one per window).
 * Its name is outside Surefire's default patterns, so a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    // Looked up by name, so this class compiles even while MainActivity is left out of the build.
    @get:Rule
    val rule = createAndroidComposeRule(
        Class.forName("com.zenravan.babymonito.MainActivity").asSubclass(ComponentActivity::class.java),
    )

    @Test
    fun start() {
        // The root draws nothing until the babies are loaded from the database.
        rule.waitUntil(10_000) {
            rule.onAllNodes(isRoot()).fetchSemanticsNodes().any { it.children.isNotEmpty() }
        }
        rule.mainClock.advanceTimeBy(1_000)
        rule.waitForIdle()
        val roots = rule.onAllNodes(isRoot(), useUnmergedTree = true)
        roots.fetchSemanticsNodes().forEachIndexed { i, root ->
            println("── window $i")
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
                if (texts.isNotEmpty()) println(texts.joinToString(" | "))
                node.children.forEach { walk(it) }
            }
            walk(root)
            val png = File("target", if (i == 0) "start-app.png" else "start-app-$i.png")
            png.outputStream().use {
                roots[i].captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("screenshot: ${png.absolutePath}")
        }
    }
}
