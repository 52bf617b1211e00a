/*
 * Downloads mobiles and their positions from a REST service into the local database for every
 * account with synchronization enabled. execute checks the network and authenticates each account.
 * When an account is due, it calls launchUpdate, which either makes one open-ended request or
 * splits a long gap into hour-aligned windows and calls launchSynchronization for each window.
 * Every request runs through synchronizedDataBetweenRestServiceAndLocalDataBase, which fetches
 * positions and changed mobiles, stores mobiles before positions, and moves the account's server
 * timestamps forward. Progress and error codes for each account are published in the
 * PositionProvider status map, and the shared connectionAttempt field decides when retries stop.
 * The DAO factory, REST service, time provider, provider configs, notification handler, message
 * factory and request factory must all be injected through the setters before execute runs.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload;

import android.util.Log;
import android.util.SparseArray;

import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.common.ManageAuthenticationToRestWS;
import fr.mellaren.mobility.myclsdroiddata.common.exception.CLSAppException;
import fr.mellaren.mobility.myclsdroiddata.common.time.ITimeProvider;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DataFormaterHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoMobiles;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.MobileDB;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.PositionDB;
import fr.mellaren.mobility.myclsdroiddata.model.messages.ApplicationMessage;
import fr.mellaren.mobility.myclsdroiddata.model.messages.IApplicationMessageFactory;
import fr.mellaren.mobility.myclsdroiddata.model.utils.ConvertWsObjectToDbObject;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.Account;
import fr.mellaren.mobility.myclsdroiddata.model.webservices.RestProviderConfig;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.application.PositionProvider;
import fr.mellaren.ws.rest.model.MobileWS;
import fr.mellaren.ws.rest.model.PositionWS;
import fr.mellaren.ws.rest.service.ICLSRestService;
import fr.mellaren.ws.rest.service.MobileWSRestResponse;
import fr.mellaren.ws.rest.service.PositionWSRestResponse;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

/**
 * Per-run state lives in instance fields that execute and its helpers overwrite, so overlapping
 * runs on one instance would share that state.
 */
public class DataDownloadTaskImpl implements IDataDownloadTask {
	
	private static final String REST_SERVICE_ERROR_MESSAGE = "an error occured when calling rest service";
	/**
	 * Matched as a substring of the RestClientException message, and checked before the 403 and
	 * 401 codes, so a message containing several of these codes is handled as this case.
	 */
	private static final String LIMIT_ERROR_MESSAGE = "500";

	private static final String MOBILE_IDS_SEPERATOR = ",";
	
	private static final String ALL_NATURE = "ALL";
	private static final String UNAUTHORIZED_ERROR_CODE = "401";
	private static final String FORBIDDEN_ERROR_CODE = "403";
	/**
	 * Returned by synchronizedDataBetweenRestServiceAndLocalDataBase whenever it finishes without
	 * an exception; both call sites compare against this value to detect success.
	 */
	private static final int SYNCHRONIZATION_SUCCESS_CODE = 400;
	
	/**
	 * Consecutive failures of the current request. manageConnectionAttempt increments it,
	 * sendErrorCode jumps it straight to 3, and a successful window resets it to 0; reaching 3
	 * ends the retries.
	 */
	private int connectionAttempt = 0;
	
	/**
	 * Rebuilt for each account in execute from the dates of the latest stored positions, keyed by
	 * the mobile's id.
	 */
	private SparseArray<ArrayList<Date>> positionMap;
	
	/**
	 * Copied from the execute argument so that mobile storage can cap how many new mobiles are
	 * made visible.
	 */
	private int maxMobilesNumberVisible;

	/**
	 * Set by updatePositionsInDatabaseIfNecessary once a position is queued for insertion; nothing
	 * in this class sets it back to false. It gates the open-ended timestamp advance.
	 */
	private boolean isUpdated = false;
    /**
     * Location nature taken from the current account's provider config: ALL selects the unfiltered
     * position query, and any other value is sent as a filter.
     */
    private String accountNature = "";

	
    protected IDaoFactory daoFactory;
	ICLSRestService restService;
	protected ITimeProvider timeProvider;
	protected Map<String,RestProviderConfig> restProviderConfigsMap;
    protected Action2<ApplicationMessage, IApplicationMessageFactory> notificationHandler;
	protected IApplicationMessageFactory applicationMessageFactory;
	/**
	 * Called with null at the start of each run to give the REST template a request factory.
	 */
	protected Func<Void, ClientHttpRequestFactory> clientHttpRequestFactory;
	
