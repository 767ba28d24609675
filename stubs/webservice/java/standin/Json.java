/*
 * Stand-in for the app's ERP web service: small helpers for reading its JSON rows and the
 * posted form parameters.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {
    }

    /** A posted parameter, trimmed; "" when it was not sent. */
    static String param(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static double numParam(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(param(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return false;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsString().equalsIgnoreCase("Y");
    }

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                list.add(x.getAsJsonObject());
            }
        }
        return list;
    }

    /** The rows of a posted JSON array (e.g. orderDetailData, contacts, orderData). */
    static List<JsonObject> postedRows(Map<String, String> p, String key) {
        List<JsonObject> list = new ArrayList<>();
        String text = param(p, key);
        if (text.isEmpty()) {
            return list;
        }
        JsonElement e = JsonParser.parseString(text);
        JsonArray a = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (e.isJsonObject()) {
            a.add(e);
        }
        for (JsonElement x : a) {
            list.add(x.getAsJsonObject());
        }
        return list;
    }

    /** Two decimals, as money is rounded. */
    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }
}
