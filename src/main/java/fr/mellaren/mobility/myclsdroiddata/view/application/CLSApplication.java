/*
 * Holds app-wide state: the DAO factory, WMS layer security helper, position provider, panel
 * factory and connectivity manager, which its subclass assigns before onCreate runs here. onCreate
 * records the singleton and, in debuggable builds, turns on StrictMode logging. loadConfiguration
 * must be called afterwards. It reads optional debug settings from an asset, seeds first-run
 * layers and accounts, loads display settings and purges the layers flagged for it. Toasts from
 * any thread go through one Handler so only the latest stays on screen, and the network check is
 * offered both directly and as a reusable Func.
 */
package fr.mellaren.mobility.myclsdroiddata.view.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.SecureWMSLayer;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.CLSPanelFactory;
import fr.mellaren.mobility.myclsdroiddata.view.fragment.IPanelFactory;
import fr.mellaren.mockup.DaoFactoryMockup;

/**
 * Classe principale de l'application My CLS Droid Data.
 * Le cycle de vie de l'application est géré par cette classe
 */
public class CLSApplication extends Application {
	
	/**
	 * Guards the one-time fill of SCREEN_SIZE_IN_PIXELS.
	 */
	private static boolean screenSizeInit = false;
	public final static String WMS_VERSION_1_3_0 = "1.3.0";
	public static int CMAP_LAYER_VALIDITY = 30;
	public final static String M_TAG = "CLS Carto Mobile";
	public final static int TILE_MAX_CACHE_SIZE_BYTES_DEFAULT = 500;
	private static final String CONTENT = "content";
	private static final Point SCREEN_SIZE_IN_PIXELS = new Point();
	private static final boolean IS_IN_DEV_MODE = false;
	protected IDaoFactory daoFactory;
	/**
	 * Set in onCreate and null before that.
	 */
	private static CLSApplication instance;
	protected CLSPanelFactory panelfactory;
	protected ConnectivityManager connectivityManager;
	protected SecureWMSLayer secureWMSLayer;
	protected PositionProvider positionProvider;
	/**
	 * Assigned by the subclass; run on each layer whose purgeOnStart flag is set.
	 */
	protected Action<LayerWMS> purgeAction;
	private Func<Void, Boolean> connectionTest;
	public static final int MAXIMUM_LAYER_ADDITIONAL = 2;
	/**
	 * Null when the debug asset is missing or unreadable; in that case there is no forced reset
	 * and no DAO override.
	 */
	private DaoFactoryMockup.DaoFactoryMockupSettings debugSettings;

	public void loadConfiguration() {
		// on recharge les préférences à chaque démarrage
		final SharedPreferences prefs = SharedPrefsDisplayMobileSettings.getSharedPrefs(getApplicationContext());

		// Debug settings are read first because the reset flag and the DAO factory override below
		// both depend on them.
		loadDebugSettings();

		if (alwaysReset()) {
			prefs.edit().putBoolean("isInitialized", false).commit();
		}

		// A factory from the debug settings replaces the normal one before first-run seeding, so
		// the seed data goes into it.
		if (debugSettings != null) {
			IDaoFactory daoFact = debugSettings.getDaoFactory(getApplicationContext());
			if (daoFact != null) {
				daoFactory = daoFact;
			}

		}

		// The flag is written before seeding runs; both a first run and a forced reset lead to
		// initDataFirstTime.
		if (!prefs.getBoolean("isInitialized", false)) {
			prefs.edit().putBoolean("isInitialized", true).commit();
			initDataFirstTime();
		}

		// Each DAO getter is called once and its result dropped, then the display settings are
		// loaded.
		getDaoFactory().getDaoIcons();
		getDaoFactory().getDaoMessages();
		getDaoFactory().getDaoMobiles();
		getDaoFactory().getDaoPositions();
		getDaoFactory().getDaoAccounts();
		getDaoFactory().getDisplayMobileSettings().load();

		// on purge les layer
		for (LayerWMS layer : getDaoFactory().getDaoLayers().getLayers(false)) {
			if (layer.getPurgeOnStart()) {
				purgeAction.execute(layer);
			}
		}
	}

	private boolean alwaysReset() {
		if (debugSettings == null) {
			return false;
		}

		return debugSettings.resetAlways;
	}

	private void loadDebugSettings() {
		try {
			final String fileName = "dao_debug.json";
			final Class<DaoFactoryMockup.DaoFactoryMockupSettings> type = DaoFactoryMockup.DaoFactoryMockupSettings.class;
			// Any failure is logged and leaves debugSettings unchanged.
			debugSettings = Helper.loadDataFromJsonAsset(fileName, type, getApplicationContext());
		} catch (Exception ex) {
			Log.e(CLSApplication.class.getSimpleName(), "Error while loading settings", ex);
		}
	}

