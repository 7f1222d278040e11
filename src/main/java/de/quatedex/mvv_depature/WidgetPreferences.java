/*
 * Configuration screen that Android opens when a departure widget is placed. It hosts
 * WidgetPrefsFragment and marks the result canceled up front. On save it copies the fragment's
 * choices into the default SharedPreferences under keys prefixed with the widget id, where
 * WidgetReceiver reads them. The save then broadcasts an update so the new widget gets its first
 * data.
 */
package de.quatedex.mvv_depature;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class WidgetPreferences extends Activity {
	private int mAppWidgetId = 0;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private WidgetPrefsFragment mPrefsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// API levels 10 and below get no configuration screen; a toast says so and the screen closes.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			setContentView(R.layout.layout_widget_preferences);
			
			mFragmentManager = getFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction();
			
			mPrefsFragment = new WidgetPrefsFragment();
			mFragmentTransaction.replace(R.id.displayPrefs, mPrefsFragment);
			mFragmentTransaction.commit();
			
			// appWidgetId ermitteln vor relevanten Methoden
			Intent launchIntent = getIntent();
			// The key "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID; 0 is the
			// invalid-id value, used here when the extra is absent.
			mAppWidgetId = launchIntent.getExtras().getInt("appWidgetId", 0);
			
			// Intent als Übermittler des Ergebnisses wird initialisiert
			Intent cancelResultValue = new Intent();
			cancelResultValue.putExtra("appWidgetId", mAppWidgetId);
			// Ergebnis-Rückgabe, mit Fehlercode zur Fehlerbehandlung, z.B. zurück-drücken
			setResult(RESULT_CANCELED, cancelResultValue);
			
			Button bSave = (Button) findViewById(R.id.widget_settings_save);
			bSave.setOnClickListener(new ButtonSaveListener(getApplicationContext()));
		}
		else {
			Toast.makeText(getApplicationContext(), "Widget erst ab Android 3.0 verfügbar!", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	// OnClickListener für den Save-Button
	public class ButtonSaveListener implements View.OnClickListener {
		private Context context;
		
		public ButtonSaveListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			// As an inner class the listener uses the activity's mAppWidgetId and mPrefsFragment;
			// the OK result carries back the same id the host passed in.
			Intent resultValue = new Intent();
			resultValue.putExtra("appWidgetId", mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			try {
				// Each key is the widget id plus a fixed suffix, so widget 42 stores its morning
				// station under "42_WidgetMorning" and several widgets keep separate settings;
				// WidgetReceiver reads the same names.
				editor.putString(mAppWidgetId + "_WidgetType", mPrefsFragment.getType());
				editor.putString(mAppWidgetId + "_WidgetSortToMunich", mPrefsFragment.getSortToMunich());
				editor.putString(mAppWidgetId + "_WidgetMorning", mPrefsFragment.getMorning());
				editor.putString(mAppWidgetId + "_WidgetEvening", mPrefsFragment.getEvening());
				editor.putBoolean(mAppWidgetId + "_WidgetStationChange", mPrefsFragment.getStationChange());
				// commit writes synchronously, so the values are stored before the update
				// broadcast below makes WidgetReceiver read them.
				editor.commit();
				// Android leaves a widget's first update to its configure activity.
				context.sendBroadcast(WidgetProvider.updateData(context, mAppWidgetId));
			} catch(Exception e) {
				// Any exception while reading the fragment's values or saving turns the result
				// back to canceled, so the host drops the widget.
				setResult(RESULT_CANCELED, resultValue);
				Toast.makeText(context, "Fehlerhafte Einstellung", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				finish();
			}
			finish();
		}
	}
}
