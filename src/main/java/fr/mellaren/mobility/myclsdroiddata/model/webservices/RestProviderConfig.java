/*
 * Turns properties text into per-provider settings. Each key of the form
 * restprovider.<provider>.<attribute> feeds one RestProviderConfig, stored in the result map under
 * <provider>. Keys without the prefix are ignored. Entries for one provider may appear in any
 * order, since they all merge into the same object.
 */
package fr.mellaren.mobility.myclsdroiddata.model.webservices;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RestProviderConfig {
    /**
     * Declared as Object, but equals against the String attribute still compares the text.
     */
    private static final Object PROVIDER_CMAP_URL = "cmap.url";
    private static final Object PROVIDER_LOC_NATURE = "locnature";
    private static final String PROVIDER_MAX_DAY = "maxdays";
    private static final String RESTPROVIDER = "restprovider.";
    private static final String PROVIDER_URL = "url";
    private static final String PROVIDER_NAME = "name";
    private static final String PROVIDER_MAX_HOURS = "maxhours";
    private static final String PROVIDER_ATTEMPT_DELAY = "attemptdelay";
    /**
     * A regex for a literal dot, because String.split takes a pattern.
     */
    private static final String POINT = "\\.";

    public static Map<String, RestProviderConfig> getConfig(String content) throws IOException {
        Map<String, RestProviderConfig> result = new HashMap<>();
        Properties properties = new Properties();
        // Properties.load strips leading whitespace from values but keeps trailing spaces, which
        // the trim calls below remove.
        properties.load(new StringReader(content));
        for (Object key : properties.keySet()) {
            String keyStr = (String) key;
            if (keyStr.startsWith(RESTPROVIDER)) {
                // Limit 3 keeps any further dots inside the attribute. "restprovider.foo.cmap.url"
                // splits into "restprovider", "foo", "cmap.url", which matches the cmap.url
                // attribute. A key with no third part, such as "restprovider.foo", has no parts[2]
                // and throws ArrayIndexOutOfBoundsException.
                String[] parts = ((String) key).split(POINT, 3);
                String method = parts[1];
                RestProviderConfig providerConfig;
                // The first key seen for a provider creates its config. Later keys for that
                // provider fill in the same object.
                if (result.containsKey(method)) {
                    providerConfig = result.get(method);
                } else {
                    providerConfig = new RestProviderConfig();
                    result.put(method, providerConfig);
                }
                // An unknown attribute still leaves an entry for the provider, with its fields at
                // their defaults (null or 0).
                if (PROVIDER_NAME.equals(parts[2])) {
                    // The name is stored untrimmed, unlike the other values.
                    providerConfig.setName(properties.getProperty((String) key));
                } else if (PROVIDER_URL.equals(parts[2])) {
                    providerConfig.setUrl(properties.getProperty((String) key).trim());
                } else if (PROVIDER_MAX_DAY.equals(parts[2])) {
                    // For example, "restprovider.foo.maxdays= 7" sets maxDays to 7. A non-numeric
                    // value throws NumberFormatException and aborts the whole parse.
                    providerConfig.setMaxDays(Integer.parseInt(properties.getProperty((String) key).trim()));
                } else if (PROVIDER_CMAP_URL.equals(parts[2])) {
                    providerConfig.setcMapUrl(properties.getProperty((String) key).trim());
                } else if (PROVIDER_MAX_HOURS.equals(parts[2])) {
                    providerConfig.setMaxHours(Integer.parseInt(properties.getProperty((String) key).trim()));
                } else if (PROVIDER_ATTEMPT_DELAY.equals(parts[2])) {
                    providerConfig.setAttemptDelay(Integer.parseInt(properties.getProperty((String) key).trim()));
                } else if (PROVIDER_LOC_NATURE.equals(parts[2])) {
                    providerConfig.setLocNature(properties.getProperty((String) key).trim());
                }
            }
        }
        return result;
    }

    private String type;
    private String name;
    private String url;
    private int maxDays;
    private String cMapUrl;
    private int maxHours;
    private int attemptDelay;
    private String locNature;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMaxDays() {
        return maxDays;
    }

    public void setMaxDays(int maxDays) {
        this.maxDays = maxDays;
    }


    public int getMaxHours() {
        return maxHours;
    }

    public void setMaxHours(int maxHours) {
        this.maxHours = maxHours;
    }

    public int getAttemptDelay() {
        return attemptDelay;
    }

    public void setAttemptDelay(int attemptDelay) {
        this.attemptDelay = attemptDelay;
    }

    public String getcMapUrl() {
        return cMapUrl;
    }

    public void setcMapUrl(String cMapUrl) {
        this.cMapUrl = cMapUrl;
    }

    public String getLocNature() {
        return locNature;
    }

    public void setLocNature(String locNature) {
        this.locNature = locNature;
    }
}
