/*
 * Supplies the device's wall-clock time in milliseconds since the epoch.
 */
package fr.mellaren.mobility.myclsdroiddata.common.time;

public class TimeProviderImplForDevice implements ITimeProvider {

    @Override
    public long getCurrentTimeMs() {
        return System.currentTimeMillis();
    }
  
}
