package com.zenravan.babymonito.feature.weight.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class WeightDao_Impl(
  __db: RoomDatabase,
) : WeightDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfWeightEntity: EntityInsertAdapter<WeightEntity>

  private val __updateAdapterOfWeightEntity: EntityDeleteOrUpdateAdapter<WeightEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfWeightEntity = object : EntityInsertAdapter<WeightEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `weight_measurements` (`id`,`baby_id`,`measured_at_ms`,`weight_grams`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WeightEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.babyId)
        statement.bindLong(3, entity.measuredAtMs)
        statement.bindLong(4, entity.weightGrams.toLong())
      }
    }
    this.__updateAdapterOfWeightEntity = object : EntityDeleteOrUpdateAdapter<WeightEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `weight_measurements` SET `id` = ?,`baby_id` = ?,`measured_at_ms` = ?,`weight_grams` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: WeightEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.babyId)
        statement.bindLong(3, entity.measuredAtMs)
        statement.bindLong(4, entity.weightGrams.toLong())
        statement.bindLong(5, entity.id)
      }
    }
  }

  public override suspend fun insert(event: WeightEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfWeightEntity.insertAndReturnId(_connection, event)
    _result
  }

  public override suspend fun insertAllPreservingIds(events: List<WeightEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWeightEntity.insert(_connection, events)
  }

  public override suspend fun update(event: WeightEntity): Int = performSuspending(__db, false,
      true) { _connection ->
    var _result: Int = 0
    _result += __updateAdapterOfWeightEntity.handle(_connection, event)
    _result
  }

  public override fun observeForBaby(babyId: Long): Flow<List<WeightEntity>> {
    val _sql: String =
        "SELECT * FROM weight_measurements WHERE baby_id = ? ORDER BY measured_at_ms ASC"
    return createFlow(__db, false, arrayOf("weight_measurements")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfMeasuredAtMs: Int = getColumnIndexOrThrow(_stmt, "measured_at_ms")
        val _columnIndexOfWeightGrams: Int = getColumnIndexOrThrow(_stmt, "weight_grams")
        val _result: MutableList<WeightEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WeightEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpMeasuredAtMs: Long
          _tmpMeasuredAtMs = _stmt.getLong(_columnIndexOfMeasuredAtMs)
          val _tmpWeightGrams: Int
          _tmpWeightGrams = _stmt.getLong(_columnIndexOfWeightGrams).toInt()
          _item = WeightEntity(_tmpId,_tmpBabyId,_tmpMeasuredAtMs,_tmpWeightGrams)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllSnapshot(): List<WeightEntity> {
    val _sql: String = "SELECT * FROM weight_measurements ORDER BY baby_id, measured_at_ms ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfMeasuredAtMs: Int = getColumnIndexOrThrow(_stmt, "measured_at_ms")
        val _columnIndexOfWeightGrams: Int = getColumnIndexOrThrow(_stmt, "weight_grams")
        val _result: MutableList<WeightEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WeightEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpMeasuredAtMs: Long
          _tmpMeasuredAtMs = _stmt.getLong(_columnIndexOfMeasuredAtMs)
          val _tmpWeightGrams: Int
          _tmpWeightGrams = _stmt.getLong(_columnIndexOfWeightGrams).toInt()
          _item = WeightEntity(_tmpId,_tmpBabyId,_tmpMeasuredAtMs,_tmpWeightGrams)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun existsByNaturalKey(babyId: Long, measuredAtMs: Long): Boolean {
    val _sql: String =
        "SELECT EXISTS(SELECT 1 FROM weight_measurements WHERE baby_id = ? AND measured_at_ms = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, measuredAtMs)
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

  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM weight_measurements WHERE id = ?"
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
    val _sql: String = "DELETE FROM weight_measurements"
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
