package com.ixsatra.basemodule.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * 显示一个Toast。
	 *
	 * @param context     显示Toast的Activity
	 * @param text        Toast的内容
	 * @param duration    Toast所显示的持续时间
	 */
	public static void showWithDuration(Context context, CharSequence text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * 显示一个由format的Toast。
	 */
	public static void showFormatted(Context context, int formatResId, Object... formatArgs) {
		// Formatted with String.format; arguments that do not match the resource's format
		// specifiers throw at runtime.
		String format = context.getResources().getString(formatResId);
		showWithDuration(context, String.format(format, formatArgs), Toast.LENGTH_SHORT);
	}
	/**
	 * 短暂显示一个Toast。
	 *
	 * @param context 显示Toast的Activity
	 * @param text    Toast的内容
	 */
	public static void show(Context context, CharSequence text) {
		showWithDuration(context, text, Toast.LENGTH_SHORT);
	}
}
