/*
 * Keeps a VK access token, its expiry string and the user id, and copies them to and from the
 * app's private SharedPreferences file named by VK_PREFS_NAME. save and restore do nothing when
 * given a null context, so the fields keep their current values.
 */
package com.privolio.extensions.network.social.vk;

import android.content.Context;
import android.content.SharedPreferences;

public class VkontakteSession {
	private final String VK_PREFS_NAME = "Vk:Settings";
	private final String VK_PREF_ACCESS_TOKEN = "access_token";
	private final String VK_PREF_EXPIRES_IN = "VkExpiresIn";
	private final String VK_PREF_USER_ID = "user_id";
	public String accessToken = "";
	public String expires = "";
	public long userId = 0;

	public void save(Context context) {
		if (null != context) {
			SharedPreferences settings = context.getSharedPreferences(
					VK_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(VK_PREF_ACCESS_TOKEN, accessToken);
			editor.putString(VK_PREF_EXPIRES_IN, expires);
			editor.putLong(VK_PREF_USER_ID, userId);
			// commit writes synchronously, so a restore right after save reads the new values.
			editor.commit();
		}
	}

	public void restore(Context context) {
		if (null != context) {
			SharedPreferences settings = context.getSharedPreferences(
					VK_PREFS_NAME, Context.MODE_PRIVATE);
			// Missing keys fall back to the same empty token, empty expiry and zero id that the
			// fields start with.
			accessToken = settings.getString(VK_PREF_ACCESS_TOKEN, "");
			expires = settings.getString(VK_PREF_EXPIRES_IN, "");
			userId = settings.getLong(VK_PREF_USER_ID, 0);
		}
	}
}
