/*
 * Wraps a mobiles response: the total count, a timestamp kept as text, the list of mobiles and the
 * warnings.
 */
package fr.mellaren.ws.rest.service;

import fr.mellaren.ws.rest.model.MobileWS;

import java.util.List;

public class MobileWSRestResponse {
	private int total;
	private String timestamp;
	private List<MobileWS> data;
	/**
	 * Typed as Object, so whatever structure the parser builds is kept without a mapping.
	 */
	private Object warnings;	

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getTimestamp() {
		return timestamp;
	}
	
	public List<MobileWS> getData() {
		return this.data;	
	}

	public void setData(List<MobileWS> data) {
		this.data = data;
	}
	
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public Object getWarnings() {
		return warnings;
	}

	public void setWarnings(Object warnings) {
		this.warnings = warnings;
	}

}
