/*
 * Reads session values from a private SharedPreferences file named by PREFER_NAME. getUserDetails
 * copies the stored marquee text into a new map on each call, so editing the preferences
 * afterwards does not change a map already returned.
 */
package com.zalsavel.bosstv.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The session's values, kept in SharedPreferences.
 */
public class UserSessionManager {
    public static final String PREFER_NAME = "BossTvSession";
    public static final String KEY_MARQUEE = "MarqueeNews";

    private final SharedPreferences pref;

    public UserSessionManager(Context context) {
        pref = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored values by key; a value that was never stored is null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // The null default keeps "never stored" distinct from a stored empty string.
        user.put(KEY_MARQUEE, pref.getString(KEY_MARQUEE, null));
        return user;
    }
}
