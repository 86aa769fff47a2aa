/*
 * Checks whether a package is present on the device by scanning the full installed-package list.
 * Three wrappers apply the check to fixed package names.
 */
package com.ralbero.ruiqi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppInstallUtils {

    public static boolean isTimInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.tim");
    }

    public static boolean isQqLiteInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.qqlite");
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * 某应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for basic PackageInfo only. The loop compares packageName exactly and stops
        // at the first match, and a null list yields false.
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        if(packageInfoList != null) {
            for(int i = 0; i < packageInfoList.size(); i++) {
                if(packageInfoList.get(i).packageName.equals(packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }
}
