/*
 * Picks the tablet or phone handler from the activity's screen type, gives it the activity's
 * support FragmentManager, and installs the application's shared panel factory, which
 * handlePanelRequest needs.
 */
package fr.mellaren.mobility.myclsdroiddata.view.activity.panel;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.utils.ActivityHelper;

public final class PanelRequestHandlerFactory {

	public static PanelRequestHandler createPanelRequestHandler(
			FragmentActivity activity) {
		PanelRequestHandler panelRequestHandler;
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		boolean isTablet = ActivityHelper.isTablet(activity);
		if (isTablet) {
			panelRequestHandler = new TabletPanelRequestHandler(activity, fragmentManager);
			// Setting the factory right after construction is enough, because neither constructor
			// uses it.
			panelRequestHandler.setPanelFactory(CLSApplication.getInstance().getPanelFactory());
			
		} else {
			panelRequestHandler = new PhonePanelRequestHandler(activity, fragmentManager);
			panelRequestHandler.setPanelFactory(CLSApplication.getInstance().getPanelFactory());
		}
		return panelRequestHandler;
	}
}
