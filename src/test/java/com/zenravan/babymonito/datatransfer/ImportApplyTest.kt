package com.zenravan.babymonito.datatransfer

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.core.UserPreferencesRepositoryImpl
import com.zenravan.babymonito.core.userPreferencesDataStore
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.datatransfer.data.DataDump
import com.zenravan.babymonito.feature.datatransfer.data.ExportPayloadAssembler
import com.zenravan.babymonito.feature.datatransfer.data.ImportCorruptException
import com.zenravan.babymonito.feature.datatransfer.data.ImportDuplicatePrimaryKeyException
import com.zenravan.babymonito.feature.datatransfer.data.ImportPayloadApplierImpl
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import java.time.Clock
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Dumps the applier refuses: checked before any write, so the install keeps its rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImportApplyTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = UserPreferencesRepositoryImpl(context.userPreferencesDataStore)

    private fun install() = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()

    private fun applier(db: AppDatabase) = ImportPayloadApplierImpl(
        db, db.babyDao(), db.feedingDao(), db.diaperDao(), db.weightDao(), db.medicationNoteDao(),
        db.dailyCareDao(), db.careKindDao(), prefs,
    )

    private suspend fun dumpOf(db: AppDatabase): DataDump =
        ExportPayloadAssembler(db, prefs, BabyRepository(db.babyDao()), Clock.systemUTC()) { "Pixel" }.assemble()

    /** Every table's rows. */
    private suspend fun rows(db: AppDatabase) = listOf(
        db.babyDao().getAllSnapshot(), db.feedingDao().getAllSnapshot(), db.diaperDao().getAllSnapshot(),
        db.weightDao().getAllSnapshot(), db.medicationNoteDao().getAllSnapshot(), db.careKindDao().getAllSnapshot(),
        db.dailyCareDao().getAllSnapshot(),
    )

    /** A baby with a few events of each kind, on a built-in and on a custom care kind. */
    private suspend fun seeded(): AppDatabase = install().apply {
        val t = 1_700_000_000_000L
        val baby = babyDao().insert(BabyEntity(name = "Léa", birthdateMs = t - 86_400_000L))
        feedingDao().insert(FeedingEntity(babyId = baby, timestampDebut = t, type = FeedingType.BOTTLE, seinDebut = null, volumeMl = 90))
        feedingDao().insert(FeedingEntity(babyId = baby, timestampDebut = t + 1, type = FeedingType.MANUAL, seinDebut = Sein.GAUCHE, dureeTotaleMs = 600_000))
        diaperDao().insert(DiaperEntity(babyId = baby, occurredAtMs = t, type = DiaperType.BOTH, urineQuantity = 2))
        weightDao().insert(WeightEntity(babyId = baby, measuredAtMs = t, weightGrams = 3400))
        medicationNoteDao().insert(MedicationNoteEntity(babyId = baby, label = "Doliprane", takenAtMs = t, notes = null))
        careKindDao().insertWithIdOrReplace(CareKindEntity(id = 3, labelResId = -1, sortOrder = 30))
        careKindDao().insertWithIdOrReplace(CareKindEntity(id = 1000, customLabel = "Bain", isCustom = true, sortOrder = 60))
        dailyCareDao().insert(DailyCareEntity(babyId = baby, occurredAtMs = t, careKindId = 3))
        dailyCareDao().insert(DailyCareEntity(babyId = baby, occurredAtMs = t, careKindId = 1000))
    }

    @Test
    fun rejectedDumpsLeaveTheInstallUntouched() = runBlocking {
        val target = seeded()
        val before = rows(target)
        val dump = dumpOf(seeded())
        // An event pointing at a baby the file lacks, or two rows sharing an id, fail before any write.
        val orphan = dump.copy(weights = dump.weights.map { it.copy(babyId = 99) })
        assertThrows(ImportCorruptException::class.java) { runBlocking { applier(target).applyReplace(orphan) } }
        val twice = dump.copy(diapers = dump.diapers + dump.diapers)
        val e = assertThrows(ImportDuplicatePrimaryKeyException::class.java) { runBlocking { applier(target).applyMerge(twice) } }
        assertEquals("diaper", e.entityType)
        assertEquals(before, rows(target))
    }
}
