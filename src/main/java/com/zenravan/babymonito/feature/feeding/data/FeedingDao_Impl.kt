/*
 * Stores and reads feeding records in the feeding_events table of a RoomDatabase and hands them
 * back as FeedingEntity objects. Writes go through two adapters built once in init, one for
 * inserts and one for updates. Both adapters turn the type and sein fields into text through one
 * shared RoomConverters instance, and every reader turns them back through that same instance.
 * Each read prepares its own statement, finds column indexes by name, builds one entity per row
 * and closes the statement in a finally block. Suspending calls run through performSuspending:
 * reads are marked read-only without a transaction, and writes are marked writable inside a
 * transaction.
 */
package com.zenravan.babymonito.feature.feeding.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.zenravan.babymonito.core.RoomConverters
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class FeedingDao_Impl(
  __db: RoomDatabase,
) : FeedingDao {
  /**
   * Database handle behind every method. It supplies the connection for each call, and
   * observeForBaby uses it to watch the table for changes.
   */
  private val __db: RoomDatabase

  /**
   * One converter instance is used for binding and for reading. This keeps the text written for
   * type and sein identical to the text parsed back when rows are loaded.
   */
  private val __roomConverters: RoomConverters

  /**
   * Insert adapter used by insert and insertAllPreservingIds. Because of OR ABORT, a constraint
   * conflict fails the statement with an error instead of replacing or skipping the row.
   */
  private val __insertAdapterOfFeedingEntity: EntityInsertAdapter<FeedingEntity>

  /**
   * Update adapter used by update. It matches rows by id and, like the insert adapter, aborts on a
   * constraint conflict.
   */
  private val __updateAdapterOfFeedingEntity: EntityDeleteOrUpdateAdapter<FeedingEntity>
  init {
    this.__db = __db
    this.__roomConverters = RoomConverters()
    this.__insertAdapterOfFeedingEntity = object : EntityInsertAdapter<FeedingEntity>() {
      // The first placeholder is wrapped in nullif(?, 0). An entity with id 0 is written with a
      // NULL id, while any other id is written exactly as given. For example, id 0 becomes NULL
      // and id 42 stays 42.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `feeding_events` (`id`,`baby_id`,`timestamp_debut`,`type`,`sein_debut`,`duree_gauche_ms`,`duree_droite_ms`,`duree_totale_ms`,`volume_ml`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Parameter indexes 1 to 9 follow the column order in createQuery. Reordering either side
      // without the other would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: FeedingEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.babyId)
        statement.bindLong(3, entity.timestampDebut)
        // The type is always bound as text, so the type column never receives NULL from this
        // adapter.
        val _tmp: String = __roomConverters.feedingTypeToString(entity.type)
        statement.bindText(4, _tmp)
        // The converter may return null for the starting side. When it does, SQL NULL is bound
        // rather than text.
        val _tmp_1: String? = __roomConverters.seinToString(entity.seinDebut)
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_1)
        }
        statement.bindLong(6, entity.dureeGaucheMs)
        statement.bindLong(7, entity.dureeDroiteMs)
        statement.bindLong(8, entity.dureeTotaleMs)
        // A missing volume becomes SQL NULL. A present volume is widened from Int to Long, because
        // integer binding takes a Long.
        val _tmpVolumeMl: Int? = entity.volumeMl
        if (_tmpVolumeMl == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpVolumeMl.toLong())
        }
      }
    }
    this.__updateAdapterOfFeedingEntity = object : EntityDeleteOrUpdateAdapter<FeedingEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `feeding_events` SET `id` = ?,`baby_id` = ?,`timestamp_debut` = ?,`type` = ?,`sein_debut` = ?,`duree_gauche_ms` = ?,`duree_droite_ms` = ?,`duree_totale_ms` = ?,`volume_ml` = ? WHERE `id` = ?"

      // Parameters 1 to 9 are bound exactly as the insert adapter binds them. The extra tenth
      // parameter is the key in the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: FeedingEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.babyId)
        statement.bindLong(3, entity.timestampDebut)
        val _tmp: String = __roomConverters.feedingTypeToString(entity.type)
        statement.bindText(4, _tmp)
        val _tmp_1: String? = __roomConverters.seinToString(entity.seinDebut)
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_1)
        }
        statement.bindLong(6, entity.dureeGaucheMs)
        statement.bindLong(7, entity.dureeDroiteMs)
        statement.bindLong(8, entity.dureeTotaleMs)
        val _tmpVolumeMl: Int? = entity.volumeMl
        if (_tmpVolumeMl == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpVolumeMl.toLong())
        }
        // The WHERE key and the SET id both come from entity.id, so an update never changes a
        // row's id. If no row has that id, nothing is changed and no error is raised.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * Returns the row id SQLite reports for the new row, which covers the case where the entity's id
   * was 0.
   */
  public override suspend fun insert(event: FeedingEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfFeedingEntity.insertAndReturnId(_connection, event)
    _result
  }

  /**
   * Writes the whole list inside one transaction, keeping each non-zero id as given. If any row
   * aborts on a conflict, the exception leaves the transaction and none of the list is kept. An
   * empty list writes nothing.
   */
  public override suspend fun insertAllPreservingIds(events: List<@JvmSuppressWildcards FeedingEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFeedingEntity.insert(_connection, events)
  }

  /**
   * The count of changed rows is not returned, so the caller cannot tell whether a row with that
   * id existed.
   */
  public override suspend fun update(event: FeedingEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFeedingEntity.handle(_connection, event)
  }

  /**
   * Produces a Flow that reruns the query whenever feeding_events is invalidated. Each emission is
   * the full list for one baby, newest first by timestamp_debut.
   */
  public override fun observeForBaby(babyId: Long): Flow<List<FeedingEntity>> {
    val _sql: String = "SELECT * FROM feeding_events WHERE baby_id = ? ORDER BY timestamp_debut DESC"
    // The table array says which changes make the Flow emit again. Writes to other tables do not
    // trigger it.
    return createFlow(__db, false, arrayOf("feeding_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        // Column indexes are looked up by name on every run of the query. If a column is missing,
        // getColumnIndexOrThrow throws instead of reading the wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfTimestampDebut: Int = getColumnIndexOrThrow(_stmt, "timestamp_debut")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSeinDebut: Int = getColumnIndexOrThrow(_stmt, "sein_debut")
        val _columnIndexOfDureeGaucheMs: Int = getColumnIndexOrThrow(_stmt, "duree_gauche_ms")
        val _columnIndexOfDureeDroiteMs: Int = getColumnIndexOrThrow(_stmt, "duree_droite_ms")
        val _columnIndexOfDureeTotaleMs: Int = getColumnIndexOrThrow(_stmt, "duree_totale_ms")
        val _columnIndexOfVolumeMl: Int = getColumnIndexOrThrow(_stmt, "volume_ml")
        val _result: MutableList<FeedingEntity> = mutableListOf()
        // Each step moves to the next matching row. When no rows match, the result is an empty
        // list.
        while (_stmt.step()) {
          val _item: FeedingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpTimestampDebut: Long
          _tmpTimestampDebut = _stmt.getLong(_columnIndexOfTimestampDebut)
          val _tmpType: FeedingType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __roomConverters.stringToFeedingType(_tmp)
          val _tmpSeinDebut: Sein?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeinDebut)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeinDebut)
          }
          _tmpSeinDebut = __roomConverters.stringToSein(_tmp_1)
          val _tmpDureeGaucheMs: Long
          _tmpDureeGaucheMs = _stmt.getLong(_columnIndexOfDureeGaucheMs)
          val _tmpDureeDroiteMs: Long
          _tmpDureeDroiteMs = _stmt.getLong(_columnIndexOfDureeDroiteMs)
          val _tmpDureeTotaleMs: Long
          _tmpDureeTotaleMs = _stmt.getLong(_columnIndexOfDureeTotaleMs)
          val _tmpVolumeMl: Int?
          if (_stmt.isNull(_columnIndexOfVolumeMl)) {
            _tmpVolumeMl = null
          } else {
            // The stored volume is read as a Long and narrowed with toInt. A value outside the Int
            // range would keep only its low 32 bits.
            _tmpVolumeMl = _stmt.getLong(_columnIndexOfVolumeMl).toInt()
          }
          // The constructor arguments are positional, so they must follow the order of
          // FeedingEntity's parameters.
          _item = FeedingEntity(_tmpId,_tmpBabyId,_tmpTimestampDebut,_tmpType,_tmpSeinDebut,_tmpDureeGaucheMs,_tmpDureeDroiteMs,_tmpDureeTotaleMs,_tmpVolumeMl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sorting descending and taking the first row gives the most recent feeding. If several rows
   * share the top timestamp, the query does not decide which one is returned.
   */
  public override suspend fun getLatestForBaby(babyId: Long): FeedingEntity? {
    val _sql: String = "SELECT * FROM feeding_events WHERE baby_id = ? ORDER BY timestamp_debut DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfTimestampDebut: Int = getColumnIndexOrThrow(_stmt, "timestamp_debut")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSeinDebut: Int = getColumnIndexOrThrow(_stmt, "sein_debut")
        val _columnIndexOfDureeGaucheMs: Int = getColumnIndexOrThrow(_stmt, "duree_gauche_ms")
        val _columnIndexOfDureeDroiteMs: Int = getColumnIndexOrThrow(_stmt, "duree_droite_ms")
        val _columnIndexOfDureeTotaleMs: Int = getColumnIndexOrThrow(_stmt, "duree_totale_ms")
        val _columnIndexOfVolumeMl: Int = getColumnIndexOrThrow(_stmt, "volume_ml")
        val _result: FeedingEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpTimestampDebut: Long
          _tmpTimestampDebut = _stmt.getLong(_columnIndexOfTimestampDebut)
          val _tmpType: FeedingType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __roomConverters.stringToFeedingType(_tmp)
          val _tmpSeinDebut: Sein?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeinDebut)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeinDebut)
          }
          _tmpSeinDebut = __roomConverters.stringToSein(_tmp_1)
          val _tmpDureeGaucheMs: Long
          _tmpDureeGaucheMs = _stmt.getLong(_columnIndexOfDureeGaucheMs)
          val _tmpDureeDroiteMs: Long
          _tmpDureeDroiteMs = _stmt.getLong(_columnIndexOfDureeDroiteMs)
          val _tmpDureeTotaleMs: Long
          _tmpDureeTotaleMs = _stmt.getLong(_columnIndexOfDureeTotaleMs)
          val _tmpVolumeMl: Int?
          if (_stmt.isNull(_columnIndexOfVolumeMl)) {
            _tmpVolumeMl = null
          } else {
            _tmpVolumeMl = _stmt.getLong(_columnIndexOfVolumeMl).toInt()
          }
          _result = FeedingEntity(_tmpId,_tmpBabyId,_tmpTimestampDebut,_tmpType,_tmpSeinDebut,_tmpDureeGaucheMs,_tmpDureeDroiteMs,_tmpDureeTotaleMs,_tmpVolumeMl)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one row by its primary id and returns null when no row has that id.
   */
  public override suspend fun findById(id: Long): FeedingEntity? {
    val _sql: String = "SELECT * FROM feeding_events WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfTimestampDebut: Int = getColumnIndexOrThrow(_stmt, "timestamp_debut")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSeinDebut: Int = getColumnIndexOrThrow(_stmt, "sein_debut")
        val _columnIndexOfDureeGaucheMs: Int = getColumnIndexOrThrow(_stmt, "duree_gauche_ms")
        val _columnIndexOfDureeDroiteMs: Int = getColumnIndexOrThrow(_stmt, "duree_droite_ms")
        val _columnIndexOfDureeTotaleMs: Int = getColumnIndexOrThrow(_stmt, "duree_totale_ms")
        val _columnIndexOfVolumeMl: Int = getColumnIndexOrThrow(_stmt, "volume_ml")
        val _result: FeedingEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpTimestampDebut: Long
          _tmpTimestampDebut = _stmt.getLong(_columnIndexOfTimestampDebut)
          val _tmpType: FeedingType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __roomConverters.stringToFeedingType(_tmp)
          val _tmpSeinDebut: Sein?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeinDebut)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeinDebut)
          }
          _tmpSeinDebut = __roomConverters.stringToSein(_tmp_1)
          val _tmpDureeGaucheMs: Long
          _tmpDureeGaucheMs = _stmt.getLong(_columnIndexOfDureeGaucheMs)
          val _tmpDureeDroiteMs: Long
          _tmpDureeDroiteMs = _stmt.getLong(_columnIndexOfDureeDroiteMs)
          val _tmpDureeTotaleMs: Long
          _tmpDureeTotaleMs = _stmt.getLong(_columnIndexOfDureeTotaleMs)
          val _tmpVolumeMl: Int?
          if (_stmt.isNull(_columnIndexOfVolumeMl)) {
            _tmpVolumeMl = null
          } else {
            _tmpVolumeMl = _stmt.getLong(_columnIndexOfVolumeMl).toInt()
          }
          _result = FeedingEntity(_tmpId,_tmpBabyId,_tmpTimestampDebut,_tmpType,_tmpSeinDebut,_tmpDureeGaucheMs,_tmpDureeDroiteMs,_tmpDureeTotaleMs,_tmpVolumeMl)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every row for every baby as a one-time list. There is no ORDER BY, so callers must not
   * depend on the row order.
   */
  public override suspend fun getAllSnapshot(): List<FeedingEntity> {
    val _sql: String = "SELECT * FROM feeding_events"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfTimestampDebut: Int = getColumnIndexOrThrow(_stmt, "timestamp_debut")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSeinDebut: Int = getColumnIndexOrThrow(_stmt, "sein_debut")
        val _columnIndexOfDureeGaucheMs: Int = getColumnIndexOrThrow(_stmt, "duree_gauche_ms")
        val _columnIndexOfDureeDroiteMs: Int = getColumnIndexOrThrow(_stmt, "duree_droite_ms")
        val _columnIndexOfDureeTotaleMs: Int = getColumnIndexOrThrow(_stmt, "duree_totale_ms")
        val _columnIndexOfVolumeMl: Int = getColumnIndexOrThrow(_stmt, "volume_ml")
        val _result: MutableList<FeedingEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FeedingEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpTimestampDebut: Long
          _tmpTimestampDebut = _stmt.getLong(_columnIndexOfTimestampDebut)
          val _tmpType: FeedingType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __roomConverters.stringToFeedingType(_tmp)
          val _tmpSeinDebut: Sein?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSeinDebut)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSeinDebut)
          }
          _tmpSeinDebut = __roomConverters.stringToSein(_tmp_1)
          val _tmpDureeGaucheMs: Long
          _tmpDureeGaucheMs = _stmt.getLong(_columnIndexOfDureeGaucheMs)
          val _tmpDureeDroiteMs: Long
          _tmpDureeDroiteMs = _stmt.getLong(_columnIndexOfDureeDroiteMs)
          val _tmpDureeTotaleMs: Long
          _tmpDureeTotaleMs = _stmt.getLong(_columnIndexOfDureeTotaleMs)
          val _tmpVolumeMl: Int?
          if (_stmt.isNull(_columnIndexOfVolumeMl)) {
            _tmpVolumeMl = null
          } else {
            _tmpVolumeMl = _stmt.getLong(_columnIndexOfVolumeMl).toInt()
          }
          _item = FeedingEntity(_tmpId,_tmpBabyId,_tmpTimestampDebut,_tmpType,_tmpSeinDebut,_tmpDureeGaucheMs,_tmpDureeDroiteMs,_tmpDureeTotaleMs,_tmpVolumeMl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The test on baby_id together with timestamp_debut treats those two values as the natural key.
   * EXISTS always produces exactly one row holding 0 or 1. For example, a row for baby 3 at
   * timestamp 1000 gives 1, which becomes true.
   */
  public override suspend fun existsByNaturalKey(babyId: Long, timestampDebut: Long): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM feeding_events WHERE baby_id = ? AND timestamp_debut = ? LIMIT 1)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, timestampDebut)
        val _result: Boolean
        // The step should always find the single EXISTS row. The else branch falls back to false
        // if it does not.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only column in the result. Any non-zero value counts as true.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes inside a transaction. An id with no row deletes nothing and does not fail.
   */
  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM feeding_events WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Removes every feeding row for every baby in a single statement.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM feeding_events"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * No converter classes are reported here. The RoomConverters instance is created directly in
   * init instead.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
