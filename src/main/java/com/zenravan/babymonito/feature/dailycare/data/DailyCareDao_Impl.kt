package com.zenravan.babymonito.feature.dailycare.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class DailyCareDao_Impl(
  __db: RoomDatabase,
) : DailyCareDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDailyCareEntity: EntityInsertAdapter<DailyCareEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfDailyCareEntity = object : EntityInsertAdapter<DailyCareEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `daily_care_events` (`id`,`baby_id`,`occurred_at_ms`,`care_kind_id`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DailyCareEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.babyId)
        statement.bindLong(3, entity.occurredAtMs)
        statement.bindLong(4, entity.careKindId)
      }
    }
  }

  public override suspend fun insert(event: DailyCareEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfDailyCareEntity.insertAndReturnId(_connection, event)
    _result
  }

  public override suspend fun insertAllPreservingIds(events: List<DailyCareEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyCareEntity.insert(_connection, events)
  }

  public override suspend fun findIdByNaturalKey(
    babyId: Long,
    occurredAtMs: Long,
    careKindId: Long,
  ): Long? {
    val _sql: String =
        "SELECT id FROM daily_care_events WHERE baby_id = ? AND occurred_at_ms = ? AND care_kind_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, occurredAtMs)
        _argIndex = 3
        _stmt.bindLong(_argIndex, careKindId)
        val _result: Long?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun existsByNaturalKey(
    babyId: Long,
    occurredAtMs: Long,
    careKindId: Long,
  ): Boolean {
    val _sql: String =
        "SELECT COUNT(*) > 0 FROM daily_care_events WHERE baby_id = ? AND occurred_at_ms = ? AND care_kind_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, occurredAtMs)
        _argIndex = 3
        _stmt.bindLong(_argIndex, careKindId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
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

  public override fun observeForDay(
    babyId: Long,
    startOfDayMs: Long,
    endOfDayMs: Long,
  ): Flow<List<DailyCareEntity>> {
    val _sql: String =
        "SELECT * FROM daily_care_events WHERE baby_id = ? AND occurred_at_ms >= ? AND occurred_at_ms < ? ORDER BY occurred_at_ms DESC"
    return createFlow(__db, false, arrayOf("daily_care_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startOfDayMs)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endOfDayMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfOccurredAtMs: Int = getColumnIndexOrThrow(_stmt, "occurred_at_ms")
        val _columnIndexOfCareKindId: Int = getColumnIndexOrThrow(_stmt, "care_kind_id")
        val _result: MutableList<DailyCareEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyCareEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpOccurredAtMs: Long
          _tmpOccurredAtMs = _stmt.getLong(_columnIndexOfOccurredAtMs)
          val _tmpCareKindId: Long
          _tmpCareKindId = _stmt.getLong(_columnIndexOfCareKindId)
          _item = DailyCareEntity(_tmpId,_tmpBabyId,_tmpOccurredAtMs,_tmpCareKindId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeForBaby(babyId: Long): Flow<List<DailyCareEntity>> {
    val _sql: String =
        "SELECT * FROM daily_care_events WHERE baby_id = ? ORDER BY occurred_at_ms DESC"
    return createFlow(__db, false, arrayOf("daily_care_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfOccurredAtMs: Int = getColumnIndexOrThrow(_stmt, "occurred_at_ms")
        val _columnIndexOfCareKindId: Int = getColumnIndexOrThrow(_stmt, "care_kind_id")
        val _result: MutableList<DailyCareEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyCareEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpOccurredAtMs: Long
          _tmpOccurredAtMs = _stmt.getLong(_columnIndexOfOccurredAtMs)
          val _tmpCareKindId: Long
          _tmpCareKindId = _stmt.getLong(_columnIndexOfCareKindId)
          _item = DailyCareEntity(_tmpId,_tmpBabyId,_tmpOccurredAtMs,_tmpCareKindId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun snapshotForDay(
    babyId: Long,
    startOfDayMs: Long,
    endOfDayMs: Long,
  ): List<DailyCareEntity> {
    val _sql: String =
        "SELECT * FROM daily_care_events WHERE baby_id = ? AND occurred_at_ms >= ? AND occurred_at_ms < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startOfDayMs)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endOfDayMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfOccurredAtMs: Int = getColumnIndexOrThrow(_stmt, "occurred_at_ms")
        val _columnIndexOfCareKindId: Int = getColumnIndexOrThrow(_stmt, "care_kind_id")
        val _result: MutableList<DailyCareEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyCareEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpOccurredAtMs: Long
          _tmpOccurredAtMs = _stmt.getLong(_columnIndexOfOccurredAtMs)
          val _tmpCareKindId: Long
          _tmpCareKindId = _stmt.getLong(_columnIndexOfCareKindId)
          _item = DailyCareEntity(_tmpId,_tmpBabyId,_tmpOccurredAtMs,_tmpCareKindId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllSnapshot(): List<DailyCareEntity> {
    val _sql: String = "SELECT * FROM daily_care_events"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfOccurredAtMs: Int = getColumnIndexOrThrow(_stmt, "occurred_at_ms")
        val _columnIndexOfCareKindId: Int = getColumnIndexOrThrow(_stmt, "care_kind_id")
        val _result: MutableList<DailyCareEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyCareEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpOccurredAtMs: Long
          _tmpOccurredAtMs = _stmt.getLong(_columnIndexOfOccurredAtMs)
          val _tmpCareKindId: Long
          _tmpCareKindId = _stmt.getLong(_columnIndexOfCareKindId)
          _item = DailyCareEntity(_tmpId,_tmpBabyId,_tmpOccurredAtMs,_tmpCareKindId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(eventId: Long): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM daily_care_events WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, eventId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM daily_care_events"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updateTimestamp(eventId: Long, occurredAtMs: Long): Int =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE daily_care_events SET occurred_at_ms = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, occurredAtMs)
      _argIndex = 2
      _stmt.bindLong(_argIndex, eventId)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
