/*
 * Converts between a map of string keys to RecentsRecord lists and a JSON object whose members are
 * arrays of record objects, for registration with Gson. Record-level conversion is left to
 * RecentsRecord's own JSON methods in both directions.
 */
package com.lorvinor.olamoneyrest.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorvinor.olamoneyrest.models.RecentsRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomTypeAdapter implements JsonSerializer<HashMap<String, List<RecentsRecord>>>, JsonDeserializer<HashMap<String, List<RecentsRecord>>> {


    @Override
    public HashMap<String, List<RecentsRecord>> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        HashMap<String, List<RecentsRecord>> hashMap = new HashMap<>();
        JsonObject jsonObject;
        try {
            // Input that is not a JSON object, such as an array, a primitive or JSON null, makes
            // getAsJsonObject throw, and an empty map is returned instead.
            jsonObject = json.getAsJsonObject();
        } catch (Exception e) {
            return hashMap;
        }
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            List<RecentsRecord> recentsRecords = new ArrayList<>();
            // Unlike the top level, a member that is not an array or an element that is not an
            // object throws out of deserialize. For example {"a":[{…},{…}],"b":[]} gives "a" two
            // records and "b" an empty list.
            JsonArray jsonArray = entry.getValue().getAsJsonArray();
            for (JsonElement element : jsonArray) {
                JsonObject recordJson = element.getAsJsonObject();
                RecentsRecord record = RecentsRecord.getRecentsRecordFromJsonObject(recordJson);
                recentsRecords.add(record);
            }
            hashMap.put(entry.getKey(), recentsRecords);
        }
        return hashMap;
    }

    @Override
    public JsonElement serialize(HashMap<String, List<RecentsRecord>> src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // Each list keeps its order; member order in the output follows HashMap iteration, not
        // insertion.
        for (Map.Entry<String, List<RecentsRecord>> entry : src.entrySet()) {
            JsonArray recordsArray = new JsonArray();
            for (RecentsRecord record : entry.getValue()) {
                JsonObject serializeObject = record.createSerializedObject();
                recordsArray.add(serializeObject);
            }
            jsonObject.add(entry.getKey(), recordsArray);
        }
        return jsonObject;
    }
}
