package de.quatedex.mvv_depature;

/**
 * Value holder for one departure of the feed.
 */
public class DepatureData {
	private String wait;
	private String line;
	private String destination;
	private String toMunich;
	private String platform;
	private String additionaltime;
	private String description;
	
	/**
	 * Copies the values out of the array, which the caller reuses.
	 * 
	 * @param values the feed's 9 values in their order: time, wait, type, line, destination,
	 *            toMunich, platform, additionaltime, description
	 */
	public void setData(int id, String[] values) {
		wait = values[1];
		line = values[3];
		destination = values[4];
		toMunich = values[5];
		platform = values[6];
		additionaltime = values[7];
		description = values[8];
	}

	public String getWait() {
		return wait;
	}

	public String getLine() {
		return line;
	}

	public String getDestination() {
		return destination;
	}

	public String getToMunich() {
		return toMunich;
	}

	public String getPlatform() {
		return platform;
	}

	public String getAdditionaltime() {
		return additionaltime;
	}

	public String getDescription() {
		return description;
	}
}
