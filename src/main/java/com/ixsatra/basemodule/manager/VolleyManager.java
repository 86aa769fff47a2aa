/*
 * Holds one shared Volley request queue for the app. init must run before any addRequest call,
 * since getRequestQueue only returns the field set there. Each added request gets a fixed retry
 * policy and a tag, either the caller's or the default one. cancelAll can later use that tag to
 * drop matching requests.
 */
package com.ixsatra.basemodule.manager;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

  private static VolleyManager instance = null;
  private RequestQueue requestQueue;
  private final String defaultTag = "VolleyManager";
  public static volatile String sessionCookie;
  public boolean enabled = true;

  // 单例模式
  public static synchronized VolleyManager getInstance() {
    if (null == instance) {
      instance = new VolleyManager();
    }
    return instance;
  }

  /**
   * 初始化网络请求器
   */
  public void init(Context context) {
    requestQueue = Volley.newRequestQueue(context);
  }

  /**
   * 得到请求队列
   */
  public RequestQueue getRequestQueue() {
    return requestQueue;
  }

  /**
   * 添加请求，带Tag
   */
  public <T> void addRequest(final Request<T> req, String tag) {
    applyRetryPolicy(req);
    req.setTag(tag);
    getRequestQueue().add(req);
  }

  /**
   * 按照初始化的tag给请求
   *
   * @param req 请求
   * @param <T> 泛型
   */
  public <T> void addRequest(final Request<T> req) {
    applyRetryPolicy(req);
    req.setTag(defaultTag);
    getRequestQueue().add(req);
  }

  private <T> void applyRetryPolicy(Request<T> req) {
    // A 60,000 ms timeout, zero retries and a backoff multiplier of 1 mean each request makes a
    // single attempt of up to one minute.
    req.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
  }

  /**
   * 取消请求
   */
  public void cancelAll(Object tag) {
    if (requestQueue != null) {
      requestQueue.cancelAll(tag);
    }
  }

  public boolean isEnabled() {
    return enabled;
  }
}
