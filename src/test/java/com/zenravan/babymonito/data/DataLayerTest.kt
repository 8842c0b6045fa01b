/*
 * Exercises the repositories and the session store from the app container against the database the
 * app itself opens, under Robolectric with the real BabyMonitoApplication. Each test inserts a
 * baby before any event, because every event table references the baby table by foreign key. One
 * test covers the care-kind rules that the schema enforces: sort order, protected built-ins, the
 * RESTRICT key and the unique natural key. Another builds a raw version-8 file from V8_SCHEMA and
 * opens it through Room with the 8→9 and 9→10 migrations. After each test, resetAppDatabase closes
 * and clears the static database instance, so the next app start opens a new database.
 */
package com.zenravan.babymonito.data

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.ChronoSession
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * No application override is given, so BabyMonitoApplication is created and its container serves
 * the repositories.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    private val app = ApplicationProvider.getApplicationContext<BabyMonitoApplication>()
    /**
     * A getter, so the container is read from the app each time it is used.
     */
    private val container get() = app.container

    @After
    fun dropDatabase() = resetAppDatabase()

    @Test
    fun eventsWrittenThroughRepositoriesComeBackFromTheirFlows() = runBlocking {
        val now = System.currentTimeMillis()
        // Every event below uses this id; the birthdate is one day (DAY) before now.
        val babyId = container.babyRepository.insert(BabyEntity(name = "Lina", birthdateMs = now - DAY))
        assertEquals(listOf("Lina"), container.babyRepository.getActiveBabies().first().map { it.name })

        // A bottle feeding has no starting side (seinDebut is null) and a volume of 90 ml.
        container.feedingRepository.insert(
            FeedingEntity(babyId = babyId, timestampDebut = now, type = FeedingType.BOTTLE, seinDebut = null, volumeMl = 90),
        )
        // A BOTH diaper with urine quantity 2 and no stool quantity, both read back below.
        container.diaperRepository.insert(
            DiaperEntity(babyId = babyId, occurredAtMs = now, type = DiaperType.BOTH, urineQuantity = 2, stoolQuantity = null),
        )
        container.weightRepository.insert(WeightEntity(babyId = babyId, measuredAtMs = now, weightGrams = 3400))
        container.medicationRepository.insertNote(
            MedicationNoteEntity(babyId = babyId, label = "Doliprane", takenAtMs = now, notes = null),
        )
        // The catalog sync at start seeded the built-in kinds (ids 1, 3, 4, 5, 100).
        val kinds = container.careKindRepository.observeAll().first()
        assertEquals(listOf(1L, 3L, 4L, 5L, 100L), kinds.map { it.id })
        // The id that check returns is later matched against the row read for today and used to
        // uncheck it.
        val checkId = container.dailyCareRepository.check(babyId, careKindId = 3L)

        // single() also asserts that exactly one row came back for the baby.
        assertEquals(90, container.feedingRepository.observeForBaby(babyId).first().single().volumeMl)
        val diaper = container.diaperRepository.observeForBaby(babyId).first().single()
        assertEquals(DiaperType.BOTH to 2, diaper.type to diaper.urineQuantity)
        assertEquals(3400, container.weightRepository.observeForBaby(babyId).first().single().weightGrams)
        assertEquals("Doliprane", container.medicationRepository.observeNotesForBaby(babyId).first().single().label)
        val today = container.dailyCareRepository.observeToday(babyId).first().single()
        assertEquals(checkId to 3L, today.id to today.careKindId)

        // Edits and deletes go through the same tables.
        val weight = container.weightRepository.observeForBaby(babyId).first().single()
        // update returns the number of rows changed: 1 for the stored weight, 0 for id 999, which
        // matches no row.
        assertEquals(1, container.weightRepository.update(weight.copy(weightGrams = 3500)))
        assertEquals(0, container.weightRepository.update(weight.copy(id = 999)))
        val note = container.medicationRepository.observeNotesForBaby(babyId).first().single()
        // The delete names a different baby id, so the note is kept: the delete needs both the
        // baby id and the note id to match.
        container.medicationRepository.deleteNote(babyId = babyId + 1, id = note.id)
        assertEquals(1, container.medicationRepository.observeNotesForBaby(babyId).first().size)
        container.dailyCareRepository.uncheck(checkId)
        // After uncheck, no check is left for today, while the weight edit above has been stored
        // as 3500.
        assertTrue(container.dailyCareRepository.observeToday(babyId).first().isEmpty())
        assertEquals(3500, container.weightRepository.observeForBaby(babyId).first().single().weightGrams)
    }

    @Test
    fun careKindRulesHoldOnTheRunningSchema() = runBlocking {
        val repo = container.careKindRepository
        // A custom kind goes after the highest sort order (100 is at 60) and gets an id past the catalog.
        val customId = repo.addCustomKind("  Bath toy  ")
        val custom = repo.getAllSnapshot().single { it.id == customId }
        assertEquals("Bath toy" to 70, custom.customLabel to custom.sortOrder)
        assertTrue(customId > 100L)
        // Built-in kinds are never deleted; a custom kind in use is kept by the RESTRICT key.
        assertEquals(0, repo.deleteCustomKind(1L))
        // This baby exists only so a check can reference the custom kind; its birthdate is 0.
        val babyId = container.babyRepository.insert(BabyEntity(name = "Noé", birthdateMs = 0L))
        container.dailyCareRepository.check(babyId, customId)
        // The check above references the custom kind, so the delete fails, and runCatching turns
        // the thrown error into a failure result.
        assertTrue(runCatching { repo.deleteCustomKind(customId) }.isFailure)
        // A second check of the same kind at the same instant is ignored by the unique key.
        container.dailyCareRepository.check(babyId, 1L, atMs = 1_000L)
        container.dailyCareRepository.check(babyId, 1L, atMs = 1_000L)
        // The window from 0 to 2_000 ms holds the 1_000 ms instant, and it shows one row for the
        // two identical checks.
        assertEquals(1, container.dailyCareRepository.snapshotForDay(babyId, 0L, 2_000L).size)
    }

    @Test
    fun chronoSessionSavedInTheStoreComesBack() = runBlocking {
        val store = container.chronoSessionStore
        // A paused session with time on both sides, so every field has to survive the save.
        val paused = ChronoSession(
            sessionStartTs = 1_000L, segmentStartTs = null, activeSein = Sein.DROITE, seinDebut = Sein.GAUCHE,
            partialGaucheMs = 60_000L, partialDroiteMs = 30_000L, isPaused = true, pausedAtTs = 91_000L,
        )
        store.save(paused)
        assertEquals(paused, store.activeSession.first())
        // After clear, the store reports no active session (null).
        store.clear()
        assertNull(store.activeSession.first())
    }

    @Test
    fun migrationsFromVersion8ReachTheSchemaTheAppOpens() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A separate file name keeps this version-8 database apart from the app's own database.
        val name = "v8.db"
        // Opens a raw SQLite helper at version 8, which runs V8_SCHEMA on create. onUpgrade does
        // nothing because the file is new.
        val v8 = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(name)
                .callback(object : SupportSQLiteOpenHelper.Callback(8) {
                    override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) = V8_SCHEMA.forEach(db::execSQL)
                    override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
                }).build(),
        )
        v8.writableDatabase.apply {
            execSQL("INSERT INTO baby (id, name, birthdate_ms, archived) VALUES (1, 'A', 0, 0)")
            execSQL("INSERT INTO care_kinds (id, label_res_id, is_custom, is_active, sort_order) VALUES (1, -1, 0, 1, 10), (2, -1, 0, 1, 20)")
            // Each of the two kinds gets one event, so the migration's effect on kinds and on
            // events can both be seen.
            execSQL("INSERT INTO daily_care_events (baby_id, occurred_at_ms, care_kind_id) VALUES (1, 5, 1), (1, 6, 2)")
        }
        // The raw helper is closed before Room opens the same file.
        v8.close()

        // Room opens the file lazily and runs 8→9 and then 9→10 on the first DAO call below.
        val db = Room.databaseBuilder(context, AppDatabase::class.java, name)
            .addMigrations(AppDatabase.MIGRATION_8_9, AppDatabase.MIGRATION_9_10).build()
        // Vitamin K (kind 2) and its events are gone; the kept kind reminds by default.
        val kinds = db.careKindDao().getAllSnapshot()
        assertEquals(listOf(1L to true), kinds.map { it.id to it.notifyEnabled })
        // Only the event of kind 1 is left after the migration.
        assertEquals(listOf(1L), db.dailyCareDao().getAllSnapshot().map { it.careKindId })
        db.close()
    }

    private companion object {
        /**
         * One day in milliseconds.
         */
        const val DAY = 86_400_000L

        /**
         * The statements run when the version-8 file is created. Events reference baby and
         * care_kinds with ON DELETE RESTRICT, and the unique index on (baby_id, occurred_at_ms,
         * care_kind_id) already exists at this version.
         */
        val V8_SCHEMA = listOf(
            "CREATE TABLE `baby` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `birthdate_ms` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `sex` TEXT)",
            "CREATE TABLE `feeding_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `timestamp_debut` INTEGER NOT NULL, `type` TEXT NOT NULL, `sein_debut` TEXT, `duree_gauche_ms` INTEGER NOT NULL, `duree_droite_ms` INTEGER NOT NULL, `duree_totale_ms` INTEGER NOT NULL, `volume_ml` INTEGER, FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )",
            "CREATE INDEX `index_feeding_events_baby_id` ON `feeding_events` (`baby_id`)",
            "CREATE TABLE `diaper_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `occurred_at_ms` INTEGER NOT NULL, `type` TEXT NOT NULL DEFAULT 'URINE', `urine_quantity` INTEGER, `stool_quantity` INTEGER, FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )",
            "CREATE INDEX `index_diaper_events_baby_id` ON `diaper_events` (`baby_id`)",
            "CREATE TABLE `weight_measurements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `measured_at_ms` INTEGER NOT NULL, `weight_grams` INTEGER NOT NULL, FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )",
            "CREATE INDEX `index_weight_measurements_baby_id` ON `weight_measurements` (`baby_id`)",
            "CREATE TABLE `medication_notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `label` TEXT NOT NULL, `taken_at_ms` INTEGER NOT NULL, `notes` TEXT, FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )",
            "CREATE INDEX `index_medication_notes_baby_id` ON `medication_notes` (`baby_id`)",
            "CREATE INDEX `index_medication_notes_baby_id_taken_at_ms` ON `medication_notes` (`baby_id`, `taken_at_ms`)",
            "CREATE TABLE `care_kinds` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label_res_id` INTEGER, `custom_label` TEXT, `is_custom` INTEGER NOT NULL DEFAULT 0, `is_active` INTEGER NOT NULL DEFAULT 1, `sort_order` INTEGER NOT NULL DEFAULT 0)",
            "CREATE INDEX `index_care_kinds_sort_order` ON `care_kinds` (`sort_order`)",
            "CREATE TABLE `daily_care_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `occurred_at_ms` INTEGER NOT NULL, `care_kind_id` INTEGER NOT NULL, `protocol_id` TEXT NOT NULL DEFAULT '', FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT, FOREIGN KEY(`care_kind_id`) REFERENCES `care_kinds`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT)",
            "CREATE UNIQUE INDEX `index_daily_care_events_natural_key` ON `daily_care_events` (`baby_id`, `occurred_at_ms`, `care_kind_id`)",
        )
    }
}

