/*
 * Builds the widget settings screen from R.xml.widget_prefs and fills its morning and evening
 * station lists from the stations stored in DBAdapter. The framework saves each choice under its
 * preference key. When Save is pressed, WidgetPreferences reads the current values through the
 * getters.
 */
package de.quatedex.mvv_depature;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import java.util.List;

public class WidgetPrefsFragment extends PreferenceFragment {
	private List<StationData> myStations;
	private DBAdapter myDB;
	private CheckBoxPreference stationChange;
	private ListPreference morning;
	private ListPreference evening;
	private ListPreference toMunich;
	private ListPreference type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.widget_prefs);
		
		myDB = new DBAdapter(getActivity());
		// A database failure is only logged; myStations then stays null and the block below is
		// skipped.
		try {
			myDB.open();
			myStations = myDB.getAllStations();
			myDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(myStations != null && myStations.size() > 0) {
			CharSequence[] entries = new CharSequence[myStations.size()];
			CharSequence[] entryValues = new CharSequence[myStations.size()];
			
			int pos = 0;
			
			for (StationData current : myStations) {
				entries[pos] = current.getStationName();
				// ListPreference stores strings, so the station number is saved as text, e.g. 1234
				// becomes "1234"; WidgetReceiver turns it back into a number with
				// Integer.parseInt.
				entryValues[pos] = "" + current.getStationNumber();
				pos++;
			}
					
			if (entries.length == 0) {
				entries = new CharSequence[1];
				entryValues = new CharSequence[1];
				entries[0] = "Error";
				entryValues[0] = "Error";
			}
			
			// These keys must match those in widget_prefs. The fields are assigned only here, so
			// the getters rely on stations having been found.
			stationChange = (CheckBoxPreference) findPreference("prefWidgetStationChange");
			
			morning = (ListPreference) findPreference("prefWidgetMorning");
			morning.setEntries(entries);
			morning.setEntryValues(entryValues);
			
			evening = (ListPreference) findPreference("prefWidgetEvening");
			evening.setEntries(entries);
			evening.setEntryValues(entryValues);
			
			type = (ListPreference) findPreference("prefWidgetType");
			toMunich = (ListPreference) findPreference("prefWidgetSortToMunich");
		}
	}
	
	public boolean getStationChange() {
		return stationChange.isChecked();
	}
	
	public String getMorning() {
		return morning.getValue();
	}
	
	public String getEvening() {
		return evening.getValue();
	}
	
	public String getType() {
		return type.getValue();
	}
	
	public String getSortToMunich() {
		return toMunich.getValue();
	}

}
