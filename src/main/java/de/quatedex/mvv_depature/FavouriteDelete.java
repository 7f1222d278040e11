/*
 * Shows a yes/no confirmation for removing one favourite station and, on the positive button,
 * deletes it by station number through DBAdapter. setData must be called before the dialog is
 * shown, because onCreateDialog builds the message from the stored name and the click handler uses
 * the stored number and context. Name and number are also kept in the arguments, so that a dialog
 * that the system recreates, e.g. after a rotation, has them again.
 */
package de.quatedex.mvv_depature;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class FavouriteDelete extends DialogFragment {
	
	private String	mStationName;
	private int		mStationNumber;
	private DBAdapter mDB;
	private Context mContext;
	
	/**
   * Set some data for the Dialog like StationName, StationNumber and Application Context
   * @param context
   * @param station
   * @param name
   */
	public void setData(Context context, int station, String name){
		mStationName = name;
		mStationNumber = station;
		mContext = context;
		Bundle arguments = new Bundle();
		arguments.putInt("station", station);
		arguments.putString("name", name);
		setArguments(arguments);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		if(mContext == null){
			mContext = getActivity().getApplicationContext();
			mStationNumber = getArguments().getInt("station");
			mStationName = getArguments().getString("name");
		}
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(R.string.favDeleteStation);
		mBuilder.setMessage("Wollen Sie \""+mStationName+"\" wirklich aus Ihren Favoriten löschen?");
		mBuilder.setPositiveButton(R.string.favDeleteConfirm, new confirmListener());
		// Both buttons share one listener class, which acts only on BUTTON_POSITIVE, so the
		// negative button just dismisses the dialog.
		mBuilder.setNegativeButton(R.string.favDeleteCancel, new confirmListener());
		return mBuilder.create();
	}
	
	/**
   * Delete Station from Favorites-Database if User confirm with positive Button.
   * If User choose negative Button or cancel the Dialog nothing happen
   *
   */
	private class confirmListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(DialogInterface.BUTTON_POSITIVE == which){
				// A fresh adapter is opened for each confirmation and closed in finally, even when
				// the delete throws.
				mDB = new DBAdapter(mContext);
				try{
					mDB.open();
					mDB.deleteFavourite(mStationNumber);
				} catch(Exception e){
					e.printStackTrace();
				} finally{
					mDB.close();
				}
			}
			
		}
		
	}

}
