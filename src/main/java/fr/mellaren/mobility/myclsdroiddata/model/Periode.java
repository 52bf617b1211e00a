package fr.mellaren.mobility.myclsdroiddata.model;

import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * Display period, from start to end. Start and end are neither checked nor reordered.
 */
public class Periode implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date start;
	private Date end;

	public Periode() {
		super();
	}

	public Periode(Date start, Date end) {
		super();
		this.start = start;
		this.end = end;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((start == null) ? 0 : start.hashCode());
		result = prime * result + ((end == null) ? 0 : end.hashCode());
		return result;
	}

	/**
	 * Two periods are equal when their start and end dates are equal to the millisecond; null
	 * dates are equal to each other.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Periode other = (Periode) obj;
		return ObjectHelper.areEqual(start, other.start) && ObjectHelper.areEqual(end, other.end);
	}
}
