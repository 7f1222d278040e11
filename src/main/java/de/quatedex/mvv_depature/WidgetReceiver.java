/*
 * Refreshes one home-screen widget when it receives the "UPDATE_DATA" broadcast. onReceive picks
 * the station from that widget's saved settings and sets the station name and click actions on a
 * fresh RemoteViews. It then pushes the view at once with a loading or no-connection note. When
 * online, goAsync holds the broadcast open while the getData task downloads up to 25 departures as
 * XML and groups the values into DepatureData records. onPostExecute then fills up to eight rows
 * of the same RemoteViews, updates the widget again and finishes the pending result.
 */
package de.quatedex.mvv_depature;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import de.quatedex.xml.XMLHandler;
import de.quatedex.xml.XMLParser;

import java.util.ArrayList;
import java.util.List;

public class WidgetReceiver extends BroadcastReceiver {
	private Context	mContext;
	private DBAdapter mDB = null;
	private RemoteViews mRemoteViews;
	private List<DepatureData> mDepatureList = null;
	/**
	 * Fallback station and type, used unless the widget's settings override them; the same values
	 * serve as the preference defaults below.
	 */
	private int mStationNumber = 8098263;
	private int mStationType = 3;
	private String mSortToMunich;
	private int mWidgetId;
	private PendingResult mPendingResult;
	// Icons für Züge
	private int[] mViewImages = { R.id.train_1, R.id.train_2, R.id.train_3, R.id.train_4, R.id.train_5, R.id.train_6, R.id.train_7, R.id.train_8 };
	// Ziele der Züge
	private int[] mViewDestination = { R.id.dest_1, R.id.dest_2, R.id.dest_3, R.id.dest_4, R.id.dest_5, R.id.dest_6, R.id.dest_7, R.id.dest_8 };
	// Wartezeiten
	private int[] mViewWait = { R.id.time_1, R.id.time_2, R.id.time_3, R.id.time_4, R.id.time_5, R.id.time_6, R.id.time_7, R.id.time_8 };
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// AppWidgetManager wird benötigt, um Widget zu updaten
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
		mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		// The sender must put the widget id under "appWidgetId"; it selects the settings keys, the
		// pending-intent request codes and the widget to update.
		mWidgetId = intent.getExtras().getInt("appWidgetId");
		mContext = context;
		
		// Broadcast zum Laden der neuen Daten
		if (intent.getAction().equals("UPDATE_DATA")) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			TimeFormat time = new TimeFormat();
			boolean changeStationByTime = preferences.getBoolean(mWidgetId + "_WidgetStationChange", true);
			if (changeStationByTime) {
				// Morgens (5 bis 11 Uhr) Morgen-Station, sonst Abend-Station
				if(time.getHour() < 12 && (time.getHour() < 0 || time.getHour() > 4)) {
					mStationNumber = Integer.parseInt(preferences.getString(mWidgetId + "_WidgetMorning", "8098263"));
				} else {
					mStationNumber = Integer.parseInt(preferences.getString(mWidgetId + "_WidgetEvening", "8098263"));
				}
			}
			else mStationNumber = Integer.parseInt(preferences.getString(mWidgetId + "_WidgetMorning", "8098263"));
			mStationType = Integer.parseInt(preferences.getString(mWidgetId + "_WidgetType", "3"));
			// "all" shows every departure, "1" or "0" only those whose toMunich equals it.
			mSortToMunich = preferences.getString(mWidgetId + "_WidgetSortToMunich", "all");
			
