package de.quatedex.mvv_depature;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Station database: the table stations (number, name), filled from res/raw/stations.txt with one
 * "number;name" a line, and the table favourites (number).
 */
public class DBHelper extends SQLiteOpenHelper {
	private Context mContext;
	
	public DBHelper(Context context) {
		super(context, "stations.db", null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE stations (number INTEGER PRIMARY KEY, name TEXT NOT NULL)");
		db.execSQL("CREATE TABLE favourites (number INTEGER PRIMARY KEY)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getResources().openRawResource(R.raw.stations), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] station = line.split(";");
				ContentValues values = new ContentValues();
				values.put("number", Integer.parseInt(station[0]));
				values.put("name", station[1]);
				db.insert("stations", null, values);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Drops both tables and builds them anew; the caller keeps the favourites it wants to carry over.
	 */
	public void rewriteDataBase() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS stations");
		db.execSQL("DROP TABLE IF EXISTS favourites");
		onCreate(db);
	}
}
