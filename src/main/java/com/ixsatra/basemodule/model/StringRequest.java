package com.ixsatra.basemodule.model;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.ixsatra.basemodule.manager.VolleyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * GET request for a text answer that carries the server's session: the answer's Set-Cookie is kept
 * in VolleyManager.sessionCookie (an empty string when the answer sets none), and sent back as Cookie.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String cookie = response.headers.get("Set-Cookie");
        VolleyManager.sessionCookie = cookie == null ? "" : cookie;
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String cookie = VolleyManager.sessionCookie;
        if (cookie != null && !cookie.isEmpty()) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }
}
