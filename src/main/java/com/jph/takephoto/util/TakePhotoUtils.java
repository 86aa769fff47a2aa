/*
 * Helpers for a photo pick-and-crop flow. They convert selected gallery images to content URIs or
 * TakePhotoImage models, launch intents from a fragment or activity host, and crop images. They
 * also detect one device maker and show a non-cancelable progress dialog. Cropping tries a system
 * crop intent first and falls back to the bundled Crop library when no activity can handle it.
 * Launches prefer the host's fragment when one is set.
 */
package com.jph.takephoto.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.darsh.multipleimageselect.models.Image;
import com.jph.takephoto.R;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.IntentRequest;
import com.jph.takephoto.model.TakeHost;
import com.jph.takephoto.model.TakePhotoImage;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoUtils {
    private static final String TAG = CropIntents.class.getName();

    public static ArrayList<Uri> toContentUris(Context context, ArrayList<Image> images) {
        ArrayList<Uri> list = new ArrayList<Uri>();
        for (Image im : images) {
            // Each path becomes a FileProvider content URI under the authority from
            // FileProviderAuthority; FileProvider throws IllegalArgumentException for a file
            // outside its configured paths.
            Uri uri = FileProvider.getUriForFile(context, FileProviderAuthority.getAuthority(context), new File(im.path));
            list.add(uri);
        }
        return list;
    }

    public static ArrayList<TakePhotoImage> toTakePhotoImages(ArrayList<Image> images,
            TakePhotoImage.Source source) {
        ArrayList<TakePhotoImage> list = new ArrayList<TakePhotoImage>();
        for (Image im : images) {
            list.add(TakePhotoImage.fromPath(im.path, source));
        }
        return list;
    }

    public static ArrayList<TakePhotoImage> toTakePhotoUris(ArrayList<Uri> uris,
            TakePhotoImage.Source source) {
        ArrayList<TakePhotoImage> list = new ArrayList<TakePhotoImage>();
        for (Uri uri : uris) {
            list.add(TakePhotoImage.fromUri(uri, source));
        }
        return list;
    }

    public static void startIntent(TakeHost takeHost, IntentRequest takeIntent) {
        // A set fragment takes priority, so the result is delivered to that fragment rather than
        // to its activity.
        if (takeHost.getFragment() != null) {
            takeHost.getFragment().startActivityForResult(takeIntent.getIntent(), takeIntent.getRequestCode());
        } else {
            takeHost.getActivity().startActivityForResult(takeIntent.getIntent(), takeIntent.getRequestCode());
        }
    }

    /**
     * 裁切，现支持默认裁切  和第三方的crop library
     */
    public static void startCropActivity(TakeHost takeHost, Uri in, Uri out, CropOptions options) {
        Intent intent = CropIntents.createIntent(in, out, options);
        // The intent is queried only to see whether any activity can handle it; an empty list
        // sends the crop to the bundled library.
        List<ResolveInfo> resolveInfos = takeHost.getActivity().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (resolveInfos.isEmpty()) {
            cropWithLibrary(takeHost, in, out, options);
        } else {
            // A fresh intent is built for the launch and tagged with request code 1001.
            IntentRequest takeIntent = new IntentRequest(CropIntents.createIntent(in, out, options),
                    1001);
            startIntent(takeHost, takeIntent);
        }
    }

    /**
     * 裁切
     */
    public static void cropWithLibrary(TakeHost takeHost, Uri in, Uri out, CropOptions options) {
        // Options are checked in order. A positive aspect product sets a fixed ratio; otherwise a
        // positive max-size product caps the output; otherwise the crop is square. For example,
        // aspect 0 by 16 gives 0, so max size is tried next; two negative values also give a
        // positive product.
        if (options.getAspectX() * options.getAspectY() > 0) {
            if (takeHost.getFragment() != null) {
                Crop.of(in, out).withAspect(options.getAspectX(), options.getAspectY()).start(takeHost.getActivity(),
                        takeHost.getFragment());
            } else {
                Crop.of(in, out).withAspect(options.getAspectX(), options.getAspectY()).start(takeHost.getActivity());
            }
        } else if (options.getMaxWidth() * options.getMaxHeight() > 0) {
            if (takeHost.getFragment() != null) {
                Crop.of(in, out).withMaxSize(options.getMaxWidth(), options.getMaxHeight()).start(takeHost.getActivity(),
                        takeHost.getFragment());
            } else {
                Crop.of(in, out).withMaxSize(options.getMaxWidth(), options.getMaxHeight()).start(takeHost.getActivity());
            }

        } else {
            if (takeHost.getFragment() != null) {
                Crop.of(in, out).asSquare().start(takeHost.getActivity(), takeHost.getFragment());
            } else {
                Crop.of(in, out).asSquare().start(takeHost.getActivity());
            }
        }
    }

    /**
     * 判断是否是联想的手机
     */
    public static boolean isLenovoDevice() {
        String release = Build.VERSION.RELEASE;
        int sdk = Build.VERSION.SDK_INT;
        // Logs the OS release and SDK level on each call; these do not affect the result.
        Log.i(TAG, "release:" + release + "sdk:" + sdk);
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        // Case-insensitive substring match, so any manufacturer text containing lenovo counts;
        // empty or null text gives false.
        if (manufacturer.toLowerCase().contains("lenovo")) {
            return true;
        }
        return false;
    }

    /**
     * 等待框
     */
    public static ProgressDialog showProgressDialog(Activity activity, String... msg) {
        // Returns null without showing anything for a null or finishing activity, so callers must
        // null-check the result.
        if (activity == null) return null;
        if (activity.isFinishing()) return null;
        String message = activity.getResources().getString(R.string.tip_tips);
        // Only the first vararg is used as the title; with none, the default tip string resource
        // is shown.
        if (msg != null && msg.length > 0) {
            message = msg[0];
        }
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(message);
        // Not cancelable, so it stays until the caller dismisses the returned dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
}
