/*
 * Stores trips, processed location events and raw location events in three SQLite tables. A
 * private SQLiteOpenHelper builds each table from the column-name and type arrays kept by Trip,
 * LocationEvent and LocationRawEvent. The constructor opens a writable database, and every later
 * insert, update, delete and query goes through the shared db field until closeDb. Inserting a
 * LocationEvent writes it to both event tables, and deleting a trip removes its rows from all
 * three tables by trip id. Each loader maps cursor rows to model objects, logs and swallows any
 * exception, and closes the cursor in a finally block.
 */
package com.dordatix.telemetry.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * TripDatabase stores instances of Trip, LocationEvent and LocationRawEvent in an SQLite database.
 *
 * In case DB model is modified, please make sure you always increase the CURRENT_DB_VERSION and
 * modify the corresponding onUpgrade method to handle the changes.
 */
public class TripDatabase {

	private static final String TAG = "TripDatabase";
	private static final String DB_NAME = "trips.db";

	/** Database table names */
	private static final String TABLE_TRIPS = "trips";
	private static final String TABLE_EVENTS = "events";
	private static final String TABLE_RAW_EVENTS = "raw_events";

	/** SQLiteDatabase instance */
	public SQLiteDatabase db;

    Context mContext;

	/** Database Handler */
	private class SqliteHelper extends SQLiteOpenHelper {
		/**
		 * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
		 * onCreate, and a lower stored version runs onUpgrade with both numbers.
		 */
		private final static int CURRENT_DB_VERSION = 6;
		private static final String COMMA_SEP = ", ";
		private static final String SPACE = " ";

		public SqliteHelper(Context context) {
			super(context, DB_NAME, null, CURRENT_DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table is built at its current schema, base columns plus the V6 columns, so a
			// fresh database never passes through onUpgrade.
			createEventsTable(db);
			createTripsTable(db);
			createRawEventsTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "Upgrading DB from version " + oldVersion + " to version "+newVersion);
			// Upgrading from version 1 creates the raw table with the V6 columns already present,
			// so step 67 must not add them a second time.
			if (oldVersion == 1) {
				createRawEventsTable(db);
			} else if (oldVersion == 2 || oldVersion == 3) {
				// Drop and create the raw events table again instead of altering it.
				recreateRawEventsTable(db);
			}

            // Adds the trip column at index 11. For example, from version 4 this runs and then
            // step 67 adds the V6 columns to both event tables.
            if (oldVersion < 5) {
                addCustomFieldsSupport(db);
            }

            if (oldVersion < 6) {
                // Versions 1 to 3 got the raw events table at the current schema above.
                addAccelerationFields(db, oldVersion > 3);
            }
		}

        private void addCustomFieldsSupport(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE " + TABLE_TRIPS
                    + " ADD COLUMN " + Trip.COLUMNS[11]
                    + " " + Trip.COLUMNS_DATA_TYPE[11]);
        }

        private void addAccelerationFields(SQLiteDatabase db, boolean rawEvents) {
            // The events table always gets the V6 columns here, because no earlier upgrade step
            // rebuilt it.
            for (int i = 0; i < LocationEvent.COLUMNS_V6.length; i++) {
                db.execSQL("ALTER TABLE " + TABLE_EVENTS + " ADD COLUMN " + LocationEvent.COLUMNS_V6[i]
                        + " " + LocationEvent.COLUMNS_DATA_TYPE_V6[i]);
            }

            // When rawEvents is false the loop condition fails at once and no raw column is added.
            for (int i = 0; rawEvents && i < LocationRawEvent.COLUMNS_V6.length; i++) {
                db.execSQL("ALTER TABLE " + TABLE_RAW_EVENTS + " ADD COLUMN " + LocationRawEvent.COLUMNS_V6[i]
                        + " " + LocationRawEvent.COLUMNS_DATA_TYPE_V6[i]);
            }
        }

		private void recreateRawEventsTable(SQLiteDatabase db) {
			// CHECKSTYLE:OFF (Long StringBuilder method)
			StringBuilder createQry = new StringBuilder();
			createQry.append("DROP TABLE IF EXISTS ");
			createQry.append(TABLE_RAW_EVENTS);
			db.execSQL(createQry.toString());

			// Rebuilds the table with the base columns and the V6 columns, which matches a fresh
			// install.
			createRawEventsTable(db);
		}

		private void createEventsTable(SQLiteDatabase db) {
			// CHECKSTYLE:OFF (Long StringBuilder method)
			StringBuilder createQry = new StringBuilder();
			createQry.append("CREATE TABLE IF NOT EXISTS ");
			createQry.append(TABLE_EVENTS);
			createQry.append('(');
			
			for (int i=0 ; i < LocationEvent.COLUMNS.length; i++) {
				if (i != 0) {
					createQry.append(COMMA_SEP);
				}
				createQry.append(LocationEvent.COLUMNS[i]);
				createQry.append(SPACE);
				createQry.append(LocationEvent.COLUMNS_DATA_TYPE[i]);
			}

            // Each V6 column is written after a separator, which assumes the base column array
            // above is not empty.
            for (int i=0 ; i < LocationEvent.COLUMNS_V6.length; i++) {
                createQry.append(COMMA_SEP);
                createQry.append(LocationEvent.COLUMNS_V6[i]);
                createQry.append(SPACE);
                createQry.append(LocationEvent.COLUMNS_DATA_TYPE_V6[i]);
            }
			// The column loops build a statement of the form "CREATE TABLE IF NOT EXISTS
			// events(name type, ...);".
			createQry.append(");");
			
			db.execSQL(createQry.toString());
		}

