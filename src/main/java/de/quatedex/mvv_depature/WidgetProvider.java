package de.quatedex.mvv_depature;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget: each update asks WidgetReceiver to load the departures of each widget.
 */
public class WidgetProvider extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			context.sendBroadcast(updateData(context, appWidgetId));
		}
	}
	
	/**
	 * The broadcast "UPDATE_DATA" for one widget; it names WidgetReceiver, since Android gives a
	 * manifest receiver no implicit broadcast.
	 */
	public static Intent updateData(Context context, int appWidgetId) {
		Intent intent = new Intent(context, WidgetReceiver.class);
		intent.setAction("UPDATE_DATA");
		intent.putExtra("appWidgetId", appWidgetId);
		return intent;
	}
}
