/*
 * Lists every station in the database and adds the tapped one to the favourites. Station names and
 * numbers are copied into two parallel arrays in the same order, so the index the list reports on
 * a click selects the matching station number.
 */
package de.quatedex.mvv_depature;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

public class FavouriteDialog extends DialogFragment {
	
	private Context mContext;
	private DBAdapter mDB;
	private List<StationData> mStations;
	private CharSequence[] mEntries;
	private int[] mStationNumbers;
	
	/**
	 * Build a Dialog with a List over all Stations in Database to which User can add his choice to Favorites.
	 * If there are no Stations, a single Error entry is shown instead.
	 *
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		mDB = new DBAdapter(mContext);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(R.string.favChooseStation);
		
		try{
			mDB.open();
			// If opening or querying fails, the exception is printed and mStations stays null, so
			// the dialog is shown with only its title.
			mStations = mDB.getAllStations();
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			mDB.close();
		}
		
		if(mStations != null){
			int pos = 0;
			mEntries = new CharSequence[mStations.size()];
			mStationNumbers = new int[mStations.size()];
			for(StationData current: mStations){
				mEntries[pos] = current.getStationName();
				mStationNumbers[pos++] = current.getStationNumber();
			}
			// An empty station table still yields a list with a single placeholder entry instead
			// of an empty dialog.
			if(mEntries.length == 0){
				mEntries = new CharSequence[1];
				mEntries[0] = "Error";
			}
			mBuilder.setItems(mEntries, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The adapter was closed after loading, so each click reopens it and closes it
					// again in finally.
					try{
						mDB.open();
						mDB.addFavourite(mStationNumbers[which]);
					} catch(Exception e){
						e.printStackTrace();
					} finally{
						mDB.close();
					}
					
				}
				
			});
		}
		return mBuilder.create();
	}

}
