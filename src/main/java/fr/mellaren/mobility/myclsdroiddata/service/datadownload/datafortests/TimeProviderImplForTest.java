/*
 * Supplies a clock that moves only when a test calls setCurrentTimeMs; until then getCurrentTimeMs
 * returns 0.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload.datafortests;

import fr.mellaren.mobility.myclsdroiddata.common.time.ITimeProvider;

public class TimeProviderImplForTest implements ITimeProvider {

	private long currentTimeMs;

	@Override
	public long getCurrentTimeMs() { return currentTimeMs; }

	public void setCurrentTimeMs(long currentTimeMs) { this.currentTimeMs = currentTimeMs; }
}
