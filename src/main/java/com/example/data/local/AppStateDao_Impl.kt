/*
 * Runs every AppStateDao call through performSuspending on the shared database. Reads and deletes
 * prepare a statement, bind the key at index 1, step it and close it in finally, even when a step
 * throws. Writes go through an insert adapter whose query replaces any existing row.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.AppState

import kotlin.reflect.KClass

@Suppress("KotlinUnnecessaryCheck")
internal class AppStateDao_Impl(
  __db: RoomDatabase,
) : AppStateDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAppState: EntityInsertAdapter<AppState>
  init {
    this.__db = __db
    // Bind indexes are 1-based and follow the column order in the query: key first, then value.
    this.__insertAdapterOfAppState = object : EntityInsertAdapter<AppState>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `app_states` (`key`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppState) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.`value`)
      }
    }
  }

  public override suspend fun setValue(state: AppState) {
    // The flags mark this as a write (not read-only) run inside a transaction.
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfAppState.insert(_connection, state)
    }
  }

  public override suspend fun getValue(key: String): String? {
    val _sql: String = "SELECT value FROM app_states WHERE `key` = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // A false step means no row matched, so null is returned; value is NOT NULL, so in
        // practice null means the key is absent.
        if (_stmt.step()) {
          val _result: String?
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
          }
          _result
        } else {
          null
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearKey(key: String) {
    val _sql: String = "DELETE FROM app_states WHERE `key` = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // One step executes the delete; a missing key deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
