/*
 * Presents a login form and signs the user in by two routes that use the same login URL. The
 * sign-in button runs a background AsyncTask over HttpURLConnection, and the keyboard action on
 * the password field sends a Volley request. Both routes need a push token from the XGPushManager
 * registration that onCreate starts; they then check the fields, swap the form for a progress view
 * and map the server's numeric reply to a message. Fields loginTask and loginRequest act as
 * in-flight guards and are cleared when a reply arrives. Cookies from the login are copied into
 * the web cookie store, and a reply of 3 opens MainActivity.
 */
package com.ralbero.ruiqi.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsatra.basemodule.manager.VolleyManager;
import com.ixsatra.basemodule.model.StringRequest;
import com.ixsatra.basemodule.ui.BaseActivity;
import com.ixsatra.basemodule.util.ErrorHelper;
import com.ixsatra.basemodule.util.PreferenceUtils;
import com.ixsatra.basemodule.util.ToastUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class LoginActivity extends BaseActivity {

    // UI references.
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private View progressView;
    private View formView;
    private TextView serverSettingView;
    /**
     * Token returned by a successful push registration. While it is null or empty, registration
     * has not finished or has failed, and both login paths refuse to run.
     */
    private String pushToken;

    /**
     * Non-null while the AsyncTask login runs; attemptLogin returns early then, so repeated taps
     * do not start a second task.
     */
    private LoginTask loginTask;
    /**
     * Non-null while the Volley login is pending; it is cleared in both Volley listeners and also
     * in LoginTask.onLoginResult.
     */
    private StringRequest loginRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registration starts here so that pushToken is usually set by the time the user submits
        // the form.
        initPush();

        // Set up the login form.
        emailField = (AutoCompleteTextView) findViewById(R.id.email);

        passwordField = (EditText) findViewById(R.id.password);
        serverSettingView = (TextView) findViewById(R.id.tv_server_setting);
        // Opens SettingActivity; the password-field keyword check below is what makes this link
        // visible.
        serverSettingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateTo(SettingActivity.class);
            }
        });
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Typing "server" in any letter case into the password field and pressing the
                // action key reveals the settings link and consumes the event instead of logging
                // in; for example "SERVER" lowercases to "server" and matches.
                if (passwordField.getText().toString().toLowerCase().equals("server")) {
                    serverSettingView.setVisibility(View.VISIBLE);
                    return true;
                } else if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLoginRequest();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        // The button uses the AsyncTask path, unlike the keyboard action above.
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        // Refills the credentials that LoginTask stores after a successful login; empty values
        // leave the fields untouched.
        String account = (String) PreferenceUtils.getValue(context, "ACCOUNT", "");
        String password = (String) PreferenceUtils.getValue(context, "PASSWORD", "");
        if (!TextUtils.isEmpty(account)) {
            emailField.setText(account);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordField.setText(password);
        }
    }

    /**
     * Shows a blocking progress dialog and registers with the push service. Success stores the
     * token; failure offers a dialog whose confirm button calls initPush again, so retries are
     * driven by the user and have no limit.
     */
    private void initPush() {
        showProgressDialog("初始化中，请稍待");
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                dismissProgressDialog();
                pushToken = data.toString();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                dismissProgressDialog();
                new AlertDialog.Builder(context)
                        .setTitle("初始化失败")
                        .setMessage("请保证网络正常，重新点击确定初始化")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                initPush();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Button login path: guards against a running task, requires a push token, checks the fields,
     * then starts LoginTask with email, password and token in that order, which performLogin reads
     * as params[0], params[1] and params[2].
     */
    private void attemptLogin() {
        if (loginTask != null) {
            return;
        }
        // Without a token it restarts registration and asks the user to try again later, rather
        // than waiting for the token.
        if (TextUtils.isEmpty(pushToken)) {
            initPush();
            ToastUtils.show(context, "检测到初始化失败，重新进行初始化，请在初始化完成后重新登录");
            return;
        }

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String emailStr = emailField.getText().toString();
        String passwordStr = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(passwordStr) && !isPasswordValid(passwordStr)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailStr)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        }

        // focusView is non-null here because every branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            loginTask = new LoginTask(this);
            loginTask.execute(emailStr, passwordStr, pushToken);
        }
    }

    /**
     * Keyboard login path: runs the same checks as attemptLogin but sends the login URL through
     * Volley and parses the reply in the listener instead of in LoginTask.
     */
    private void attemptLoginRequest() {
        if (loginRequest != null) {
            return;
        }
        if (TextUtils.isEmpty(pushToken)) {
            initPush();
            ToastUtils.show(context, "检测到初始化失败，重新进行初始化，请在初始化完成后重新登录");
            return;
        }

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String emailStr = emailField.getText().toString();
        String passwordStr = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(passwordStr) && !isPasswordValid(passwordStr)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailStr)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // The login URL carries email, password and push token; Volley delivers the reply to
            // these listeners on the main thread.
            loginRequest = new StringRequest(
                    ApiUrls.getLoginUrl(emailStr, passwordStr, pushToken),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            showProgress(false);
                            loginRequest = null;
                            // An empty body, or one that is not an integer after trimming, counts
                            // as failure; for example " 3 " trims to "3" and parses to 3.
                            if (TextUtils.isEmpty(response)) {
                                ToastUtils.show(context, "登录失败");
                                return;
                            }
                            int result;
                            try {
                                result = Integer.parseInt(response.trim());
                            } catch (NumberFormatException e) {
                                ToastUtils.show(context, "登录失败");
                                return;
                            }
                            // Each known code shows its own message; any other integer, such as 5,
                            // shows nothing here but still reaches the password error below.
                            switch (result) {
                                case 1:
                                    // yanzhengma
                                    ToastUtils.show(context, "验证码输入不正确");
                                    break;
                                case 2:
                                    // suo
                                    ToastUtils.show(context, "账户被锁,联系管理员");
                                    break;
                                case 3:
                                    // Code 3 completes the login only when the session cookie
                                    // string held by VolleyManager lacks the ASP.NET_SessionId
                                    // name. Otherwise the same request is sent again, which is
                                    // possible because loginRequest was cleared above.
                                    if (!VolleyManager.sessionCookie.contains("ASP.NET_SessionId")) {
                                        // The signed-in cookie goes to the web store too, as the button's login does.
                                        saveCookies(context, ApiUrls.getBaseUrl(), Collections.singletonList(VolleyManager.sessionCookie));
                                        ToastUtils.show(getApplicationContext(), "登录成功");
                                        navigateTo(MainActivity.class);
                                        finish();
                                    } else {
                                        attemptLoginRequest();
                                    }
                                    break;
                                case 4:
                                    // cuowu
                                    ToastUtils.show(context, "账户或密码有错误");
                                    break;
                                case 6:
                                    ToastUtils.show(context, "当前账号已登录");
                                    break;
                            }
                            // Every code except 3 marks the password field and moves focus there,
                            // including codes that showed no message.
                            if (result != 3) {
                                passwordField.setError(getString(R.string.error_incorrect_password));
                                passwordField.requestFocus();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    loginRequest = null;
                    ErrorHelper.showError(context, error);
                }
            });
            // addRequest comes from the base activity; until one of the listeners fires, the
            // non-null loginRequest blocks new attempts.
            addRequest(loginRequest);
        }
    }

    /**
     * 密码非空即视为有效
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Visibility is set at once and set again when the fade ends, so a view that fades out is
        // also taken out of layout.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        formView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Runs the HTTP login off the main thread and delivers the reply back on it. It holds the
     * activity weakly so a pending task does not keep a closed activity alive, and it drops the
     * result if the activity is gone.
     */
    private static class LoginTask extends AsyncTask<String, Void, String> {

        private WeakReference<LoginActivity> activityRef;

        LoginTask(LoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            return performLogin(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onLoginResult(s);
        }

        /**
         * Opens a connection to the login URL built from email, password and token. On status 200
         * it stores the Set-Cookie headers against that same login URL and returns the body with
         * line breaks removed, so a body of "3\n" becomes "3". Any other status or an I/O error
         * returns the empty string, which onLoginResult treats as failure.
         */
        protected String performLogin(String... params) {
            // Read once before the request; if the activity is already gone, the cookies are not
            // saved but the body is still returned.
            LoginActivity activity = activityRef.get();
            URL url = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(ApiUrls.getLoginUrl(params[0], params[1], params[2]));
                // setFollowRedirects is static, so it changes redirect handling for every
                // HttpURLConnection created afterwards in the process.
                HttpURLConnection.setFollowRedirects(true);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
                    if (activity != null) {
                        activity.saveCookies(activity, ApiUrls.getLoginUrl(params[0], params[1], params[2]), cookies);
                    }
                    InputStream in = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    return builder.toString();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnect runs on every outcome, including the return of the body above.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return "";
        }

        /**
         * Runs on the main thread. It clears both in-flight guards so either login path can be
         * used again, then maps the reply code as the Volley listener does; success here also
         * saves the typed account and password to preferences for onCreate to refill.
         */
        protected void onLoginResult(String result) {
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showProgress(false);
            activity.loginTask = null;
            activity.loginRequest = null;
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(activity, "登录失败");
                return;
            }
            int res;
            try {
                res = Integer.parseInt(result.trim());
            } catch (NumberFormatException e) {
                ToastUtils.show(activity, "登录失败");
                return;
            }
            switch (res) {
                case 1:
                    // yanzhengma
                    ToastUtils.show(activity, "验证码输入不正确");
                    break;
                case 2:
                    // suo
                    ToastUtils.show(activity, "账户被锁,联系管理员");
                    break;
                case 3:
                    PreferenceUtils.putValue(activity, "ACCOUNT", activity.emailField.getText().toString());
                    PreferenceUtils.putValue(activity, "PASSWORD", activity.passwordField.getText().toString());
                    ToastUtils.show(activity, "登录成功");
                    activity.navigateTo(MainActivity.class);
                    activity.finish();
                    break;
                case 4:
                    // cuowu
                    ToastUtils.show(activity, "账户或密码有错误");
                    break;
                case 6:
                    ToastUtils.show(activity, "当前账号已登录");
                    break;
            }
            if (res != 3) {
                activity.passwordField.setError(activity.getString(R.string.error_incorrect_password));
                activity.passwordField.requestFocus();
            }
        }
    }


    /**
     * On releases before Lollipop the SDK's CookieSyncManager is created before the cookie manager
     * is used. A null list, as when no Set-Cookie header came back, stores nothing. Each cookie
     * string is set for the given URL, so that URL decides which later requests receive it.
     */
    public void saveCookies(Context context, String url, List<String> cookies) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }
    }

}
