/*
 * Carries one disruption report (id, title, time, date, train number and update value) and
 * flattens it into an Android Parcel, so that a list of reports can travel in a Bundle the way
 * StoerDialog reads one. The parcel constructor and writeToParcel must keep the same field order.
 */
package de.quatedex.mvv_depature;

import android.os.Parcel;
import android.os.Parcelable;

public class StoerData implements Parcelable {
	private long id;
	private String title;
	private String time;
	private String date;
	private int trainnumber;
	private int update;
	
	public StoerData() {}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; swapping two reads of the
	 * same type would silently mix the values up.
	 */
	public StoerData(Parcel in) {
		id = in.readLong();
		title = in.readString();
		time = in.readString();
		date = in.readString();
		trainnumber = in.readInt();
		update = in.readInt();
	}
	
	public void setData(long id, String title, String time, String date, int trainnumber, int update) {
		this.id = id;
		this.title = title;
		this.time = time;
		this.date = date;
		this.trainnumber = trainnumber;
		this.update = update;
	}
	
	@Override
	public String toString() {
		// Only the title is returned, so any view that renders the object as text shows just the
		// headline.
		return title;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @return the trainnumber
	 */
	public int getTrainnumber() {
		return trainnumber;
	}

	/**
	 * @return the update
	 */
	public int getUpdate() {
		return update;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(time);
		dest.writeString(date);
		dest.writeInt(trainnumber);
		dest.writeInt(update);
	}
	
	public static final Parcelable.Creator<StoerData> CREATOR = new Parcelable.Creator<StoerData>() {    
		@Override
		public StoerData createFromParcel(Parcel in) {
			return new StoerData(in);
		}

		@Override
		public StoerData[] newArray(int size) {
			return new StoerData[size];
		}
	};
	
}