	/**
	 * Permet d'ajouter des données dans l'application si elle est utilisée pour la première fois
	 */
	private void initDataFirstTime() {

		Context context = getApplicationContext();
		final IDaoAccounts daoAccounts = getDaoFactory().getDaoAccounts();
		final IDaoLayersWMS daoLayers = getDaoFactory().getDaoLayers();

		// Layers from the raw resource are saved on every first run; the entries labelled "cmap"
		// and "streets" get localized labels and ids 1 and 2, and the rest keep their own.
		final LayerWMS[] layers = Helper.loadDataFromJsonResource(R.raw.layers, LayerWMS[].class, context);

		for (LayerWMS layer : layers) {
			if ("cmap".equals(layer.getLabel())) {
				layer.setLabel(getString(R.string.cmap));
				layer.setId(1);
			} else if ("streets".equals(layer.getLabel())) {
				layer.setLabel(getString(R.string.streets));
				layer.setId(2);
			}
			daoLayers.saveLayer(layer);
		}

		// Accounts from the asset are added only when no account exists yet, and a null result
		// adds nothing.
		if (daoAccounts.getAccounts().isEmpty()) {
			final Account[] accounts = Helper.loadDataFromJsonAsset("accounts.json", Account[].class,
					getApplicationContext());
			
			if (accounts != null) {
				for (Account account : accounts) {
					daoAccounts.saveAccount(account);
				}
			}
		}
	}

	/**
	 * Permet de valider et de mettre à jour le secureWMSLayer
	 */
	public void validateAndUpdateWMSLayer() {
		// Gives the secure layer the current DAOs and settings before validating it; any exception
		// is logged and swallowed.
		try {
			secureWMSLayer.setDaoAccounts(daoFactory.getDaoAccounts());
			secureWMSLayer.setDaoLayersWMS(daoFactory.getDaoLayers());
			secureWMSLayer.setDisplayMobileSettings(daoFactory.getDisplayMobileSettings());
			secureWMSLayer.validateAndUpdateWMSLayer();
		} catch (Exception ex) {
			Log.e(CLSApplication.class.getCanonicalName(), ex.getMessage(), ex);
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Logs disk and network access on the calling thread, in debuggable builds only.
		if ((getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
		}

		instance = this;

	}

	private boolean isConnected() {
		// Vérification du mode Avion au cas où il est activé
		if (connectivityManager != null) {
			int value = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
			if (value == 0) {
				// SINON, vérification de si connexion au réseau Internet
				NetworkInfo res = connectivityManager.getActiveNetworkInfo();

				if (res != null && res.isAvailable() && res.isConnected()) {
					return true;
				}
			}
		}

		showToast(getApplicationContext().getResources()
				.getString(R.string.connection_failed));
		return false;
	}

	public IDaoFactory getDaoFactory() {
		return daoFactory;
	}

	public SecureWMSLayer getSecureWMSLayer() {
		return secureWMSLayer;
	}

	/**
	 * Affiche un message à l'utilisateur
	 * 
	 * @param content contenu du message
	 */
	public void showToast(String content) {
		// The text travels in a Bundle so the Handler thread builds the toast, which lets callers
		// on any thread use this method.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(CONTENT, content);
		message.obj = bundle;
		handler.sendMessage(message);
	}

	/**
	 * Affiche un message à l'utilisateur
	 * 
	 * @param id resource string id
	 */
	@SuppressWarnings("deprecation")
	public void showToast(int id) {
		// Ids of zero or less are ignored without a message.
		if (id > 0) {
			showToast(getApplicationContext().getString(id));
		}
	}

	/**
	 * Retourne l'instance de l'application
	 */
	public static CLSApplication getInstance() {
		return instance;
	}

	public PositionProvider getPositionProvider() {
		return positionProvider;
	}

	public IPanelFactory getPanelFactory() {
		return panelfactory;
	}

	private Toast mToast;
	/**
	 * Created along with the application object, so it handles messages on the thread that built
	 * it; each message cancels the previous toast before showing the new one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mToast != null) {
				// we cancel the previous message
				mToast.cancel();
			}

			mToast = Toast.makeText(getApplicationContext(), ((Bundle) msg.obj).getString(CONTENT), Toast.LENGTH_LONG);
			mToast.show();

		}

	};

	public Func<Void, Boolean> getConnectionTest() {
		// Built once and reused; each execute runs isConnected again.
		if (connectionTest == null) {
			connectionTest = new Func<Void, Boolean>() {

				@Override
				public Boolean execute(Void param) {

					return isConnected();
				}
			};
		}

		return connectionTest;
	}

	/**
	 * Requires getInstance to be set; the size is read once, and the same shared Point is returned
	 * afterwards, so a change one caller makes is seen by the others.
	 */
	public static Point getScreenSizeInPixels() {
		if (!screenSizeInit) {
			Display display = ((WindowManager) getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Display.getSize exists from API 13; older devices use the width and height getters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				display.getSize(SCREEN_SIZE_IN_PIXELS);
			} else {
				SCREEN_SIZE_IN_PIXELS.x = display.getWidth();
				SCREEN_SIZE_IN_PIXELS.y = display.getHeight();
			}
			screenSizeInit = true;
		}
		return SCREEN_SIZE_IN_PIXELS;
	}

	/**
	 * Permet de vérifier si le réseau est disponible
	 * 
	 * @return true si le réseau est disponible
	 */
	public boolean isNetworkAvailable() {
		// Unlike isConnected, this ignores airplane mode, shows no toast and looks up the system
		// service on each call.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static void log(String msg) {
	}
}
