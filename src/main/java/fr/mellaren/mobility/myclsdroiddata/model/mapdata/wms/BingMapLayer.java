/*
 * Runs as a standalone program that fills the imagery set and key into the Bing Maps imagery
 * metadata REST URL. It then performs one GET through Spring's SimpleClientHttpRequestFactory,
 * reads the JSON body line by line and prints it to standard output.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/*
 * Quick sample to show how to access the BingMap tiles.
 */
public class BingMapLayer {
    static String firstUrl = "https://dev.virtualearth.net/REST/v1/Imagery/Metadata/[imagerySet]?include=ImageryProviders&uriScheme=https&key=[apiKey]";
    static String apikey   = "YOUR_BING_MAPS_API_KEY";
    static String imagerySet = "AerialWithLabels";
    
    public static void main(String[] args) {
        
        // The static field is overwritten in place, so a second call to main finds no placeholders
        // left and reuses the first substitution.
        firstUrl = firstUrl.replace("[imagerySet]", imagerySet);
        firstUrl = firstUrl.replace("[apiKey]", apikey);
        
        try {
            ClientHttpRequest request = new SimpleClientHttpRequestFactory().createRequest(new URI(firstUrl), HttpMethod.GET);
            ClientHttpResponse response;
            response = request.execute();
            try {
                InputStream is = response.getBody();
                InputStreamReader reader = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(reader);

                StringBuffer sb = new StringBuffer();
                String str = null;

                try {
                    // readLine removes line terminators, so the printed body is the response
                    // joined into a single line.
                    while ((str = bufferedReader.readLine()) != null) {
                        sb.append(str);
                    }
                } finally {
                    // The nested finally blocks close the reader first and the response after it,
                    // and each close runs even if reading throws.
                    bufferedReader.close();
                }
                System.out.println(sb);
            } finally {
                response.close();
            }
            
        } catch (IOException e) {
            // Failures are only printed and not rethrown, so main returns normally after an error.
            e.printStackTrace();
            
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

}
