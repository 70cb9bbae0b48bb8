/* Stand-in for the Facebook SDK 3.x Response: the Graph's JSON answer, and an error when it failed. */
package com.facebook;

import com.facebook.android.FacebookError;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    final JSONObject json;
    private final FacebookError error;

    Response(JSONObject json, FacebookError error) {
        this.json = json;
        this.error = error;
    }

    static Response error(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("error", new JSONObject().put("message", message));
        } catch (JSONException e) {
        }
        return new Response(json, new FacebookError(message));
    }

    public FacebookError getError() {
        return error;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
