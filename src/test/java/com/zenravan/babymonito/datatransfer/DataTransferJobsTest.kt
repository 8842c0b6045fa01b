/*
 * Runs the data transfer ViewModel end to end under Robolectric, on the app's own database and
 * container. Each test seeds the shared tables, exports through the ViewModel's event sequence
 * into a file held by TestDocumentsHost, then imports that file back and compares table snapshots
 * before and after. A background collector copies every ViewModel event onto a blocking queue, and
 * next() pumps the main looper until one arrives. Each ViewModel call must therefore be followed
 * by next() calls in exactly the order the flow emits its events.
 */
package com.zenravan.babymonito.datatransfer

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.ui.DataTransferUiEvent
import com.zenravan.babymonito.feature.datatransfer.ui.DataTransferUiEvent.ShowSnackbar
import com.zenravan.babymonito.feature.datatransfer.ui.DataTransferViewModel
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Export and import through the app's ViewModel and container; the SAF pickers hand back [host] Uris. */
@RunWith(RobolectricTestRunner::class)
class DataTransferJobsTest {

    private val app = ApplicationProvider.getApplicationContext<BabyMonitoApplication>()
    /**
     * The app's singleton database, the same one the container's repositories use, so rows written
     * here are what the ViewModel exports and what an import overwrites.
     */
    private val db = AppDatabase.getInstance(app)
    /**
     * Each test instance installs a host over its own fresh temporary directory.
     */
    private val host = TestDocumentsHost.install(Files.createTempDirectory("docs").toFile())
    /**
     * Built from the container's repositories and clock, so export and import run against the same
     * wiring as the app.
     */
    private val vm = app.container.run { DataTransferViewModel(dataTransferRepository, app.contentResolver, babyRepository, clock) }
    /**
     * Collects on Dispatchers.Default so events keep queuing while the test thread is blocked. It
     * starts when the instance is built, before any ViewModel call.
     */
    private val received = LinkedBlockingQueue<DataTransferUiEvent>().also { q ->
        CoroutineScope(Dispatchers.Default).launch { vm.events.collect { q.add(it) } }
    }

    /** Runs the main looper until the ViewModel sends its next event. */
    private fun next(): DataTransferUiEvent {
        // Up to 3000 rounds of at most 20 ms each, so about a minute before giving up.
        repeat(3000) {
            // Lets work posted to the main looper run; without this, coroutines the ViewModel runs
            // on the main thread would never emit.
            shadowOf(Looper.getMainLooper()).idle()
            received.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
        }
        error("no event")
    }

    /**
     * One list per table, with only custom care kinds, so two snapshots can be compared with a
     * single assertEquals.
     */
    private fun rows() = runBlocking {
        listOf(
            db.babyDao().getAllSnapshot(), db.feedingDao().getAllSnapshot(), db.diaperDao().getAllSnapshot(),
            db.weightDao().getAllSnapshot(), db.medicationNoteDao().getAllSnapshot(), db.dailyCareDao().getAllSnapshot(),
            db.careKindDao().getCustomSnapshot(),
        )
    }

    /** Starts from empty tables (the database outlives a test) with one baby and events of each kind. */
    private fun seed() = runBlocking(Dispatchers.IO) {
        // Also removes seeded care kinds, which is why kind 3 is put back on the next line.
        db.clearAllTables()
        // Kind 3 gets label -1, the value built-in kinds map to, so a daily care can point at a
        // built-in kind.
        db.careKindDao().insertWithIdOrReplace(CareKindEntity(id = 3, labelResId = -1, sortOrder = 30))
        val t = System.currentTimeMillis()
        // Birthdate one day (86,400,000 ms) before now.
        val baby = db.babyDao().insert(BabyEntity(name = "Léa", birthdateMs = t - 86_400_000L))
        // Added through the repository so the custom kind gets the id the app itself assigns.
        val bath = app.container.careKindRepository.addCustomKind("Bain")
        // Two rows of each kind at t and t - 1. The preview expects 1 baby and 2 of every event.
        // One daily care uses built-in kind 3 and the other the custom kind, so both reach the
        // file.
        for (i in 0..1) {
            db.feedingDao().insert(FeedingEntity(babyId = baby, timestampDebut = t - i, type = FeedingType.BOTTLE, seinDebut = null, volumeMl = 90))
            db.diaperDao().insert(DiaperEntity(babyId = baby, occurredAtMs = t - i, type = DiaperType.URINE))
            db.weightDao().insert(WeightEntity(babyId = baby, measuredAtMs = t - i, weightGrams = 3400 + i))
            db.medicationNoteDao().insert(MedicationNoteEntity(babyId = baby, label = "Doliprane", takenAtMs = t - i, notes = null))
            db.dailyCareDao().insert(DailyCareEntity(babyId = baby, occurredAtMs = t - i, careKindId = if (i == 0) 3 else bath))
        }
    }

