/*
 * Stand-in for the Facebook SDK 3.x Response: the Graph's JSON answer as a GraphObject, or an error
 * when it failed; toString() is a description for logs, not JSON.
 */
package com.facebook;

import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;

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

    /** Null when the request failed. */
    public GraphObject getGraphObject() {
        return error != null ? null : new GraphObject() {
            public JSONObject getInnerJSONObject() {
                return json;
            }
        };
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + (error != null ? null : json) + ", error: " + error + "}";
    }
}
