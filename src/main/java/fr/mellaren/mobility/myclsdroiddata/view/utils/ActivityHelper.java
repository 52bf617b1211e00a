package fr.mellaren.mobility.myclsdroiddata.view.utils;

import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

public final class ActivityHelper {

	/**
	 * A screen of the large or xlarge size class counts as a tablet, where panels open beside the
	 * map. Smaller screens open one activity per panel.
	 */
	public static boolean isTablet(FragmentActivity activity) {
		int screenSize = activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
