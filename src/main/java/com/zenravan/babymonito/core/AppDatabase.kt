/*
 * Defines the Room database for the baby, diaper, feeding, weight, medication note, daily care and
 * care kind tables, hands out one DAO per table, and builds one shared instance for the process.
 * The schema is at version 10. Nine migrations each move it one version forward, and Room runs
 * them in order from the version found on disk, so each migration expects exactly the schema the
 * previous one left. Callers get the database only through getInstance, which builds it once under
 * a lock and caches it in INSTANCE.
 */
package com.zenravan.babymonito.core

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyDao
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindDao
import com.zenravan.babymonito.feature.dailycare.data.DailyCareDao
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperDao
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingDao
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.medication.data.MedicationNoteDao
import com.zenravan.babymonito.feature.weight.data.WeightDao
import com.zenravan.babymonito.feature.weight.data.WeightEntity

/**
 * Room compares the on-disk version with CURRENT_VERSION and needs a chain of migrations covering
 * the gap. After migrating, it checks the resulting tables against these entity classes.
 * exportSchema makes Room write each version's schema as JSON at build time.
 */
@Database(
    entities = [
        BabyEntity::class,
        DiaperEntity::class,
        FeedingEntity::class,
        WeightEntity::class,
        MedicationNoteEntity::class,
        DailyCareEntity::class,
        CareKindEntity::class,
    ],
    version = AppDatabase.CURRENT_VERSION,
    exportSchema = true
)
/**
 * The converters registered here apply to every entity and DAO of this database.
 */
