package fr.mellaren.ws.rest.service;

public final class CLSRestServiceConstants {
	private CLSRestServiceConstants(){};

	/** Le format JSON utilisable par les requetes WS REST. */
	public static final String AUTHENTICATION_JSON_FORMAT = "application/vnd.cls.authentication-v1+json";
	/** Le format JSON utilisable par les requetes WS REST. */
	public static final String MOBILES_JSON_FORMAT = "application/vnd.cls.authentication-v1+json";
	/** Le format JSON utilisable par les requetes WS REST. */
	public static final String POSITIONS_JSON_FORMAT = "application/vnd.cls.authentication-v1+json";
	/** Le nom de l'application. */
	public static final String APPLICATION = "android";
	/** Le type de date pour la requete sur les positions. */
	public static final String DATE_TYPE = "MODIFICATION";
	/** Le limit des reponses WS pour les positions. */
	public static final int LIMIT = 10000;
	/** Les champs de la reponse WS Mobile. */
	public static final String MOBILE_FIELDS = "id,name,mmsi,imo,kind,callSign,beaconRef";
	/** Les champs de la reponse WS Position. */
	public static final String POSITION_FIELDS = "id,loc,locDate,locDateMillis,heading,speed,nature,mobileId";
	/** Le nombre de tentatives de connexions par defaut. */
	public static final int ATTEMPT_LIMIT = 3;
	/** Le pattern correspondant au format Date de la position. */
	public static final String POSITON_DATE_PATTERN = "yyyy-MM-dd_hh:mm:ss";
	public static final String HEADER_ACCEPT_ALL = "*/*";
	public static final String DECIMAL_PATTERN = "000000000";
	public static final String DATE_PATTERN = "yyyy-MM-dd_HH:mm:ss'.'";
}
