/* Stand-in for the Facebook SDK 3.x GraphUser: one user of a Graph answer, read from its JSON. */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser implements GraphObject {
    private final JSONObject json;

    public GraphUser(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getLink() {
        return json.optString("link", null);
    }

    public String getFirstName() {
        return json.optString("first_name", null);
    }

    public String getLastName() {
        return json.optString("last_name", null);
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
