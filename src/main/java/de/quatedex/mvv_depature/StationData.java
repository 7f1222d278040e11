package de.quatedex.mvv_depature;

/**
 * Value holder for one station of the database: its number and its name.
 */
public class StationData {
	private int stationNumber;
	private String stationName;
	
	public StationData(int stationNumber, String stationName) {
		this.stationNumber = stationNumber;
		this.stationName = stationName;
	}

	public int getStationNumber() {
		return stationNumber;
	}

	public String getStationName() {
		return stationName;
	}
}
