package fr.mellaren.ws.rest.service;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Cette classe associe le format JSON a un format standard et prend en compte de nouveaux formats JSON fournit par le WS rest via l'attribut JSON_EXTENSION.
 * Definit comme model de mapping une nouvelle instance de ObjectMapper. 
 */
public class CustomJSonConverter extends MappingJackson2HttpMessageConverter {
	
	public static final String JSON_EXTENSION = "+json"; 

	@Override
	protected boolean canRead(MediaType mediaType) throws HttpMessageNotReadableException {
		if (mediaType != null && mediaType.getSubtype().contains(JSON_EXTENSION)) {
		    ObjectMapper serializationConfig = new ObjectMapper();
		    serializationConfig.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		    setObjectMapper(serializationConfig);
			return true;
		}
		return super.canRead(mediaType);
	}
}
