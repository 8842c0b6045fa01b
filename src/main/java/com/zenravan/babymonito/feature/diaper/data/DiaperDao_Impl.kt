package com.zenravan.babymonito.feature.diaper.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.zenravan.babymonito.core.RoomConverters

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class DiaperDao_Impl(
  __db: RoomDatabase,
) : DiaperDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDiaperEntity: EntityInsertAdapter<DiaperEntity>

  private val __updateAdapterOfDiaperEntity: EntityDeleteOrUpdateAdapter<DiaperEntity>

  private val __converters: RoomConverters = RoomConverters()

  init {
    this.__db = __db
    this.__insertAdapterOfDiaperEntity = object : EntityInsertAdapter<DiaperEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `diaper_events` (`id`,`baby_id`,`occurred_at_ms`,`type`,`urine_quantity`,`stool_quantity`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DiaperEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.babyId)
        statement.bindLong(3, entity.occurredAtMs)
        val _tmp: String = __converters.diaperTypeToString(entity.type)
        statement.bindText(4, _tmp)
        val _tmpUrineQuantity: Int? = entity.urineQuantity
        if (_tmpUrineQuantity == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpUrineQuantity.toLong())
        }
        val _tmpStoolQuantity: Int? = entity.stoolQuantity
        if (_tmpStoolQuantity == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpStoolQuantity.toLong())
        }
      }
    }
    this.__updateAdapterOfDiaperEntity = object : EntityDeleteOrUpdateAdapter<DiaperEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `diaper_events` SET `id` = ?,`baby_id` = ?,`occurred_at_ms` = ?,`type` = ?,`urine_quantity` = ?,`stool_quantity` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DiaperEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.babyId)
        statement.bindLong(3, entity.occurredAtMs)
        val _tmp: String = __converters.diaperTypeToString(entity.type)
        statement.bindText(4, _tmp)
        val _tmpUrineQuantity: Int? = entity.urineQuantity
        if (_tmpUrineQuantity == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpUrineQuantity.toLong())
        }
        val _tmpStoolQuantity: Int? = entity.stoolQuantity
        if (_tmpStoolQuantity == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpStoolQuantity.toLong())
        }
        statement.bindLong(7, entity.id)
      }
    }
  }

  public override suspend fun insert(event: DiaperEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfDiaperEntity.insertAndReturnId(_connection, event)
    _result
  }

  public override suspend fun insertAllPreservingIds(events: List<DiaperEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDiaperEntity.insert(_connection, events)
  }

  public override suspend fun update(event: DiaperEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfDiaperEntity.handle(_connection, event)
  }

  public override fun observeForBaby(babyId: Long): Flow<List<DiaperEntity>> {
    val _sql: String = "SELECT * FROM diaper_events WHERE baby_id = ? ORDER BY occurred_at_ms DESC"
    return createFlow(__db, false, arrayOf("diaper_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfOccurredAtMs: Int = getColumnIndexOrThrow(_stmt, "occurred_at_ms")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfUrineQuantity: Int = getColumnIndexOrThrow(_stmt, "urine_quantity")
        val _columnIndexOfStoolQuantity: Int = getColumnIndexOrThrow(_stmt, "stool_quantity")
        val _result: MutableList<DiaperEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DiaperEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpOccurredAtMs: Long
          _tmpOccurredAtMs = _stmt.getLong(_columnIndexOfOccurredAtMs)
          val _tmpType: DiaperType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.stringToDiaperType(_tmp)
          val _tmpUrineQuantity: Int?
          if (_stmt.isNull(_columnIndexOfUrineQuantity)) {
            _tmpUrineQuantity = null
          } else {
            _tmpUrineQuantity = _stmt.getLong(_columnIndexOfUrineQuantity).toInt()
          }
          val _tmpStoolQuantity: Int?
          if (_stmt.isNull(_columnIndexOfStoolQuantity)) {
            _tmpStoolQuantity = null
          } else {
            _tmpStoolQuantity = _stmt.getLong(_columnIndexOfStoolQuantity).toInt()
          }
          _item =
              DiaperEntity(_tmpId,_tmpBabyId,_tmpOccurredAtMs,_tmpType,_tmpUrineQuantity,_tmpStoolQuantity)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findById(id: Long): DiaperEntity? {
    val _sql: String = "SELECT * FROM diaper_events WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfOccurredAtMs: Int = getColumnIndexOrThrow(_stmt, "occurred_at_ms")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfUrineQuantity: Int = getColumnIndexOrThrow(_stmt, "urine_quantity")
        val _columnIndexOfStoolQuantity: Int = getColumnIndexOrThrow(_stmt, "stool_quantity")
        val _result: DiaperEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpOccurredAtMs: Long
          _tmpOccurredAtMs = _stmt.getLong(_columnIndexOfOccurredAtMs)
          val _tmpType: DiaperType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.stringToDiaperType(_tmp)
          val _tmpUrineQuantity: Int?
          if (_stmt.isNull(_columnIndexOfUrineQuantity)) {
            _tmpUrineQuantity = null
          } else {
            _tmpUrineQuantity = _stmt.getLong(_columnIndexOfUrineQuantity).toInt()
          }
          val _tmpStoolQuantity: Int?
          if (_stmt.isNull(_columnIndexOfStoolQuantity)) {
            _tmpStoolQuantity = null
          } else {
            _tmpStoolQuantity = _stmt.getLong(_columnIndexOfStoolQuantity).toInt()
          }
          _result =
              DiaperEntity(_tmpId,_tmpBabyId,_tmpOccurredAtMs,_tmpType,_tmpUrineQuantity,_tmpStoolQuantity)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllSnapshot(): List<DiaperEntity> {
    val _sql: String = "SELECT * FROM diaper_events"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfOccurredAtMs: Int = getColumnIndexOrThrow(_stmt, "occurred_at_ms")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfUrineQuantity: Int = getColumnIndexOrThrow(_stmt, "urine_quantity")
        val _columnIndexOfStoolQuantity: Int = getColumnIndexOrThrow(_stmt, "stool_quantity")
        val _result: MutableList<DiaperEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DiaperEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpOccurredAtMs: Long
          _tmpOccurredAtMs = _stmt.getLong(_columnIndexOfOccurredAtMs)
          val _tmpType: DiaperType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __converters.stringToDiaperType(_tmp)
          val _tmpUrineQuantity: Int?
          if (_stmt.isNull(_columnIndexOfUrineQuantity)) {
            _tmpUrineQuantity = null
          } else {
            _tmpUrineQuantity = _stmt.getLong(_columnIndexOfUrineQuantity).toInt()
          }
          val _tmpStoolQuantity: Int?
          if (_stmt.isNull(_columnIndexOfStoolQuantity)) {
            _tmpStoolQuantity = null
          } else {
            _tmpStoolQuantity = _stmt.getLong(_columnIndexOfStoolQuantity).toInt()
          }
          _item =
              DiaperEntity(_tmpId,_tmpBabyId,_tmpOccurredAtMs,_tmpType,_tmpUrineQuantity,_tmpStoolQuantity)
          _result.add(_item)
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
    type: DiaperType,
  ): Boolean {
    val _sql: String =
        "SELECT EXISTS(SELECT 1 FROM diaper_events WHERE baby_id = ? AND occurred_at_ms = ? AND type = ? LIMIT 1)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, occurredAtMs)
        _argIndex = 3
        val _tmp: String = __converters.diaperTypeToString(type)
        _stmt.bindText(_argIndex, _tmp)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(0).toInt()
          _result = _tmp_1 != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM diaper_events WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM diaper_events"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
