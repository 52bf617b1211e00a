package fr.mellaren.mobility.myclsdroiddata.model.settings.bean;

/**
 * Style of the trajectories drawn between positions: an ARGB color and a thickness in pixels.
 * No range check is made, so values are stored as given.
 */
public class TrajectorieStyle
{
	private int color;
	private int thickness;

	public int getColor()
	{
		return color;
	}

	public void setColor(final int color)
	{
		this.color = color;
	}

	public int getThickness()
	{
		return thickness;
	}

	public void setThickness(final int thickness)
	{
		this.thickness = thickness;
	}
}