	/**
	 * Syncs each enabled account in turn and always clears the provider's refreshing flag at the
	 * end, even when there is no network.
	 */
	@Override
	public void execute(boolean updateLayer, int maxMobilesNumberVisible) {
			
		if(CLSApplication.getInstance().isNetworkAvailable()) {
			List<Account> accounts = daoFactory.getDaoAccounts().getAccountsByEnabledSynchronization();

			this.maxMobilesNumberVisible = maxMobilesNumberVisible;
			
			restService.getRestTemplate().setRequestFactory(clientHttpRequestFactory.execute(null));
			// A layer update also bypasses the refresh-frequency check further down, so every
			// authenticated account syncs.
			if(updateLayer){
				CLSApplication.getInstance().getSecureWMSLayer().validateAndUpdateWMSLayer();
				daoFactory.getDisplayMobileSettings().layerUpdate();
			}
			
			for(Account account : accounts) {
					
				//Map containing the last position of each mobile
				positionMap = new SparseArray<>();
				// A timestamp of 0 means the account has never downloaded positions, so there are
				// no stored positions to seed the map with.
				if (account.getLastGetPositionServerTimestamp() != 0) {
					for (MobileDB mobile : daoFactory.getDaoMobiles().getMobiles(account)) {
						List<PositionDB> last = daoFactory.getDaoPositions().getLastPositions(mobile);
						for(PositionDB pos : last) {
							ArrayList<Date> array = new ArrayList<Date>();
							array.add(pos.getDate());
							positionMap.append(pos.getMobile().getId(), array);
						}
					}
				}
					
					
				String providerType = account.getRestServiceType();
				// Accounts whose service type has no config are skipped entirely and are not
				// saved.
				if(providerType != null && restProviderConfigsMap.get(providerType) != null){
                    accountNature = restProviderConfigsMap.get(providerType).getLocNature();
                    restService.setRootUrl(restProviderConfigsMap.get(providerType).getUrl());
				
					// 1 means authenticated. -100 or -1 publish -103 and leave synchronization on;
					// 401 or 0 publish -100 and turn it off; any other code publishes 0.
					int returnResponse =  ManageAuthenticationToRestWS.isAuthenticationSuccess(account, restService,notificationHandler,applicationMessageFactory);
					if (returnResponse == 1){
						if(updateLayer || canBeSynchronized(account.getRefreshFrequency().getMilliseconds(), account.getLastSynchronizationDate())) {
							// -1 marks the account as started before any percentage is published.
							setUpdateStatus(account.getId(), -1);
							launchUpdate(account);
						}
					} else {
						int errorStatus = 0;
						if (returnResponse == -100 ||returnResponse == -1){
							account.setSynchronization(true);
							errorStatus = -103;
						}
						else if(returnResponse == 401 ||returnResponse == 0 ){
							account.setSynchronization(false);
							errorStatus = -100;
						}
						
						//update the last synchro Date,  last synchro count 
						Date now = new Date();
						// A failed authentication still stamps the sync date and bumps the attempt
						// counter, so getNextSynchronizationInterval waits a full period before
						// the next try.
						account.setLastSynchronizationDate(getDateToUTCZero(now.getTime()));
						account.setLastGetSynchronizationCountAttempt(account.getLastGetSynchronizationCountAttempt()+1);
						setUpdateStatus(account.getId(), errorStatus);
						
					}
					// Saved on both paths so the error-branch changes to the account are
					// persisted.
					daoFactory.getDaoAccounts().saveAccount(account);
				}
			}
		}
		CLSApplication.getInstance().getPositionProvider().setRefreshing(false);
	}
	
