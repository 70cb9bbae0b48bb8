/*
 * Stand-in for the Facebook SDK 3.x Request and the Graph it talks to: an in-memory account
 * (tag Facebook). POSTs to me/feed with a message or link, to me/photos with the picture's bytes
 * and to Open Graph actions me/<namespace>:<action> are stored and answered with new ids (a photo's
 * answer carries object_id); GET me/friends answers the account's friends (tests add them with addFriend); any
 * other path, or a session that is not open, answers an error.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {
    private static final String TAG = "Facebook";

    /** What the account holds: stored objects in the order they came, and friends. */
    public static final List<Post> POSTS = Collections.synchronizedList(new ArrayList<Post>());
    public static final List<JSONObject> FRIENDS = Collections.synchronizedList(new ArrayList<JSONObject>());
    private static int lastId = 100000;

    public static class Post {
        public final String path;
        public final String id;
        public final Bundle params;

        Post(String path, String id, Bundle params) {
            this.path = path;
            this.id = id;
            this.params = params;
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String path;
    private final HttpMethod method;
    private Bundle params;
    final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.path = graphPath;
        this.params = parameters != null ? parameters : new Bundle();
        this.method = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                JSONArray data = response.json.optJSONArray("data");
                if (data != null) {
                    users = new ArrayList<GraphUser>();
                    for (int i = 0; i < data.length(); i++)
                        users.add(new GraphUser(data.optJSONObject(i)));
                }
                if (callback != null)
                    callback.onCompleted(users, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        params = parameters;
    }

    public RequestAsyncTask executeAsync() {
        return executeBatchAsync(this);
    }

    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        RequestAsyncTask task = new RequestAsyncTask(requests);
        task.execute();
        return task;
    }

    /** Stores an object in the account and gives its new id. */
    public static synchronized String store(String path, Bundle params) {
        String id = String.valueOf(++lastId);
        POSTS.add(new Post(path, id, new Bundle(params)));
        return id;
    }

    public static void addFriend(String id, String name, String link, String gender, String lastName,
            String firstName, String pictureUrl) {
        try {
            FRIENDS.add(new JSONObject().put("id", id).put("name", name).put("link", link).put("gender", gender)
                    .put("last_name", lastName).put("first_name", firstName)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl))));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Answers this request from the account (on the task's background thread). */
    Response execute() {
        Log.i(TAG, method + " " + path + " " + params);
        try {
            if (session == null || !session.isOpened())
                return Response.error("An active access token must be used");
            if (method == HttpMethod.GET && path.equals("me/friends")) {
                JSONArray data = new JSONArray();
                int limit = Integer.parseInt(params.getString("limit", "5000"));
                synchronized (FRIENDS) {
                    for (int i = 0; i < FRIENDS.size() && i < limit; i++)
                        data.put(FRIENDS.get(i));
                }
                return new Response(new JSONObject().put("data", data), null);
            }
            if (method == HttpMethod.POST && path.equals("me/feed") && params.getString("message", "").isEmpty()
                    && params.getString("link") == null)
                return Response.error("(#100) Missing message or attachment");
            if (method == HttpMethod.POST && (path.equals("me/feed") || path.matches("me/\\w+:\\w+")))
                return new Response(new JSONObject().put("id", store(path, params)), null);
            if (method == HttpMethod.POST && path.equals("me/photos") && params.getByteArray("picture") != null) {
                String id = store(path, params);
                return new Response(new JSONObject().put("id", id).put("object_id", id), null);
            }
        } catch (Exception e) {
            return Response.error(e.toString());
        }
        return Response.error("Unknown path components: /" + path);
    }
}