@TypeConverters(RoomConverters::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * These accessors are implemented by the subclass Room generates. Each returns the DAO bound
     * to this database instance.
     */
    abstract fun babyDao(): BabyDao
    abstract fun diaperDao(): DiaperDao
    abstract fun feedingDao(): FeedingDao
    abstract fun weightDao(): WeightDao
    abstract fun medicationNoteDao(): MedicationNoteDao
    abstract fun dailyCareDao(): DailyCareDao
    abstract fun careKindDao(): CareKindDao

    companion object {
        /**
         * Raising this number needs a matching Migration added to getInstance. No destructive
         * fallback is configured, so Room refuses to open an older database it has no path for.
         */
        const val CURRENT_VERSION = 10

        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * Adds a `type` text column to `diaper_events`, defaulting to URINE.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite only accepts an added NOT NULL column when it has a default. Every
                // existing diaper row therefore reads 'URINE' after this step.
                db.execSQL(
                    "ALTER TABLE diaper_events ADD COLUMN type TEXT NOT NULL DEFAULT 'URINE'"
                )
            }
        }

        /**
         * Drops `daily_care_events` rows whose kind is outside the five known kinds, adds the
         * `slot` (default MORNING) and `protocol_id` (default empty) columns and indexes the
         * table by baby.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The delete runs before the new columns are added. Rows with other kinds are
                // removed, not converted.
                db.execSQL("DELETE FROM daily_care_events WHERE kind NOT IN ('VITAMIN_D','VITAMIN_K','CORD','EYES','NOSE')")
                // Existing rows all get slot 'MORNING', and the next statement gives them an empty
                // protocol_id.
                db.execSQL("ALTER TABLE daily_care_events ADD COLUMN slot TEXT NOT NULL DEFAULT 'MORNING'")
                db.execSQL("ALTER TABLE daily_care_events ADD COLUMN protocol_id TEXT NOT NULL DEFAULT ''")
                // IF NOT EXISTS keeps the statement harmless when the index is already present.
                // The names follow Room's index_table_columns pattern, which Room uses when
                // comparing indices.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_daily_care_events_baby_id ON daily_care_events(baby_id)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_daily_care_events_baby_id_occurred_at_ms ON daily_care_events(baby_id, occurred_at_ms)")
            }
        }

        /**
         * Adds the nullable `sex` column to `baby`.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE baby ADD COLUMN sex TEXT")
            }
        }

        /**
         * Adds the `care_kinds` table seeded with the 5 seed kinds, and rebuilds
         * `daily_care_events` with `care_kind_id` replacing the legacy `kind` string column.
         * Existing rows are mapped: kind string -> seed id via CASE.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            // SQLite's ALTER TABLE cannot add a foreign key to an existing table, so
            // daily_care_events is copied into a new table. The order matters: care_kinds and its
            // seed rows must exist before events pointing at them are inserted. The old table is
            // dropped only after the copy, and indices are rebuilt after the rename.
            override fun migrate(db: SupportSQLiteDatabase) {
                // 1. Create care_kinds table.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `care_kinds` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `label_res_id` INTEGER,
                        `custom_label` TEXT,
                        `is_custom` INTEGER NOT NULL DEFAULT 0,
                        `is_active` INTEGER NOT NULL DEFAULT 1,
                        `sort_order` INTEGER NOT NULL DEFAULT 0,
                        CHECK (
                            (is_custom = 0 AND label_res_id IS NOT NULL AND custom_label IS NULL)
                         OR (is_custom = 1 AND label_res_id IS NULL AND custom_label IS NOT NULL)
                        )
                    )
                    """.trimIndent()
                )
                // Indexes care_kinds by sort_order. The seeds below use steps of 10, from 10 to
                // 50.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_care_kinds_sort_order` ON `care_kinds`(`sort_order`)"
                )

                // 2. Seed the 5 built-in kinds with a -1 label_res_id sentinel.
                db.execSQL(
                    """
                    INSERT INTO `care_kinds` (id, label_res_id, custom_label, is_custom, is_active, sort_order) VALUES
                        (1, -1, NULL, 0, 1, 10),
                        (2, -1, NULL, 0, 1, 20),
                        (3, -1, NULL, 0, 1, 30),
                        (4, -1, NULL, 0, 1, 40),
                        (5, -1, NULL, 0, 1, 50)
                    """.trimIndent()
                )

                // 3. Remap daily_care_events rows. Any kind outside the known set
                //    falls back to id=1 (the first seed).
                //
                // Log how many rows have an unknown kind and get reassigned to id=1.
                val unknownKindCount = db.query(
                    "SELECT COUNT(*) FROM `daily_care_events`\n" +
                    "WHERE kind NOT IN ('VITAMIN_D','VITAMIN_K','CORD','EYES','NOSE')"
                ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
                // The count only feeds the warning. The actual reassignment is done by the CASE's
                // ELSE branch in the copy below: a row with kind 'FOO' ends up with care_kind_id
                // 1.
                if (unknownKindCount > 0) {
                    Log.w(
                        "MIGRATION_4_5",
                        "$unknownKindCount daily_care_events row(s) had unknown kind; " +
                            "reassigned to VITAMIN_D_ID. Indicates legacy data that bypassed MIGRATION_2_3 — investigate post-migration."
                    )
                }
                // The new table keeps the rows' ids, baby_id, occurred_at_ms and protocol_id. It
                // swaps the kind text for care_kind_id, and both references are declared with ON
                // DELETE RESTRICT.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `daily_care_events_new` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `baby_id` INTEGER NOT NULL,
                        `occurred_at_ms` INTEGER NOT NULL,
                        `care_kind_id` INTEGER NOT NULL,
                        `protocol_id` TEXT NOT NULL DEFAULT '',
                        FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT,
                        FOREIGN KEY(`care_kind_id`) REFERENCES `care_kinds`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT
                    )
                    """.trimIndent()
                )
                // Ids are copied explicitly, so events keep their primary keys. The slot column
                // added in version 3 is not selected, so it does not survive this step. Example: a
                // row with kind 'NOSE' gets care_kind_id 5.
                db.execSQL(
                    """
                    INSERT INTO `daily_care_events_new` (id, baby_id, occurred_at_ms, care_kind_id, protocol_id)
                    SELECT id, baby_id, occurred_at_ms,
                        CASE kind
                            WHEN 'VITAMIN_D' THEN 1
                            WHEN 'VITAMIN_K' THEN 2
                            WHEN 'CORD' THEN 3
                            WHEN 'EYES' THEN 4
                            WHEN 'NOSE' THEN 5
                            ELSE 1
                        END AS care_kind_id,
                        protocol_id
                    FROM `daily_care_events`
                    """.trimIndent()
                )
                // Dropping the old table also drops its indices. That frees their names for the
                // CREATE INDEX statements after the rename.
                db.execSQL("DROP TABLE `daily_care_events`")
                db.execSQL("ALTER TABLE `daily_care_events_new` RENAME TO `daily_care_events`")
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_daily_care_events_baby_id` ON `daily_care_events`(`baby_id`)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_daily_care_events_baby_id_occurred_at_ms` ON `daily_care_events`(`baby_id`, `occurred_at_ms`)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_daily_care_events_care_kind_id` ON `daily_care_events`(`care_kind_id`)"
                )
                // From this point SQLite rejects a second event with the same baby_id,
                // occurred_at_ms and care_kind_id.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_daily_care_events_natural_key` ON `daily_care_events`(`baby_id`, `occurred_at_ms`, `care_kind_id`)"
                )
            }
        }

        /**
         * Drops the catalogue-based medication tables (`medication_intakes`, `medications`) and
         * replaces them with the flat `medication_notes` table.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            // The IF EXISTS clauses let this run whether or not the old tables are present. Their
            // rows are discarded and not copied into medication_notes.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Drop the old medication tables.
                db.execSQL("DROP TABLE IF EXISTS `medication_intakes`")
                db.execSQL("DROP TABLE IF EXISTS `medications`")

                // Create the flat medication_notes table.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `medication_notes` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `baby_id` INTEGER NOT NULL,
                        `label` TEXT NOT NULL,
                        `taken_at_ms` INTEGER NOT NULL,
                        FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT
                    )
                    """.trimIndent()
                )
                // These two indices cover lookups by baby alone and by baby ordered by
                // taken_at_ms.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_medication_notes_baby_id` ON `medication_notes`(`baby_id`)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_medication_notes_baby_id_taken_at_ms` ON `medication_notes`(`baby_id`, `taken_at_ms`)"
                )
            }
        }

        /**
         * Adds a nullable `notes` TEXT column to `medication_notes`.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing notes get NULL in the new column.
                db.execSQL("ALTER TABLE `medication_notes` ADD COLUMN `notes` TEXT DEFAULT NULL")
            }
        }

        /**
         * Adds nullable `urine_quantity` and `stool_quantity` INTEGER columns to `diaper_events`;
         * NULL means not recorded.
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing diaper rows get NULL for both quantities, meaning not recorded.
                db.execSQL("ALTER TABLE `diaper_events` ADD COLUMN `urine_quantity` INTEGER DEFAULT NULL")
                db.execSQL("ALTER TABLE `diaper_events` ADD COLUMN `stool_quantity` INTEGER DEFAULT NULL")
            }
        }

        /**
         * Removes vitamin K: deletes its care events and its seed row (care_kinds.id = 2), and
         * rebuilds `daily_care_events` without the `protocol_id` column.
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            // The steps run as: count, delete the vitamin K events, rebuild the table without
            // protocol_id, then delete care_kinds row 2 last. By then no remaining event
            // references that id. The `is_custom = 0` guard limits the delete to the seeded row.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Count rows that will be purged, for diagnostics.
                val vitKRows = db.query(
                    "SELECT COUNT(*) FROM `daily_care_events` WHERE care_kind_id = 2"
                ).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
                // The count is only logged. The delete below runs whether or not it is zero.
                if (vitKRows > 0) {
                    Log.w(
                        "MIGRATION_8_9",
                        "purging $vitKRows vitamin K events (care_kind_id=2)"
                    )
                }
                db.execSQL("DELETE FROM `daily_care_events` WHERE care_kind_id = 2")
                // Rebuild daily_care_events without the protocol_id column.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `daily_care_events_new` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `baby_id` INTEGER NOT NULL,
                        `occurred_at_ms` INTEGER NOT NULL,
                        `care_kind_id` INTEGER NOT NULL,
                        FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT,
                        FOREIGN KEY(`care_kind_id`) REFERENCES `care_kinds`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT
                    )
                    """.trimIndent()
                )
                // Ids and care kind references carry over unchanged. Only protocol_id is left
                // behind.
                db.execSQL(
                    """
                    INSERT INTO `daily_care_events_new` (id, baby_id, occurred_at_ms, care_kind_id)
                    SELECT id, baby_id, occurred_at_ms, care_kind_id FROM `daily_care_events`
                    """.trimIndent()
                )
                // As in MIGRATION_4_5, the drop removes the old indices, so they are recreated on
                // the renamed table below.
                db.execSQL("DROP TABLE `daily_care_events`")
                db.execSQL("ALTER TABLE `daily_care_events_new` RENAME TO `daily_care_events`")
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_daily_care_events_baby_id` ON `daily_care_events`(`baby_id`)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_daily_care_events_baby_id_occurred_at_ms` ON `daily_care_events`(`baby_id`, `occurred_at_ms`)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_daily_care_events_care_kind_id` ON `daily_care_events`(`care_kind_id`)"
                )
                // Keeps the same uniqueness rule on baby, time and kind that MIGRATION_4_5
                // introduced.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_daily_care_events_natural_key` ON `daily_care_events`(`baby_id`, `occurred_at_ms`, `care_kind_id`)"
                )
                // Drop the vitamin K seed row.
                db.execSQL("DELETE FROM `care_kinds` WHERE id = 2 AND is_custom = 0")
            }
        }

        /**
         * Adds the `notify_enabled` flag to care_kinds, enabled by default.
         */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing care kind starts with notify_enabled set to 1.
                db.execSQL("ALTER TABLE care_kinds ADD COLUMN notify_enabled INTEGER NOT NULL DEFAULT 1")
            }
        }

        /**
         * The application context is used so the cached database holds no reference to a
         * shorter-lived context. Room opens the file and runs any pending migrations on first
         * access, not on build().
         */
        fun getInstance(context: Context): AppDatabase {
            // The first check skips the lock once the instance exists. The second check, inside
            // the lock, stops two threads that both saw null from each building a database.
            return INSTANCE ?: synchronized(this) {
                // Room chains these steps by their version pairs. For example, a database at
                // version 7 runs 7→8, 8→9 and 9→10 in that order before the instance is used.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "baby_has_landed_db"
                ).addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9,
                    MIGRATION_9_10,
                )
                    .build().also { INSTANCE = it }
            }
        }
    }
}
