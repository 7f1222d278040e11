/*
 * Exercises the home-screen widget through Robolectric's app-widget shadow. setUp creates one
 * WidgetProvider widget. Each test stores that widget's preferences under keys prefixed with its
 * id, such as id + "_WidgetMorning", and then sends the update broadcast, which WidgetProvider
 * turns into one "UPDATE_DATA" intent for WidgetReceiver. As in MainActivityTest, AsyncTask work
 * runs inline and the shared idle delivers the results, so the view read right after update()
 * already shows the load.
 */
package de.quatedex.mvv_depature;

import static de.quatedex.mvv_depature.MainActivityTest.idle;
import static de.quatedex.mvv_depature.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import feed.FeedServer;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 12 to 14: the widget, started as Android starts it, against the feed's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private Context context = RuntimeEnvironment.getApplication();
	/**
	 * Hosts the widget and renders its remote views into a View the tests can read.
	 */
	private ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	private int id;

	@Before
	public void setUp() throws Exception {
		FeedServer.start();
		// Same fixed feed time as MainActivityTest.
		System.setProperty("feed.time", "08:03");
		System.setProperty("stoerungen", folder.newFile().getPath());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// createWidget has the provider's onUpdate run for the new id; idling lets that first load
		// finish before a test begins.
		id = idle(widgets.createWidget(WidgetProvider.class, R.layout.widget));
	}

	/** Android's APPWIDGET_UPDATE to the provider, then the widget as it shows. */
	private View update() {
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, WidgetProvider.class);
		// Naming WidgetProvider by class delivers the broadcast to it directly; the id array is
		// what onUpdate loops over.
		context.sendBroadcast(update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		return idle(widgets.getViewFor(id));
	}

	@Test
	public void configureStoresTheSettingsAndSetsOffTheFirstUpdate() {
		// The configure screen reads the widget's id from this extra.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra("appWidgetId", id);
		ActivityController<WidgetPreferences> controller = Robolectric.buildActivity(WidgetPreferences.class, configure).setup();
		WidgetPreferences activity = controller.get();
		WidgetPrefsFragment fragment = (WidgetPrefsFragment) activity.getFragmentManager().findFragmentById(R.id.displayPrefs);
		assertEquals(12, ((ListPreference) fragment.findPreference("prefWidgetMorning")).getEntries().length);
		assertEquals(12, ((ListPreference) fragment.findPreference("prefWidgetEvening")).getEntryValues().length);
		// Until save is pressed, the result stays canceled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		((ListPreference) fragment.findPreference("prefWidgetMorning")).setValue("8004158");
		((ListPreference) fragment.findPreference("prefWidgetType")).setValue("1");
		((CheckBoxPreference) fragment.findPreference("prefWidgetStationChange")).setChecked(false);
		// Save is expected to store the choices under id-prefixed keys, set RESULT_OK with the id
		// and start the first update.
		idle(activity.findViewById(R.id.widget_settings_save).performClick());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
		assertEquals("8004158", preferences.getString(id + "_WidgetMorning", null));
		assertEquals("1", preferences.getString(id + "_WidgetType", null));
		// The direction was never chosen, so "all" is stored as the default.
		assertEquals("all", preferences.getString(id + "_WidgetSortToMunich", null));
		// The first update has already run, showing the chosen morning station.
		assertEquals("München-Pasing", text(widgets.getViewFor(id).findViewById(R.id.station_name_widget)));
	}

	@Test
	public void updateShowsTheWidgetsTypeAndDirectionWithDelaysInRed() throws Exception {
		Files.write(new java.io.File(System.getProperty("stoerungen")).toPath(), "8;18.12.2026;07:45;Bauarbeiten\n".getBytes("UTF-8"));
		// With station change off, the morning station is used at any hour; type 1 and direction 0
		// narrow what the widget lists.
		preferences.edit().putBoolean(id + "_WidgetStationChange", false).putString(id + "_WidgetMorning", "8004158")
				.putString(id + "_WidgetType", "1").putString(id + "_WidgetSortToMunich", "0").commit();
		View widget = update();

		assertEquals("München-Pasing", text(widget.findViewById(R.id.station_name_widget)));
		assertTrue(text(widget.findViewById(R.id.widget_loading)).matches("\\d\\d:\\d\\d:\\d\\d"));
		// The first row shows a train icon.
		assertTrue(((ImageView) widget.findViewById(R.id.train_1)).getDrawable() != null);
		int[] destinations = { R.id.dest_1, R.id.dest_2, R.id.dest_3, R.id.dest_4, R.id.dest_5, R.id.dest_6, R.id.dest_7, R.id.dest_8 };
		int[] waits = { R.id.time_1, R.id.time_2, R.id.time_3, R.id.time_4, R.id.time_5, R.id.time_6, R.id.time_7, R.id.time_8 };
		// Each of the 8 rows must head for Mammendorf or Herrsching, and only the Herrsching rows
		// turn red.
		for (int row = 0; row < 8; row++) {
			String destination = text(widget.findViewById(destinations[row]));
			assertTrue(destination, destination.equals("Mammendorf") || destination.equals("Herrsching"));
			int color = ((TextView) widget.findViewById(waits[row])).getCurrentTextColor();
			assertEquals(destination.equals("Herrsching"), color == context.getResources().getColor(R.color.redDark));
		}

		// A different station, type 2 and direction "all" change the first destination.
		preferences.edit().putString(id + "_WidgetMorning", "8000119").putString(id + "_WidgetType", "2").putString(id + "_WidgetSortToMunich", "all").commit();
		assertEquals("Holzkirchen", text(update().findViewById(R.id.dest_1)));
	}

	@Test
	public void offlineTheWidgetSaysSo() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View widget = update();
		// Offline, the widget still names the station, here the one shown when no choice is
		// stored, and its status line reports the missing connection.
		assertEquals("München Hbf (tief)", text(widget.findViewById(R.id.station_name_widget)));
		assertEquals("keine Verbindung", text(widget.findViewById(R.id.widget_loading)));
	}

	@Test
	public void tapsOpenTheAppForTheWidgetAndLoadAgain() {
		View widget = update();
		// Tapping the widget body starts MainActivity with the widget's id in Widgetnumber.
		widget.findViewById(R.id.widget_root).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getIntExtra("Widgetnumber", 0));

		preferences.edit().putBoolean(id + "_WidgetStationChange", false).putString(id + "_WidgetMorning", "8000262").commit();
		// The status line also reloads: after the settings change, a tap shows the new station.
		idle(widget.findViewById(R.id.widget_loading).performClick());
		assertEquals("München Ost", text(widgets.getViewFor(id).findViewById(R.id.station_name_widget)));
	}
}
