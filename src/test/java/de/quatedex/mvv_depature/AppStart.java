/*
 * Starts the app once and prints its main screen. It polls until tvUpdate gets text, which
 * onPostExecute sets, and then dumps the station name, update time, disruption line and each table
 * row.
 */
package de.quatedex.mvv_depature;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import feed.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test: brings up the feed's stand-in, creates MainActivity as Android
 * starts the launcher, lets the departures load and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		FeedServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView update = (TextView) activity.findViewById(R.id.tvUpdate);
		// Up to 100 rounds of 100 ms, about 10 seconds; each round idles the main looper so a
		// finished task's onPostExecute can run. If nothing arrives, an empty screen is printed.
		for (int i = 0; i < 100 && update.getText().length() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int id : new int[] { R.id.tvStationName, R.id.tvUpdate, R.id.tvDisruption }) {
			System.out.println(((TextView) activity.findViewById(id)).getText());
		}
		TableLayout table = (TableLayout) activity.findViewById(R.id.tableDepatures);
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			StringBuilder line = new StringBuilder();
			for (int cell = 0; cell < row.getChildCount(); cell++) {
				// Each cell is padded to 28 characters so the columns line up; trim drops the
				// padding after the last cell.
				line.append(String.format("%-28s", ((TextView) row.getChildAt(cell)).getText()));
			}
			System.out.println(line.toString().trim());
		}
	}
}
