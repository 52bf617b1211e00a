package fr.mellaren.ws.rest.service;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public interface ICLSRestService {

	/**
	 * @return RestTemplate
	 */
	public RestTemplate getRestTemplate();

	/**
	 * @param restTemplate 
	 */
	public void setRestTemplate(RestTemplate restTemplate);
	
	/**
	 * @param rootUrl 
	 */
	public void setRootUrl(String rootUrl);

	/**
	 * @param login
	 * @param password
	 * @param application
	 * @return ResponseEntity<AuthenticationRestResponse>
	 */
	public ResponseEntity<AuthenticationRestResponse> authenticate(String login, String password, String application);

	/**
	 * @param login
	 * @param password
	 * @param application
	 * @param dateType
	 * @param limit
	 * @param fields
	 * @param from
	 * @return PositionWSRestResponse
	 */
	public PositionWSRestResponse getPositions(String login, String password, String application, String dateType, int limit, String fields, String from);
	
	/**
	 * @param login
	 * @param password
	 * @param application
	 * @param dateType
	 * @param limit
	 * @param fields
	 * @param from
	 * @param nature
	 * @return PositionWSRestResponse
	 */
	public PositionWSRestResponse getPositionsWithNature(String login, String password, String application, String dateType, int limit, String fields, String from, String nature);

	/**
	 * @param login
	 * @param password
	 * @param application
	 * @param dateType
	 * @param limit
	 * @param fields
	 * @param from
	 * @param to
	 * @param nature
	 * 
	 * @return PositionWSRestResponse
	 */
	public PositionWSRestResponse getPositionsWithNature(String login, String password, String application, String dateType, int limit, String fields, String from, String to, String nature);
	
	/**
	 * @param login
	 * @param password
	 * @param application
	 * @param dateType
	 * @param limit
	 * @param fields
	 * @param from
	 * @param to
	 * 
	 * @return PositionWSRestResponse
	 */
	public PositionWSRestResponse getPositions(String login, String password, String application, String dateType, int limit, String fields, String from, String to);

	/**
	 * @param login
	 * @param password
	 * @param application
	 * @param mobilesIds
	 * @param fields
	 * @return MobileWSRestResponse
	 */
	public MobileWSRestResponse getMobilesById(String login, String password, String application, String mobilesIds, String fields);

	/**
	 * @param login
	 * @param password
	 * @param application
	 * @param from
	 * @param fields
	 * @return MobileWSRestResponse
	 */
	public MobileWSRestResponse getAllChangedMobilesSince(String login, String password, String application, String from, String fields);

	/**
	 * @param login
	 * @param password
	 * @param application
	 * @param from
	 * @param fields
	 * @param to
	 * @return MobileWSRestResponse
	 */
	public MobileWSRestResponse getAllChangedMobilesSince(String login, String password, String application, String from, String fields, String to);
}
