/*
 * Builds a help and info dialog entirely in code. A ScrollView wraps a TableLayout, and TextViews
 * are added to it one after another, so their order in the method is their order on screen. The
 * text alternates between section headings and body text. Headings are 18sp, dark blue and have 25
 * pixels of top spacing. Body text is 15sp and black. Every view uses the Roboto Light font loaded
 * from assets. Most texts come from string resources, while the contact and data-source lines are
 * literal strings.
 */
package de.quatedex.mvv_depature;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

public class InfoDialog extends DialogFragment {
	/**
	 * Loaded from assets again on each onCreateDialog call and shared by every TextView in the
	 * dialog.
	 */
	private Typeface mRobotoThin;
	private float mScale;
	
	/**
	 * Build a Dialog with Infos for manual Update, Widget, Author, Data Source etc.
	 *
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Context mContext = getActivity().getApplicationContext();
		// Roboto Light as Typeface for Font in TextViews
		mRobotoThin = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
		mScale = getResources().getDisplayMetrics().density;
		
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(R.string.manual_title);
		
		// The table can be taller than the dialog, so it sits inside a ScrollView, which accepts
		// only one direct child.
		ScrollView scroll = new ScrollView(mContext);
		
		TableLayout table = new TableLayout(mContext);
		
		// The opening body text has no heading and no top padding, so it sits directly under the
		// dialog title.
		TextView tvManualUpdating = new TextView(mContext);
		tvManualUpdating.setText(mContext.getResources().getString(R.string.manual_updating));
		tvManualUpdating.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvManualUpdating.setTextColor(mContext.getResources().getColor(R.color.black));
		tvManualUpdating.setTypeface(mRobotoThin);
		table.addView(tvManualUpdating);
		
		TextView tvManualWidgetTitle = new TextView(mContext);
		tvManualWidgetTitle.setText(mContext.getResources().getString(R.string.manual_widgetTitle));
		tvManualWidgetTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvManualWidgetTitle.setTextColor(mContext.getResources().getColor(R.color.blueDark));
		tvManualWidgetTitle.setTypeface(mRobotoThin);
		// setPadding takes raw pixels, so the 25-pixel gap above each heading is not scaled by
		// screen density.
		tvManualWidgetTitle.setPadding(0, 25, 0, 0);
		table.addView(tvManualWidgetTitle);
		
		TextView tvManualWidgetInfo = new TextView(mContext);
		tvManualWidgetInfo.setText(mContext.getResources().getString(R.string.manual_widgetInfo));
		tvManualWidgetInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvManualWidgetInfo.setTextColor(mContext.getResources().getColor(R.color.black));
		tvManualWidgetInfo.setTypeface(mRobotoThin);
		table.addView(tvManualWidgetInfo);
		
		
		TextView tvManualIdeaTitle = new TextView(mContext);
		tvManualIdeaTitle.setText(mContext.getResources().getString(R.string.manual_ideaTitle));
		tvManualIdeaTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvManualIdeaTitle.setTextColor(mContext.getResources().getColor(R.color.blueDark));
		tvManualIdeaTitle.setTypeface(mRobotoThin);
		tvManualIdeaTitle.setPadding(0, 25, 0, 0);
		table.addView(tvManualIdeaTitle);
		
		TextView tvManualIdeaInfo = new TextView(mContext);
		// Multi-line literal text; unlike most sections it is not looked up from resources, so it
		// is the same in every locale.
		tvManualIdeaInfo.setText("Jonas Muster\ninfo@appdev.example\nhttp://appdev.example");
		tvManualIdeaInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvManualIdeaInfo.setTextColor(mContext.getResources().getColor(R.color.black));
		tvManualIdeaInfo.setTypeface(mRobotoThin);
		table.addView(tvManualIdeaInfo);
		
		
		TextView tvManualDataTitle = new TextView(mContext);
		tvManualDataTitle.setText(mContext.getResources().getString(R.string.manual_dataTitle));
		tvManualDataTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvManualDataTitle.setTextColor(mContext.getResources().getColor(R.color.blueDark));
		tvManualDataTitle.setTypeface(mRobotoThin);
		tvManualDataTitle.setPadding(0, 25, 0, 0);
		table.addView(tvManualDataTitle);
		
		TextView tvManualDataInfo = new TextView(mContext);
		// The data-source text is also a literal, locale-independent two-line string.
		tvManualDataInfo.setText("Deutsche Bahn AG\nhttp://reiseauskunft.bahn.de/bin/bhftafel.exe");
		tvManualDataInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvManualDataInfo.setTextColor(mContext.getResources().getColor(R.color.black));
		tvManualDataInfo.setTypeface(mRobotoThin);
		table.addView(tvManualDataInfo);
		
		TextView tvManualOtherTitle = new TextView(mContext);
		tvManualOtherTitle.setText(mContext.getResources().getString(R.string.manual_otherTitle));
		tvManualOtherTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvManualOtherTitle.setTextColor(mContext.getResources().getColor(R.color.blueDark));
		tvManualOtherTitle.setTypeface(mRobotoThin);
		tvManualOtherTitle.setPadding(0, 25, 0, 0);
		table.addView(tvManualOtherTitle);
		
		TextView tvManualOtherInfo = new TextView(mContext);
		tvManualOtherInfo.setText(mContext.getResources().getString(R.string.manual_otherInfo));
		tvManualOtherInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvManualOtherInfo.setTextColor(mContext.getResources().getColor(R.color.black));
		tvManualOtherInfo.setTypeface(mRobotoThin);
		table.addView(tvManualOtherInfo);
		
		
		// The padding is applied to the table, not to the scroll view, so it scrolls along with
		// the content; the values are pixels as above.
		table.setPadding(15, 15, 15, 15);
		
		scroll.addView(table);
		
		// The scroll view replaces the builder's standard message area; only the title comes from
		// the builder itself.
		mBuilder.setView(scroll);
		return mBuilder.create();
	}
}
