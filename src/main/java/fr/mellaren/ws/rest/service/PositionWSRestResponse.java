/*
 * Bean that Jackson fills from a positions reply through its setters. It holds total, a timestamp
 * kept as raw text, and the list of positions in data, which stays null if the reply has no data.
 * Warnings are typed as Object, so they arrive as whatever generic structure Jackson builds.
 */
package fr.mellaren.ws.rest.service;

import fr.mellaren.ws.rest.model.PositionWS;

import java.util.List;

public class PositionWSRestResponse {
	private int total;
	private String timestamp;
	private List<PositionWS> data;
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
	
	public List<PositionWS> getData() {
		return this.data;	
	}

	public void setData(List<PositionWS> data) {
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
