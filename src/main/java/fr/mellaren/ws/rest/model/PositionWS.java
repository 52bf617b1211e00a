/*
 * Holds one position as received: the location as a pair of decimal strings, the date both as text
 * and as milliseconds, heading and speed as doubles, and the owning mobile by its id. Numeric
 * fields stay 0 when absent; strings and loc stay null.
 */
package fr.mellaren.ws.rest.model;

/**
 * Position returned by the REST web service, read by Jackson. The field names are those of
 * CLSRestServiceConstants.POSITION_FIELDS.
 */
public class PositionWS {
	private String id;
	/**
	 * Longitude then latitude, as decimal strings: [lon, lat].
	 */
	private String[] loc;
	private String locDate;
	/**
	 * Set separately from locDate; nothing here keeps the two in step.
	 */
	private long locDateMillis;
	private double heading;
	private double speed;
	private String nature;
	private String mobileId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String[] getLoc() {
		return loc;
	}

	public void setLoc(String[] loc) {
		this.loc = loc;
	}

	public String getLocDate() {
		return locDate;
	}

	public void setLocDate(String locDate) {
		this.locDate = locDate;
	}

	public long getLocDateMillis() {
		return locDateMillis;
	}

	public void setLocDateMillis(long locDateMillis) {
		this.locDateMillis = locDateMillis;
	}

	public double getHeading() {
		return heading;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getMobileId() {
		return mobileId;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

}
