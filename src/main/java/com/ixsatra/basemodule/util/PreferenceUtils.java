/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed put or
 * get from the runtime type of the value or the default. Writes go through a nested helper. It
 * calls Editor.apply by reflection when that method exists and falls back to commit otherwise.
 */
package com.ixsatra.basemodule.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {

	public static void putValue(Context context, String key, Object object) {
		String name = "PRE_SUI_AN_TANG";

		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other non-null type is stored as its toString text, so reading it back needs a
			// String default.
			editor.putString(key, object.toString());
		}
		SharedPreferencesCompat.applyEditor(editor);
	}

	public static Object getValue(Context context, String key, Object defaultObject) {
		String name = "PRE_SUI_AN_TANG";

		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A default of any other type, including null, gives null without reading the key.
		return null;
	}

	private static class SharedPreferencesCompat {
		@SuppressWarnings("rawtypes")
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				Class cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException e) {
			}
			return null;
		}

		public static void applyEditor(SharedPreferences.Editor editor) {
			// Any reflection failure is swallowed and drops through to the synchronous commit
			// below.
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			editor.commit();
		}
	}
}
