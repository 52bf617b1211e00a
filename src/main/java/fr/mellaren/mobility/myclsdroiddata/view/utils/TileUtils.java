package fr.mellaren.mobility.myclsdroiddata.view.utils;

public class TileUtils {

	// getXtile (int zoom, lon in microdegrees)
	public static int getXtile(int aZoom, double aLongitude) {
		// Input is in microdegrees. At zoom 1, longitude 0 gives column 1.
		return (int) Math.floor((aLongitude / 1E6 + 180) / 360 * (1 << aZoom));
	}

	// getYtile (int zoom, lat in microdegrees)
	public static int getYtile(int aZoom, double aLatitude) {
		aLatitude = aLatitude / 1E6;
		// Rows grow southward; latitude 0 at zoom 1 gives row 1.
		return (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(aLatitude)) + 1 / Math.cos(Math.toRadians(aLatitude))) / Math.PI) / 2
				* (1 << aZoom));
	}

}
