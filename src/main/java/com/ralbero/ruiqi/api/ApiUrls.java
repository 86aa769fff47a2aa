/*
 * Builds the server endpoint URLs by appending a path and query to one shared, mutable base URL.
 * loadBaseUrl reads a saved server address from preferences, falling back to the current base, and
 * routes it through setBaseUrl, so it should run before any URL getter is used. Message and
 * CookieUtils also read the base through getBaseUrl.
 */
package com.ralbero.ruiqi.api;

import android.content.Context;
import android.net.Uri;

import com.ixsatra.basemodule.util.PreferenceUtils;

public class ApiUrls {
    /**
     * Shared by every getter below and replaced only through setBaseUrl.
     */
    private static String baseUrl = "http://203.0.113.10";

    /**
     * 设置baseUrl,缺少http前缀时自动补全"http://"
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
        if (!url.startsWith("http")) {
            baseUrl = "http://" + baseUrl;
        }
    }


    /**
     * 获得根目录
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void loadBaseUrl(Context context) {
        setBaseUrl((String) PreferenceUtils.getValue(context, "SERVER_ADDRESS", baseUrl));
    }

    /**
     * 登录，账号和密码经过 URL 编码
     */
    public static String getLoginUrl(String username, String password, String subject) {
        // Only username and password are URI-encoded; subject is appended raw after the "android|"
        // prefix.
        return baseUrl + "/Frame/Frame.ashx?action=login&user_Account=" + Uri.encode(username) + "&userPwd=" + Uri.encode(password) + "&iphone=android&kemu=android|" + subject;
    }

    public static String getNoticePageUrl(int pageIndex, int pageSize) {
        return baseUrl + "/Training/Campaign/gonggao.asmx/GetListHTML?PageIndex=" + pageIndex + "&PageSize=" + pageSize;
    }

    public static String getNoticeByDateUrl(int pageIndex, int pageSize, String date) {
        // Passes an empty user, so the query ends with "&user=".
        return getNoticeByDateAndUserUrl(pageIndex, pageSize, date, "");
    }

    public static String getNoticeByDateAndUserUrl(int pageIndex, int pageSize, String date, String user) {
        // date and user are concatenated without encoding.
        return baseUrl + "/Training/Campaign/gonggao.asmx/GetgonggaoListHTML?PageIndex=" + pageIndex + "&PageSize=" + pageSize + "&date=" + date + "&user=" + user;
    }

    public static String getCampaignRevealUrl(String key) {
        return baseUrl + "/Training/Campaign/CampaignReveal.aspx?key=" + key;
    }

    public static String getCarouselUrl() {
        return baseUrl + "/Training/Campaign/gonggao.asmx/lunbo";
    }

    public static String getExamUrl(String open) {
        return baseUrl + "/Training/Campaign/gonggao.asmx/kaoshi?open=" + open;
    }
}
