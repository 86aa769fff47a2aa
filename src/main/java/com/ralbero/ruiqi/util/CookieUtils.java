/*
 * Reports login state from the cookie stored for the current base URL, counting the user as logged
 * in when that cookie contains "userinfo" in any letter case.
 */
package com.ralbero.ruiqi.util;

import android.text.TextUtils;

import com.tencent.smtt.sdk.CookieManager;
import com.ralbero.ruiqi.api.ApiUrls;

public class CookieUtils {
    /**
     * 判断服务端是否已经登录
     * 是->true, 否->false
     */
    public static boolean isLoggedIn() {
        String cookie = CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl());
        return !TextUtils.isEmpty(cookie) && cookie.toLowerCase().contains("userinfo");
    }
}
