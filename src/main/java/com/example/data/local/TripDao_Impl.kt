/*
 * Implements TripDao on a Room database. One insert adapter writes Trip rows, and the suspend
 * methods run writes as writable transactions. The Flow methods re-run their query whenever the
 * trips table changes and emit the new result. Read queries look up each column's index by name
 * and feed the values to Trip's constructor, turning stored doubles back into Float and stored
 * longs back into Int. Every method goes through the single database passed to the constructor.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.Trip
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class TripDao_Impl(
  __db: RoomDatabase,
) : TripDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by each insertTrip call; the column list in its query and the
   * bind positions below must stay in the same order.
   */
  private val __insertAdapterOfTrip: EntityInsertAdapter<Trip>

  init {
    this.__db = __db
    this.__insertAdapterOfTrip = object : EntityInsertAdapter<Trip>() {
      // With OR REPLACE, a row that conflicts on a unique key is deleted and the new one written
      // in its place, so re-inserting a Trip does not raise a constraint error.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `trips` (`id`,`passengerName`,`pickupAddress`,`dropoffAddress`,`pickupLat`,`pickupLng`,`dropoffLat`,`dropoffLng`,`fare`,`tip`,`durationMin`,`distanceMiles`,`status`,`timestamp`,`category`,`surgeMultiplier`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list in createQuery. The statement only
      // binds text, doubles and longs, so Float coordinates and distance are widened to Double and
      // durationMin to Long, e.g. 25 becomes 25L.
      protected override fun bind(statement: SQLiteStatement, entity: Trip) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.passengerName)
        statement.bindText(3, entity.pickupAddress)
        statement.bindText(4, entity.dropoffAddress)
        statement.bindDouble(5, entity.pickupLat.toDouble())
        statement.bindDouble(6, entity.pickupLng.toDouble())
        statement.bindDouble(7, entity.dropoffLat.toDouble())
        statement.bindDouble(8, entity.dropoffLng.toDouble())
        statement.bindDouble(9, entity.fare)
        statement.bindDouble(10, entity.tip)
        statement.bindLong(11, entity.durationMin.toLong())
        statement.bindDouble(12, entity.distanceMiles.toDouble())
        statement.bindText(13, entity.status)
        statement.bindLong(14, entity.timestamp)
        statement.bindText(15, entity.category)
        statement.bindDouble(16, entity.surgeMultiplier)
      }
    }
  }

  /**
   * The false/true arguments run the insert as a writable transaction, which lets Room notify the
   * trips Flows once it commits.
   */
  public override suspend fun insertTrip(trip: Trip): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTrip.insert(_connection, trip)
  }

  public override fun getAllTrips(): Flow<List<Trip>> {
    val _sql: String = "SELECT * FROM trips ORDER BY timestamp DESC"
    // Registers the query against the trips table, so any committed write to trips makes the Flow
    // query again and emit a fresh list, newest timestamp first.
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are resolved once before the row loop; a missing column throws here instead of
        // reading a wrong slot.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPassengerName: Int = getColumnIndexOrThrow(_stmt, "passengerName")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfFare: Int = getColumnIndexOrThrow(_stmt, "fare")
        val _columnIndexOfTip: Int = getColumnIndexOrThrow(_stmt, "tip")
        val _columnIndexOfDurationMin: Int = getColumnIndexOrThrow(_stmt, "durationMin")
        val _columnIndexOfDistanceMiles: Int = getColumnIndexOrThrow(_stmt, "distanceMiles")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfSurgeMultiplier: Int = getColumnIndexOrThrow(_stmt, "surgeMultiplier")
        val _result: MutableList<Trip> = mutableListOf()
        // Each step advances one row; an empty table skips the loop and emits an empty list, not
        // null.
        while (_stmt.step()) {
          val _item: Trip
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpPassengerName: String
          _tmpPassengerName = _stmt.getText(_columnIndexOfPassengerName)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPickupLat: Float
          // Narrowing to Float keeps about seven significant digits, so coordinates may come back
          // slightly rounded compared with what was stored.
          _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat).toFloat()
          val _tmpPickupLng: Float
          _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng).toFloat()
          val _tmpDropoffLat: Float
          _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat).toFloat()
          val _tmpDropoffLng: Float
          _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng).toFloat()
          val _tmpFare: Double
          _tmpFare = _stmt.getDouble(_columnIndexOfFare)
          val _tmpTip: Double
          _tmpTip = _stmt.getDouble(_columnIndexOfTip)
          val _tmpDurationMin: Int
          // toInt keeps only the low 32 bits, so a stored value outside Int range would wrap.
          _tmpDurationMin = _stmt.getLong(_columnIndexOfDurationMin).toInt()
          val _tmpDistanceMiles: Float
          _tmpDistanceMiles = _stmt.getDouble(_columnIndexOfDistanceMiles).toFloat()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpSurgeMultiplier: Double
          _tmpSurgeMultiplier = _stmt.getDouble(_columnIndexOfSurgeMultiplier)
          // Arguments are positional and must follow the order of Trip's constructor parameters.
          _item = Trip(_tmpId,_tmpPassengerName,_tmpPickupAddress,_tmpDropoffAddress,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpFare,_tmpTip,_tmpDurationMin,_tmpDistanceMiles,_tmpStatus,_tmpTimestamp,_tmpCategory,_tmpSurgeMultiplier)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even when a read throws, so the prepared statement is always released.
        _stmt.close()
      }
    }
  }

  public override fun getTotalFareFlow(): Flow<Double?> {
    // SUM yields NULL, not 0, when no rows exist, so collectors receive null for an
    // empty total.
    val _sql: String = "SELECT SUM(fare) FROM trips"
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getTotalTipsFlow(): Flow<Double?> {
    // Same null-when-no-rows rule as getTotalFareFlow.
    val _sql: String = "SELECT SUM(tip) FROM trips"
    return createFlow(__db, false, arrayOf("trips")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
          }
          _result = _tmp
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
   * Removes every trip inside a writable transaction; after it commits, open Flows emit an empty
   * list and null totals.
   */
  public override suspend fun clearHistory(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM trips"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A DELETE returns no rows, so the step result is ignored; stepping once executes the
      // statement.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every Trip field is stored as text, double or long directly, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
