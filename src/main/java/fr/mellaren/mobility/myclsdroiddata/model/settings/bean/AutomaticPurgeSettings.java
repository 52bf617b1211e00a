/*
 * Mutable holder for a single setting, a day count for automatic purging, starting at zero.
 */
package fr.mellaren.mobility.myclsdroiddata.model.settings.bean;

public class AutomaticPurgeSettings
{
	private int daysNumber;

	public int getDaysNumber()
	{
		return daysNumber;
	}

	public void setDaysNumber(final int daysNumber)
	{
		this.daysNumber = daysNumber;
	}
}
