package fr.mellaren.ws.rest.service;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public final class ICLSRestService_ implements ICLSRestService{
	/**
	 * Field initializers run before this body, so restTemplate already exists here. Its default
	 * converters are cleared so that CustomJSonConverter is the only one. A reply whose content
	 * type is neither a "+json" subtype nor one the parent Jackson converter accepts cannot be
	 * read. A "+json" body is read with unknown JSON properties ignored.
	 */
	public ICLSRestService_(Context context) {
		//ajout du convertisseur JSon custom
		restTemplate.getMessageConverters().clear();
		restTemplate.getMessageConverters().add(new CustomJSonConverter());
	}

	/**
	 * Replaced wholesale by setRestTemplate; only the instance created here gets the converter
	 * setup from the constructor.
	 */
	private RestTemplate restTemplate = new RestTemplate();
	
	/**
	 * Prepended unchanged to paths that already start with "/", so it should carry no trailing
	 * slash: "base/" would give "base//positions".
	 */
	private String rootUrl = "";
	
	public RestTemplate getRestTemplate() {		
		return restTemplate;
	}
	
	/**
	 * A template passed here keeps its own converters; the constructor's CustomJSonConverter setup
	 * is not applied to it.
	 */
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	/**
	 * Unlike the other calls, this returns the whole ResponseEntity, so callers can read the HTTP
	 * status and headers as well as the success flag in the body. With RestTemplate's default
	 * error handler, a 4xx or 5xx status throws instead of returning.
	 */
	public ResponseEntity<AuthenticationRestResponse> authenticate(String login, String password, String application) {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType(CLSRestServiceConstants.HEADER_ACCEPT_ALL)));
		HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
		HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		// Insertion order does not matter because lookup is by name, but each placeholder in the
		// URL needs a key here or expansion throws.
		urlVariables.put("password",  password); urlVariables.put("application",  application); urlVariables.put("login",  login);
		
		String url = rootUrl + "/authentication/check?login={login}&password={password}&application={application}";		
		
		return restTemplate.exchange(url, HttpMethod.GET, requestEntity, AuthenticationRestResponse.class, urlVariables);
	}

	/**
	 * Fetches positions from the from value onward with no upper bound. dateType, limit and fields
	 * are passed through as given, for example the values in CLSRestServiceConstants. Only the
	 * deserialized body is returned; status and headers are dropped.
	 */
	public PositionWSRestResponse getPositions(String login, String password, String application, String dateType, int limit, String fields, String from) {
		final HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType(CLSRestServiceConstants.HEADER_ACCEPT_ALL)));
		final HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
		final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		// limit is boxed to an Integer and expands through its string form: 10000 becomes
		// "limit=10000".
		urlVariables.put("password", password); urlVariables.put("dateType", dateType); urlVariables.put("application", application); urlVariables.put("limit", limit); urlVariables.put("from",from); 
		urlVariables.put("login", login); urlVariables.put("fields", fields); 
		
		final String url = rootUrl + "/positions?login={login}&password={password}&application={application}&dateType={dateType}&limit={limit}&fields={fields}&from={from}";
		
		final ResponseEntity<PositionWSRestResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, PositionWSRestResponse.class, urlVariables);
		
		return responseEntity.getBody();
	}
	
	/**
	 * Same request as getPositions with an added nature parameter, placed last in the query.
	 */
	public PositionWSRestResponse getPositionsWithNature(String login, String password, String application, String dateType, int limit, String fields, String from, String nature) {
		final HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType(CLSRestServiceConstants.HEADER_ACCEPT_ALL)));
		final HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
		final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("password", password); urlVariables.put("dateType", dateType); urlVariables.put("application", application); urlVariables.put("nature", nature); urlVariables.put("limit", limit); urlVariables.put("from", from); 
		urlVariables.put("login", login); urlVariables.put("fields", fields); 
		
		final String url = rootUrl + "/positions?login={login}&password={password}&application={application}&dateType={dateType}&limit={limit}&fields={fields}&from={from}&nature={nature}";
		final ResponseEntity<PositionWSRestResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, PositionWSRestResponse.class, urlVariables);
		
		return responseEntity.getBody();
	}
	
	/**
	 * Adds both an upper bound "to" and the nature filter; apart from those two keys, the map and
	 * URL match getPositions.
	 */
	public PositionWSRestResponse getPositionsWithNature(String login, String password, String application, String dateType, int limit, String fields, String from, String to, String nature) {
		final HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType(CLSRestServiceConstants.HEADER_ACCEPT_ALL)));
		final HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
		final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("password", password); urlVariables.put("dateType", dateType); urlVariables.put("application", application); urlVariables.put("nature", nature); 
		urlVariables.put("limit", limit); urlVariables.put("from", from); urlVariables.put("to", to);
		urlVariables.put("login", login); urlVariables.put("fields", fields); 
		
		final String url = rootUrl + "/positions?login={login}&password={password}&application={application}&dateType={dateType}&limit={limit}&fields={fields}&from={from}&to={to}&nature={nature}";
		final ResponseEntity<PositionWSRestResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, PositionWSRestResponse.class, urlVariables);
		
		return responseEntity.getBody();
	}

	/**
	 * Bounded variant of getPositions: the extra to value follows from in the query.
	 */
	public PositionWSRestResponse getPositions(String login, String password, String application, String dateType, int limit, String fields, String from, String to) {
		final HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType(CLSRestServiceConstants.HEADER_ACCEPT_ALL)));
		final HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
		final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("password", password); urlVariables.put("dateType", dateType); urlVariables.put("application", application); urlVariables.put("limit", limit); urlVariables.put("from", from); urlVariables.put("to", to);
		urlVariables.put("login", login); urlVariables.put("fields", fields); 
		
		final String url = rootUrl + "/positions?login={login}&password={password}&application={application}&dateType={dateType}&limit={limit}&fields={fields}&from={from}&to={to}";
		final ResponseEntity<PositionWSRestResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, PositionWSRestResponse.class, urlVariables);
		
		return responseEntity.getBody();
	}

	/**
	 * mobilesIds goes unchanged into the includes query parameter; the method neither splits nor
	 * joins ids.
	 */
	public MobileWSRestResponse getMobilesById(String login, String password, String application, String mobilesIds, String fields) {
		final HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType(CLSRestServiceConstants.HEADER_ACCEPT_ALL)));
		final HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
		final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("password", password); urlVariables.put("application", application); urlVariables.put("mobilesIds", mobilesIds); urlVariables.put("login", login); urlVariables.put("fields", fields);
		
		final String url = rootUrl + "/mobiles?login={login}&password={password}&application={application}&includes={mobilesIds}&fields={fields}";
		final ResponseEntity<MobileWSRestResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, MobileWSRestResponse.class, urlVariables);

		return responseEntity.getBody();
	}

	/**
	 * Mobile lookup by change date: from fills the from parameter, and unlike getMobilesById no
	 * includes filter is sent.
	 */
	public MobileWSRestResponse getAllChangedMobilesSince(String login, String password, String application, String from, String fields) {
		final HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType(CLSRestServiceConstants.HEADER_ACCEPT_ALL)));
		final HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
		final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("password", password); urlVariables.put("application", application); urlVariables.put("from", from); urlVariables.put("login", login); urlVariables.put("fields", fields);
		
		final String url = rootUrl + "/mobiles?login={login}&password={password}&application={application}&fields={fields}&from={from}";
		final ResponseEntity<MobileWSRestResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, MobileWSRestResponse.class, urlVariables);

		return responseEntity.getBody();
	}
	
	/**
	 * Adds a to bound after from; in this signature fields comes before to, unlike the positions
	 * methods.
	 */
	public MobileWSRestResponse getAllChangedMobilesSince(String login, String password, String application, String from, String fields, String to) {
		final HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType(CLSRestServiceConstants.HEADER_ACCEPT_ALL)));
		final HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);
		final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
		urlVariables.put("password", password); urlVariables.put("application", application); urlVariables.put("from", from); urlVariables.put("to", to); urlVariables.put("login", login); urlVariables.put("fields", fields);
		
		final String url = rootUrl + "/mobiles?login={login}&password={password}&application={application}&fields={fields}&from={from}&to={to}";
		final ResponseEntity<MobileWSRestResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, MobileWSRestResponse.class, urlVariables);

		return responseEntity.getBody();
	}
	
}
