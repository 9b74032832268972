/*
 * Reads JSON fields leniently. Each opt method fetches the field as a string and parses it. A
 * missing key, a parse failure or any other exception gives zero, false or an empty string instead
 * of throwing.
 */
package app.util2;

import org.json.JSONObject;

public class IdParser {
    /**
     * Numeric text counts as true only when above zero, so "2" is true and "0" or "-1" is false.
     * Other text goes to Boolean.parseBoolean, so only "true", in any case, gives true.
     */
    public static boolean optBoolean(JSONObject o, String k) {
        try {
            if (o.has(k)) {
                String value = o.getString(k);
                try {
                    int i = Integer.parseInt(value);
                    return i > 0;
                } catch (Exception e) {
                    return Boolean.parseBoolean(o.getString(k));
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Null or unparsable text gives 0, so a stored 0 and a bad value look the same.
     */
    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0.0;
        }
    }

    public static double optDouble(JSONObject o, String k) {
        try {
            if (o.has(k)) {
                return Double.parseDouble(o.getString(k));
            }
        } catch (Exception ignored) {
        }
        return 0.0;
    }

    public static float optFloat(JSONObject o, String k) {
        try {
            if (o.has(k)) {
                return Float.parseFloat(o.getString(k));
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Null or unparsable text gives 0, the same as a stored 0.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int optInt(JSONObject o, String k) {
        try {
            if (o.has(k)) {
                return Integer.parseInt(o.getString(k));
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static long optLong(JSONObject o, String k) {
        try {
            if (o.has(k)) {
                return Long.parseLong(o.getString(k));
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static String optString(JSONObject o, String k) {
        try {
            if (o.has(k)) {
                String value = o.getString(k);
                // The literal text null, in any case, is treated as an empty string.
                if (value.equalsIgnoreCase("null")) {
                    value = "";
                }
                return value;
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
