/*
 * Builds Bing tile URLs from previously loaded imagery metadata held in bingJsonObj. buildUrl
 * takes the first resource of the first resource set and fills its image URL template with a
 * quadkey, the culture and a randomly chosen subdomain. If the metadata, resource sets, resources,
 * URL or subdomain list is null or empty, buildUrl returns null. tileXYToQuadKey turns tile
 * coordinates into the quadkey that Bing tile URLs use.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import fr.mellaren.mobility.myclsdroiddata.model.constant.ImageFormatEnum;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.bing.json.BingJsonObject;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.bing.json.BingJsonResource;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.bing.json.BingJsonResourceSet;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.bing.json.BingJsonSubdomains;

import java.util.List;
import java.util.Random;

public class BingMapUrlFactoryImpl implements IUrlFactory {

    /**
     * Percent-encoded MIME types, where %2F stands for the slash, ready to be placed inside a
     * query string.
     */
    private static final String PNG  = "image%2Fpng";
    private static final String JPEG = "image%2Fjpeg";
    private static final String GIF  = "image%2Fgif";

    private BingJsonObject bingJsonObj = null;
    
    String firstUrl = "https://dev.virtualearth.net/REST/v1/Imagery/Metadata/[imagerySet]?include=ImageryProviders&uriScheme=https&key=[apiKey]";
    static String apikey = "YOUR_BING_MAPS_API_KEY";
    static String culture = "en-us";
    static String imagerySet = "AerialWithLabels";

    @Override
    public String buildUrl(LayerWMS layer, int x, int y, int zoom, int logicalPixelToPhysicalPixelRatio) {

        Random randomizer = new Random();

        String tileURL = null;
        List<BingJsonSubdomains> tileUrlSubdomainList = null; 

        if(bingJsonObj == null) {
            // imagery metadata not loaded
            return null; 
        } 
        // Guards every level that is read next, so the get(0) calls below cannot hit an empty
        // list.
        if(bingJsonObj.getResourceSets() == null || bingJsonObj.getResourceSets().isEmpty() 
                || ((BingJsonResourceSet) bingJsonObj.getResourceSets().get(0)).getResources() == null 
                || ((BingJsonResourceSet) bingJsonObj.getResourceSets().get(0)).getResources().isEmpty()){
            return null;
        } 

        tileURL = ((BingJsonResource) ((BingJsonResourceSet) bingJsonObj.getResourceSets().get(0)).getResources().get(0)).getImageUrl();
        tileUrlSubdomainList = ((BingJsonResource) ((BingJsonResourceSet) bingJsonObj.getResourceSets().get(0)).getResources().get(0)).getImageUrlSubdomains();
        
        if (tileURL == null || tileUrlSubdomainList == null || tileUrlSubdomainList.isEmpty()) {
            return null;
        }

        // compute the tile key
        String quadKey = tileXYToQuadKey(x, y, zoom);
        
        // pick a random sub domain to load balanced between the servers
        int randomIndex = randomizer.nextInt(tileUrlSubdomainList.size());
        
        // update the tiles url link with the dynamic parameters        
        String newUrl = tileURL.replace("{quadkey}", quadKey).replace("{culture}", culture).replace("{subdomain}", tileUrlSubdomainList.get(randomIndex).getSubdomain());

        return newUrl;
    }

    /**
     * Interleaves the bits from the highest level down, adding one for a set x bit and two for a
     * set y bit to '0'. For example, x=3, y=5 at zoom 3 gives '2', then '1', then '3', so "213". A
     * zoom of 0 gives an empty string, and bits above the zoom level are ignored.
     */
    public static String tileXYToQuadKey(int tileX, int tileY, int levelOfDetail) {
        StringBuilder quadKey = new StringBuilder();
        for (int i = levelOfDetail; i > 0; i--) {
            char digit = '0';
            int mask = 1 << (i - 1);
            if ((tileX & mask) != 0) {
                digit++;
            }
            if ((tileY & mask) != 0) {
                digit++;
                digit++;
            }
            quadKey.append(digit);
        }
        return quadKey.toString();
    }

    /**
     * Any format other than GIF or JPEG, including null, falls through to PNG.
     */
    private static String imageFormatFrom(ImageFormatEnum format) {
        String string;

        if(format == ImageFormatEnum.GIF) {
            string = GIF;
        } else if(format == ImageFormatEnum.JPEG) {
            string = JPEG;
        } else {
            // Best level image to download
            string = PNG;
        }
        return string;
    }

}
