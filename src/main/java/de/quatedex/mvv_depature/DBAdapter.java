/*
 * Wraps the station database in a few queries and updates: open() must run first, since each
 * public method apart from close reads mDB, which stays null until then. Station lists go through
 * getStations, which turns each row's number and name into a StationData. Favourites are joined to
 * stations, so only numbers that have a station row come back, sorted by name.
 */
package de.quatedex.mvv_depature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the station database of DBHelper between open() and close().
 */
public class DBAdapter {
	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;
	
	public DBAdapter(Context context) {
		mDBHelper = new DBHelper(context);
	}
	
	public void open() {
		mDB = mDBHelper.getWritableDatabase();
	}
	
	public void close() {
		mDBHelper.close();
	}
	
	public List<StationData> getAllStations() {
		return getStations(mDB.rawQuery("SELECT number, name FROM stations ORDER BY name", null));
	}
	
	public List<StationData> getFavourites() {
		return getStations(mDB.rawQuery("SELECT s.number, s.name FROM favourites f JOIN stations s ON s.number = f.number ORDER BY s.name", null));
	}
	
	public void addFavourite(int stationNumber) {
		ContentValues values = new ContentValues();
		values.put("number", stationNumber);
		// CONFLICT_IGNORE with the primary key on favourites.number makes adding an existing
		// favourite do nothing instead of failing.
		mDB.insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
	
	public void deleteFavourite(int stationNumber) {
		// A number that is not a favourite deletes no row.
		mDB.delete("favourites", "number = ?", new String[] { "" + stationNumber });
	}
	
	/**
	 * @return the station's name, or null for an unknown number
	 */
	public String getStationByNumber(int stationNumber) {
		Cursor cursor = mDB.rawQuery("SELECT name FROM stations WHERE number = ?", new String[] { "" + stationNumber });
		String name = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return name;
	}
	
	private List<StationData> getStations(Cursor cursor) {
		List<StationData> stations = new ArrayList<StationData>();
		// The cursor starts before the first row, so the first moveToNext reaches row one; an
		// empty result gives an empty list.
		while (cursor.moveToNext()) {
			stations.add(new StationData(cursor.getInt(0), cursor.getString(1)));
		}
		cursor.close();
		return stations;
	}
}
