/*
 * Turns an exception from a Volley request or from JSON parsing into a short toast, choosing the
 * message by the exception's type.
 */
package com.ixsatra.basemodule.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.JsonSyntaxException;
import com.ixsatra.basemodule.R;

public class ErrorHelper {

  public static void showError(Context context, Exception exception) {
    // Branches are tested in order and the first instanceof match wins. A null exception or any
    // unlisted type falls through to the unknown-error string.
    if (exception instanceof AuthFailureError) {
      ToastUtils.show(context, context.getString(R.string.volley_authentication_failure_error));
    } else if (exception instanceof NetworkError) {
      ToastUtils.show(context, context.getString(R.string.volley_network_error));
    } else if (exception instanceof ParseError) {
      ToastUtils.show(context, context.getString(R.string.volley_server_response_error));
    } else if (exception instanceof ServerError) {
      ToastUtils.show(context, context.getString(R.string.volley_server_error));
    } else if (exception instanceof TimeoutError) {
      ToastUtils.show(context, context.getString(R.string.volley_connection_timeout_error));
    } else if (exception instanceof IllegalStateException) {
      ToastUtils.show(context, "解析出错");
    } else if (exception instanceof JsonSyntaxException) {
      ToastUtils.show(context, "解析出错");
    } else {
      ToastUtils.show(context, context.getString(R.string.volley_unknown_error));
    }
  }
}
