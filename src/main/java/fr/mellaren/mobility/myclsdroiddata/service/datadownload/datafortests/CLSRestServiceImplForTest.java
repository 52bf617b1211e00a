/*
 * Answers REST service calls with fixed data, so download code can run without sending any
 * request. Both getPositions overloads build a fresh response holding one GPS position with id
 * "1", whatever the arguments. Authentication, the mobile lookups and the nature-filtered position
 * calls return null, and the root URL is dropped. The RestTemplate and type are only stored and
 * read back.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload.datafortests;

import fr.mellaren.ws.rest.model.PositionWS;
import fr.mellaren.ws.rest.service.AuthenticationRestResponse;
import fr.mellaren.ws.rest.service.ICLSRestService;
import fr.mellaren.ws.rest.service.MobileWSRestResponse;
import fr.mellaren.ws.rest.service.PositionWSRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class CLSRestServiceImplForTest implements ICLSRestService 
{
	private RestTemplate restTemplate;

	/**
	 * Only stored and returned; no service method here reads it.
	 */
	private int type;
	
	@Override
	public RestTemplate getRestTemplate() 
	{
		return restTemplate;
	}

	@Override
	public void setRestTemplate(RestTemplate restTemplate) 
	{
		this.restTemplate = restTemplate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public PositionWSRestResponse getPositions(String login, String password, String restServiceLabel, String timestamp,
			int dayNumberCount, String batchOperationId, String extractionParams) {
		
		// A new list and response are built on every call, so a caller changing one result does
		// not affect the next.
		PositionWSRestResponse positionWSRestResponse = new PositionWSRestResponse();
		PositionWS positionWS = new PositionWS();
		positionWS.setId("1");
		positionWS.setNature("GPS");
		List<PositionWS> positionWSs = new ArrayList<PositionWS>();
		positionWSs.add(positionWS);
		positionWSRestResponse.setData(positionWSs);
		
		return positionWSRestResponse;
	}

	/**
	 * Gives the same single-position answer as the overload above; lastCount, like every other
	 * argument, is ignored.
	 */
	@Override
	public PositionWSRestResponse getPositions(String login, String password, String restServiceLabel, String timestamp,
			int dayNumberCount, String batchOperationId, String extractionParams, String lastCount) {
		
		PositionWSRestResponse positionWSRestResponse = new PositionWSRestResponse();
		PositionWS positionWS = new PositionWS();
		positionWS.setId("1");
		positionWS.setNature("GPS");
		List<PositionWS> positionWSs = new ArrayList<PositionWS>();
		positionWSs.add(positionWS);
		positionWSRestResponse.setData(positionWSs);
		
		return positionWSRestResponse;
	}
	
	@Override
	public ResponseEntity<AuthenticationRestResponse> authenticate(
			String applicationCaption, String login, String password) {
		// No authentication is simulated: callers get null, not a ResponseEntity.
		return null;
	}

	@Override
	public MobileWSRestResponse getAllChangedMobilesSince(
			String login,
			String password,
			String applicationName,
			String restServiceLabel,
			String timestamp) {
		return null;
	}
	
	/**
	 * Nature-filtered positions are not simulated: both overloads return null rather than an empty
	 * response.
	 */
	@Override
	public PositionWSRestResponse getPositionsWithNature(
			String restServiceLabel, String login, String password,
			String applicationName, int minutesBeforeEndDateTime,
			String batchOperationId, String extractionParams,
			String mobileNature) throws RestClientException {
		return null;
	}

	@Override
	public PositionWSRestResponse getPositionsWithNature(
			String restServiceLabel, String login, String password,
			String applicationName, int minutesBeforeEndDateTime,
			String batchOperationId, String extractionParams,
			String mobileNature,String requestParams) throws RestClientException {
		return null;
	}

	@Override
	public MobileWSRestResponse getAllChangedMobilesSince(
			String restViewLabel, String login, String password,
			String applicationName, String timestamp,String mobileNature) {
		return null;
	}

	@Override
	public MobileWSRestResponse getMobilesById(String restViewLabel,String login, String password,
			String applicationCaption,String mobiles) {
		return null;
	}

	/**
	 * The URL is discarded, since no request is ever sent from this class.
	 */
	@Override
	public void setRootUrl(String rootUrl) {
	}

}
