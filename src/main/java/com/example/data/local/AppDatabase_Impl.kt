/*
 * Implements the concrete database for the trips and app_states tables. Its open delegate creates,
 * drops and validates the schema, and its invalidation tracker watches both tables. Each DAO
 * implementation is built lazily on first use. When Room opens the file it goes through this
 * delegate: tables are created on a fresh file, and onValidateSchema compares the expected columns
 * with what SQLite reports. A mismatch returns a failed result that shows both the expected and
 * the found description.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("KotlinUnnecessaryCheck")
internal class AppDatabase_Impl : AppDatabase() {
  /**
   * Lazy, so each DAO is created once per database instance and receives this database to run its
   * queries on.
   */
  private val _tripDao: Lazy<TripDao> = lazy {
    TripDao_Impl(this)
  }

  private val _appStateDao: Lazy<AppStateDao> = lazy {
    AppStateDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 2 matches the @Database annotation; the hash strings are checked against the one
    // recorded in room_master_table to detect a schema that differs from the entities.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "c44292cda8f39b7b2cd940e5fdfc0bde", "f83bea30e6505a3bf2177801f2a83829") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL, and id is the text primary key, so two trips can never share
        // an id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`id` TEXT NOT NULL, `passengerName` TEXT NOT NULL, `pickupAddress` TEXT NOT NULL, `dropoffAddress` TEXT NOT NULL, `pickupLat` REAL NOT NULL, `pickupLng` REAL NOT NULL, `dropoffLat` REAL NOT NULL, `dropoffLng` REAL NOT NULL, `fare` REAL NOT NULL, `tip` REAL NOT NULL, `durationMin` INTEGER NOT NULL, `distanceMiles` REAL NOT NULL, `status` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `category` TEXT NOT NULL, `surgeMultiplier` REAL NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_states` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
        // INSERT OR REPLACE with a fixed id keeps exactly one row, rewritten with the current
        // identity hash each time the tables are created.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c44292cda8f39b7b2cd940e5fdfc0bde')")
      }

      // Only the two entity tables are dropped; on a destructive fallback createAllTables then
      // rebuilds them empty.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `trips`")
        connection.execSQL("DROP TABLE IF EXISTS `app_states`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Registering on every open lets writes to either table notify observers such as TripDao's
      // Flow queries.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes full-text-search sync triggers before any migration runs.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table in turn and compares it with read(connection,
      // name); the first table that differs ends the check with false, and only when both match is
      // true returned.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsTrips: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, notNull, primary-key position (1 for id, 0 for columns
        // outside the key), default value and origin.
        _columnsTrips.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("passengerName", TableInfo.Column("passengerName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("pickupAddress", TableInfo.Column("pickupAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("dropoffAddress", TableInfo.Column("dropoffAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("pickupLat", TableInfo.Column("pickupLat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("pickupLng", TableInfo.Column("pickupLng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("dropoffLat", TableInfo.Column("dropoffLat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("dropoffLng", TableInfo.Column("dropoffLng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("fare", TableInfo.Column("fare", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("tip", TableInfo.Column("tip", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("durationMin", TableInfo.Column("durationMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("distanceMiles", TableInfo.Column("distanceMiles", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("surgeMultiplier", TableInfo.Column("surgeMultiplier", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty, so the table on disk must also have no foreign keys or indices to
        // compare equal.
        val _foreignKeysTrips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrips: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTrips: TableInfo = TableInfo("trips", _columnsTrips, _foreignKeysTrips, _indicesTrips)
        val _existingTrips: TableInfo = read(connection, "trips")
        // Trips is checked first, so if both tables differ only the trips mismatch is reported.
        if (!_infoTrips.equals(_existingTrips)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |trips(com.example.data.model.Trip).
              | Expected:
              |""".trimMargin() + _infoTrips + """
              |
              | Found:
              |""".trimMargin() + _existingTrips)
        }
        val _columnsAppStates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppStates.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppStates.put("value", TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppStates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppStates: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppStates: TableInfo = TableInfo("app_states", _columnsAppStates, _foreignKeysAppStates, _indicesAppStates)
        val _existingAppStates: TableInfo = read(connection, "app_states")
        if (!_infoAppStates.equals(_existingAppStates)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |app_states(com.example.data.model.AppState).
              | Expected:
              |""".trimMargin() + _infoAppStates + """
              |
              | Found:
              |""".trimMargin() + _existingAppStates)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // There are no shadow tables or views, so both maps stay empty and only the two named tables
    // are tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "trips", "app_states")
  }

  public override fun clearAllTables() {
    // The false flag reflects that no table declares foreign keys; both tables are emptied but not
    // dropped.
    super.performClear(false, "trips", "app_states")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports; AppStateDao_Impl
   * reports none.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(TripDao::class, TripDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AppStateDao::class, AppStateDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty, matching the absence of auto-migrations below; schema changes rely on the destructive
   * fallback.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first call constructs TripDao_Impl, and later calls return the same object.
   */
  public override fun tripDao(): TripDao = _tripDao.value

  public override fun appStateDao(): AppStateDao = _appStateDao.value
}
