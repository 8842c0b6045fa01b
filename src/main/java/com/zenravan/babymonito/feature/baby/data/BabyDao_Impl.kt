/*
 * Implements BabyDao against a Room database by binding SQL statements by hand. Inserts and full
 * updates reuse two adapters built once in init, while the other writes prepare a statement per
 * call, and every statement is closed in a finally block. Reads run inside performSuspending as
 * read-only without a transaction, and writes run inside a transaction. getActiveBabies is the
 * only method that returns a Flow: createFlow watches the "baby" table, so the list is re-queried
 * after writes to it. archived is stored as integer 0/1, and sex goes to and from text through
 * RoomConverters, with null kept as SQL NULL.
 */
package com.zenravan.babymonito.feature.baby.data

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
public class BabyDao_Impl(
  __db: RoomDatabase,
) : BabyDao {
  private val __db: RoomDatabase

  /**
   * Shared by insert and insertAllPreservingIds, so both follow the same INSERT OR ABORT rule on
   * primary-key conflicts.
   */
  private val __insertAdapterOfBabyEntity: EntityInsertAdapter<BabyEntity>

  private val __updateAdapterOfBabyEntity: EntityDeleteOrUpdateAdapter<BabyEntity>

  /**
   * Each DAO instance builds its own converter object rather than getting one from the database.
   */
  private val __roomConverters: RoomConverters = RoomConverters()
  init {
    this.__db = __db
    this.__insertAdapterOfBabyEntity = object : EntityInsertAdapter<BabyEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, which makes SQLite assign a fresh rowid. For
      // example, BabyEntity(id = 0) gets a new key, while id = 7 is stored as 7 and aborts if row
      // 7 already exists.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `baby` (`id`,`name`,`birthdate_ms`,`archived`,`sex`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BabyEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.birthdateMs)
        val _tmp: Int = if (entity.archived) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        // A null sex, or a converter result of null, is stored as SQL NULL instead of text.
        val _tmp_1: String? = __roomConverters.babySexToString(entity.sex)
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_1)
        }
      }
    }
    this.__updateAdapterOfBabyEntity = object : EntityDeleteOrUpdateAdapter<BabyEntity>() {
      // The id is written back to its own value, so a row's key never changes here. If no row has
      // entity.id, nothing is updated and no error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `baby` SET `id` = ?,`name` = ?,`birthdate_ms` = ?,`archived` = ?,`sex` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BabyEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.birthdateMs)
        val _tmp: Int = if (entity.archived) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: String? = __roomConverters.babySexToString(entity.sex)
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_1)
        }
        // Parameter 6 feeds the WHERE clause, so it must match the id bound to parameter 1.
        statement.bindLong(6, entity.id)
      }
    }
  }

  public override suspend fun insert(baby: BabyEntity): Long = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfBabyEntity.insertAndReturnId(_connection, baby)
  }

  /**
   * Ids are kept only when they are nonzero, because 0 still becomes a generated key. A duplicate
   * id aborts the statement, and since the call runs in one transaction the batch is not applied
   * partly.
   */
  public override suspend fun insertAllPreservingIds(babies: List<BabyEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBabyEntity.insert(_connection, babies)
  }

  public override suspend fun update(baby: BabyEntity): Unit = performSuspending(__db, false, true)
      { _connection ->
    __updateAdapterOfBabyEntity.handle(_connection, baby)
  }

  /**
   * Emits the current non-archived rows, then emits again each time the baby table changes. The
   * order follows SQLite's default because the query has no ORDER BY.
   */
  public override fun getActiveBabies(): Flow<List<BabyEntity>> {
    val _sql: String = "SELECT * FROM baby WHERE archived = 0"
    return createFlow(__db, false, arrayOf("baby")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the mapping keeps working if the column order of
        // SELECT * changes. A missing column throws here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBirthdateMs: Int = getColumnIndexOrThrow(_stmt, "birthdate_ms")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfSex: Int = getColumnIndexOrThrow(_stmt, "sex")
        val _result: MutableList<BabyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BabyEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBirthdateMs: Long
          _tmpBirthdateMs = _stmt.getLong(_columnIndexOfBirthdateMs)
          val _tmpArchived: Boolean
          val _tmp: Int
          // Any nonzero value counts as archived, not only 1.
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpSex: BabySex?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSex)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSex)
          }
          // The nullable text is passed to the converter, so a NULL column becomes a null sex when
          // the converter maps null to null.
          _tmpSex = __roomConverters.stringToBabySex(_tmp_1)
          _item = BabyEntity(_tmpId,_tmpName,_tmpBirthdateMs,_tmpArchived,_tmpSex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * id is the primary key, so at most one row matches. A missing id returns null and does not
   * throw. Archived rows are returned as well.
   */
  public override suspend fun getById(id: Long): BabyEntity? {
    val _sql: String = "SELECT * FROM baby WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBirthdateMs: Int = getColumnIndexOrThrow(_stmt, "birthdate_ms")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfSex: Int = getColumnIndexOrThrow(_stmt, "sex")
        val _result: BabyEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBirthdateMs: Long
          _tmpBirthdateMs = _stmt.getLong(_columnIndexOfBirthdateMs)
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpSex: BabySex?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSex)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSex)
          }
          _tmpSex = __roomConverters.stringToBabySex(_tmp_1)
          _result = BabyEntity(_tmpId,_tmpName,_tmpBirthdateMs,_tmpArchived,_tmpSex)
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
   * Returns every row, archived or not, as a one-time list with no change tracking.
   */
  public override suspend fun getAllSnapshot(): List<BabyEntity> {
    val _sql: String = "SELECT * FROM baby"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBirthdateMs: Int = getColumnIndexOrThrow(_stmt, "birthdate_ms")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfSex: Int = getColumnIndexOrThrow(_stmt, "sex")
        val _result: MutableList<BabyEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BabyEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBirthdateMs: Long
          _tmpBirthdateMs = _stmt.getLong(_columnIndexOfBirthdateMs)
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpSex: BabySex?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSex)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSex)
          }
          _tmpSex = __roomConverters.stringToBabySex(_tmp_1)
          _item = BabyEntity(_tmpId,_tmpName,_tmpBirthdateMs,_tmpArchived,_tmpSex)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The stored name is trimmed and lowercased in SQL, but nameLowercase is compared exactly as
   * given, so the caller must normalise it. For example, a stored " Anna " matches "anna" but not
   * "Anna". SQLite's built-in LOWER only folds ASCII letters. The birthdate must match to the
   * millisecond, and when several rows match, LIMIT 1 returns an arbitrary one.
   */
  public override suspend fun findByNaturalKey(nameLowercase: String, birthdateMs: Long):
      BabyEntity? {
    val _sql: String =
        "SELECT * FROM baby WHERE LOWER(TRIM(name)) = ? AND birthdate_ms = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, nameLowercase)
        _argIndex = 2
        _stmt.bindLong(_argIndex, birthdateMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBirthdateMs: Int = getColumnIndexOrThrow(_stmt, "birthdate_ms")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfSex: Int = getColumnIndexOrThrow(_stmt, "sex")
        val _result: BabyEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBirthdateMs: Long
          _tmpBirthdateMs = _stmt.getLong(_columnIndexOfBirthdateMs)
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpSex: BabySex?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSex)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSex)
          }
          _tmpSex = __roomConverters.stringToBabySex(_tmp_1)
          _result = BabyEntity(_tmpId,_tmpName,_tmpBirthdateMs,_tmpArchived,_tmpSex)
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
   * Soft delete: the row stays in the table and only drops out of getActiveBabies. An unknown id
   * changes nothing and raises no error.
   */
  public override suspend fun archive(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "UPDATE baby SET archived = 1 WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes only the sex column and leaves the other fields alone. Passing null clears the value
   * to SQL NULL.
   */
  public override suspend fun updateSex(id: Long, sex: BabySex?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE baby SET sex = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: String? = __roomConverters.babySexToString(sex)
      if (_tmp == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmp)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row, including archived ones, in a single statement inside a transaction.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM baby"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list, so the database has to supply no converters for this DAO; the class
     * builds its RoomConverters itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
