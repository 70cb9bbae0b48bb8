/* Stand-in for the VK client's Auth: the OAuth (implicit flow) login page URL and its redirect. */
package com.perm.kate.api;

import android.util.Log;

import java.net.URLEncoder;

public class Auth {
    public static String redirect_url = "https://oauth.vk.com/blank.html";

    public static String getSettings() {
        return "wall,photos,groups,offline";
    }

    public static String getUrl(String appId, String settings) {
        String url = "https://oauth.vk.com/authorize?client_id=" + appId + "&scope=" + settings
                + "&redirect_uri=" + URLEncoder.encode(redirect_url) + "&display=touch&response_type=token";
        Log.d("VkClient", "auth url " + url);
        return url;
    }

    /** The redirect's fragment holds access_token=...&expires_in=...&user_id=...: returns {token, user id}. */
    public static String[] parseRedirectUrl(String url) throws Exception {
        Log.d("VkClient", "redirect " + url);
        String[] res = new String[2];
        for (String kv : url.substring(url.indexOf('#') + 1).split("&")) {
            if (kv.startsWith("access_token=")) res[0] = kv.substring(13);
            if (kv.startsWith("user_id=")) res[1] = kv.substring(8);
        }
        if (res[0] == null || res[1] == null) throw new Exception("Failed to parse redirect url " + url);
        return res;
    }
}
