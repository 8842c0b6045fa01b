/*
 * Starts MainActivity on emptied tables, the way a fresh install would, and clicks from
 * onboarding's import into the data transfer screen's picker. It answers the picker with a file of
 * random bytes and waits for the rejection message. The rule at order 0 clears the database before
 * the activity rule at order 1 launches the app. The host is installed when the instance is built,
 * so the picked Uri resolves to its file.
 */
package com.zenravan.babymonito.datatransfer

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.core.AppDatabase
import java.nio.file.Files
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From the app's start: onboarding's import opens the data transfer screen and its file picker. */
@RunWith(RobolectricTestRunner::class)
class DataTransferScreenTest {

    // The database outlives a test: empty it before the app starts, as on a fresh install.
    @get:Rule(order = 0) val freshInstall = object : ExternalResource() {
        // Runs before the activity launches because of its lower rule order.
        override fun before() = runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).clearAllTables()
        }
    }

    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val host = TestDocumentsHost.install(Files.createTempDirectory("docs").toFile())

    private fun click(text: String) {
        // Waits up to 10 s for a clickable node with this text. Requiring a click action skips
        // plain text that carries the same words.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText(text) and hasClickAction()).performClick()
        rule.waitForIdle()
    }

    @Test
    fun aFileOfRandomBytesIsNotABackup() {
        click("Import existing data")
        click("Import data")
        // The host's picker answers with the chosen file.
        val picked = host.uriFor("random.bam").also { host.file(it).writeBytes(Random(2).nextBytes(4096)) }
        val activity = shadowOf(rule.activity)
        // Answers the intent the activity last started for a result with RESULT_OK and the picked
        // Uri as its data, as the host's picker would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Decoding can take a while, so the wait for the message is 30 s.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("This file is not a backup from this app.").fetchSemanticsNodes().isNotEmpty() }
    }
}
