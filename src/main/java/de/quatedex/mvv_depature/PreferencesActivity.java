/*
 * Settings screen that inflates the preference XML and then fills the morning and evening station
 * ListPreferences from the database at runtime. Both lists get the same arrays: station names as
 * the displayed entries and station numbers as the stored values.
 */
package de.quatedex.mvv_depature;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.List;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity {
	
	private List<StationData> myStations;
	private DBAdapter myDB;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		initializePrefs();
	}
	
	/**
	 * Initialize the Two ListPreferences with all Stations from the Database
 	 *
	 */
	private void initializePrefs(){
		myDB = new DBAdapter(this);
		try{
			myDB.open();
			myStations = myDB.getAllStations();
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			myDB.close();
		}
		// If reading failed or returned no stations, both lists keep whatever the XML resource defines.
		if(myStations != null && myStations.size() > 0){
			int pos = 0;
			CharSequence[] entries = new CharSequence[myStations.size()];
			CharSequence[] entryValues = new CharSequence[myStations.size()];
			for(StationData current:myStations){
				entries[pos] = current.getStationName();
				// The number is turned into its decimal text, so 123 becomes "123", because
				// ListPreference stores the chosen value as a string.
				entryValues[pos++] = ""+current.getStationNumber();
			}
			
			if(entries.length == 0){
				entries = new CharSequence[1];
				entryValues = new CharSequence[1];
				entries[0] = "Error";
				entryValues[0] = "Error";
			}
			
			// These keys must match those in R.xml.preferences, since findPreference returns null
			// for an unknown key.
			ListPreference morning = (ListPreference) findPreference("prefChooseMorning");
			morning.setEntries(entries);
			morning.setEntryValues(entryValues);
			
			ListPreference evening = (ListPreference) findPreference("prefChooseEvening");
			evening.setEntries(entries);
			evening.setEntryValues(entryValues);
		}
	}
}
