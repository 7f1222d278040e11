/*
 * Main screen that shows departures for one station and a navigation drawer listing the
 * favourites. onCreate first builds the drawer from the database and styles the header views. It
 * then rewrites the station database if the stored version differs, and picks the station from
 * widget preferences when launched by a widget. Finally it starts a DepatureTask with the
 * orientation and station number. Drawer clicks, the refresh action and orientation changes each
 * start a new DepatureTask for mCurrentStationNumber. Opening the add or delete favourite dialog
 * sets mFavChanged, so the drawer list is rebuilt the next time it opens.
 */
package de.quatedex.mvv_depature;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	public static int currentStation = -1;
	public static int currentLayout = R.layout.activity_main;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private TextView tvDisruption;
	private TextView tvStationName;
	private TextView tvUpdate;
	/**
	 * Station numbers of the favourites in drawer order. Its length is also the number of drawer
	 * rows that count as favourites; rows beyond it are the divider and the action entries.
	 */
	private int[] mFavStationNumbers;
	private DBAdapter mDB;
	/**
	 * Stays -1 unless a widget extra or a favourite click picks a station, and is passed unchanged
	 * to DepatureTask.
	 */
	private int mCurrentStationNumber = -1;
	private boolean mFavChanged = false;
	public float mScale;
	private int mOrientation;
	private Typeface mRobotoThin;
	/**
	 * Set once in onCreate; the menu and drawer handlers read this stored value rather than
	 * querying connectivity again.
	 */
	private boolean mActiveInternet = false;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mOrientation = getResources().getConfiguration().orientation;
		
		// Must run first because it creates mDrawerToggle, which onPostCreate,
		// onOptionsItemSelected and onConfigurationChanged call.
		favouriteList();
		
		mScale = getResources().getDisplayMetrics().density;
		mRobotoThin = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Light.ttf");
		mActiveInternet = checkInternet();
		
		tvStationName = (TextView) findViewById(R.id.tvStationName);
		tvStationName.setTypeface(mRobotoThin);
		tvStationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		tvStationName.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
		
		tvUpdate = (TextView) findViewById(R.id.tvUpdate);
		tvUpdate.setTypeface(mRobotoThin);
		tvUpdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvUpdate.setTextColor(getResources().getColor(R.color.grey));
		
		tvDisruption = (TextView) findViewById(R.id.tvDisruption);
		tvDisruption.setTypeface(mRobotoThin);
		tvDisruption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvDisruption.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
				
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Reads preferences, so it has to stay after the assignment on the previous line.
		checkDBVersion(10);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// A widget launch passes its widget number as "Widgetnumber". The default of 0 means a
			// normal launch, which leaves the station at -1.
			int widgetNumber = extras.getInt("Widgetnumber", 0);
			if(widgetNumber != 0){
				TimeFormat time = new TimeFormat();
				// Per-widget preference keys are the widget number followed by a fixed suffix; for
				// example, widget 7 reads "7_WidgetStationChange", "7_WidgetEvening" and
				// "7_WidgetMorning".
				boolean changeStationByTime = preferences.getBoolean(widgetNumber+"_WidgetStationChange", true);
				if(changeStationByTime){
					// Hours 12 to 23 and 0 to 4 pick the evening station, and hours 5 to 11 the
					// morning one; for example, hour 3 gives evening and hour 8 gives morning. The
					// stored values are strings, and parseInt throws if one is not numeric.
					if(time.getHour() >= 12 || (time.getHour() >= 0 && time.getHour() <= 4)){
						mCurrentStationNumber = Integer.parseInt(preferences.getString(widgetNumber+"_WidgetEvening", "8098263"));
					} else {
						mCurrentStationNumber = Integer.parseInt(preferences.getString(widgetNumber+"_WidgetMorning", "8098263"));
					}
				} else {
					mCurrentStationNumber = Integer.parseInt(preferences.getString(widgetNumber+"_WidgetMorning", "8098263"));
				}
				
			}
		}
		
		if(mActiveInternet){
			new DepatureTask(this).execute(mOrientation, mCurrentStationNumber);
		} else {
			Toast.makeText(getApplicationContext(), R.string.toastNoConnection, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance, so the home icon opens and closes the drawer
		// instead of reaching the switch.
		if(mDrawerToggle.onOptionsItemSelected(item)){
			return true;
		}
		
		switch (item.getItemId()){
			case R.id.action_refresh:
				if(mActiveInternet){
					tvUpdate.setText(R.string.tvUpdate);
					new DepatureTask(this).execute(mOrientation, mCurrentStationNumber);
				} else {
					Toast.makeText(getApplicationContext(), R.string.toastNoConnection, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.action_settings:
				Intent isettings = new Intent(this, PreferencesActivity.class);
				startActivity(isettings);
				return true;
			case R.id.action_info:
				InfoDialog infoDialog = new InfoDialog();
				infoDialog.show(getFragmentManager(), "info");
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onBackPressed(){
		// Ends the whole process instead of finishing the activity, so no state survives and the
		// next launch runs onCreate from scratch.
		System.exit(0);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Aligns the drawer indicator with the drawer's open or closed state after restore; this
		// needs the mDrawerToggle created in onCreate.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// When this callback is delivered, the activity is not recreated, so departures are
		// fetched again here with the new orientation.
		mOrientation = newConfig.orientation;
		new DepatureTask(this).execute(mOrientation, mCurrentStationNumber);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
   * Check Database-Version and update Database if necessary. For example add new stations or change station names.
   * Check by comparing current Database-Version which is saved in an integer with Shared Preferences and
   * newest Version. If they differ the Database will be rewritten and the new Version saved to Shared Preferences.
   * Favorites will be transferred to the new Database. 
   *
   * @param currentVersion
   */
	private void checkDBVersion(int currentVersion){
		// The default of 0 means a first run always differs from the requested version and
		// triggers the rewrite.
		int dbVersion = preferences.getInt("databaseVersion", 0);
		List<StationData> backupFavourites = null;
		
		mDB = new DBAdapter(this);
		// Order matters: favourites are read before rewriteDataBase and re-added by station number
		// after it, so they carry over into the rewritten database.
		if(dbVersion != currentVersion){
			
			//get old Favorites to keep them during database rewriting
			try{
				mDB.open();
				backupFavourites = mDB.getFavourites();
			} catch(Exception e){
				e.printStackTrace();
			} finally{
				mDB.close();
			}
			
			// initializing Database (rewrite Database to newest order)
			DBHelper mDBHelper = new DBHelper(getApplicationContext());
			
			try{
				mDBHelper.rewriteDataBase();
				
				//saving new Database Version to Shared Preferences
				SharedPreferences.Editor editor = preferences.edit();
				// Stored only after rewriteDataBase returns normally, so a failed rewrite is tried
				// again on the next start.
				editor.putInt("databaseVersion", currentVersion);
				editor.commit();
			} catch (Exception e){
				e.printStackTrace();
			} finally{
				mDBHelper.close();
			}
			
			mDB = new DBAdapter(this);
			try{
				mDB.open();
				for(StationData current: backupFavourites){
					mDB.addFavourite(current.getStationNumber());
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally{
				mDB.close();
			}
		}
	}
	
	/**
   * Create a ListView of Favorite Stations. After the Favorites follows a Dividing Line and at the Bottom another
   * two Entries for Favorite creating and Settings. Complete ListView (including Dividing Line) have an ItemClickListener
   * for single click and long click. 
   */
	private void favouriteList(){
		// Also called from onDrawerOpened when mFavChanged is set, which replaces the adapter,
		// both listeners and mDrawerToggle with new ones.
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		List<StationData> favourites = new ArrayList<StationData>();
		
		mDB = new DBAdapter(this);
		try{
			mDB.open();
			favourites = mDB.getFavourites();
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			mDB.close();
		}
		
		
		if(favourites.size()>0){
			int pos = 0;
			// With n favourites, rows 0 to n-1 are favourites, row n is the divider, row n+1 adds
			// a favourite and row n+2 opens settings. selectItem relies on these last two
			// positions.
			String[] entries = new String[favourites.size()+3];
			mFavStationNumbers = new int[favourites.size()];
			
			for(StationData current:favourites){
				entries[pos] = current.getStationName();
				mFavStationNumbers[pos++] = current.getStationNumber();
			}
			entries[pos++] = "------------------------";
			entries[pos++] = getResources().getString(R.string.favAddNew);
			entries[pos++] = getResources().getString(R.string.action_settings);
			
			mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, entries));
		} else {
			// An empty array makes every row fail the favourite checks in selectItem and in the
			// long-click listener.
			mFavStationNumbers = new int[0];
			String[] entries = new String[2];
			entries[0] = getResources().getString(R.string.favAddNew);
			entries[1] = getResources().getString(R.string.action_settings);
			mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, entries));
		}
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mDrawerList.setOnItemLongClickListener(new DrawerItemLongClickListener());
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){
			@Override
			public void onDrawerClosed(View view){
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}
			
			@Override
			public void onDrawerOpened(View drawerView){
				// The rebuild waits until the drawer next opens, because the add and delete
				// dialogs change the database only later, when the user clicks in them.
				if(mFavChanged){
					favouriteList();
					mFavChanged = false;
				}
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			selectItem(position);
		}
	}
	
	private class DrawerItemLongClickListener implements ListView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
			TextView rowView = (TextView) view;
			
			// Only favourite rows open the delete dialog; the divider and action rows lie beyond
			// the end of mFavStationNumbers. The row's text becomes the station name shown in the
			// confirmation.
			if(mFavStationNumbers.length > position){
				FavouriteDelete deleteDialog = new FavouriteDelete();
				deleteDialog.setData(getApplicationContext(), mFavStationNumbers[position], rowView.getText().toString());
				deleteDialog.show(getFragmentManager(), "favorites");
				mDrawerLayout.closeDrawer(mDrawerList);
				// Marks the list for a rebuild even if the user then cancels the deletion.
				mFavChanged = true;
			}
			// Consumed, so that the release fires no item click as well.
			return true;
		}
	}
	
	private boolean checkInternet(){
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		// No active network, or one that is not connected or not available, counts as offline.
		if(i == null || !i.isConnected() || !i.isAvailable()){
			return false;
		}
		return true;
	}
	
	/**
   * Item-Click-Listener on a Favorite in the ListView. Update Timetable for selected Station.
   * For Favorite create Favorite-Dialog and for Settings open Preference-Activity.
   *
   * @param position
   */
	private void selectItem(int position){
		if(mActiveInternet){
			// Positions are counted from the end, so they work with and without favourites. For
			// example, with two favourites the count is 5: settings is 4, add is 3, the divider at
			// 2 fails the length check, and the favourites are 0 and 1.
			if(position == mDrawerList.getCount()-1){
				Intent isettings = new Intent(this, PreferencesActivity.class);
				startActivity(isettings);
			} else if(position == (mDrawerList.getCount()-2)){
				FavouriteDialog mFav = new FavouriteDialog();
				mFav.show(getFragmentManager(), "bla");
				mFavChanged = true;
			} else {
				if(mFavStationNumbers.length > position){
					tvUpdate.setText(R.string.tvUpdate);
					mCurrentStationNumber = mFavStationNumbers[position];
					new DepatureTask(this).execute(mOrientation, mCurrentStationNumber);
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.toastNoConnection, Toast.LENGTH_LONG).show();
		}
		
		
		// Runs even when offline, so the drawer still closes and marks the tapped row.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
}
