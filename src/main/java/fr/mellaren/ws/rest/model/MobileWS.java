/*
 * Holds one mobile as plain string fields, each with a getter and a setter that store the value as
 * given, with no checking. A field absent from the response stays null.
 */
package fr.mellaren.ws.rest.model;

/**
 * Mobile returned by the REST web service, read by Jackson. The field names are those of
 * CLSRestServiceConstants.MOBILE_FIELDS.
 */
public class MobileWS {
	/**
	 * Kept as a string, so no numeric format is assumed for the server's identifier.
	 */
	private String id;
	private String name;
	private String mmsi;
	private String imo;
	private String kind;
	private String callSign;
	private String beaconRef;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMmsi() {
		return mmsi;
	}

	public void setMmsi(String mmsi) {
		this.mmsi = mmsi;
	}

	public String getImo() {
		return imo;
	}

	public void setImo(String imo) {
		this.imo = imo;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getCallSign() {
		return callSign;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public String getBeaconRef() {
		return beaconRef;
	}

	public void setBeaconRef(String beaconRef) {
		this.beaconRef = beaconRef;
	}

}
