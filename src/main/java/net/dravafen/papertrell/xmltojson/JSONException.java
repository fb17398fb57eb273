package net.dravafen.papertrell.xmltojson;

/**
 * Thrown by JSONObject's getters for a key it does not hold or a value of another kind.
 */
public class JSONException extends Exception {
    public JSONException(String message) {
        super(message);
    }
}
