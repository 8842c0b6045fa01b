/*
 * Builds ImportPayloadApplierImpl over an in-memory Room database that already holds one baby. It
 * then gives applyReplace two malformed dumps, both derived by copy from one base dump. Each must
 * throw its own exception, and the existing baby must survive, which shows the checks run before
 * REPLACE removes anything.
 */
package com.zenravan.babymonito.datatransfer

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.core.UserPreferencesRepositoryImpl
import com.zenravan.babymonito.core.userPreferencesDataStore
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.datatransfer.data.DataDump
import com.zenravan.babymonito.feature.datatransfer.data.ImportCorruptException
import com.zenravan.babymonito.feature.datatransfer.data.ImportDuplicatePrimaryKeyException
import com.zenravan.babymonito.feature.datatransfer.data.ImportPayloadApplierImpl
import com.zenravan.babymonito.feature.datatransfer.data.dto.BabyExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.DiaperExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.DiaperTypeWire
import com.zenravan.babymonito.feature.datatransfer.data.dto.WeightExportDto
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Dumps the applier refuses: checked before any write, so REPLACE never wipes the install. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImportApplyTest {

    @Test
    fun rejectedDumpsLeaveTheInstallUntouched() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // In memory and separate from the app's singleton database, so only what this test inserts
        // is there.
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        db.babyDao().insert(BabyEntity(name = "Léa", birthdateMs = 1L))
        val applier = ImportPayloadApplierImpl(
            db, db.babyDao(), db.feedingDao(), db.diaperDao(), db.weightDao(), db.medicationNoteDao(),
            db.dailyCareDao(), db.careKindDao(), UserPreferencesRepositoryImpl(context.userPreferencesDataStore),
        )
        // Diaper id 1 belongs to baby 7, which the base dump contains.
        val diaper = DiaperExportDto(1, 7, 5, DiaperTypeWire.URINE)
        // The base dump holds baby 7 and its one diaper; every other row list is empty.
        val dump = DataDump(
            10, 3, "", "", "", listOf(BabyExportDto(7, "Noé", 2, false)), emptyList(), listOf(diaper),
            emptyList(), emptyList(), emptyList(), emptyList(), JsonObject(emptyMap()),
        )
        // An event pointing at a baby the file lacks, or two rows sharing an id, fail before any write.
        val orphan = dump.copy(weights = listOf(WeightExportDto(1, 99, 5, 3400)))
        assertThrows(ImportCorruptException::class.java) { runBlocking { applier.applyReplace(orphan) } }
        // The same diaper twice, so id 1 appears twice in one table.
        val twice = dump.copy(diapers = listOf(diaper, diaper))
        val e = assertThrows(ImportDuplicatePrimaryKeyException::class.java) { runBlocking { applier.applyReplace(twice) } }
        // The exception names the table where the duplicate was found.
        assertEquals("diaper", e.entityType)
        // Only the baby that was there before the two failed imports remains.
        assertEquals(listOf("Léa"), db.babyDao().getAllSnapshot().map { it.name })
    }
}
