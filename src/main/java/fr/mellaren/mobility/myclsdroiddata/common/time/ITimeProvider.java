package fr.mellaren.mobility.myclsdroiddata.common.time;

/**
 * Source of the current time in milliseconds.
 */
public interface ITimeProvider {
    /**
     * Milliseconds since the epoch, as returned by System.currentTimeMillis on the device.
     */
    long getCurrentTimeMs();
}
