/*
 * Builds an ordered map of service types, each mapped to false, from the comma-separated remote
 * config value "service_types", and uses DEFAULT_SERVICE_TYPES when that value is empty.
 */
package app.label;

import app.config.RemoteConfigHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceTypes {

    public static String[] ALT_SERVICE_TYPES = new String[]{"social", "civic", "reach out", "food", "veg",
            "non-veg", "groceries", "sale", "rent", "repair", "jobs", "house help", "child care", "tourism", "transport"
            , "teach", "medical", "legal", "other"};

    public static String[] DEFAULT_SERVICE_TYPES = new String[]{"social", "civic", "restaurant", "home chef", "store", "bakery",
            "groceries", "vegetables", "real estate", "NGO", "police", "electrician", "plumber", "tailor", "cobbler",
            "house help", "child care", "tourism", "transport", "music", "tutor", "medical", "doctor", "lawyer",
            "activities", "sports", "other"};

    /**
     * Keys keep the config order because the map is a LinkedHashMap. Entries are not trimmed, so
     * "food, rent" yields the keys "food" and " rent". A type that appears twice keeps one key.
     */
    public static Map getServiceTypeMap(){
        Map<String, Boolean> service_type_map = new LinkedHashMap<>();
        RemoteConfigHelper.ensureInitialized();
        String service_type_str = RemoteConfigHelper.remoteConfig.getString("service_types");
        String[] service_types;
        if(!service_type_str.isEmpty())
            service_types = service_type_str.split(",");
        else
            service_types = DEFAULT_SERVICE_TYPES;
        for(String service_type : service_types) {
            service_type_map.put(service_type, false);
        }

        return service_type_map;
    }
}
