package fr.mellaren.mobility.myclsdroiddata.model.settings.bean;

/**
 * Maximum size of the tile cache, in megabytes. No range check is made here; the minimum is
 * applied when the settings are saved.
 */
public class CacheSetting
{
	private int cacheSize;

	public int getCacheSize()
	{
		return cacheSize;
	}

	public void setCacheSize(final int cacheSize)
	{
		this.cacheSize = cacheSize;
	}
}
