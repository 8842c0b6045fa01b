package com.zenravan.babymonito.core

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.zenravan.babymonito.feature.baby.data.BabyDao
import com.zenravan.babymonito.feature.baby.data.BabyDao_Impl
import com.zenravan.babymonito.feature.dailycare.data.CareKindDao
import com.zenravan.babymonito.feature.dailycare.data.CareKindDao_Impl
import com.zenravan.babymonito.feature.dailycare.data.DailyCareDao
import com.zenravan.babymonito.feature.dailycare.data.DailyCareDao_Impl
import com.zenravan.babymonito.feature.diaper.data.DiaperDao
import com.zenravan.babymonito.feature.diaper.data.DiaperDao_Impl
import com.zenravan.babymonito.feature.feeding.data.FeedingDao
import com.zenravan.babymonito.feature.feeding.data.FeedingDao_Impl
import com.zenravan.babymonito.feature.medication.data.MedicationNoteDao
import com.zenravan.babymonito.feature.medication.data.MedicationNoteDao_Impl
import com.zenravan.babymonito.feature.weight.data.WeightDao
import com.zenravan.babymonito.feature.weight.data.WeightDao_Impl

import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class AppDatabase_Impl : AppDatabase() {
  private val _babyDao: Lazy<BabyDao> = lazy {
    BabyDao_Impl(this)
  }

  private val _feedingDao: Lazy<FeedingDao> = lazy {
    FeedingDao_Impl(this)
  }

  private val _diaperDao: Lazy<DiaperDao> = lazy {
    DiaperDao_Impl(this)
  }

  private val _weightDao: Lazy<WeightDao> = lazy {
    WeightDao_Impl(this)
  }

  private val _medicationNoteDao: Lazy<MedicationNoteDao> = lazy {
    MedicationNoteDao_Impl(this)
  }

  private val _dailyCareDao: Lazy<DailyCareDao> = lazy {
    DailyCareDao_Impl(this)
  }

  private val _careKindDao: Lazy<CareKindDao> = lazy {
    CareKindDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(10,
        "5deaeb92ce7088520b28029a28df6f3e", "afc6f9fb4084708cba942ece9bb99c35") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `baby` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `birthdate_ms` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `sex` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `feeding_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `timestamp_debut` INTEGER NOT NULL, `type` TEXT NOT NULL, `sein_debut` TEXT, `duree_gauche_ms` INTEGER NOT NULL, `duree_droite_ms` INTEGER NOT NULL, `duree_totale_ms` INTEGER NOT NULL, `volume_ml` INTEGER, FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_feeding_events_baby_id` ON `feeding_events` (`baby_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `diaper_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `occurred_at_ms` INTEGER NOT NULL, `type` TEXT NOT NULL DEFAULT 'URINE', `urine_quantity` INTEGER, `stool_quantity` INTEGER, FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_diaper_events_baby_id` ON `diaper_events` (`baby_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `weight_measurements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `measured_at_ms` INTEGER NOT NULL, `weight_grams` INTEGER NOT NULL, FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_weight_measurements_baby_id` ON `weight_measurements` (`baby_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `medication_notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `label` TEXT NOT NULL, `taken_at_ms` INTEGER NOT NULL, `notes` TEXT, FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_medication_notes_baby_id` ON `medication_notes` (`baby_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_medication_notes_baby_id_taken_at_ms` ON `medication_notes` (`baby_id`, `taken_at_ms`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_care_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `baby_id` INTEGER NOT NULL, `occurred_at_ms` INTEGER NOT NULL, `care_kind_id` INTEGER NOT NULL, FOREIGN KEY(`baby_id`) REFERENCES `baby`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`care_kind_id`) REFERENCES `care_kinds`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_daily_care_events_baby_id` ON `daily_care_events` (`baby_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_daily_care_events_baby_id_occurred_at_ms` ON `daily_care_events` (`baby_id`, `occurred_at_ms`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_daily_care_events_care_kind_id` ON `daily_care_events` (`care_kind_id`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_daily_care_events_natural_key` ON `daily_care_events` (`baby_id`, `occurred_at_ms`, `care_kind_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `care_kinds` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label_res_id` INTEGER, `custom_label` TEXT, `is_custom` INTEGER NOT NULL DEFAULT 0, `is_active` INTEGER NOT NULL DEFAULT 1, `sort_order` INTEGER NOT NULL DEFAULT 0, `notify_enabled` INTEGER NOT NULL DEFAULT 1)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_care_kinds_sort_order` ON `care_kinds` (`sort_order`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5deaeb92ce7088520b28029a28df6f3e')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `baby`")
        connection.execSQL("DROP TABLE IF EXISTS `feeding_events`")
        connection.execSQL("DROP TABLE IF EXISTS `diaper_events`")
        connection.execSQL("DROP TABLE IF EXISTS `weight_measurements`")
        connection.execSQL("DROP TABLE IF EXISTS `medication_notes`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_care_events`")
        connection.execSQL("DROP TABLE IF EXISTS `care_kinds`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsBaby: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsBaby.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaby.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaby.put("birthdate_ms", TableInfo.Column("birthdate_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaby.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaby.put("sex", TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBaby: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBaby: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBaby: TableInfo = TableInfo("baby", _columnsBaby, _foreignKeysBaby, _indicesBaby)
        val _existingBaby: TableInfo = read(connection, "baby")
        if (!_infoBaby.equals(_existingBaby)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |baby(com.zenravan.babymonito.feature.baby.data.BabyEntity).
              | Expected:
              |""".trimMargin() + _infoBaby + """
              |
              | Found:
              |""".trimMargin() + _existingBaby)
        }
        val _columnsFeedingEvents: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFeedingEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingEvents.put("baby_id", TableInfo.Column("baby_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingEvents.put("timestamp_debut", TableInfo.Column("timestamp_debut", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingEvents.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingEvents.put("sein_debut", TableInfo.Column("sein_debut", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingEvents.put("duree_gauche_ms", TableInfo.Column("duree_gauche_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingEvents.put("duree_droite_ms", TableInfo.Column("duree_droite_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingEvents.put("duree_totale_ms", TableInfo.Column("duree_totale_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingEvents.put("volume_ml", TableInfo.Column("volume_ml", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFeedingEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFeedingEvents.add(TableInfo.ForeignKey("baby", "RESTRICT", "NO ACTION",
            listOf("baby_id"), listOf("id")))
        val _indicesFeedingEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFeedingEvents.add(TableInfo.Index("index_feeding_events_baby_id", false,
            listOf("baby_id"), listOf("ASC")))
        val _infoFeedingEvents: TableInfo = TableInfo("feeding_events", _columnsFeedingEvents,
            _foreignKeysFeedingEvents, _indicesFeedingEvents)
        val _existingFeedingEvents: TableInfo = read(connection, "feeding_events")
        if (!_infoFeedingEvents.equals(_existingFeedingEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |feeding_events(com.zenravan.babymonito.feature.feeding.data.FeedingEntity).
              | Expected:
              |""".trimMargin() + _infoFeedingEvents + """
              |
              | Found:
              |""".trimMargin() + _existingFeedingEvents)
        }
        val _columnsDiaperEvents: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDiaperEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaperEvents.put("baby_id", TableInfo.Column("baby_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaperEvents.put("occurred_at_ms", TableInfo.Column("occurred_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaperEvents.put("type", TableInfo.Column("type", "TEXT", true, 0, "'URINE'", TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaperEvents.put("urine_quantity", TableInfo.Column("urine_quantity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaperEvents.put("stool_quantity", TableInfo.Column("stool_quantity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDiaperEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDiaperEvents.add(TableInfo.ForeignKey("baby", "RESTRICT", "NO ACTION",
            listOf("baby_id"), listOf("id")))
        val _indicesDiaperEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDiaperEvents.add(TableInfo.Index("index_diaper_events_baby_id", false,
            listOf("baby_id"), listOf("ASC")))
        val _infoDiaperEvents: TableInfo = TableInfo("diaper_events", _columnsDiaperEvents,
            _foreignKeysDiaperEvents, _indicesDiaperEvents)
        val _existingDiaperEvents: TableInfo = read(connection, "diaper_events")
        if (!_infoDiaperEvents.equals(_existingDiaperEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |diaper_events(com.zenravan.babymonito.feature.diaper.data.DiaperEntity).
              | Expected:
              |""".trimMargin() + _infoDiaperEvents + """
              |
              | Found:
              |""".trimMargin() + _existingDiaperEvents)
        }
        val _columnsWeightMeasurements: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsWeightMeasurements.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWeightMeasurements.put("baby_id", TableInfo.Column("baby_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWeightMeasurements.put("measured_at_ms", TableInfo.Column("measured_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWeightMeasurements.put("weight_grams", TableInfo.Column("weight_grams", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWeightMeasurements: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysWeightMeasurements.add(TableInfo.ForeignKey("baby", "RESTRICT", "NO ACTION",
            listOf("baby_id"), listOf("id")))
        val _indicesWeightMeasurements: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesWeightMeasurements.add(TableInfo.Index("index_weight_measurements_baby_id", false,
            listOf("baby_id"), listOf("ASC")))
        val _infoWeightMeasurements: TableInfo = TableInfo("weight_measurements",
            _columnsWeightMeasurements, _foreignKeysWeightMeasurements, _indicesWeightMeasurements)
        val _existingWeightMeasurements: TableInfo = read(connection, "weight_measurements")
        if (!_infoWeightMeasurements.equals(_existingWeightMeasurements)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |weight_measurements(com.zenravan.babymonito.feature.weight.data.WeightEntity).
              | Expected:
              |""".trimMargin() + _infoWeightMeasurements + """
              |
              | Found:
              |""".trimMargin() + _existingWeightMeasurements)
        }
        val _columnsMedicationNotes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMedicationNotes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicationNotes.put("baby_id", TableInfo.Column("baby_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicationNotes.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicationNotes.put("taken_at_ms", TableInfo.Column("taken_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedicationNotes.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMedicationNotes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysMedicationNotes.add(TableInfo.ForeignKey("baby", "RESTRICT", "NO ACTION",
            listOf("baby_id"), listOf("id")))
        val _indicesMedicationNotes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMedicationNotes.add(TableInfo.Index("index_medication_notes_baby_id", false,
            listOf("baby_id"), listOf("ASC")))
        _indicesMedicationNotes.add(TableInfo.Index("index_medication_notes_baby_id_taken_at_ms",
            false, listOf("baby_id", "taken_at_ms"), listOf("ASC", "ASC")))
        val _infoMedicationNotes: TableInfo = TableInfo("medication_notes", _columnsMedicationNotes,
            _foreignKeysMedicationNotes, _indicesMedicationNotes)
        val _existingMedicationNotes: TableInfo = read(connection, "medication_notes")
        if (!_infoMedicationNotes.equals(_existingMedicationNotes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |medication_notes(com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity).
              | Expected:
              |""".trimMargin() + _infoMedicationNotes + """
              |
              | Found:
              |""".trimMargin() + _existingMedicationNotes)
        }
        val _columnsDailyCareEvents: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDailyCareEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyCareEvents.put("baby_id", TableInfo.Column("baby_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyCareEvents.put("occurred_at_ms", TableInfo.Column("occurred_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyCareEvents.put("care_kind_id", TableInfo.Column("care_kind_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyCareEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDailyCareEvents.add(TableInfo.ForeignKey("baby", "RESTRICT", "NO ACTION",
            listOf("baby_id"), listOf("id")))
        _foreignKeysDailyCareEvents.add(TableInfo.ForeignKey("care_kinds", "RESTRICT", "NO ACTION",
            listOf("care_kind_id"), listOf("id")))
        val _indicesDailyCareEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDailyCareEvents.add(TableInfo.Index("index_daily_care_events_baby_id", false,
            listOf("baby_id"), listOf("ASC")))
        _indicesDailyCareEvents.add(TableInfo.Index("index_daily_care_events_baby_id_occurred_at_ms",
            false, listOf("baby_id", "occurred_at_ms"), listOf("ASC", "ASC")))
        _indicesDailyCareEvents.add(TableInfo.Index("index_daily_care_events_care_kind_id", false,
            listOf("care_kind_id"), listOf("ASC")))
        _indicesDailyCareEvents.add(TableInfo.Index("index_daily_care_events_natural_key", true,
            listOf("baby_id", "occurred_at_ms", "care_kind_id"), listOf("ASC", "ASC", "ASC")))
        val _infoDailyCareEvents: TableInfo = TableInfo("daily_care_events",
            _columnsDailyCareEvents, _foreignKeysDailyCareEvents, _indicesDailyCareEvents)
        val _existingDailyCareEvents: TableInfo = read(connection, "daily_care_events")
        if (!_infoDailyCareEvents.equals(_existingDailyCareEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |daily_care_events(com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity).
              | Expected:
              |""".trimMargin() + _infoDailyCareEvents + """
              |
              | Found:
              |""".trimMargin() + _existingDailyCareEvents)
        }
        val _columnsCareKinds: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCareKinds.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCareKinds.put("label_res_id", TableInfo.Column("label_res_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCareKinds.put("custom_label", TableInfo.Column("custom_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCareKinds.put("is_custom", TableInfo.Column("is_custom", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCareKinds.put("is_active", TableInfo.Column("is_active", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        _columnsCareKinds.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCareKinds.put("notify_enabled", TableInfo.Column("notify_enabled", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCareKinds: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCareKinds: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCareKinds.add(TableInfo.Index("index_care_kinds_sort_order", false,
            listOf("sort_order"), listOf("ASC")))
        val _infoCareKinds: TableInfo = TableInfo("care_kinds", _columnsCareKinds,
            _foreignKeysCareKinds, _indicesCareKinds)
        val _existingCareKinds: TableInfo = read(connection, "care_kinds")
        if (!_infoCareKinds.equals(_existingCareKinds)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |care_kinds(com.zenravan.babymonito.feature.dailycare.data.CareKindEntity).
              | Expected:
              |""".trimMargin() + _infoCareKinds + """
              |
              | Found:
              |""".trimMargin() + _existingCareKinds)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "baby", "feeding_events",
        "diaper_events", "weight_measurements", "medication_notes", "daily_care_events",
        "care_kinds")
  }

  public override fun clearAllTables() {
    super.performClear(true, "feeding_events", "diaper_events", "weight_measurements",
        "medication_notes", "daily_care_events", "baby", "care_kinds")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(BabyDao::class, BabyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FeedingDao::class, FeedingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DiaperDao::class, DiaperDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WeightDao::class, WeightDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MedicationNoteDao::class, MedicationNoteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailyCareDao::class, DailyCareDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CareKindDao::class, CareKindDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun babyDao(): BabyDao = _babyDao.value

  public override fun feedingDao(): FeedingDao = _feedingDao.value

  public override fun diaperDao(): DiaperDao = _diaperDao.value

  public override fun weightDao(): WeightDao = _weightDao.value

  public override fun medicationNoteDao(): MedicationNoteDao = _medicationNoteDao.value

  public override fun dailyCareDao(): DailyCareDao = _dailyCareDao.value

  public override fun careKindDao(): CareKindDao = _careKindDao.value
}
