package net.dravafen.papertrell.xmltojson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values, read back through typed getters that throw JSONException for a missing key.
 */
public class JSONObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public JSONObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) throws JSONException {
        return String.valueOf(get(key));
    }

    /**
     * A Boolean, or the text "true" or "false" in any case.
     */
    public boolean getBoolean(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
            return Boolean.parseBoolean(value.toString());
        }
        throw new JSONException("JSONObject[\"" + key + "\"] is not a Boolean.");
    }

    private Object get(String key) throws JSONException {
        Object value = values.get(key);
        if (value == null) {
            throw new JSONException("JSONObject[\"" + key + "\"] not found.");
        }
        return value;
    }
}
