/*
 * Keeps the protected map layer usable. Each stored account is authenticated against its REST
 * service, and for each valid one the layer URL is rewritten with that account's credentials and
 * saved. One tile is then fetched to test the URL. When no account validates for more than maxDays
 * after the last success, the layer is hidden, its URL blanked and its cache purged, and layer 2
 * becomes the visible background. On every run, all layer caches are also purged once the
 * configured auto-purge interval has passed. Every collaborator field must be set before
 * validateAndUpdateWMSLayer runs.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import android.util.Log;

import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.Func2;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.time.ITimeProvider;
import fr.mellaren.mobility.myclsdroiddata.common.utils.HttpFactory;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.TimeSpan;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoAccounts;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoLayersWMS;
import fr.mellaren.mobility.myclsdroiddata.model.messages.ApplicationMessage;
import fr.mellaren.mobility.myclsdroiddata.model.messages.IApplicationMessageFactory;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.RestProviderConfig;
import fr.mellaren.mobility.myclsdroiddata.service.datadownload.DataDownloadTaskImpl;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.osmdroid.LayerWMSTileSource;
import fr.mellaren.ws.rest.service.AuthenticationRestResponse;
import fr.mellaren.ws.rest.service.ICLSRestService;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.osmdroid.tileprovider.MapTile;
import org.slf4j.ILoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;

public class SecureWMSLayer {

	/**
	 * Query parameter names added to the rewritten layer URL.
	 */
	private static final String CMAP_LOGIN_PARAM = "login";
	private static final String CMAP_PASSWORD_PARAM = "password";
	private static final String CMAP_APPLICATION_PARAM = "application";
	public static final String ERROR = "error";
	/**
	 * URL written to the layer when it is disabled.
	 */
	private static final String CMAP_UNVALID_URL = "";
	public static final int CMAP_LAYER_ID = 1;

	/**
	 * Sent both as the authentication argument and as the application query parameter.
	 */
	protected String application = "android";

	protected IDaoLayersWMS daoLayersWMS;
	protected IDaoAccounts daoAccounts;
	protected IDisplayMobileSettings displayMobileSettings;
	protected ITimeProvider timerProvider;
	/**
	 * Number of days without any validated account after which the layer is disabled.
	 */
	protected int maxDays;
	protected ILoggerFactory loggerFactory;
	protected Func2<String, Map<String, Object>, String> urlFactory;
	/**
	 * Layer whose URL is rewritten and tested; the label check always uses the constant id
	 * instead.
	 */
	protected int cMapLayerId = CMAP_LAYER_ID;
	protected Map<String, RestProviderConfig> restConfigMap;

	ICLSRestService restService;

	protected Func<Void, ClientHttpRequestFactory> clientHttpRequestFactory;

	protected Action<LayerWMS> purgeAction;

	protected IApplicationMessageFactory applicationMessageFactory;

	protected Action2<ApplicationMessage, IApplicationMessageFactory> notificationHandler;

	/**
	 * Looks up the REST config by the account's service type and saves the layer with a URL built
	 * from that config's cMap URL plus login, password and application parameters. Throws
	 * RuntimeException when no config exists for that type.
	 */
	private void modifyLayerUrl(LayerWMS layer, Account account, Map<String, RestProviderConfig> restConfigMap) {
		String track = account.getRestServiceType();
		RestProviderConfig restConfig = restConfigMap.containsKey(track) ? restConfigMap.get(track) : null;
		if (restConfig != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(CMAP_LOGIN_PARAM, account.getLogin());
			params.put(CMAP_PASSWORD_PARAM, account.getPassword());
			params.put(CMAP_APPLICATION_PARAM, application);
			layer.setWmsBaseURL(urlFactory.execute(restConfig.getcMapUrl(), params));
			daoLayersWMS.saveLayer(layer);
		}
		else
		{
			throw new RuntimeException("No rest config found for type " + track);
		}
	}

	/**
	 * Returns true only when authentication answers with success. Any exception, including a
	 * missing config for the account's type, a null body or a failed request, is logged and gives
	 * false, so such an account never reaches modifyLayerUrl.
	 */
	private boolean validate(Account account) {

		try {
			// A fresh request factory and root URL are set on every call, because accounts can
			// target different services.
			restService.getRestTemplate().setRequestFactory(clientHttpRequestFactory.execute(null));
			restService.setRootUrl(restConfigMap.get(account.getRestServiceType()).getUrl());
			ResponseEntity<?> valEntity = restService.authenticate(account.getLogin(),
					account.getPassword(), application);
			AuthenticationRestResponse resp = (AuthenticationRestResponse) valEntity.getBody();
			return (resp.success);
		} catch (Exception e) {
			Log.e(SecureWMSLayer.class.getName(), "Error while validating an account", e);
			return false;
		}

	}

	public void validateAndUpdateWMSLayer() {
		// Expects the row with id CMAP_LAYER_ID to exist and have a label.
		LayerWMS cmapLayer = daoLayersWMS.getLayerById(CMAP_LAYER_ID);
		String cmapLabel = MessageValueFactory.createStringFromResourceId(R.string.cmap);
		// we check if the label is in the actual language
		if (!cmapLayer.getLabel().equals(cmapLabel)) {
			// save it with the good label if there is an update with the good
			// language
			cmapLayer.setLabel(cmapLabel);
			daoLayersWMS.saveLayer(cmapLayer);
		}

		LayerWMS cmapGoodLayer = daoLayersWMS.getLayerById(cMapLayerId);
		// May be null; the disabling branch below checks it before use.
		LayerWMS bluemarble = daoLayersWMS.getLayerById(2);
		Collection<Account> accounts = daoAccounts.getAccounts();

		boolean isValid = false;
		int validationCount = 0;

		// Invalid accounts are skipped. A valid account rewrites the URL and records the
		// validation time, and the loop stops at the first URL whose test tile loads. If none
		// loads, the URL of the last valid account stays saved.
		for (Account account : accounts) {
			isValid = validate(account);
			if (isValid) {
				validationCount++;
				modifyLayerUrl(cmapGoodLayer, account, this.restConfigMap);
				displayMobileSettings.setLastCMapValidationDate(new Date(timerProvider.getCurrentTimeMs()));
				displayMobileSettings.save();
			} else {
				continue;
			}

			if (!testLayer(cmapGoodLayer)) {
				continue;
			} else {
				break;
			}
		}

		// Only when no account validated during this run.
		if (validationCount == 0) {
			// there is no validated account anymore
			// we retreive the diff between today and the last date of
			// validation
			TimeSpan diffInDays = new TimeSpan(timerProvider.getCurrentTimeMs() - displayMobileSettings.getLastCMapValidationDate().getTime());
			Date minDate = new Date(0);

			// A last validation date at the epoch means no validation has ever happened; it starts
			// the count now instead of disabling the layer.
			if (displayMobileSettings.getLastCMapValidationDate().getTime() == minDate.getTime()) {
				// validation has never been done
				displayMobileSettings.setLastCMapValidationDate(new Date(timerProvider.getCurrentTimeMs()));
				displayMobileSettings.save();
			} else if (diffInDays.getDays() > maxDays) {
				// we uncheck visible the good layer and check visible the
				// blueMarble layer and update them
				cmapGoodLayer.setWmsBaseURL(CMAP_UNVALID_URL);
				cmapGoodLayer.setVisible(false);
				if (bluemarble != null) {
					bluemarble.setVisible(true);
					displayMobileSettings.setLayerWMSBackground(bluemarble);
					daoLayersWMS.saveLayer(bluemarble);
				}
				daoLayersWMS.saveLayer(cmapGoodLayer);
				// and we delete the cached tiles of the good layer
				purgeAction.execute(cmapGoodLayer);
				// The stored validity is reduced by the elapsed days.
				CLSApplication.CMAP_LAYER_VALIDITY = (CLSApplication.CMAP_LAYER_VALIDITY - diffInDays.getDays());
			} else {
				// For example, maxDays 30 and a last validation 12 days ago store 12 here.
				CLSApplication.CMAP_LAYER_VALIDITY = diffInDays.getDays();
			}
		}
		// AUTOPURGE

		Date nowDate = new Date();
		// Measures days since the last purge with the system clock through new Date(), not
		// timerProvider.
		long diff = DataDownloadTaskImpl.getDayNumberBetweenTwoDates(displayMobileSettings.getLastPurge().getTime(),
				nowDate.getTime());
		// Once the interval is reached, every stored layer's tile folder is purged and the purge
		// date is reset to now.
		if (diff >= displayMobileSettings.getPurgeAuto().getDaysNumber()) {
			List<LayerWMS> listLayersWMS = daoLayersWMS.getLayers();
			for (int i = 0; i < listLayersWMS.size(); i++) {
				purgeAction.execute(listLayersWMS.get(i));
			}
			displayMobileSettings.setLastPurge(nowDate);
			displayMobileSettings.save();
		}
	}

	public void setDaoAccounts(IDaoAccounts daoAccounts) {
		this.daoAccounts = daoAccounts;
	}

	public void setDaoLayersWMS(IDaoLayersWMS daoLayersWMS) {
		this.daoLayersWMS = daoLayersWMS;
	}

	public void setDisplayMobileSettings(IDisplayMobileSettings dms) {
		this.displayMobileSettings = dms;
	}

	public void setClientHttpRequestFactory(Func<Void, ClientHttpRequestFactory> clientHttpRequestFactory) {
		this.clientHttpRequestFactory = clientHttpRequestFactory;
	}

	public void setMaxDays(int maxDays) {
		this.maxDays = maxDays;
	}

	/**
	 * Requests the tile at zoom 3, x 0, y 0 through a tile source for the layer (zooms 1–21,
	 * 256-pixel tiles, ".png"). Returns true only on HTTP 200 and false on any other status or I/O
	 * error.
	 */
	private boolean testLayer(LayerWMS layerWMS) {
		LayerWMSTileSource layerWMSTileSource = new LayerWMSTileSource(layerWMS, null, 1, 21, 256, ".png");
		String urlString = layerWMSTileSource.getTileURLString(new MapTile(3, 0, 0));
		HttpClient httpClient = HttpFactory.createHttpClient();

		HttpGet httpGet = new HttpGet(urlString);
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				return true;
			} else {
				return false;
			}
		} catch (ClientProtocolException e1) {

			Log.e(SecureWMSLayer.class.getName(), "error", e1);
		} catch (IOException e1) {

			Log.e(SecureWMSLayer.class.getName(), "error", e1);
		} finally {
			// Each call creates its own client, so its connections are shut down whichever way the
			// request ends.
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}

}
