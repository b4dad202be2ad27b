/*
 * Returns a token for this install: the copy cached in memory, else the one read from private
 * preferences, else a new one generated and saved on the first call.
 */
package com.daldato.common.token;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：第一次使用时生成并保存，之后不变
 */
public class TokenManager {
    private static String token;

    public static synchronized String getToken(Context context) {
        if (token == null) {
            SharedPreferences prefs = context.getSharedPreferences("com.daldato.common.token", Context.MODE_PRIVATE);
            token = prefs.getString("token", null);
            if (token == null) {
                // A random UUID without dashes: 32 hex characters.
                token = UUID.randomUUID().toString().replace("-", "");
                // commit writes synchronously, so the token is on disk before it is returned.
                prefs.edit().putString("token", token).commit();
            }
        }
        return token;
    }
}