    private fun export(): android.net.Uri {
        // Export order: RequestCreateDocument, then RequestPassphrase after the document is
        // created, then ExportSuccess after the passphrase.
        vm.onExportRequested()
        val name = (next() as DataTransferUiEvent.RequestCreateDocument).suggestedName
        vm.onDocumentCreated(host.uriFor(name))
        val uri = (next() as DataTransferUiEvent.RequestPassphrase).uri
        vm.onPassphraseConfirmed(uri, "correct horse battery".toCharArray())
        val done = next() as DataTransferUiEvent.ExportSuccess
        assertTrue(done.fileName.endsWith(".bam"))
        // The file is found by the name ExportSuccess reports, not by the created Uri, since the
        // host supports renaming documents.
        return host.uriFor(done.fileName)
    }

    /** Picks [uri], enters [passphrase] and returns the event that follows. */
    private fun open(uri: android.net.Uri, passphrase: String): DataTransferUiEvent {
        vm.onDocumentSelected(uri)
        val asked = next()
        // A file refused before the passphrase step, such as one with a partial name, answers with
        // its own event, which is returned unchanged.
        if (asked !is DataTransferUiEvent.RequestImportPassphrase) return asked
        vm.onImportPassphraseConfirmed(passphrase.toCharArray())
        return next()
    }

    /**
     * Events are compared by equality, so an expected snackbar is just a new ShowSnackbar with the
     * same resource.
     */
    private fun snackbar(res: Int) = ShowSnackbar(res)

    @Test
    fun exportThenReplaceIntoEmptyInstallThenMergeSkipsEverything() {
        seed()
        val before = rows()
        val file = export()
        // The written file must start with these four ASCII bytes.
        assertEquals("BHLE", String(host.file(file).readBytes(), 0, 4, Charsets.US_ASCII))

        // A fresh install: no rows left.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        val preview = (open(file, "correct horse battery") as DataTransferUiEvent.ShowImportPreviewDialog).preview
        // Count order is babies, feedings, diapers, weights, medication notes, daily cares,
        // matching what seed() wrote.
        assertEquals(listOf(1, 2, 2, 2, 2, 2), preview.counts.run { listOf(babies, feedings, diapers, weights, medicationNotes, dailyCares) })
        vm.onImportPreviewContinue()
        assertTrue(next() is DataTransferUiEvent.ShowImportModeSheet)
        // REPLACE asks for a confirmation step before any write; MERGE below goes straight to the
        // summary.
        vm.onImportModeChosen(ImportMode.REPLACE)
        assertTrue(next() is DataTransferUiEvent.ShowImportReplaceConfirm)
        vm.onImportReplaceConfirmed()
        val replaced = next() as DataTransferUiEvent.ShowImportSummary
        assertEquals(2, replaced.tallies.feedingsImported)
        // Replacing into empty tables must rebuild exactly the seeded rows.
        assertEquals(before, rows())
        // Closed before the next import, so the following open() starts from a finished flow.
        vm.onImportSummaryClosed()

        // MERGE of the same file onto the data it came from skips every row.
        assertTrue(open(file, "correct horse battery") is DataTransferUiEvent.ShowImportPreviewDialog)
        vm.onImportPreviewContinue()
        // Consumes the mode sheet event without checking it.
        next()
        vm.onImportModeChosen(ImportMode.MERGE)
        val merged = (next() as DataTransferUiEvent.ShowImportSummary).tallies
        // Every row in the file already exists, so all of them are counted as skipped.
        assertEquals(listOf(1, 2, 2, 2, 2, 2), merged.run { listOf(babiesSkipped, feedingsSkipped, diapersSkipped, weightsSkipped, medicationNotesSkipped, dailyCaresSkipped) })
        assertEquals(0, merged.run { babiesImported + feedingsImported + diapersImported + weightsImported + medicationNotesImported + dailyCaresImported })
        assertEquals(before, rows())
    }

    @Test
    fun wrongPassphraseAndUnfinishedFileAreReportedAsSuch() {
        seed()
        val file = export()
        // A wrong passphrase gets the same message as a damaged file.
        assertEquals(snackbar(R.string.import_error_passphrase_or_corrupt), open(file, "wrong horse battery"))
        // A file whose name says it was never finished is refused by name.
        val partial = host.uriFor("x.bam.partial").also { host.file(it).writeBytes(host.file(file).readBytes()) }
        assertEquals(snackbar(R.string.import_error_partial_file), open(partial, "correct horse battery"))
    }
}
