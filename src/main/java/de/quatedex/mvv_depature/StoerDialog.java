/*
 * Shows the disruption reports handed over in the fragment arguments as a scrolling list inside an
 * AlertDialog. onCreateDialog loads the font and the display density first, because newRow reads
 * both fields for every report it turns into a two-row block of title and report time.
 */
package de.quatedex.mvv_depature;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

public class StoerDialog extends DialogFragment {
	private List<StoerData> mList;
	Context mContext;
	private Typeface mRobotoThin;
	private float mScale;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		
		// Schrift-Änderung
		mRobotoThin = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
		// Scale für Design-Änderungen
		mScale = getResources().getDisplayMetrics().density;
		
		// The caller must put the list under "EXTRA_LIST" with putParcelableArrayList;
		// StoerData.CREATOR rebuilds each entry.
		mList = getArguments().getParcelableArrayList("EXTRA_LIST");
		
		AlertDialog.Builder m_Builder = new AlertDialog.Builder(getActivity());
		m_Builder.setTitle(mContext.getResources().getString(R.string.stoerung_title));
		
		ScrollView scroll = new ScrollView(mContext);
		TableLayout table = new TableLayout(mContext);
		
		if(mList.size() > 0) {
			for(StoerData data : mList) {
				table.addView(newRow(data));
			}
		}

		// Shrinking all columns lets long titles wrap to the dialog width instead of pushing the
		// table wider; the padding is in raw pixels.
		table.setShrinkAllColumns(true);
		table.setPadding(15, 15, 15, 15);
		scroll.addView(table);
		
		m_Builder.setView(scroll);
		
		return m_Builder.create();
	}
	
	/**
	 * Erzeugt neue Tabellen-Zeile
	 */
	private TableLayout newRow(StoerData data) {
		TableLayout table = new TableLayout(mContext);
		TableRow line_1 = new TableRow(mContext);
		TableRow line_2 = new TableRow(mContext);
		
		TextView text_1 = new TextView(mContext);
		TextView text_2 = new TextView(mContext);
		
		text_1.setText(data.getTitle());
		text_1.setTextColor(mContext.getResources().getColor(R.color.black));
		// setTextSize takes sp, so dividing by density gives a size close to fixed pixels at
		// normal font scale: on a density-2.0 screen 24 / 2 = 12sp, which is about 24 px.
		text_1.setTextSize(24 / mScale); // scalierte Text-Größe
		text_1.setTypeface(mRobotoThin); // Ändert Schrift der View
		text_1.setSingleLine(false);
		
		text_2.setText("Zeit der Meldung: " + data.getTime());
		text_2.setTextColor(mContext.getResources().getColor(R.color.blueDark));
		text_2.setTextSize(20 / mScale); // scalierte Text-Größe
		text_2.setTypeface(mRobotoThin); // Ändert Schrift der View
		text_2.setPadding(0, 20, 0, 30);
		text_2.setSingleLine(false);
		
		line_1.addView(text_1);
		line_2.addView(text_2);
		
		table.addView(line_1);
        table.addView(line_2);
        
        table.setShrinkAllColumns(true);
		
        return table;
	}
}