		private void createTripsTable(SQLiteDatabase db) {
			// CHECKSTYLE:OFF (Long StringBuilder method)
			StringBuilder createQry = new StringBuilder();
			createQry.append("CREATE TABLE IF NOT EXISTS ");
			createQry.append(TABLE_TRIPS);
			createQry.append('(');
			
			for (int i=0 ; i < Trip.COLUMNS.length; i++) {
				if (i != 0) {
					createQry.append(COMMA_SEP);
				}
				createQry.append(Trip.COLUMNS[i]);
				createQry.append(SPACE);
				createQry.append(Trip.COLUMNS_DATA_TYPE[i]);
			}

			createQry.append(");");
			
			db.execSQL(createQry.toString());
		}

		private void createRawEventsTable(SQLiteDatabase db) {
			// CHECKSTYLE:OFF (Long StringBuilder method)
			StringBuilder createQry = new StringBuilder();
			createQry.append("CREATE TABLE IF NOT EXISTS ");
			createQry.append(TABLE_RAW_EVENTS);
			createQry.append('(');
			
			for (int i=0 ; i < LocationRawEvent.COLUMNS.length; i++) {
				if (i != 0) {
					createQry.append(COMMA_SEP);
				}
				createQry.append(LocationRawEvent.COLUMNS[i]);
				createQry.append(SPACE);
				createQry.append(LocationRawEvent.COLUMNS_DATA_TYPE[i]);
			}

            for (int i=0 ; i < LocationRawEvent.COLUMNS_V6.length; i++) {
                createQry.append(COMMA_SEP);
                createQry.append(LocationRawEvent.COLUMNS_V6[i]);
                createQry.append(SPACE);
                createQry.append(LocationRawEvent.COLUMNS_DATA_TYPE_V6[i]);
            }

			createQry.append(");");
			
			db.execSQL(createQry.toString());
		}
	}

	public TripDatabase(Context context) {
        //create an event database if exist return
		if (db == null) {
			db = new SqliteHelper(context).getWritableDatabase();
        }
        mContext = context;
	}

    /**
     * Closes only an open handle, so repeated calls have no effect, but db keeps its reference
     * afterwards.
     */
    public void closeDb(){
        if(db!=null){
            if(db.isOpen()){
                db.close();
            }
        }
    }

	public void insert(LocationEvent event) {
		ContentValues values = new ContentValues();
		event.write(values);
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
		// ignored here.
		db.insert(TABLE_EVENTS, null, values);

        ContentValues raw_values = new ContentValues();
        // The same event is also stored as a raw row; the two inserts run without a transaction,
        // so one can succeed while the other fails.
        LocationRawEvent.write(raw_values, event);
        db.insert(TABLE_RAW_EVENTS, null, raw_values);
	}

    public void insert(String trip_id, Location location, AccelerometerManager.MaxAcceleration maxAcceleration) {
        ContentValues values = new ContentValues();
        // Marks the row with type "raw" and an empty custom-fields string.
        LocationRawEvent.write(values, trip_id, location, "raw", "", maxAcceleration);
        db.insert(TABLE_RAW_EVENTS, null, values);
    }

    public void insert(String trip_id, Location location, String type) {
        ContentValues values = new ContentValues();
        // No acceleration data is given, so null is passed.
        LocationRawEvent.write(values, trip_id, location, type, "", null);
        db.insert(TABLE_RAW_EVENTS, null, values);
    }

    public void insert(String trip_id, Location location, AccelerometerManager.MaxAcceleration maxAcceleration, String type, String custom_fields) {
        ContentValues values = new ContentValues();
        LocationRawEvent.write(values, trip_id, location, type, custom_fields, maxAcceleration);
        db.insert(TABLE_RAW_EVENTS, null, values);
    }

    public void deleteTrip(Trip trip) {
        String[] idArgs = new String[] { String.valueOf(trip.getId()) };
        // One id string matches column 0 of trips and column 1, the trip reference, of both event
        // tables. The three deletes are separate, not one transaction.
        db.delete(TABLE_TRIPS, Trip.COLUMNS[0]+ "= ?", idArgs);
        db.delete(TABLE_RAW_EVENTS, LocationRawEvent.COLUMNS[1]+ "= ?", idArgs);
        db.delete(TABLE_EVENTS, LocationEvent.COLUMNS[1]+ "= ?", idArgs);
    }

    public void insertRawLog(long timestamp, String trip_id, String type, String custom_fields) {
        ContentValues values = new ContentValues();
        // Stores a log row with the caller's timestamp and no Location.
        LocationRawEvent.write(timestamp, values, trip_id, type, custom_fields);
        db.insert(TABLE_RAW_EVENTS, null, values);
    }

    public void insertRawLog(long timestamp, String trip_id, String type) {
        ContentValues values = new ContentValues();
        LocationRawEvent.write(timestamp, values, trip_id, type, "");
        db.insert(TABLE_RAW_EVENTS, null, values);
    }

	public void insert(Trip trip) {
		ContentValues values = new ContentValues();
		trip.write(values);
		db.insert(TABLE_TRIPS, null, values);
	}

	public void update(Trip trip) {
		ContentValues values = new ContentValues();
		trip.write(values);
		// Matches on the id column and rewrites every column that Trip.write puts in values; if no
		// stored trip has that id, nothing is updated or inserted.
		db.update(TABLE_TRIPS, values, Trip.COLUMNS[0]
				+ "= ?", new String[] { String.valueOf(trip.getId()) });
	}

	public List<Trip> listTrips() {
		List<Trip> list = new ArrayList<Trip>();
		Cursor cursor = null;
		try {
			// No ORDER BY is given, so the list has no defined order; an empty table or any error
			// returns an empty list.
			cursor = db.query(TABLE_TRIPS, Trip.COLUMNS, null, null, null,
					null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Trip trip = new Trip(cursor);
					list.add(trip);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Failed to load list of trips", ex);
		} finally {
			if (cursor != null) {
				if (cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}
		return list;
	}

	public Trip getNextTripToTransmit() {
		Trip trip = null;
		Cursor cursor = null;
		try {
			// The status enum's string form is placed in quotes inside the WHERE clause. Rows are
			// sorted by column 3 in descending order, and only the first row is read.
			cursor = db.query(TABLE_TRIPS, Trip.COLUMNS,
					Trip.COLUMNS[8] + " = '" + Trip.TransmitStatus.FAILED + "'",
					null, null, null,
					Trip.COLUMNS[3] + " DESC");

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				trip = new Trip(cursor);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Failed to load trip", ex);
		} finally {
			if (cursor != null) {
				if (cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}
		return trip;
	}

	/**
	 * Loads the trip with the chosen id, also loading the list of Events of the Trip.
	 * @param trip_id Identifier of the Trip to load
	 * @return The trip with the chosen id or null if no trip was found or an exception occurred.
	 */
	public Trip loadTrip(String trip_id) {
        // Loads the trip together with its events.
        return loadTrip( trip_id, true );
    }

    public Trip loadTrip(String trip_id, boolean loadEvents) {
		Trip trip = null;
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_TRIPS, Trip.COLUMNS,
					Trip.COLUMNS[0] + "= ?",
					new String[] { String.valueOf(trip_id) }, null, null, null);

			// Only the first matching row is used; no match or a query error returns null.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// trip is assigned before its events load, so if trip.loadEvents throws, the catch
				// below logs the error and the trip is still returned without events.
				trip = new Trip(cursor);
                if( loadEvents )
				    trip.loadEvents(this);
			}
			
		} catch (Exception ex) {
			Log.e(TAG, "Failed to load trip " + trip_id, ex);
		} finally {
			if (cursor != null) {
				if (cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}
		return trip;
	}

	public List<LocationEvent> loadEvents(Trip trip) {
		List<LocationEvent> list = new ArrayList<LocationEvent>();
		Cursor cursor = null;
		try {
			// getAllColumns is used so the V6 acceleration columns are read as well; events come
			// back in ascending order of column 4.
			cursor = db.query(TABLE_EVENTS, LocationEvent.getAllColumns(),
					LocationEvent.COLUMNS[1] + "= ?",
					new String[] { String.valueOf(trip.getId()) }, null, null, LocationEvent.COLUMNS[4] + " ASC");
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					LocationEvent event = new LocationEvent(cursor);
					list.add(event);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Failed to load events for trip " + trip.getId(), ex);
		} finally {
			if (cursor != null) {
				if (cursor.isClosed() == false) {
					cursor.close();
				}
			}
		}
		return list;
	}

    public List<LocationRawEvent> loadRawEvents(Trip trip) {
        List<LocationRawEvent> list = new ArrayList<LocationRawEvent>();
        Cursor cursor = null;
        try {
            // Raw rows for the trip are sorted in ascending order of column 3; an error returns
            // the rows read so far, or an empty list.
            cursor = db.query(TABLE_RAW_EVENTS, LocationRawEvent.getAllColumns(),
                    LocationRawEvent.COLUMNS[1] + "= ?",
                    new String[] { String.valueOf(trip.getId()) }, null, null, LocationRawEvent.COLUMNS[3] + " ASC");

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LocationRawEvent event = new LocationRawEvent(cursor);
                    list.add(event);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to load raw events for trip " + trip.getId(), ex);
        } finally {
            if (cursor != null) {
                if (cursor.isClosed() == false) {
                    cursor.close();
                }
            }
        }
        return list;
    }
}