			// The widget opens the app for its station, its update line loads again.
			Intent main = new Intent(mContext, MainActivity.class);
			main.putExtra("Widgetnumber", mWidgetId);
			// Using the widget id as the request code keeps each widget's pending intents apart,
			// and FLAG_UPDATE_CURRENT refreshes their extras on each update.
			mRemoteViews.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(mContext, mWidgetId, main, PendingIntent.FLAG_UPDATE_CURRENT));
			mRemoteViews.setOnClickPendingIntent(R.id.widget_loading, PendingIntent.getBroadcast(mContext, mWidgetId, WidgetProvider.updateData(mContext, mWidgetId), PendingIntent.FLAG_UPDATE_CURRENT));
			
			// Name der eingestellte Station wird in TextView eingesetzt
			mDB = new DBAdapter(mContext);
			try {
				mDB.open();
				mRemoteViews.setTextViewText(R.id.station_name_widget, mDB.getStationByNumber(mStationNumber));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDB.close();
			}
			// Hole die Abfahrtszeiten, wenn Netzwerk Verfügbar
			if (checkInternet()) {
				mRemoteViews.setTextViewText(R.id.widget_loading, "lade ...");
				// The task fills the same RemoteViews later; this update shows the loading text
				// first. goAsync keeps the broadcast, and so the process, alive until it is done.
				mPendingResult = goAsync();
				new getData().execute(mWidgetId);
			} else mRemoteViews.setTextViewText(R.id.widget_loading, "keine Verbindung");
			
			appWidgetManager.updateAppWidget(mWidgetId, mRemoteViews);
		}
	}
	
	/**
	 * Check für Internet Verbindung überprüfen
	 * 
	 * @return true, wenn mit dem Internet verbunden
	 */
	private boolean checkInternet() {
		ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
	}
	
	/**
	 * AsyncTask für Daten laden
	 */
	private class getData extends AsyncTask<Integer, Void, Void> {
		private int mThisWidget = 0;
		
		@Override
		protected Void doInBackground(Integer... params) {
			// The widget id travels as the task parameter, so onPostExecute updates the widget
			// that started the load.
			mThisWidget = params[0];
			getDepatureData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Daten wurden geladen und alle Widget-Elemente werden ausgefüllt
			int pos = 0;
			for (DepatureData data : mDepatureList) {
				// Wenn Wartezeit negativ ist diese überspringen!
				if (Integer.parseInt(data.getWait()) < 0) continue;
				if (!mSortToMunich.equals("all") && !mSortToMunich.equals(data.getToMunich())) continue;
				// The line name, lowercased, is looked up as a drawable name, so "S8" becomes
				// "s8"; getIdentifier gives 0 when no such drawable exists.
				mRemoteViews.setImageViewResource(mViewImages[pos], mContext.getResources().getIdentifier(data.getLine().toLowerCase(), "drawable", mContext.getPackageName()));
				mRemoteViews.setTextViewText(mViewDestination[pos], data.getDestination());
				mRemoteViews.setTextColor(mViewDestination[pos], mContext.getResources().getColor(R.color.white));
				mRemoteViews.setTextViewText(mViewWait[pos], data.getWait());
				// Prefixing "0" lets an empty additionaltime parse as 0. A value of "7" becomes
				// "07", which is 7 and over 5, so the wait turns dark red; any non-empty
				// description does the same.
				if (!data.getDescription().isEmpty() || Integer.parseInt("0" + data.getAdditionaltime()) > 5) mRemoteViews.setTextColor(mViewWait[pos], mContext.getResources().getColor(R.color.redDark));
				else mRemoteViews.setTextColor(mViewWait[pos], mContext.getResources().getColor(R.color.white));
				TimeFormat time = new TimeFormat();
				// The loading line is replaced by the current time only when at least one row is
				// shown; otherwise it keeps "lade ...".
				mRemoteViews.setTextViewText(R.id.widget_loading, time.getTimeString());
				pos++;
				// Each view-id array has eight slots, so the loop stops after the eighth shown row
				// to stay inside them.
				if (pos == 8) break;
			}
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext.getApplicationContext());
			appWidgetManager.updateAppWidget(mThisWidget, mRemoteViews);
			mPendingResult.finish();
		}
		
		/**
		 * Verbindung zum Server herstellen und XML hohlen
		 */
		private void getDepatureData() {
			XMLParser xmlParser = new XMLParser();
			XMLHandler xmlHandler = new XMLHandler("depature", "journey");
			xmlHandler.addElement("time");
			xmlHandler.addElement("wait");
			xmlHandler.addElement("type");
			xmlHandler.addElement("line");
			xmlHandler.addElement("destination");
			xmlHandler.addElement("toMunich");
			xmlHandler.addElement("platform");
			xmlHandler.addElement("additionaltime");
			xmlHandler.addElement("description");
			// The values come back as one flat list, and the nine addElement calls above fix their
			// order inside each record.
			xmlParser.handleXML(xmlHandler, "http://depature-api.example/tools/mvv/v4/?station=" + mStationNumber + "&results=25&type=" + mStationType);
			List<String> m_xmlList = xmlHandler.getValueList();
			int counter = 0;
			int id = 0;
			
			// The list is cleared or created here, so onPostExecute finds a list, empty when the
			// request returned no values.
			if (mDepatureList != null) mDepatureList.clear();
			else mDepatureList = new ArrayList<DepatureData>();
			
			String[] xmlData = new String[9];
			
			for (String one : m_xmlList) {
				xmlData[counter] = one;
				
				counter++;
				
				// Every ninth value closes a record: 20 values give two records with ids 0 and 1,
				// and the last two values are dropped. The same array is refilled for each record.
				if(counter >= 9) {
					DepatureData newData = new DepatureData();
					newData.setData(id, xmlData);
					mDepatureList.add(newData);
					counter = 0;
					id++;
				}
			}
		}
	}
}
