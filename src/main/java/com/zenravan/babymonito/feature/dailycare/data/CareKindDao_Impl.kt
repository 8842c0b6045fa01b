/*
 * Maps CareKindDao onto the care_kinds SQLite table through Room. Each call prepares a statement
 * on a connection handed over by performSuspending or createFlow, binds arguments, steps, and
 * closes the statement in a finally block. Writes run with the read-only flag off and inside a
 * transaction. One-shot reads run read-only and outside one. observeAll re-queries whenever Room
 * reports that care_kinds changed. Rows become CareKindEntity objects by finding each column index
 * by name, reading the three flags as 0/1 integers and checking the two nullable columns with
 * isNull. The two insert adapters are built once in init, bind the same way and differ only in
 * conflict policy.
 */
package com.zenravan.babymonito.feature.dailycare.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getLastInsertedRowId
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements CareKindDao against one RoomDatabase and keeps no state besides that database and two
 * insert adapters, so every value lives in the care_kinds table.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class CareKindDao_Impl(
  __db: RoomDatabase,
) : CareKindDao {
  /**
   * Database passed to every performSuspending and createFlow call; those calls decide which
   * connection each block runs on.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter behind insert. Under OR ABORT, a conflict such as an id that already exists
   * fails the statement with an exception and leaves the stored row untouched.
   */
  private val __insertAdapterOfCareKindEntity: EntityInsertAdapter<CareKindEntity>

  /**
   * Insert adapter behind insertWithIdOrReplace. Under OR REPLACE, a row that conflicts with the
   * new one, for example one with the same id, is deleted before the new row is inserted.
   */
  private val __insertAdapterOfCareKindEntity_1: EntityInsertAdapter<CareKindEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCareKindEntity = object : EntityInsertAdapter<CareKindEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid; any other id,
      // e.g. 5, is stored as given. The seven placeholders follow the column list, and bind must
      // fill them in that order.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `care_kinds` (`id`,`label_res_id`,`custom_label`,`is_custom`,`is_active`,`sort_order`,`notify_enabled`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      // Nullable labelResId and customLabel become SQL NULL, and each Boolean is written as 1 or
      // 0, so isCustom = true binds placeholder 4 to 1.
      protected override fun bind(statement: SQLiteStatement, entity: CareKindEntity) {
        statement.bindLong(1, entity.id)
        val _tmpLabelResId: Int? = entity.labelResId
        if (_tmpLabelResId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpLabelResId.toLong())
        }
        val _tmpCustomLabel: String? = entity.customLabel
        if (_tmpCustomLabel == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCustomLabel)
        }
        val _tmp: Int = if (entity.isCustom) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.isActive) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        // sortOrder is widened from Int to Long with no range check, so negative values are stored
        // unchanged.
        statement.bindLong(6, entity.sortOrder.toLong())
        val _tmp_2: Int = if (entity.notifyEnabled) 1 else 0
        statement.bindLong(7, _tmp_2.toLong())
      }
    }
    this.__insertAdapterOfCareKindEntity_1 = object : EntityInsertAdapter<CareKindEntity>() {
      // Uses the same columns and the same nullif id handling as the ABORT adapter; only the
      // conflict clause differs.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `care_kinds` (`id`,`label_res_id`,`custom_label`,`is_custom`,`is_active`,`sort_order`,`notify_enabled`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      // Binds exactly as the first adapter does. A column added to one bind must be added to the
      // other at the same index, or the two insert paths will store different rows.
      protected override fun bind(statement: SQLiteStatement, entity: CareKindEntity) {
        statement.bindLong(1, entity.id)
        val _tmpLabelResId: Int? = entity.labelResId
        if (_tmpLabelResId == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpLabelResId.toLong())
        }
        val _tmpCustomLabel: String? = entity.customLabel
        if (_tmpCustomLabel == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCustomLabel)
        }
        val _tmp: Int = if (entity.isCustom) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.isActive) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindLong(6, entity.sortOrder.toLong())
        val _tmp_2: Int = if (entity.notifyEnabled) 1 else 0
        statement.bindLong(7, _tmp_2.toLong())
      }
    }
  }

  /**
   * Returns the rowid of the new row, which for id 0 is the one SQLite chose. A conflicting id
   * throws instead of returning.
   */
  public override suspend fun insert(kind: CareKindEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    return@performSuspending __insertAdapterOfCareKindEntity.insertAndReturnId(_connection, kind)
  }

  /**
   * Returns the rowid of the inserted row. When a row with the same id existed, it has been
   * deleted and replaced by this one rather than updated in place.
   */
  public override suspend fun insertWithIdOrReplace(kind: CareKindEntity): Long =
      performSuspending(__db, false, true) { _connection ->
        return@performSuspending __insertAdapterOfCareKindEntity_1.insertAndReturnId(_connection,
            kind)
      }

  /**
   * Emits the whole table sorted by sort_order and re-runs the query whenever Room invalidates
   * care_kinds after a write. Rows with equal sort_order have no fixed relative order.
   */
  public override fun observeAll(): Flow<List<CareKindEntity>> {
    val _sql: String = "SELECT * FROM care_kinds ORDER BY sort_order ASC"
    return createFlow(__db, false, arrayOf("care_kinds")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are found by name because SELECT * returns columns in table order. A missing
        // column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLabelResId: Int = getColumnIndexOrThrow(_stmt, "label_res_id")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "custom_label")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "is_custom")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _result: MutableList<CareKindEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CareKindEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLabelResId: Int?
          if (_stmt.isNull(_columnIndexOfLabelResId)) {
            _tmpLabelResId = null
          } else {
            // The stored Long is narrowed to Int, so a value outside Int range would wrap.
            _tmpLabelResId = _stmt.getLong(_columnIndexOfLabelResId).toInt()
          }
          val _tmpCustomLabel: String?
          if (_stmt.isNull(_columnIndexOfCustomLabel)) {
            _tmpCustomLabel = null
          } else {
            _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          }
          val _tmpIsCustom: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          // Any nonzero value reads as true, so a stored 2 becomes true just as 1 does.
          _tmpIsCustom = _tmp != 0
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpNotifyEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_2 != 0
          _item =
              CareKindEntity(_tmpId,_tmpLabelResId,_tmpCustomLabel,_tmpIsCustom,_tmpIsActive,_tmpSortOrder,_tmpNotifyEnabled)
          _result.add(_item)
        }
        // An empty table yields an empty list, not null.
        _result
      } finally {
        // Closed in finally so that a failed column lookup or read still releases the statement.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeAll with the same SQL and mapping. It runs read-only and outside a
   * transaction, returning the table as it stands at the moment of the call.
   */
  public override suspend fun getAllSnapshot(): List<CareKindEntity> {
    val _sql: String = "SELECT * FROM care_kinds ORDER BY sort_order ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLabelResId: Int = getColumnIndexOrThrow(_stmt, "label_res_id")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "custom_label")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "is_custom")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _result: MutableList<CareKindEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CareKindEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLabelResId: Int?
          if (_stmt.isNull(_columnIndexOfLabelResId)) {
            _tmpLabelResId = null
          } else {
            _tmpLabelResId = _stmt.getLong(_columnIndexOfLabelResId).toInt()
          }
          val _tmpCustomLabel: String?
          if (_stmt.isNull(_columnIndexOfCustomLabel)) {
            _tmpCustomLabel = null
          } else {
            _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          }
          val _tmpIsCustom: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          _tmpIsCustom = _tmp != 0
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpNotifyEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_2 != 0
          _item =
              CareKindEntity(_tmpId,_tmpLabelResId,_tmpCustomLabel,_tmpIsCustom,_tmpIsActive,_tmpSortOrder,_tmpNotifyEnabled)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one row by id and reads only the first result. When nothing matches, it returns null.
   */
  public override suspend fun getById(id: Long): CareKindEntity? {
    val _sql: String = "SELECT * FROM care_kinds WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound to placeholder 1 before stepping. The column index lookups that follow
        // need only the prepared statement, not a fetched row.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLabelResId: Int = getColumnIndexOrThrow(_stmt, "label_res_id")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "custom_label")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "is_custom")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _result: CareKindEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLabelResId: Int?
          if (_stmt.isNull(_columnIndexOfLabelResId)) {
            _tmpLabelResId = null
          } else {
            _tmpLabelResId = _stmt.getLong(_columnIndexOfLabelResId).toInt()
          }
          val _tmpCustomLabel: String?
          if (_stmt.isNull(_columnIndexOfCustomLabel)) {
            _tmpCustomLabel = null
          } else {
            _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          }
          val _tmpIsCustom: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          _tmpIsCustom = _tmp != 0
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpNotifyEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_2 != 0
          _result =
              CareKindEntity(_tmpId,_tmpLabelResId,_tmpCustomLabel,_tmpIsCustom,_tmpIsActive,_tmpSortOrder,_tmpNotifyEnabled)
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
   * Returns only rows whose is_custom is exactly 1, ordered by sort_order. Rows written by
   * insertSeed store 0 and are left out.
   */
  public override suspend fun getCustomSnapshot(): List<CareKindEntity> {
    val _sql: String = "SELECT * FROM care_kinds WHERE is_custom = 1 ORDER BY sort_order ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLabelResId: Int = getColumnIndexOrThrow(_stmt, "label_res_id")
        val _columnIndexOfCustomLabel: Int = getColumnIndexOrThrow(_stmt, "custom_label")
        val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "is_custom")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _result: MutableList<CareKindEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CareKindEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpLabelResId: Int?
          if (_stmt.isNull(_columnIndexOfLabelResId)) {
            _tmpLabelResId = null
          } else {
            _tmpLabelResId = _stmt.getLong(_columnIndexOfLabelResId).toInt()
          }
          val _tmpCustomLabel: String?
          if (_stmt.isNull(_columnIndexOfCustomLabel)) {
            _tmpCustomLabel = null
          } else {
            _tmpCustomLabel = _stmt.getText(_columnIndexOfCustomLabel)
          }
          val _tmpIsCustom: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
          _tmpIsCustom = _tmp != 0
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpNotifyEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_2 != 0
          _item =
              CareKindEntity(_tmpId,_tmpLabelResId,_tmpCustomLabel,_tmpIsCustom,_tmpIsActive,_tmpSortOrder,_tmpNotifyEnabled)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields one row, so the else branch returning 0 is only a fallback. The count
   * is narrowed from Long to Int.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM care_kinds"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // An empty table (MAX is NULL) yields 0, as CareKindDao.maxSortOrder declares.
  public override suspend fun maxSortOrder(): Int {
    val _sql: String = "SELECT MAX(sort_order) FROM care_kinds"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          if (_stmt.isNull(0)) {
            _tmp = 0
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes is_active as 1 or 0 for one id and returns the changed-row count. The count is 1 when
   * the id exists, even if the flag already held that value, and 0 when the id is unknown.
   */
  public override suspend fun setActive(id: Long, active: Boolean): Int = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "UPDATE care_kinds SET is_active = ? WHERE id = ?"
    return@performSuspending run {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (active) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        // Read on the same connection right after step(), so the count belongs to this UPDATE and
        // not to an earlier statement.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row only when it is custom. A built-in kind or an unknown id leaves the table
   * unchanged and returns 0.
   */
  public override suspend fun deleteCustomById(id: Long): Int = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM care_kinds WHERE id = ? AND is_custom = 1"
    return@performSuspending run {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table and returns no count. DELETE does not touch sqlite_sequence, so later
   * autoincremented ids continue from the old counter.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM care_kinds"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Inserts a built-in kind with a fixed id, label_res_id -1, no custom label, is_custom 0 and
   * notifications on. isActive is bound as the raw Int, so a value of 2 is stored as 2.
   */
  public override suspend fun insertSeed(
    id: Long,
    isActive: Int,
    sortOrder: Int,
  ): Long = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "INSERT OR IGNORE INTO care_kinds (id, label_res_id, custom_label, is_custom, is_active, sort_order, notify_enabled) VALUES (?, -1, NULL, 0, ?, ?, 1)"
    // OR IGNORE leaves an existing row with the same id untouched, so seeding again keeps earlier
    // changes to is_active or sort_order. In that case no row was inserted, and the value returned
    // does not name a new row.
    return@performSuspending run {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindLong(_argIndex, isActive.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, sortOrder.toLong())
        _stmt.step()
        getLastInsertedRowId(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Follows the same pattern as setActive for notify_enabled: it writes 1 or 0 and returns the
   * changed-row count, which is 0 or 1 for a single id.
   */
  public override suspend fun setNotifyEnabled(id: Long, enabled: Boolean): Int =
      performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE care_kinds SET notify_enabled = ? WHERE id = ?"
        return@performSuspending run {
          val _stmt: SQLiteStatement = _connection.prepare(_sql)
          try {
            var _argIndex: Int = 1
            val _tmp: Int = if (enabled) 1 else 0
            _stmt.bindLong(_argIndex, _tmp.toLong())
            _argIndex = 2
            _stmt.bindLong(_argIndex, id)
            _stmt.step()
            getTotalChangedRows(_connection)
          } finally {
            _stmt.close()
          }
        }
      }

  // Raises the care_kinds autoincrement counter to at least 999.
  public override suspend fun bumpSqliteSequenceForCustoms(): Int = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String =
        "UPDATE sqlite_sequence SET seq = 999 WHERE name = 'care_kinds' AND seq < 999"
    // The WHERE clause makes this a no-op when care_kinds has no sqlite_sequence row yet or the
    // counter is already 999 or more. For example, seq 12 becomes 999 and the call returns 1, so
    // the next autoincremented id is at least 1000; seq 1500 is left alone and the call returns 0.
    return@performSuspending run {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps to Long, Int, String or Boolean. Those values are converted
     * inline in the bind and read code rather than through type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
