package tv.ixtavik.publisher.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is the Tools For Json
 */
public class JsonSerialization {
    /**
     * Round-trips through the JSON text so Gson yields plain maps, lists, strings, booleans and
     * Double for every number.
     */
    public static Map<String, Object> getJsonRootMap(JSONObject response) {
        Gson gson = new Gson();
        Type mapType = new TypeToken<Map<String, Object>>(){ }.getType();
        return gson.fromJson(response.toString(), mapType);
    }

    /**
     * Reads the key at the top level, as getArray does; a value of another type gives null
     * instead of an exception.
     */
    public static Map<String, Object> getMap(String key, Map<String, Object> object) {
        Map map = null;
        try {
            map = (Map<String, Object>) object.get(key);
        } catch (Exception e) {

        }
        return map;
    }

    /**
     * Reads the key at the top level; absent keys give null. The cast is unchecked, so a non-list
     * value is only noticed where elements are used.
     */
    public static ArrayList<Map<String, Object>> getArray(String key, Map<String, Object> object) {
        ArrayList list = null;
        try {
            list = (ArrayList<Map<String, Object>>) object.get(key);
        } catch (Exception e) {

        }
        return list;
    }
}
