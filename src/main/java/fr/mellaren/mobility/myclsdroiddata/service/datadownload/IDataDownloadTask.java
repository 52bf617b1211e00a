package fr.mellaren.mobility.myclsdroiddata.service.datadownload;

import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.common.time.ITimeProvider;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.messages.ApplicationMessage;
import fr.mellaren.mobility.myclsdroiddata.model.messages.IApplicationMessageFactory;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.RestProviderConfig;
import fr.mellaren.ws.rest.service.ICLSRestService;

import java.util.Map;

import org.springframework.http.client.ClientHttpRequestFactory;

/**
 * One download pass plus the collaborators it needs, all injected through setters. The controller
 * calls execute while holding its lock, so calls from that controller never overlap; isForced is
 * true only for an explicit refresh. getNextSynchronizationInterval is read after each pass and
 * also at boot; -1 or below makes the controller use one day instead.
 */
public interface IDataDownloadTask 
{	
	/**
	 * Execute the data download task.
	 * @param isForced Indicates if data download is forced because a a specific refresh is requested for this application.
	 * @param idNetwotkType Network type.
	 */
	public void execute(boolean isForced, int idNetwotkType);
	
	/**
	 * Gets the next synchronization interval in milliseconds.
	 * @return Next synchronization interval in milliseconds.
	 */
	public long getNextSynchronizationInterval();
	
	/**
	 * Sets the data access factory.
	 * @param daoFactory Data access factory.
	 */
	public void setDaoFactory(IDaoFactory daoFactory);
	
	/**
	 * Sets the REST services configurations.
	 * @param restProviderConfigs Map containing REST services configurations.
	 */
	public void setRestProviderConfigs(Map<String, RestProviderConfig> restProviderConfigs);

	/**
	 * Sets the REST service client.
	 * @param restService REST service client.
	 */
	public void setRestService(ICLSRestService restService);

	/**
	 * Sets the time provider.
	 * @param timeProvider Time provider.
	 */
	public void setTimeProvider(ITimeProvider timeProvider);
	
	/**
	 * Sets the client HTTP request factory builder method.
	 * @param clientHttpRequestFactory Client HTTP request factory builder method.
	 */
	public void setClientHttpRequestFactory(Func<Void, ClientHttpRequestFactory> clientHttpRequestFactory);
	
	/**
	 * Sets the message notification handler.
	 * @param notificationHandler Message notification handler.
	 */
	public void setNotificationHandler(Action2<ApplicationMessage, IApplicationMessageFactory> notificationHandler);
	
	/**
	 * Sets the application message factory allowing creation of application message.
	 * @param applicationMessageFactory Application message factory.
	 */
	public void setApplicationMessageFactory(IApplicationMessageFactory applicationMessageFactory);
}
