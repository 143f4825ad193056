package com.garneren.android.request;

import com.garneren.android.model.request.RequestEntitiy;
import com.garneren.android.model.request.RequestHeaderEntity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the {"header":{"openId","sign"},"body":{...}} entity of the create... builders the way
 * RequestEntitiy does.
 */
class RequestParams {

    /**
     * @param namesAndValues the body's field names, each followed by its value
     */
    static JSONObject create(String openId, String... namesAndValues) throws JSONException {
        // LinkedHashMap keeps the keys in argument order in the JSON body. A repeated name keeps
        // its last value.
        Map<String, String> body = new LinkedHashMap<>();
        // Expects pairs. An odd count throws ArrayIndexOutOfBoundsException at the last name, and
        // no arguments give an empty body.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        // Goes through Gson so the JSONObject matches RequestEntitiy's serialized form.
        return new JSONObject(new Gson().toJson(new RequestEntitiy(new RequestHeaderEntity(openId), body)));
    }
}
