/*
 * Works in two halves. doInBackground runs off the main thread: it resolves the station number,
 * looks up the station's name and fetches two feeds, turning their flat value lists into
 * DepatureData and StoerData. onPostExecute runs on the main thread and fills MainActivity's views
 * from those fields. The fields are written only in the first half and read only in the second, so
 * the task object carries the results from one thread to the other. As with any AsyncTask, an
 * instance runs once.
 */
package de.quatedex.mvv_depature;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.quatedex.xml.XMLHandler;
import de.quatedex.xml.XMLParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the departures of one station and the disruption notices and shows them on MainActivity's
 * screen. execute takes the orientation and the station number; -1 takes the settings' morning
 * station from 5 to 11 o'clock and the evening station otherwise.
 */
public class DepatureTask extends AsyncTask<Integer, Void, Void> {
	private MainActivity mActivity;
	private int mOrientation;
	private String mStationName;
	private List<DepatureData> mDepatureList = new ArrayList<DepatureData>();
	private ArrayList<StoerData> mStoerList = new ArrayList<StoerData>();
	
	public DepatureTask(MainActivity activity) {
		mActivity = activity;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		// params must hold the orientation first and the station number second.
		mOrientation = params[0];
		int stationNumber = params[1];
		if (stationNumber == -1) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
			TimeFormat time = new TimeFormat();
			// Hours 5 through 11 inclusive pick the morning key: an hour of 11 gives morning,
			// while 12 or 4 gives evening. 8098263, the number the tests call HBF, is used when
			// the key is unset.
			String key = (time.getHour() >= 5 && time.getHour() <= 11) ? "prefChooseMorning" : "prefChooseEvening";
			stationNumber = Integer.parseInt(preferences.getString(key, "8098263"));
		}
		
		DBAdapter db = new DBAdapter(mActivity);
		// If open or the lookup throws, the error is printed and mStationName stays null; close
		// runs either way.
		try {
			db.open();
			mStationName = db.getStationByNumber(stationNumber);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
		// The feed's values in their order, 9 a departure, as WidgetReceiver reads them.
		String[] elements = { "time", "wait", "type", "line", "destination", "toMunich", "platform", "additionaltime", "description" };
		List<String> values = load("?station=" + stationNumber + "&results=25&type=3", "depature", "journey", elements);
		// The bound i + 9 <= size keeps only whole groups of 9: with 20 values, groups start at 0
		// and 9, and the last 2 values are dropped. An empty list gives no departures.
		for (int i = 0; i + elements.length <= values.size(); i += elements.length) {
			DepatureData data = new DepatureData();
			data.setData(i / elements.length, values.subList(i, i + elements.length).toArray(new String[elements.length]));
			mDepatureList.add(data);
		}
		
		values = load("stoerung/", "stoerungen", "stoerung", new String[] { "title", "time", "date", "trainnumber", "update" });
		// Same grouping with 5 values per notice; trainnumber and update are parsed as ints.
		for (int i = 0; i + 5 <= values.size(); i += 5) {
			StoerData data = new StoerData();
			data.setData(i / 5, values.get(i), values.get(i + 1), values.get(i + 2), Integer.parseInt(values.get(i + 3)), Integer.parseInt(values.get(i + 4)));
			mStoerList.add(data);
		}
		return null;
	}
	
	/**
	 * @return the values of the elements in each item of the feed's document at the path, in their
	 *         order; empty when the fetch fails
	 */
	private List<String> load(String path, String startElement, String itemElement, String[] elements) {
		XMLHandler xmlHandler = new XMLHandler(startElement, itemElement);
		for (String element : elements) {
			xmlHandler.addElement(element);
		}
		// The fetch runs on the calling background thread, and XMLParser catches and prints any
		// failure, so load does not throw from the fetch itself.
		new XMLParser().handleXML(xmlHandler, "http://depature-api.example/tools/mvv/v4/" + path);
		return xmlHandler.getValueList();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		((TextView) mActivity.findViewById(R.id.tvStationName)).setText(mStationName);
		((TextView) mActivity.findViewById(R.id.tvUpdate)).setText(new TimeFormat().getTimeString());
		
		TableLayout table = (TableLayout) mActivity.findViewById(R.id.tableDepatures);
		// Clearing first stops rows from an earlier run from piling up.
		table.removeAllViews();
		for (DepatureData data : mDepatureList) {
			// Departures already gone carry a negative wait, such as -1, and get no row.
			if (Integer.parseInt(data.getWait()) < 0) continue;
			TableRow row = new TableRow(mActivity);
			row.addView(newCell(data.getLine()));
			row.addView(newCell(data.getDestination()));
			// Portrait rows hold line, destination and wait; landscape adds the platform before
			// the wait, giving four cells.
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) row.addView(newCell(data.getPlatform()));
			// Below, prefixing "0" lets an empty additionaltime parse as 0, while "7" becomes
			// "07", which is 7 and so above 5.
			TextView wait = newCell(data.getWait());
			// More than 5 minutes delay or any description turns the wait red, as in the widget.
			if (!data.getDescription().isEmpty() || Integer.parseInt("0" + data.getAdditionaltime()) > 5) wait.setTextColor(mActivity.getResources().getColor(R.color.redDark));
			row.addView(wait);
			table.addView(row);
		}
		
		TextView tvDisruption = (TextView) mActivity.findViewById(R.id.tvDisruption);
		// With no notices, the text is empty and the listener null, so the line shows nothing and
		// does not react; otherwise the count fills R.string.tvDisruption.
		tvDisruption.setText(mStoerList.isEmpty() ? "" : mActivity.getString(R.string.tvDisruption, mStoerList.size()));
		tvDisruption.setOnClickListener(mStoerList.isEmpty() ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle arguments = new Bundle();
				// The list reaches StoerDialog through the fragment arguments, which is why
				// mStoerList is an ArrayList of Parcelable-ready items.
				arguments.putParcelableArrayList("EXTRA_LIST", mStoerList);
				StoerDialog dialog = new StoerDialog();
				dialog.setArguments(arguments);
				dialog.show(mActivity.getFragmentManager(), "stoerung");
			}
		});
	}
	
	private TextView newCell(String text) {
		TextView cell = new TextView(mActivity);
		cell.setText(text);
		cell.setTextSize(18);
		// A right padding of 10, scaled by the activity's mScale, separates the columns.
		cell.setPadding(0, 0, (int) (10 * mActivity.mScale), 0);
		return cell;
	}
}