	/**
	 *Launch the entire update functions
	 * @param account
	 */
	private void launchUpdate(Account account){
				
		// maxDays is the retention limit, maxHours the window length, and attemptDelay the sleep
		// in milliseconds between retries.
		int purgeRetentionTime = restProviderConfigsMap.get(account.getRestServiceType()).getMaxDays();
		int maxSynchronisationTime = restProviderConfigsMap.get(account.getRestServiceType()).getMaxHours();
		int attemptSynchronisationInterval = restProviderConfigsMap.get(account.getRestServiceType()).getAttemptDelay();
		
		// Now minus maxDays days; this is the earliest start a request may use.
		Calendar cal =getMaxDayDate(purgeRetentionTime);
		Calendar maxSynchronyDateTime = Calendar.getInstance();
		
		//If it's a new account update the start Time for the first call
		if (account.getLastGetPositionServerTimestamp() == 0){
			account.setLastGetPositionServerTimestamp(cal.getTimeInMillis());			
		}
		
		long currentDate = maxSynchronyDateTime.getTimeInMillis();
		
		
		// A start older than the retention period is clamped to it, so at most maxDays of history
		// is ever requested.
		if(getDayNumberBetweenTwoDates(account.getLastGetPositionServerTimestamp(), currentDate) > purgeRetentionTime){
			account.setLastGetPositionServerTimestamp(cal.getTimeInMillis());
		}
		
		int hoursBetweenLastUpdate = getHoursNumberBetweenTwoDates(account.getLastGetPositionServerTimestamp(), currentDate);

		// Gaps longer than one window are split. For example, maxHours 6 with a start of 08:15 and
		// a current time of 21:40 gives windows ending at 14:59:59.999, 20:59:59.999 and 21:40.
		if (hoursBetweenLastUpdate > maxSynchronisationTime){
			Calendar lastUpdate = Calendar.getInstance();
			lastUpdate.setTimeInMillis(account.getLastGetPositionServerTimestamp());
			// getting the list of dates for interrogate REST service
			List<Timestamp> list = getListUpdateDates(maxSynchronyDateTime,account.getLastGetPositionServerTimestamp(), maxSynchronisationTime);

			int max = list.size();
			int call = 1;
			connectionAttempt = 0;
			
			// set the update percentage to "0".
			int lastStatus = getUpdatePercentage(0, max);
			setUpdateStatus(account.getId(), lastStatus);
			// call is 1-based. max-call is 0 only on the last window, which tells the sync method
			// to finalise the account.
			while(max >= call){
				// Synchronization API Calls
				boolean success = launchSynchronization(account,list.get(call-1), call, max-call);
				if(success){
					// Set the update percentage
					lastStatus = getUpdatePercentage(call, max);
					setUpdateStatus(account.getId(), lastStatus);
					connectionAttempt = 0;
					call++;
					// Saving after each window keeps the advanced timestamps if a later window
					// fails.
					daoFactory.getDaoAccounts().saveAccount(account);
				}
				else{
					// 3 is reached after three failures counted by manageConnectionAttempt, or at
					// once after a 500/403/401 handled by sendErrorCode. The status those
					// published is then replaced with 100 and the loop stops.
					if(connectionAttempt == 3){
						account.setLastGetSynchronizationCountAttempt(account.getLastGetSynchronizationCountAttempt()+1);
						lastStatus = 100;
						setUpdateStatus(account.getId(), lastStatus);
						break;
					}
					// On an earlier failure, publish -4, sleep attemptDelay and retry the same
					// window, because call is not advanced.
					setUpdateStatus(account.getId(), -4);
					try {
						Thread.sleep(attemptSynchronisationInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			// When the gap fits in one window, a single request is made with no end date.
			int success = 0;
			// A single call: its failure is the last attempt, giving -103.
			connectionAttempt = 2;
			try {
				// A null end and remainingCall 0 request everything since the start timestamp and
				// finalise the account in one pass.
				success = synchronizedDataBetweenRestServiceAndLocalDataBase(account, null,0);
			} catch (HttpMessageNotReadableException e) {
				manageConnectionAttempt(account);
			} catch (ResourceAccessException e) {
				manageConnectionAttempt(account);
			} catch (RestClientException e) {
				// ResourceAccessException is a subclass of RestClientException, so it is caught
				// first; it then counts as a connection attempt instead of going to sendErrorCode.
				sendErrorCode(account, e);
			} catch (ParseException e) {
				manageConnectionAttempt(account);
			}
			if(success == 400){
				setUpdateStatus(account.getId(), 100);
			}
			daoFactory.getDaoAccounts().saveAccount(account);
		}
		
		daoFactory.getDaoAccounts().saveAccount(account);
		// A positive status is normalised to 100, while negative error codes stay published.
		// getLastStatus returns 0 when no map exists.
		int lastUpdate = getLastStatus(account.getId());
		if(lastUpdate > 0){
			setUpdateStatus(account.getId(), 100);
		}
	}

	
	/**
	 * Launch the synchronisation in the different case
	 * @param account
	 * @param maxSynchroDateTime
	 * @param call
	 * @param max
	 * 
	 */
	private boolean launchSynchronization(Account account, Timestamp maxSynchroDateTime, int call, int max){
		// Runs one window and turns every exception into false through the error handlers, so the
		// loop in launchUpdate only sees success or failure.
		int success = 0;


		int remainingCall = max;

		// Only on the first try of a later window: the previous window's end, e.g. 14:59:59.999,
		// becomes 15:00:00.000. Retries skip this because the start was already moved.
		if(call > 1 && connectionAttempt == 0){
			account.setLastGetPositionServerTimestamp(updateStartTime(account.getLastGetPositionServerTimestamp()).getTime());
		}
		try {
			success = synchronizedDataBetweenRestServiceAndLocalDataBase(account, maxSynchroDateTime, remainingCall);
		} catch (HttpMessageNotReadableException e) {
			return manageConnectionAttempt(account);
		} catch (ResourceAccessException e) {
			return manageConnectionAttempt(account);
		} catch (RestClientException e) {
			return sendErrorCode(account, e);			
		} catch (ParseException e) {
			return manageConnectionAttempt(account);
		}
		return success == SYNCHRONIZATION_SUCCESS_CODE;
	}
	
	/**
	 * Create a List of timestamp with a interval of hours
	 * @param maxSynchroDateTime
	 * @param lastSynchro
	 * @param hoursInterval
	 * @return
	 */
	private List<Timestamp> getListUpdateDates(Calendar maxSynchroDateTime, long lastSynchro, int hoursInterval){
		// Produces the end timestamp of each window from lastSynchro up to the given end. It
		// switches the caller's Calendar to GMT, which does not change its instant.
		List<Timestamp> listDates = new ArrayList<Timestamp>();
		
		// Set new date and time from UTC timezone.
		maxSynchroDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		Calendar lastCall = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		lastCall.setTimeInMillis(lastSynchro);
		
		// Each pass adds one window, so a window starts where the previous one ended.
		while(lastCall.before(maxSynchroDateTime)){
			int currentDay = lastCall.get(Calendar.DAY_OF_MONTH);
			
			//Add interval to the call
			lastCall.add(Calendar.HOUR, hoursInterval);

			int currentHour = lastCall.get(Calendar.HOUR_OF_DAY);

			// The final window always ends exactly at the end time, which is usually shorter than
			// a full window.
			if(lastCall.after(maxSynchroDateTime) || lastCall.equals(maxSynchroDateTime)) {//if they are equal, then the start time = end time

				maxSynchroDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
				listDates.add(new Timestamp(maxSynchroDateTime.getTimeInMillis()));
				break;
			}else if(currentDay != lastCall.get(Calendar.DAY_OF_MONTH) && (currentHour - hoursInterval < -1)){
				lastCall.add(Calendar.DAY_OF_MONTH, -1);
				lastCall.set(Calendar.HOUR, 23);
			}
			
			// Intermediate windows end at the last second of their hour, and the next window
			// starts from that point.
			lastCall.set(Calendar.MINUTE, 59);
			lastCall.set(Calendar.SECOND, 59);
			lastCall.setTimeZone(TimeZone.getTimeZone("GMT"));
		
			listDates.add(getTimestampFromUpdateDate(lastCall));
			
		}
		return listDates;
	}
	
	/**
	 * The method permits to execute all synchronization functionalities
	 * @return
	 * @throws ParseException
	 * @throws RestClientException
	 * @throws HttpMessageNotReadableException
	 * @throws ResourceAccessException
	 */
	private int synchronizedDataBetweenRestServiceAndLocalDataBase(Account account, Timestamp maxSynchroDateTime,int remainingCall) throws RestClientException, HttpMessageNotReadableException, ResourceAccessException, ParseException {
		List<MobileWS> mobilesWS = new ArrayList<MobileWS>();
		
		// Both dates are formatted with the same pattern that the REST timestamps are parsed with
		// below.
		String startDatefinal = DataFormaterHelper.formatTimeStampByPatternForSynchronization(new Timestamp(account.getLastGetPositionServerTimestamp()), "yyyy-MM-dd_HH:mm:ss\'.\'");
		
		getDateToUTCZero(account.getLastGetPositionServerTimestamp());
		
		String endDatefinal = null;
		if(maxSynchroDateTime != null){
			endDatefinal = DataFormaterHelper.formatTimeStampByPatternForSynchronization(maxSynchroDateTime, "yyyy-MM-dd_HH:mm:ss\'.\'");
		}
		//Get position from REST web services
		PositionWSRestResponse positionWSRestResponse = null;
		//Todo delete if with the nature of the SHIP
		if (maxSynchroDateTime == null) {
			//Todo delete if with the nature of the SHIP
			if (!accountNature.equals(ALL_NATURE)) {
				// Every position query asks for at most 10000 records in MODIFICATION mode with
				// the listed fields; the four variants differ only in the nature filter and the
				// end date.
				positionWSRestResponse = restService.getPositionsWithNature(
						account.getLogin(), account.getPassword(), "android",
						"MODIFICATION", 10000,
						"id,loc,locDate,locDateMillis,heading,speed,nature,mobileId",
						startDatefinal, accountNature);
			} else {
				positionWSRestResponse = restService
						.getPositions(
								account.getLogin(),
								account.getPassword(),
								"android",
								"MODIFICATION",
								10000,
								"id,loc,locDate,locDateMillis,heading,speed,nature,mobileId",
								startDatefinal);
			}

		} else {
			if (!accountNature.equals(ALL_NATURE)) {
				positionWSRestResponse = restService.getPositionsWithNature(account.getLogin(), account.getPassword(), "android", "MODIFICATION", 10000, "id,loc,locDate,locDateMillis,heading,speed,nature,mobileId", startDatefinal,endDatefinal, accountNature);
			} else {
				positionWSRestResponse = restService.getPositions(account.getLogin(), account.getPassword(), "android", "MODIFICATION", 10000, "id,loc,locDate,locDateMillis,heading,speed,nature,mobileId", startDatefinal, endDatefinal);
			}
		}
		//1. MAJ MOBILE LIST: LAST MAJ
		String lastAccountMobileUpdate = startDatefinal;
		// In windowed mode mobiles are asked for since the window start. In open-ended mode the
		// stored mobile timestamp is used once one has been recorded.
		if(account.getLastGetMobileServerTimestamp() != 0 && maxSynchroDateTime == null ) {
			lastAccountMobileUpdate = DataFormaterHelper.formatTimeStampByPatternForSynchronization(new Timestamp(account.getLastGetMobileServerTimestamp()), "yyyy-MM-dd_HH:mm:ss\'.\'");
			
		}
		MobileWSRestResponse mobileWSRestResponse = restService.getAllChangedMobilesSince(account.getLogin(), account.getPassword(), "android", lastAccountMobileUpdate,"id,name,mmsi,imo,kind,callSign,beaconRef");
		
		String timestampMobileWS = null;
		String timestampPositionWS = null;
		String listOfMobileIds = null;
		// The response timestamp is kept only when data came back, so an empty response never
		// moves the mobile timestamp.
		if(mobileWSRestResponse!=null && mobileWSRestResponse.getData() != null && !mobileWSRestResponse.getData().isEmpty()) {
			mobilesWS.addAll(mobileWSRestResponse.getData());
			
			//SET MOBILE TIMESTAMP
			timestampMobileWS = mobileWSRestResponse.getTimestamp();
		}
		
		if(positionWSRestResponse != null &&  positionWSRestResponse.getData() != null && !positionWSRestResponse.getData().isEmpty()) {
			// Lists mobiles that have positions but are not in the changed-mobile list; these are
			// then fetched by id.
			listOfMobileIds = createMobileIds(positionWSRestResponse.getData(), mobilesWS);
			//SET POSITION TIMESTAMP
			timestampPositionWS = positionWSRestResponse.getTimestamp();
		}
		
		if(listOfMobileIds != null && !listOfMobileIds.isEmpty()) {
			
			MobileWSRestResponse mobileWSRestResponse2 = restService.getMobilesById(account.getLogin(), account.getPassword(), "android", listOfMobileIds,"id,name,mmsi,imo,kind,callSign,beaconRef");
			if(mobileWSRestResponse2 != null && mobileWSRestResponse2.getData() != null && !mobileWSRestResponse2.getData().isEmpty()) {
				mobilesWS.addAll(mobileWSRestResponse2.getData());
			}
		}
		
		//COLLECT MOBILES
		if(!mobilesWS.isEmpty()) {
			//MAJ mobile timestamp
			updateMobilesInDatabaseIfNecessary(mobilesWS,account,maxMobilesNumberVisible);
		}
		
		
		// Mobiles are stored first because position storage looks each mobile up by server id and
		// drops positions whose mobile is unknown.
		if(positionWSRestResponse != null && positionWSRestResponse.getData() != null && !positionWSRestResponse.getData().isEmpty()) {
			//collect positions
			updatePositionsInDatabaseIfNecessary(positionWSRestResponse.getData());
		}
		
		long positionTimestamp = 0;
		long mobileTimestamp = 0;
		if(timestampPositionWS != null){
			Date dateToConvert = DataFormaterHelper.convertStringToDateWithPatternForSynchronization(timestampPositionWS, "yyyy-MM-dd_HH:mm:ss\'.\'");
			positionTimestamp = dateToConvert.getTime();
		}
		if(timestampMobileWS != null){
			Date dateToConvert = DataFormaterHelper.convertStringToDateWithPatternForSynchronization(timestampMobileWS, "yyyy-MM-dd_HH:mm:ss\'.\'");
			mobileTimestamp = dateToConvert.getTime();
		}
		
		// remainingCall is 0 for the last window and for the single open-ended call; only then are
		// the counters and sync date finalised.
		if (remainingCall == 0) {
			int sizePosition = 0;
			if (positionWSRestResponse != null && positionWSRestResponse.getData() != null){
				sizePosition = positionWSRestResponse.getData().size();
			}
			
			// In open-ended mode both timestamps advance only when positions came back and
			// isUpdated is set, and only ever forward.
			if (maxSynchroDateTime == null && sizePosition > 0 && isUpdated) {
				if (positionTimestamp > account.getLastGetPositionServerTimestamp()){
					account.setLastGetPositionServerTimestamp(positionTimestamp);
				}
				if (mobileTimestamp > account.getLastGetMobileServerTimestamp()){
					account.setLastGetMobileServerTimestamp(mobileTimestamp);
				}
			}
			if (maxSynchroDateTime != null) {
				// In windowed mode the position timestamp needs returned positions, while the
				// mobile timestamp only has to be newer.
				if( sizePosition > 0 && positionTimestamp > account.getLastGetPositionServerTimestamp()){
					account.setLastGetPositionServerTimestamp(positionTimestamp);
				}
				if (mobileTimestamp > account.getLastGetMobileServerTimestamp()){
					account.setLastGetMobileServerTimestamp(mobileTimestamp);
				}
			}
			account.setLastGetSynchronizationCountAttempt(0);
			Date now = new Date();
			account.setLastSynchronizationDate(getDateToUTCZero(now.getTime()));
		}else{
			// An intermediate window moves both timestamps to its end, so the next window starts
			// there.
			account.setLastGetPositionServerTimestamp(maxSynchroDateTime.getTime());
			account.setLastGetMobileServerTimestamp(maxSynchroDateTime.getTime());
			connectionAttempt = 0;
		}
		mobilesWS.clear();
		return SYNCHRONIZATION_SUCCESS_CODE;
	}
	
	
	/**
	 * Returns -1 when no account syncs, 0 when one is overdue, and otherwise the smallest wait in
	 * milliseconds.
	 */
	@Override
	public long getNextSynchronizationInterval() {
		List<Account> accountList = daoFactory.getDaoAccounts().getAccountsByEnabledSynchronization();
		
		if (accountList == null || accountList.isEmpty()) {
			return -1;
		}
		
		long minGap = 0;
		for(Account account : accountList) {
			Date lastSyncDate = account.getLastSynchronizationDate();
			Date currentDate = new Date();
			currentDate = getDateToUTCZero(currentDate.getTime());
			//Account without any call
			if(lastSyncDate == null){
				// An account that has never synced contributes its full refresh period; a minGap
				// of 0 means no value yet.
				if(minGap == 0 || minGap > account.getRefreshFrequency().getMilliseconds()){
					minGap = account.getRefreshFrequency().getMilliseconds();
				}
				continue;
			}
			
			// For example, a 15-minute period with the last sync 10 minutes ago gives 5 minutes; a
			// negative result means the account is overdue.
			long nextCall = lastSyncDate.getTime()+account.getRefreshFrequency().getMilliseconds()-currentDate.getTime();
			//If an account must be called now;
			if(nextCall < 0){
				return 0;
			}
			if(minGap == 0 ){
				minGap = account.getRefreshFrequency().getMilliseconds();
			}
			if(minGap > nextCall){
				minGap = nextCall;
			}
		}
		return minGap;
	}
	
	/**
	 * Returns the difference in days between two dates in millisecond
	 * @param dateBegin
	 * @param dateEnd
	 * @return int days 
	 */
	public static int getDayNumberBetweenTwoDates(long dateBegin, long dateEnd){
		long gap = dateEnd - dateBegin;
		// 8.64E07 is the number of milliseconds in a day. The ratio, e.g. 1.25 for 30 hours, is
		// rounded by Helper.round to 0 decimals.
		return Integer.valueOf(Helper.round(Long.valueOf(gap).doubleValue()/8.64E07, 0));
	}

	/**
	 * Returns the date - parameter "day"
	 * @param day
	 * @return date
	 */
	private Calendar getMaxDayDate(int day){
		Calendar cal = Calendar.getInstance();
		// A lenient Calendar rolls a day field of zero or below back into earlier months: on the
		// 3rd, minus 10 days lands in the previous month at the same time of day.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - day);
		return cal;
	}
	
	private int getHoursNumberBetweenTwoDates(long currentStartDate, long currentEndDate){
		long gap = currentEndDate - currentStartDate;
		// 3.6E06 is the number of milliseconds in an hour.
		return Integer.valueOf(Helper.round(Long.valueOf(gap).doubleValue()/3.6E06, 0));
	}

	public String createMobileIds(List<PositionWS> positionList, List<MobileWS> mobileList){
		// Returns null for no positions, an empty string when every mobile is already known, and
		// otherwise unique ids joined by commas in HashSet order.
		Set<String> mobileIdsSet = new HashSet<String>();

		if (positionList == null || positionList.isEmpty() ) {
			return null;
		}
		for(PositionWS position : positionList) {
			mobileIdsSet.add(position.getMobileId());
			if(mobileList != null && !mobileList.isEmpty()){
				for(MobileWS mobileWS : mobileList) {		
					// Removing the ids of already-fetched mobiles inside the loop gives the same
					// set as subtracting them once at the end.
					if(mobileWS.getId().equals(position.getMobileId()) && mobileIdsSet.contains(mobileWS.getId())){
						mobileIdsSet.remove(mobileWS.getId());
					}
				}
			}
		}
		String mobileIds = StringUtils.join(mobileIdsSet,MOBILE_IDS_SEPERATOR);
		return mobileIds;
	}
	
	public void updatePositionsInDatabaseIfNecessary(List<PositionWS> positions) {	
		MobileDB mobileDB = null;
		String prevMobileId = null;
		List<PositionWS> cleanListPositions;
		// PositionDB objects in this 100-slot array are reused across batches; the converter fills
		// them in place.
		PositionDB[] poss = new PositionDB[100];
		cleanListPositions = checkForOccurences(positions);
		int index = 0;
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		for (PositionWS positionWS : cleanListPositions) {

			String mobileId = positionWS.getMobileId();
			// The mobile lookup is cached for runs of equal ids; a null id keeps the previous
			// lookup.
			if (mobileId != null && !mobileId.equals(prevMobileId)) {
				mobileDB = this.daoFactory.getDaoMobiles()
						.getMobileByIdServer(mobileId);
				prevMobileId = mobileId;
			}
			calendar.setTimeInMillis(positionWS.getLocDateMillis());
			Date date = calendar.getTime(); 
			// Positions are skipped when they have no millisecond date, no known mobile, or a
			// stored position at the same date.
			if (positionWS.getLocDateMillis() != 0 && mobileDB != null
					&& !this.daoFactory.getDaoPositions().positionExistsForMobileAndDate(mobileDB, date)) {
				PositionDB pos = poss[index];
				if(pos == null){
					pos = new PositionDB();
				}
				poss[index] = ConvertWsObjectToDbObject.convertPositionWSToPositionDB(date, positionWS, mobileDB,pos);
				index++;
				isUpdated = true;
			}
			// A full batch is bulk inserted; if that throws CLSAppException, each entry is written
			// individually, and all 100 slots are full here.
			if(index >= 100){
				try{
					daoFactory.getDaoPositions().bulkInsert(poss, index);
				}catch(CLSAppException e){
					for (PositionDB posi : poss) {
						daoFactory.getDaoPositions().createOrUpdatePosition(posi);
					}
				}
				index = 0;
			}
		}
		// The remaining partial batch uses the same fallback, limited to the first index entries.
		if(index > 0){
			try{
				daoFactory.getDaoPositions().bulkInsert(poss, index);
			}catch(CLSAppException e){
				for (int i = 0; i < index; i++) {
					daoFactory.getDaoPositions().createOrUpdatePosition(poss[i]);
				}
			}
		}
	}
	
	/**
	 * This method allow to delete potential occurrence in the same position list.
	 * @param positions PositionWS list
	 * @return A clean positionWS list
	 */
	private List<PositionWS> checkForOccurences(List<PositionWS> positions){
		// for each position
		int size = positions.size();
		// Only neighbouring entries are compared, so duplicates must be adjacent to be found.
		// Three equal entries mark the second and third. The input list itself is modified and
		// returned.
		List<PositionWS> positionsToDelete = new ArrayList<PositionWS>();
		for(int i = 0; i < size; i++){
			if(i != size - 1){
				PositionWS pos = positions.get(i);
				PositionWS pos2 = positions.get(i+1);
				// Millisecond dates are compared when both are nonzero; otherwise the locDate
				// values are compared instead.
				if(pos.getMobileId().equals(pos2.getMobileId())){
					if(pos.getLocDateMillis() != 0 && pos2.getLocDateMillis() != 0){
						if(pos.getLocDateMillis() == pos2.getLocDateMillis()){
							positionsToDelete.add(pos2); //FIXME not always pos2
						}
					}else{
						if(pos.getLocDate().equals(pos2.getLocDate())){
							positionsToDelete.add(pos2); //FIXME not always pos2
						}
					}
				}
			}
		}
		for(PositionWS p : positionsToDelete){
			// remove deletes the first element that equals p.
			positions.remove(p);
		}
		return positions;
	}
	
	public void updateMobilesInDatabaseIfNecessary(List<MobileWS> mobilesWS, Account account,int maxMobilesNumberVisible) {
		IDaoMobiles daoMobiles = this.daoFactory.getDaoMobiles();
		// Free visible slots: with a limit of 50 and 48 already visible, 2 new mobiles are shown
		// and any further new ones are hidden.
		long visibleMobilesNumber = maxMobilesNumberVisible - daoMobiles.countVisibleMobiles();
		int index = 0;
		for(MobileWS mobileDTO :mobilesWS) {
			MobileDB mobileDB = daoMobiles.getMobileByIdServer(mobileDTO.getId());
			boolean isNew = false;
			if ( mobileDB == null) {
				isNew = true;
			} 
			mobileDB = ConvertWsObjectToDbObject.convertMobileWsToMobileDb(account, mobileDTO,mobileDB);
			// Existing mobiles keep whatever visibility the converter gives them; only new mobiles
			// count toward index.
			if(isNew && (index >= visibleMobilesNumber)){
				mobileDB.setVisible(false);
			}else if (!mobileDB.getVisible()){
				if(isNew){
					mobileDB.setVisible(true);
					index++;
				}
			}else if(isNew){
				index++;
			}
			daoMobiles.createOrUpdate(mobileDB);
		}
	}
	
	/**
	 * Method used to compare the last call and the delay permitted for this call.
	 * @param period
	 * @param syncDate
	 * @return boolean
	 */
	public boolean canBeSynchronized(long period, Date syncDate) {
		// True when there is no date, the date's time is 0, or more than period ms have passed.
		// For example, a 600000 ms period with the last sync 5 minutes ago gives false.
		boolean syncRight = true;
		
		if(syncDate != null){
			long lastSynchronisationTime = syncDate.getTime();
			long interval = timeProvider.getCurrentTimeMs() - lastSynchronisationTime;
			//Never called
			if (lastSynchronisationTime == 0){
				syncRight = true;
			} else if (interval <= period) {
				syncRight = false;
			}
		}			
		return syncRight;
	}
	
	/**
	 * Update the start time for the REST call 
	 * @param startTime
	 * @return Timestamp
	 */
	private Timestamp updateStartTime(long startTime){
		// Moves to the start of the next hour: 10:59:59.999 becomes 11:00:00.000, since minutes,
		// seconds and nanos are zeroed.
		Calendar calDate = Calendar.getInstance();
		calDate.setTimeInMillis(startTime);
		calDate.add(Calendar.HOUR, 1);
		calDate.set(Calendar.MINUTE, 0);
		calDate.set(Calendar.SECOND, 0);
		
		//Prepare date for REST Call
		Timestamp time = new Timestamp(calDate.getTimeInMillis());
		time.setNanos(0);
		
		return time;
	}
	
	/**
	 * Transform timestamp for REST format
	 * @param updateDate
	 * @return Timestamp
	 */
	private Timestamp getTimestampFromUpdateDate(Calendar updateDate) {
		Timestamp time = new Timestamp(updateDate.getTimeInMillis());
		// A window end becomes hh:59:59.999999999.
		time.setNanos(999999999); // max nanos value for the timestamp
		return time;
	}
	
	/**
	 * Returns the update progress as a percentage (0 - 100).
	 * @param actual
	 * @param total
	 * @return
	 */
	private int getUpdatePercentage(int actual, int total){
		// For example, 2 of 3 gives round(66.67) = 67; a total of 0 gives 0.
		int progress = 0;

		if(total != 0){
			progress = Math.round((100.0f*actual)/total);
		}
		return progress;
	}
	
	
	@Override
	public void setDaoFactory(IDaoFactory daoFactory){
		this.daoFactory = daoFactory;
	}
	
	@Override
	public void setRestService(ICLSRestService restService){
		this.restService = restService;
	}
	
	@Override
	public void setTimeProvider(ITimeProvider timeProvider){
		this.timeProvider = timeProvider;
	}

	@Override
	public void setRestProviderConfigs(Map<String, RestProviderConfig> restProviderConfigsMap) {
		this.restProviderConfigsMap = restProviderConfigsMap;
	}

	@Override
	public void setNotificationHandler(Action2<ApplicationMessage, IApplicationMessageFactory> notificationHandler) {
		this.notificationHandler = notificationHandler;
		
	}

	@Override
	public void setApplicationMessageFactory(IApplicationMessageFactory applicationMessageFactory) {
		this.applicationMessageFactory = applicationMessageFactory;
		
	}

	@Override
	public void setClientHttpRequestFactory(
			Func<Void, ClientHttpRequestFactory> clientHttpRequestFactory) {
		this.clientHttpRequestFactory = clientHttpRequestFactory;
	}

	
	
	/**
	 * Method used to update the status code stored in the map held by the
	 * PositionProvider class.
	 * @param id
	 * @param status
	 */
	public void setUpdateStatus(int id, int status){
		// Does nothing when the provider has no account map yet.
		PositionProvider positionProvider = CLSApplication.getInstance().getPositionProvider(); 
		if(positionProvider.getMapAccounts() != null){
			positionProvider.updateMapAccounts(id, status);
		}
	}
	
	/**
	 * Method used to get the status code stored in the map held by the PositionProvider class.
	 * @param accountId
	 * @return
	 */
	public int getLastStatus(int accountId){
		PositionProvider positionProvider = CLSApplication.getInstance().getPositionProvider();
		if(positionProvider.getMapAccounts() != null){
			return positionProvider.getMapAccounts().get(accountId);
		}
		return 0;
	}
	
	/**
	 * Method used to send the Status Code and stop the synchronisation in function of the error code
	 * @param account
	 * @param e
	 * @return
	 */
	private boolean sendErrorCode(Account account, RestClientException e){
		// Always returns false. 500 publishes -102, turns sync off and clears the sync date and
		// position timestamp, so the next run restarts from the retention window; 403 publishes
		// -100, turns sync off and resets the timestamp; 401 publishes -100 and only turns sync
		// off.
		int errorSend = 0;
		Log.e(DataDownloadTaskImpl.class.getName(), REST_SERVICE_ERROR_MESSAGE,e);
		if(e.getMessage().contains(LIMIT_ERROR_MESSAGE)){
			errorSend = -102;
			connectionAttempt = 3;
			account.setSynchronization(false);
			account.setLastSynchronizationDate(null);
			account.setLastGetPositionServerTimestamp(0);
		}else if(e.getMessage().contains(FORBIDDEN_ERROR_CODE)){
			errorSend = -100;
			connectionAttempt = 3;
			account.setLastGetPositionServerTimestamp(0);
			account.setSynchronization(false);
		}else if(e.getMessage().contains(UNAUTHORIZED_ERROR_CODE)){
			errorSend = -100;
			connectionAttempt = 3;
			account.setSynchronization(false);
		}else{
			// Any other REST error counts as an ordinary connection failure.
			return manageConnectionAttempt(account);
		}
		setUpdateStatus(account.getId(), errorSend);
		return false;
	}
	
	/**
	 * Converts a time in milliseconds to a date, or null for 0.
	 * @param date
	 * @return
	 */
	private Date getDateToUTCZero(long date){
		// Returns null for 0. The GMT zone does not change the instant, so the Date equals the
		// given milliseconds.
		if(date != 0){
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			cal.setTimeInMillis(date);
			return cal.getTime();
		}
		return null;
	}
	
	/**
	 * Manage the connection attempt
	 * @param account
	 * @return
	 */
	private boolean manageConnectionAttempt(Account account){
		int statusCode;
		// Always returns false; it publishes -4 for the first two failures and -103 on the third.
		connectionAttempt =connectionAttempt+1;
		
		if(connectionAttempt == 3){
			statusCode = -103;
			account.setSynchronization(false);
			// Sets the last sync date to the position timestamp, which is null when that timestamp
			// is 0.
			account.setLastSynchronizationDate(getDateToUTCZero(account.getLastGetPositionServerTimestamp()));
		}else{
			statusCode = -4;
		}
		setUpdateStatus(account.getId(), statusCode);
		return false;
	}	
}
