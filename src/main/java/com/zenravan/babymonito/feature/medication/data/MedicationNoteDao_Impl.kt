package com.zenravan.babymonito.feature.medication.data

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
class MedicationNoteDao_Impl(
  __db: RoomDatabase,
) : MedicationNoteDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMedicationNoteEntity: EntityInsertAdapter<MedicationNoteEntity>

  private val __updateAdapterOfMedicationNoteEntity:
      EntityDeleteOrUpdateAdapter<MedicationNoteEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfMedicationNoteEntity = object :
        EntityInsertAdapter<MedicationNoteEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `medication_notes` (`id`,`baby_id`,`label`,`taken_at_ms`,`notes`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MedicationNoteEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.babyId)
        statement.bindText(3, entity.label)
        statement.bindLong(4, entity.takenAtMs)
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNotes)
        }
      }
    }
    this.__updateAdapterOfMedicationNoteEntity = object :
        EntityDeleteOrUpdateAdapter<MedicationNoteEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `medication_notes` SET `id` = ?,`baby_id` = ?,`label` = ?,`taken_at_ms` = ?,`notes` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MedicationNoteEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.babyId)
        statement.bindText(3, entity.label)
        statement.bindLong(4, entity.takenAtMs)
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNotes)
        }
        statement.bindLong(6, entity.id)
      }
    }
  }

  public override suspend fun insert(note: MedicationNoteEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfMedicationNoteEntity.insertAndReturnId(_connection, note)
    _result
  }

  public override suspend fun insertAllPreservingIds(notes: List<MedicationNoteEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMedicationNoteEntity.insert(_connection, notes)
  }

  public override suspend fun update(note: MedicationNoteEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfMedicationNoteEntity.handle(_connection, note)
  }

  public override fun observeForBaby(babyId: Long): Flow<List<MedicationNoteEntity>> {
    val _sql: String = "SELECT * FROM medication_notes WHERE baby_id = ? ORDER BY taken_at_ms DESC"
    return createFlow(__db, false, arrayOf("medication_notes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfTakenAtMs: Int = getColumnIndexOrThrow(_stmt, "taken_at_ms")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<MedicationNoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicationNoteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpTakenAtMs: Long
          _tmpTakenAtMs = _stmt.getLong(_columnIndexOfTakenAtMs)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _item = MedicationNoteEntity(_tmpId,_tmpBabyId,_tmpLabel,_tmpTakenAtMs,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long, babyId: Long): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM medication_notes WHERE id = ? AND baby_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _argIndex = 2
      _stmt.bindLong(_argIndex, babyId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getById(id: Long, babyId: Long): MedicationNoteEntity? {
    val _sql: String = "SELECT * FROM medication_notes WHERE id = ? AND baby_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindLong(_argIndex, babyId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfTakenAtMs: Int = getColumnIndexOrThrow(_stmt, "taken_at_ms")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MedicationNoteEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpTakenAtMs: Long
          _tmpTakenAtMs = _stmt.getLong(_columnIndexOfTakenAtMs)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _result = MedicationNoteEntity(_tmpId,_tmpBabyId,_tmpLabel,_tmpTakenAtMs,_tmpNotes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findLabelsAt(babyId: Long, takenAtMs: Long): List<String> {
    val _sql: String =
        "SELECT label FROM medication_notes WHERE baby_id = ? AND taken_at_ms = ? ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, babyId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, takenAtMs)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllSnapshot(): List<MedicationNoteEntity> {
    val _sql: String = "SELECT * FROM medication_notes ORDER BY baby_id, taken_at_ms"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBabyId: Int = getColumnIndexOrThrow(_stmt, "baby_id")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfTakenAtMs: Int = getColumnIndexOrThrow(_stmt, "taken_at_ms")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<MedicationNoteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicationNoteEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBabyId: Long
          _tmpBabyId = _stmt.getLong(_columnIndexOfBabyId)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpTakenAtMs: Long
          _tmpTakenAtMs = _stmt.getLong(_columnIndexOfTakenAtMs)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _item = MedicationNoteEntity(_tmpId,_tmpBabyId,_tmpLabel,_tmpTakenAtMs,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM medication_notes"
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
