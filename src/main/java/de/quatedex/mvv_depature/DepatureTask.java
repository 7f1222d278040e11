package de.quatedex.mvv_depature;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.quatedex.xml.XMLHandler;
import de.quatedex.xml.XMLParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the departures of one station and shows them on MainActivity's screen. execute takes the
 * orientation and the station number; -1 takes the settings' morning station from 5 to 11 o'clock
 * and the evening station otherwise.
 */
public class DepatureTask extends AsyncTask<Integer, Void, Void> {
	private MainActivity mActivity;
	private int mOrientation;
	private String mStationName;
	private List<DepatureData> mDepatureList = new ArrayList<DepatureData>();
	
	public DepatureTask(MainActivity activity) {
		mActivity = activity;
	}
	
	@Override
	protected Void doInBackground(Integer... params) {
		mOrientation = params[0];
		int stationNumber = params[1];
		if (stationNumber == -1) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
			TimeFormat time = new TimeFormat();
			String key = (time.getHour() >= 5 && time.getHour() <= 11) ? "prefChooseMorning" : "prefChooseEvening";
			stationNumber = Integer.parseInt(preferences.getString(key, "8098263"));
		}
		
		DBAdapter db = new DBAdapter(mActivity);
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
		XMLHandler xmlHandler = new XMLHandler("depature", "journey");
		for (String element : elements) {
			xmlHandler.addElement(element);
		}
		new XMLParser().handleXML(xmlHandler, "http://depature-api.example/tools/mvv/v4/?station=" + stationNumber + "&results=25&type=3");
		List<String> values = xmlHandler.getValueList();
		for (int i = 0; i + elements.length <= values.size(); i += elements.length) {
			DepatureData data = new DepatureData();
			data.setData(i / elements.length, values.subList(i, i + elements.length).toArray(new String[elements.length]));
			mDepatureList.add(data);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		((TextView) mActivity.findViewById(R.id.tvStationName)).setText(mStationName);
		((TextView) mActivity.findViewById(R.id.tvUpdate)).setText(new TimeFormat().getTimeString());
		
		TableLayout table = (TableLayout) mActivity.findViewById(R.id.tableDepatures);
		table.removeAllViews();
		for (DepatureData data : mDepatureList) {
			if (Integer.parseInt(data.getWait()) < 0) continue;
			TableRow row = new TableRow(mActivity);
			row.addView(newCell(data.getLine()));
			row.addView(newCell(data.getDestination()));
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) row.addView(newCell(data.getPlatform()));
			TextView wait = newCell(data.getWait());
			// More than 5 minutes delay or any description turns the wait red, as in the widget.
			if (!data.getDescription().isEmpty() || Integer.parseInt("0" + data.getAdditionaltime()) > 5) wait.setTextColor(mActivity.getResources().getColor(R.color.redDark));
			row.addView(wait);
			table.addView(row);
		}
	}
	
	private TextView newCell(String text) {
		TextView cell = new TextView(mActivity);
		cell.setText(text);
		cell.setTextSize(18);
		cell.setPadding(0, 0, (int) (10 * mActivity.mScale), 0);
		return cell;
	}
}
