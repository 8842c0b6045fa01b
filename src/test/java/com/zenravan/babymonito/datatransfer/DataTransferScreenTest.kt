package com.zenravan.babymonito.datatransfer

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.zenravan.babymonito.MainActivity
import java.nio.file.Files
import kotlin.random.Random
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From the app's start: onboarding's import opens the data transfer screen and its file picker. */
@RunWith(RobolectricTestRunner::class)
class DataTransferScreenTest {

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val host = TestDocumentsHost.install(Files.createTempDirectory("docs").toFile())

    private fun texts(): String {
        val out = StringBuilder()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.append(it.text).append(" | ") }
            n.children.forEach { walk(it) }
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { walk(it) }
        return out.toString()
    }

    private fun click(text: String) {
        try {
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: Throwable) {
            throw AssertionError("'$text' not on screen: ${texts()}", e)
        }
        rule.onNode(hasText(text) and hasClickAction()).performClick()
        rule.waitForIdle()
    }

    private fun awaitText(text: String) = try {
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        throw AssertionError("'$text' not on screen: ${texts()}", e)
    }

    @Test
    fun aFileOfRandomBytesIsNotABackup() {
        click("Import existing data")
        click("Import data")
        // The host's picker answers with the chosen file.
        val picked = host.uriFor("random.bam").also { host.file(it).writeBytes(Random(2).nextBytes(4096)) }
        val activity = shadowOf(rule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        awaitText("This file is not a backup from this app.")
    }
}
