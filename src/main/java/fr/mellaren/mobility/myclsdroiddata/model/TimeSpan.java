/*
 * Stores a duration as one millisecond count and derives seconds, minutes, hours and days from it
 * by integer division, so every getter truncates. Equality and hashing use only that count.
 */
package fr.mellaren.mobility.myclsdroiddata.model;

import java.io.Serializable;

public class TimeSpan implements Serializable {

	private static final long serialVersionUID = 1L;

	private long milliseconds;

	public long getMilliseconds() {
		return milliseconds;
	}

	public TimeSpan() {
		super();
	}

	public TimeSpan(long milliseconds) {
		super();
		this.milliseconds = milliseconds;
	}

	// Précision limitée à l'heure
	public long getHours() {
		return getMinutes() / 60;
	}

	// Précision limitée à la minute
	public long getMinutes() {
		return getSeconds() / 60;
	}

	// Précision limitée à la seconde
	public long getSeconds() {
		return milliseconds / 1000;
	}
	
	public int getTruncatedHours(){
		// The cast binds before %, so the hour count is narrowed to int and then reduced modulo
		// 24: 90000000 ms is 25 hours, which gives 1.
		return (int) getHours() % 24;
	}

	public int getTruncatedMinutes(){
		return (int) getMinutes() % 60;
	}
	
	public int getDays(){
		return (int)(getHours()/24);
	}
	
    public static TimeSpan from(int hours, int minutes, int seconds) {
        // Example: from(1, 30, 15) gives ((60 + 30) * 60 + 15) * 1000 = 5415000 ms.
        long milliseconds = (((((long) (hours * 60) + minutes) * 60) + seconds) * 1000);
        return new TimeSpan(milliseconds);
    }

	public static TimeSpan from(int days, int hours, int minutes, int seconds) {
		return from(hours + (days * 24), minutes, seconds);
	}

	@Override
	public String toString() {
		// Prints the hour-of-day and the minute without padding, dropping days and seconds, so 25
		// h 5 min prints {1:5}.
		return "{" + this.getTruncatedHours() + ":" + this.getTruncatedMinutes() + "}";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (milliseconds ^ (milliseconds >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object object) {
		return (object instanceof TimeSpan) && (milliseconds == ((TimeSpan) object).getMilliseconds());
	}

}
