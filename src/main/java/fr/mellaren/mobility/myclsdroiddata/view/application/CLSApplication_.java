/*
 * Wires the collaborators of CLSApplication. onCreate records the instance and, through init_,
 * assigns the connectivity manager, purge action, position provider, panel factory, DAO factory
 * and secure layer before the parent's onCreate runs. A separate static instance can be swapped
 * through setForTesting.
 */
package fr.mellaren.mobility.myclsdroiddata.view.application;

import android.content.Context;
import android.net.ConnectivityManager;

import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.PurgeWMSLayerActionImpl_;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.SecureWMSLayer_;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.CLSPanelFactory_;

public final class CLSApplication_ extends CLSApplication
{
	private static CLSApplication INSTANCE_;

	/**
	 * Hides the parent's getInstance and reads INSTANCE_, which setForTesting can replace, rather
	 * than the parent's field.
	 */
	public static CLSApplication getInstance()
	{
		return INSTANCE_;
	}

	public static void setForTesting(CLSApplication mInstance)
	{
		INSTANCE_ = mInstance;
	}

	@Override
	public void onCreate()
	{
		INSTANCE_ = this;
		// Runs before super.onCreate so every protected field is set before the parent records the
		// instance.
		init_();
		super.onCreate();
	}

	private void init_()
	{
		connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		purgeAction = PurgeWMSLayerActionImpl_.getInstance_(this);
		positionProvider = PositionProvider_.getInstance_(this);
		panelfactory = CLSPanelFactory_.getInstance_(this);
		daoFactory = CLSDaoFactory_.getInstance_(this);
		secureWMSLayer = SecureWMSLayer_.getInstance_(this);
	}

}
