/*
 * Base activity for the module's screens. onCreate registers the activity with ActivityManager,
 * makes the status bar translucent on KitKat, and hides the support action bar when
 * isToolbarEnabled allows it. It then paints the status bar a fixed color on Lollipop and later.
 * Requests sent through addRequest are tagged with className, so onDestroy can cancel them in
 * VolleyManager while it also unregisters the activity and closes the progress dialog. Back
 * presses from both onKeyDown and onBackPressed pass through the interceptBackPress hook.
 */
package com.ixsatra.basemodule.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixsatra.basemodule.manager.ActivityManager;
import com.ixsatra.basemodule.manager.VolleyManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Volley tag for this activity, taken from the runtime class's simple name. Each subclass gets
     * its own tag, but two live instances of one class share it.
     */
    public final String className = getClass().getSimpleName();
    public Context context = this;
    public ProgressDialog progressDialog;
    /**
     * serializeNulls makes null fields appear as JSON null instead of being left out.
     */
    public Gson gson = new GsonBuilder().serializeNulls().create();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().pushActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isToolbarEnabled() && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // On API 21 and up this clears the translucent flag set above, so the translucent status
        // bar only remains on API 19 and 20.
        setStatusBarColor("#CE4F58");
    }

    private void setStatusBarColor(String color) {
        // 5.0 以下不处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        // 取消设置 透明状态栏，使 ContentView 内容都布局在状态栏下
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 需要设置这个 flag 才能设置状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(Color.parseColor(color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().finishActivity(this);
        // Cancels the requests that addRequest tagged with className, so their responses are not
        // delivered to a destroyed activity.
        VolleyManager.getInstance().cancelAll(className);
        dismissProgressDialog();
    }

    /**
     * Callable from any thread, because the work is posted with runOnUiThread. The dialog is
     * created once and reused, and it cannot be cancelled by back or an outside touch, so only
     * dismissProgressDialog closes it.
     */
    public void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Does nothing if the dialog was never created or is hidden. On the main thread it dismisses
     * directly; from any other thread it posts the dismiss to the main thread.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                progressDialog.dismiss();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    public void navigateTo(Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        startActivity(intent);
    }

    public void navigateToForResult(Class activityClass, int requestCode) {
        Intent intent = new Intent(context, activityClass);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key when interceptBackPress asks for it.
        if (keyCode == KeyEvent.KEYCODE_BACK && interceptBackPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!interceptBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Hook for subclasses: return true to swallow back presses. The default false keeps normal
     * back behavior.
     */
    public boolean interceptBackPress() {
        return false;
    }

    /**
     * When true and getSupportActionBar() is non-null, onCreate calls getSupportActionBar().hide().
     */
    public boolean isToolbarEnabled() {
        return false;
    }

    public <T> void addRequest(Request<T> request) {
        VolleyManager.getInstance().addRequest(request, className);
    }
}
