/*
 * Fragment base that keeps the host activity in a field from onAttach to onDetach. It also offers
 * a Gson that writes null fields and helpers to navigate and to close a progress dialog. On
 * destroy it cancels Volley requests tagged with its simple class name.
 */
package com.ixsatra.basemodule.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixsatra.basemodule.manager.VolleyManager;
import com.ixsatra.basemodule.util.ThreadUtils;

/**
 * Caches the host activity and passes className to cancelAll in onDestroy().
 */
public class BaseFragment extends Fragment {

    public final String className = getClass().getSimpleName();
    public FragmentActivity activity;
    private ProgressDialog progressDialog;
    public final Gson gson = new GsonBuilder().serializeNulls().create();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FragmentActivity host is cached; any other context leaves activity null.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so later callers should use ensureActivity, which falls back to getActivity().
        activity = null;
    }

    /**
     * Returns the cached host, or fills it from getActivity(), which is null while the fragment is
     * not attached.
     */
    protected FragmentActivity ensureActivity() {
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (ThreadUtils.isMainThread()) {
                progressDialog.dismiss();
            } else {
                // Posting from a background thread needs the cached activity, so this path
                // requires the fragment to be attached.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    public void navigateTo(Class activityClass) {
        // Uses the cached field, which is null after onDetach().
        Intent intent = new Intent(activity, activityClass);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleyManager.getInstance().cancelAll(className);
    }
}
