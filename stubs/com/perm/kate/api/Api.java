/*
 * Stand-in for the VK client's Api: calls VK's method API over HTTPS (https://api.vk.com/method/<name>,
 * form parameters with the access token) and reads its JSON; an "error" answer becomes a KException.
 */
package com.perm.kate.api;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Api {
    static final String BASE_URL = "https://api.vk.com/method/";
    private final String accessToken;
    private final String appId;

    public Api(String access_token, String api_id) {
        accessToken = access_token;
        appId = api_id;
    }

    public String joinGroup(long gid, String captcha_key, String captcha_sid) throws IOException, JSONException, KException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("group_id", String.valueOf(gid));
        put(p, "captcha_key", captcha_key);
        put(p, "captcha_sid", captcha_sid);
        return String.valueOf(call("groups.join", p).get("response"));
    }

    public long createWallPost(long owner_id, String text, Collection<String> attachments, String export,
            boolean friends_only, boolean from_group, boolean signed, String lat, String lon,
            Long publish_date, Long post_id) throws IOException, JSONException, KException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("owner_id", String.valueOf(owner_id));
        put(p, "message", text);
        if (attachments != null) {
            StringBuilder list = new StringBuilder();
            for (String a : attachments) {
                if (a != null && a.length() > 0) list.append(list.length() > 0 ? "," : "").append(a);
            }
            put(p, "attachments", list.toString());
        }
        put(p, "services", export);
        if (friends_only) p.put("friends_only", "1");
        if (from_group) p.put("from_group", "1");
        if (signed) p.put("signed", "1");
        put(p, "lat", lat);
        put(p, "long", lon);
        if (publish_date != null) p.put("publish_date", String.valueOf(publish_date));
        if (post_id != null) p.put("post_id", String.valueOf(post_id));
        return call("wall.post", p).getJSONObject("response").getLong("post_id");
    }

    public String photosGetWallUploadServer(long user_id, long group_id) throws IOException, JSONException, KException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("uid", String.valueOf(user_id));
        if (group_id != 0) p.put("gid", String.valueOf(group_id));
        return call("photos.getWallUploadServer", p).getJSONObject("response").getString("upload_url");
    }

    public ArrayList<Photo> saveWallPhoto(String server, String photo, String hash, long user_id, long group_id)
            throws IOException, JSONException, KException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("server", server);
        p.put("photo", photo);
        p.put("hash", hash);
        p.put("uid", String.valueOf(user_id));
        if (group_id != 0) p.put("gid", String.valueOf(group_id));
        JSONArray array = call("photos.saveWallPhoto", p).getJSONArray("response");
        ArrayList<Photo> photos = new ArrayList<Photo>();
        for (int i = 0; i < array.length(); i++) {
            Photo ph = new Photo();
            ph.id = array.getJSONObject(i).getString("id");
            photos.add(ph);
        }
        return photos;
    }

    private static void put(Map<String, String> p, String name, String value) {
        if (value != null && value.length() > 0) p.put(name, value);
    }

    private JSONObject call(String method, Map<String, String> params) throws IOException, JSONException, KException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        body.append("access_token=").append(URLEncoder.encode(accessToken, "UTF-8"));
        Log.d("VkClient", method + " " + params + " (app " + appId + ")");
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + method).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        in.close();
        String answer = buf.toString("UTF-8");
        Log.d("VkClient", method + " -> " + answer);
        JSONObject root = new JSONObject(answer);
        if (root.has("error")) {
            JSONObject err = root.getJSONObject("error");
            // This stub folds the error code and message into one message string. The real
            // client's KException keeps error_code, and the captcha sid and image of a captcha
            // error, as separate fields, so a caller here can read them only from the text.
            throw new KException(err.optInt("error_code") + ": " + err.optString("error_msg"));
        }
        return root;
    }
}
