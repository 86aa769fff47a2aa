/*
 * Drives LoginActivity against AppServer's test server. It covers typed credentials, the sign-in
 * button or keyboard action, and the toast that reports the server's answer. It also covers what
 * follows: starting MainActivity, keeping the session and the remembered account, field errors and
 * the hidden server setting. login builds a fresh activity and fills in both fields. toastAfter
 * clears earlier toasts, runs the action and waits for a new toast, because the answer arrives
 * asynchronously.
 */
package com.ralbero.ruiqi.ui;

import static com.ixsatra.basemodule.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsatra.basemodule.manager.VolleyManager;
import com.ixsatra.basemodule.util.PreferenceUtils;
import com.ralbero.ruiqi.AppServer;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.util.CookieUtils;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * The account goes into the field with id email.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) activity.findViewById(R.id.email)).setText(account);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        return activity;
    }

    private static String toastAfter(Runnable action) {
        // Resetting first stops a toast from an earlier step from ending the wait.
        ShadowToast.reset();
        action.run();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signInButtonLogsInKeepsTheCookieAndTheAccount() {
        LoginActivity activity = login("student", "123456");
        assertEquals("登录成功", toastAfter(() -> activity.findViewById(R.id.email_sign_in_button).performClick()));
        // A successful login starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CookieUtils.isLoggedIn());
        // A new login screen shows the account and password saved by the earlier login.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("student", ((TextView) again.findViewById(R.id.email)).getText().toString());
        assertEquals("123456", ((TextView) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void wrongPasswordAndLockedAccountAreRefused() {
        LoginActivity wrong = login("student", "nope");
        assertEquals("账户或密码有错误", toastAfter(() -> wrong.findViewById(R.id.email_sign_in_button).performClick()));
        // A wrong password also puts the incorrect-password error on the password field.
        assertEquals(wrong.getString(R.string.error_incorrect_password), ((EditText) wrong.findViewById(R.id.password)).getError());
        LoginActivity locked = login("frozen", "000000");
        assertEquals("账户被锁,联系管理员", toastAfter(() -> locked.findViewById(R.id.email_sign_in_button).performClick()));
        // A locked account starts no other screen.
        assertNull(shadowOf(locked).getNextStartedActivity());
    }

    @Test
    public void passwordWithUrlCharactersReachesTheServerWhole() {
        // &, space, + and % would change a form or query value if sent unencoded. A success here
        // shows the server received the password exactly as typed.
        LoginActivity activity = login("teacher", "6&5 4+321%");
        assertEquals("登录成功", toastAfter(() -> activity.findViewById(R.id.email_sign_in_button).performClick()));
    }

    @Test
    public void answerWithoutCookiesIsStillShown() {
        // Installs a process-wide java.net cookie store so the HTTP stack keeps cookies itself.
        // The finally block removes it so that other tests are not affected.
        CookieHandler.setDefault(new CookieManager());
        try {
            LoginActivity first = login("student", "nope");
            assertEquals("账户或密码有错误", toastAfter(() -> first.findViewById(R.id.email_sign_in_button).performClick()));
            // The session cookie goes back now, so the server sends no cookie with this answer.
            LoginActivity second = login("student", "nope");
            assertEquals("账户或密码有错误", toastAfter(() -> second.findViewById(R.id.email_sign_in_button).performClick()));
        } finally {
            CookieHandler.setDefault(null);
        }
    }

    @Test
    public void emptyAccountIsRequired() {
        // An empty account is caught before any request is sent. The field shows the required
        // error and the form stays visible.
        LoginActivity activity = login("", "123456");
        activity.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(activity.getString(R.string.error_field_required), ((EditText) activity.findViewById(R.id.email)).getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void keyboardLoginSendsTheSessionBackUntilSignedIn() {
        // Clears any cookie kept from an earlier test, so the check below sees only the one from
        // this login.
        VolleyManager.sessionCookie = null;
        LoginActivity activity = login("student", "123456");
        EditText password = activity.findViewById(R.id.password);
        // IME_NULL is the action sent for the Enter key, which the password field treats as a
        // login.
        assertEquals("登录成功", toastAfter(() -> password.onEditorAction(EditorInfo.IME_NULL)));
        // The stored session cookie now names user 1001.
        assertTrue(VolleyManager.sessionCookie.startsWith("UserInfo=userid=1001"));
        // After a successful login the login screen finishes itself.
        assertTrue(activity.isFinishing());
        assertTrue(CookieUtils.isLoggedIn());
    }

    @Test
    public void typingServerOpensTheServerSetting() {
        // Typing the word server as the password with an empty account shows the server setting
        // link instead of logging in.
        LoginActivity activity = login("", "server");
        ((EditText) activity.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_NULL);
        TextView setting = activity.findViewById(R.id.tv_server_setting);
        assertEquals(View.VISIBLE, setting.getVisibility());
        setting.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Builds SettingActivity from the intent that the link started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        ((EditText) settings.findViewById(R.id.et_server)).setText("localhost:8090");
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("localhost:8090", PreferenceUtils.getValue(activity, "SERVER_ADDRESS", ""));
        assertEquals("http://localhost:8090", ApiUrls.getBaseUrl());
        assertTrue(settings.isFinishing());
    }
}
