/*
 * Drives MainActivity and its dialogs through Robolectric against FeedServer. The clock is fixed
 * through the feed.time property, and the disruption notices come from a temporary file whose path
 * the stoerungen property carries. setUp makes AsyncTask work run inline, so one idle of the main
 * looper carries a load through to the screen. The static helpers below do that idling and are
 * shared with WidgetTest. Favourites are seeded and read back through DBAdapter directly.
 */
package de.quatedex.mvv_depature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import feed.FeedServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 10 of the main screen, each started as Android starts it, against the feed's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Station numbers used across the tests; HBF also matches DepatureTask's fallback number.
	 */
	static final int HBF = 8098263, PASING = 8004158, OST = 8000262;
	/**
	 * A fresh folder for each test, so each notice file starts empty.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private Context context = RuntimeEnvironment.getApplication();
	private File notices;

	@Before
	public void setUp() throws Exception {
		FeedServer.start();
		// One minute after S3 and S8 leave Hbf for the east: the feed then lists them with a wait of -1.
		System.setProperty("feed.time", "08:03");
		notices = folder.newFile();
		// Tests write notice lines such as "8;18.12.2026;07:45;Bauarbeiten" into this file.
		System.setProperty("stoerungen", notices.getPath());
		// Runnable::run executes doInBackground on the calling thread at execute, so only the
		// posted result waits for the looper to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static MainActivity start(Intent intent) {
		// setup takes the activity through its start-up callbacks, which start the load; the idle
		// then delivers its result to the screen.
		return idle(Robolectric.buildActivity(MainActivity.class, intent).setup()).get();
	}

	static <T> T idle(T anything) {
		shadowOf(Looper.getMainLooper()).idle();
		return anything;
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The view under root that shows the text. */
	static TextView find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws when nothing under root shows the text; otherwise the first match wins.
		return (TextView) found.get(0);
	}

	private void addFavourite(int station) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		db.addFavourite(station);
		db.close();
	}

	private List<String> favourites() {
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<String> names = new ArrayList<String>();
		for (StationData station : db.getFavourites()) names.add(station.getStationName());
		db.close();
		return names;
	}

	private DialogFragment dialog(MainActivity activity, String tag) {
		// Showing a DialogFragment commits a transaction, and executing it first lets
		// findFragmentByTag see the dialog; the result is null when no dialog has that tag.
		activity.getFragmentManager().executePendingTransactions();
		return idle((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag));
	}

	@Test
	public void startShowsTheDeparturesOfHbfWithDelayedLinesInRed() throws Exception {
		Files.write(notices.toPath(), "8;18.12.2026;07:45;Bauarbeiten\n".getBytes("UTF-8"));
		MainActivity activity = start(null);

		assertEquals("München Hbf (tief)", text(activity.findViewById(R.id.tvStationName)));
		assertTrue(text(activity.findViewById(R.id.tvUpdate)).matches("\\d\\d:\\d\\d:\\d\\d"));
		List<String> waits = new ArrayList<String>();
		// The expected rows come from the same feed document the task reads, dropping waits that
		// start with "-".
		Matcher wait = Pattern.compile("<wait>(-?\\d+)</wait>").matcher(FeedServer.depature("" + HBF, 25, 3));
		while (wait.find()) if (!wait.group(1).startsWith("-")) waits.add(wait.group(1));
		TableLayout table = (TableLayout) activity.findViewById(R.id.tableDepatures);
		// At 08:03 some departures have negative waits, so fewer than 25 remain.
		assertTrue(waits.size() < 25);
		assertEquals(waits.size(), table.getChildCount());
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			// Portrait rows: line, destination, wait.
			assertEquals(3, row.getChildCount());
			assertEquals(waits.get(i), text(row.getChildAt(2)));
			boolean red = ((TextView) row.getChildAt(2)).getCurrentTextColor() == activity.getResources().getColor(R.color.redDark);
			// With the notice written above, only S8 rows are expected to show a red wait.
			assertEquals(text(row.getChildAt(0)).equals("S8"), red);
		}
	}

	@Test
	public void aStaleDatabaseIsRewrittenAndKeepsItsFavourites() {
		addFavourite(PASING);
		// A stored version of 9 marks the database as stale; afterwards MainActivity is expected
		// to have stored 10.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("databaseVersion", 9).commit();
		// Renaming every station shows whether the tables were rebuilt: the favourite comes back
		// under its real name only after the stations are reloaded from the raw file.
		new DBHelper(context).getWritableDatabase().execSQL("UPDATE stations SET name = 'alt'");

		start(null);

		assertEquals(Arrays.asList("München-Pasing"), favourites());
		assertEquals(10, PreferenceManager.getDefaultSharedPreferences(context).getInt("databaseVersion", 0));
	}

	@Test
	public void offlineStartAndRefreshOnlyToast() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);

		// One toast for the start and one for the refresh.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Keine Verbindung", ShadowToast.getTextOfLatestToast());
		// No load runs offline, so the station name and the table stay empty.
		assertEquals("", text(activity.findViewById(R.id.tvStationName)));
		assertEquals(0, ((TableLayout) activity.findViewById(R.id.tableDepatures)).getChildCount());
	}

	@Test
	public void refreshShowsTheUpdateLineThenFreshDepartures() {
		MainActivity activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		// Until the looper idles, tvUpdate holds the placeholder string; the time replaces it once
		// the result is delivered.
		assertEquals(activity.getString(R.string.tvUpdate), text(activity.findViewById(R.id.tvUpdate)));

		idle(activity);
		assertTrue(text(activity.findViewById(R.id.tvUpdate)).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(((TableLayout) activity.findViewById(R.id.tableDepatures)).getChildCount() > 0);
	}

	@Test
	public void tappingAFavouriteLoadsItsDepartures() {
		addFavourite(PASING);
		MainActivity activity = start(null);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// With one favourite, the drawer has 4 rows and the favourite is first.
		assertEquals(4, drawer.getCount());

		idle(drawer.performItemClick(null, 0, 0));
		assertEquals("München-Pasing", text(activity.findViewById(R.id.tvStationName)));
	}

	@Test
	public void anAddedFavouriteIsInTheDrawerWhenItNextOpens() {
		MainActivity activity = start(null);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// The second-to-last row opens the add dialog, tagged "bla", which lists the 12 stations.
		drawer.performItemClick(null, drawer.getCount() - 2, 0);
		AlertDialog dialog = (AlertDialog) dialog(activity, "bla").getDialog();
		assertEquals(12, dialog.getListView().getCount());
		int holzkirchen = 0;
		while (!dialog.getListView().getItemAtPosition(holzkirchen).equals("Holzkirchen")) holzkirchen++;
		// Picking Holzkirchen is expected to store it as a favourite.
		idle(dialog.getListView().performItemClick(null, holzkirchen, 0));

		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		layout.openDrawer(GravityCompat.START);
		// Lets the slide run out: the first computeScroll reaches the end, the second settles it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		layout.computeScroll();
		layout.computeScroll();
		idle(layout);
		// The list is looked up again once the drawer is open; it should hold Holzkirchen first
		// and 4 rows, as with one favourite.
		drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals("Holzkirchen", drawer.getItemAtPosition(0));
		assertEquals(4, drawer.getCount());
	}

	@Test
	public void aLongPressAsksBeforeAFavouriteIsDeleted() {
		addFavourite(PASING);
		ActivityController<MainActivity> controller = idle(Robolectric.buildActivity(MainActivity.class).setup());
		MainActivity activity = controller.get();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Here only row 0 is a favourite, so a long press on any later row must open no dialog.
		for (int row = 1; row < drawer.getCount(); row++) {
			drawer.getOnItemLongClickListener().onItemLongClick(drawer, drawer.getAdapter().getView(row, null, drawer), row, 0);
			assertNull(dialog(activity, "favorites"));
		}
		// NEGATIVE comes first and must keep the favourite, which the next round's check confirms;
		// POSITIVE then deletes it.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			assertEquals(Arrays.asList("München-Pasing"), favourites());
			drawer.getOnItemLongClickListener().onItemLongClick(drawer, drawer.getAdapter().getView(0, null, drawer), 0, 0);
			// Before yes the screen is recreated, as Android does, while the dialog asks.
			if (button == DialogInterface.BUTTON_POSITIVE) activity = idle(controller.recreate()).get();
			// After the recreate, the new activity's fragment manager must still hold the dialog,
			// and its yes must still delete.
			AlertDialog ask = (AlertDialog) dialog(activity, "favorites").getDialog();
			// The question quotes the station name.
			assertTrue(shadowOf(ask).getMessage().toString().contains("\"München-Pasing\""));
			idle(ask.getButton(button).performClick());
		}
		assertEquals(0, favourites().size());
	}

	@Test
	public void settingsListEveryStationAndTheirChoiceSteersTheStart() {
		MainActivity activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, drawer.getCount() - 1, 0);
		// The settings menu item and the last drawer row start the same activity.
		assertEquals(settings.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());

		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
		// Both choices offer the 12 stations.
		assertEquals(12, ((ListPreference) preferences.findPreference("prefChooseMorning")).getEntries().length);
		assertEquals(12, ((ListPreference) preferences.findPreference("prefChooseEvening")).getEntryValues().length);

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefChooseMorning", "" + PASING).putString("prefChooseEvening", "" + OST).commit();
		int hour = new TimeFormat().getHour();
		// Same hour rule as DepatureTask, 5 to 11 picks the morning choice; the test reads the
		// hour itself, so it passes at any time of day.
		assertEquals(hour >= 5 && hour <= 11 ? "München-Pasing" : "München Ost", text(start(null).findViewById(R.id.tvStationName)));
	}

	@Test
	public void infoShowsItsTextsInRobotoLight() {
		MainActivity activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.action_info);
		// Looks up the TextView that shows the widget info text inside the info dialog's window.
		TextView info = find(dialog(activity, "info").getDialog().getWindow().getDecorView(), activity.getString(R.string.manual_widgetInfo));

		ShadowLegacyTypeface font = Shadow.extract(info.getTypeface());
		assertEquals("Roboto-Light.ttf", font.getFontDescription().getFamilyName());
	}

	@Test
	public void theDisruptionLineCountsTheNoticesAndOpensThem() throws Exception {
		Files.write(notices.toPath(), "8;18.12.2026;07:45;Bauarbeiten\n1;18.12.2026;07:50;Weichen- & Signalstörung\n".getBytes("UTF-8"));
		MainActivity activity = start(null);
		TextView disruption = (TextView) activity.findViewById(R.id.tvDisruption);
		// Two notice lines give the count 2.
		assertEquals("Störungsmeldungen: 2", text(disruption));

		disruption.performClick();
		View dialog = dialog(activity, "stoerung").getDialog().getWindow().getDecorView();
		// Each notice shows its title and a line with its time.
		for (String shown : new String[] { "Bauarbeiten", "Weichen- & Signalstörung", "Zeit der Meldung: 07:45", "Zeit der Meldung: 07:50" }) {
			assertEquals(shown, text(find(dialog, shown)));
		}

		// An empty notice file and a refresh clear the line; with no listener left, a click
		// returns false.
		Files.write(notices.toPath(), new byte[0]);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		assertEquals("", text(idle(disruption)));
		assertTrue(!disruption.performClick());
	}

	@Test
	public void turningThePhoneLoadsAgainWithThePlatforms() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Configuration landscape = new Configuration(context.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The configuration change recreates the activity, which loads again in landscape.
		idle(controller.configurationChange(landscape));

		TableRow row = (TableRow) ((TableLayout) controller.get().findViewById(R.id.tableDepatures)).getChildAt(0);
		assertEquals(4, row.getChildCount());
		// The platform is the third of four cells; the feed's platforms here are 1 or 2.
		assertTrue(text(row.getChildAt(2)).matches("[12]"));
	}

	@Test
	public void aWidgetStartShowsTheWidgetsStation() {
		// Widget 7 has no station-change flag and follows the hour; widget 8 has it turned off and
		// keeps its morning station at any hour.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("7_WidgetMorning", "" + PASING).putString("7_WidgetEvening", "" + OST)
				.putBoolean("8_WidgetStationChange", false).putString("8_WidgetMorning", "" + PASING).putString("8_WidgetEvening", "" + OST).commit();
		int hour = new TimeFormat().getHour();
		Intent intent = new Intent(context, MainActivity.class);
		assertEquals(hour >= 5 && hour <= 11 ? "München-Pasing" : "München Ost", text(start(intent.putExtra("Widgetnumber", 7)).findViewById(R.id.tvStationName)));
		assertEquals("München-Pasing", text(start(intent.putExtra("Widgetnumber", 8)).findViewById(R.id.tvStationName)));
	}
}
