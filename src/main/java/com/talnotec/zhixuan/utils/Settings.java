package com.talnotec.zhixuan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talnotec.zhixuan.views.LockPatternView;

import java.util.Arrays;
import java.util.List;

/**
 * All values live in one preferences file. Keys passed with isPublic false are stored under the
 * current user identity plus the key, so each identity keeps its own copy. initPreferences must
 * run before any getter or setter, because they use the static preference and editor.
 */
public class Settings {
	public static SharedPreferences preference;
	public static SharedPreferences.Editor editor;
	public static final String SHARED_PREFERENCES_NAME = "TounaGoodCredit";

	public static class PublicProperty {

		// user login status for user_is_login

		public static final String USER_IS_LOGIN = "user_is_login";

		public static final String LOCAL_VERSION = "localVersion";

		public static final String APP_METADATA = "appMetaData";

		public static final String USER_IDENTITY = "user_identity";

		public static final String SCREEN_WIDTH = "screen_width";
		public static final String SCREEN_HEIGHT = "screen_height";
		public static final String IS_FRIST="isfrist";
		public static final String STATUS_BAR_HEIGHT = "status_bar_height";
		public static final String IS_SHOW_MIN = "is_show_min";
		public static final String IS_SHOW_SUOPING = "is_show_suoping";
		public static final String DEVICE_IMEI = "deviceImei";
		public static final String DOUBLE11DIALOG = "double11dialog";
		public static final String DOUBLE11DIALOG2 = "double11dialog2";
		public static final String DEVICE_IESI = "deviceIesi";
	}

	public static class PrivateProperty {

		public static final String UID = "uid";
		public static final String USER_NAME = "user_name";
		public static final String USER_HEAD_ICON = "user_head_icon";
		public static final String CHANNEL_ID = "channelId";
		public static final String APP_ID = "appid";
		public static final String TOKEN_ID = "TOKEN";
		public static final String USER_CODE = "user_code";
		public static final String SCREEN_LOCK_IS_TRUE = "screen_lock_is_true";
		private static final String SCREEN_LOCK_PWD = "screen_lock_pwd";

	}

	/**
	 * Removes every key in the file, both public and per-user ones, and writes before returning. A
	 * null context does nothing.
	 */
	public static void clear(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_APPEND).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Only the first call creates the instance. Later calls keep it, whatever context they pass.
	 */
	public static void initPreferences(Context context) {
		if (preference == null) {
			preference = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			editor = preference.edit();
		}
	}

	public static void remove(Context context, String key,
			boolean isPublic) {
		if (context == null) {

			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_APPEND).edit();
		if (isPublic) {
			editor.remove(key);
		} else {
			// Must build the same prefixed key as the setters, or the per-user value stays in
			// place.
			editor.remove(userId() + key);
		}
		editor.commit();
	}

	/**
	 * Stored under the user prefix, so each identity has its own pattern.
	 */
	public static String getLockPaternString() {
		return getString(PrivateProperty.SCREEN_LOCK_PWD, "", false);
	}

	/**
	 * Read unprefixed. If no identity is stored this returns null, and string concatenation then
	 * gives keys like "nulluid", shared by all callers without an identity.
	 */
	private static String userId() {
		return preference.getString(PublicProperty.USER_IDENTITY, null);
	}

	/**
	 * Setting values in SharedPreferences.
	 * 
	 * @param key
	 *            The key of which corresponds to variable value.
	 * @param value
	 *            The value of which will be stored to SharedPreferences.
	 * @param isPublic
	 *            Whether the key is used as is instead of being prefixed
	 *            with the user identity.
	 */
	public static void setString(String key, String value, boolean isPublic) {
		if (isPublic) {
			editor.putString(key, value);
		} else {
			editor.putString(userId() + key, value);
		}

		// commit writes to disk before returning. The one static editor is shared by every setter.
		editor.commit();
	}

	/** Getting values from SharedPreferences according to retrieving keys. */
	public static String getString(String key, String defaultValue,
			boolean isPublic) {
		return isPublic ? preference.getString(key, defaultValue)
				: preference.getString(userId() + key, defaultValue);
	}

	/**
	 * Setting values in SharedPreferences.
	 * 
	 * @param key
	 *            The key of which corresponds to variable value.
	 * @param value
	 *            The value of which will be stored to SharedPreferences.
	 * @param isPublic
	 *            Whether the key is used as is instead of being prefixed
	 *            with the user identity.
	 */
	public static void setBoolean(String key, boolean value,
			boolean isPublic) {
		if (isPublic) {
			editor.putBoolean(key, value);
		} else {
			editor.putBoolean(userId() + key, value);
		}

		editor.commit();
	}

	/** Getting values from SharedPreferences according to retrieving keys. */
	public static boolean getBoolean(String key, boolean defaultValue,
			boolean isPublic) {
		return isPublic ? preference.getBoolean(key, defaultValue)
				: preference.getBoolean(userId() + key, defaultValue);
	}

	/**
	 * Setting values in SharedPreferences.
	 * 
	 * @param key
	 *            The key of which corresponds to variable value.
	 * @param value
	 *            The value of which will be stored to SharedPreferences.
	 * @param isPublic
	 *            Whether the key is used as is instead of being prefixed
	 *            with the user identity.
	 */
	public static void setInt(String key, int value, boolean isPublic) {
		if (isPublic) {
			editor.putInt(key, value);
		} else {
			editor.putInt(userId() + key, value);
		}

		editor.commit();
	}

	/** Getting values from SharedPreferences according to retrieving keys. */
	public static int getInt(String key, int defaultValue, boolean isPublic) {
		return isPublic ? preference.getInt(key, defaultValue)
				: preference.getInt(userId() + key, defaultValue);
	}

	/**
	 * Setting values in SharedPreferences.
	 * 
	 * @param key
	 *            The key of which corresponds to variable value.
	 * @param value
	 *            The value of which will be stored to SharedPreferences.
	 * @param isPublic
	 *            Whether the key is used as is instead of being prefixed
	 *            with the user identity.
	 */
	public static void setFloat(String key, float value, boolean isPublic) {
		if (isPublic) {
			editor.putFloat(key, value);
		} else {
			editor.putFloat(userId() + key, value);
		}

		editor.commit();
	}

	/** Getting values from SharedPreferences according to retrieving keys. */
	public static float getFloat(String key, float defaultValue, boolean isPublic) {
		return isPublic ? preference.getFloat(key, defaultValue)
				: preference.getFloat(userId() + key, defaultValue);
	}

	/**
	 * Setting values in SharedPreferences.
	 * 
	 * @param key
	 *            The key of which corresponds to variable value.
	 * @param value
	 *            The value of which will be stored to SharedPreferences.
	 * @param isPublic
	 *            Whether the key is used as is instead of being prefixed
	 *            with the user identity.
	 */
	public static void setLong(String key, long value, boolean isPublic) {
		if (isPublic) {
			editor.putLong(key, value);
		} else {
			editor.putLong(userId() + key, value);
		}

		editor.commit();
	}

	/** Getting values from SharedPreferences according to retrieving keys. */
	public static long getLong(String key, long defaultValue, boolean isPublic) {
		return isPublic ? preference.getLong(key, defaultValue)
				: preference.getLong(userId() + key, defaultValue);
	}

	public static void saveLockPattern(List<LockPatternView.Cell> list) {
		setString(PrivateProperty.SCREEN_LOCK_PWD, patternToString(list), false);
	}

	/** Returns 1 if the pattern matches, 0 if not, -1 if no pattern is stored. */
	public static int checkPattern(List<LockPatternView.Cell> list) {
		int result = 0;
		String stored = getString(PrivateProperty.SCREEN_LOCK_PWD, "", false);
		// An empty stored value means no pattern. clearLock stores "", so checkPattern returns -1
		// after it.
		if (!TextUtils.isEmpty(stored)) {
			if (stored.equals(patternToString(list)))
				result = 1;
		} else {
			result = -1;
		}
		return result;
	}

	public static void clearLock() {
		saveLockPattern(null);
	}

	/**
	 * Encodes each cell as 3 * row + column, giving 0 to 8 on a 3x3 grid. For example, cells
	 * (0,0), (1,1), (2,2) become "[0, 4, 8]". A null list gives "", which reads as no pattern. An
	 * empty list gives "[]", which counts as a stored pattern.
	 */
	public static String patternToString(List<LockPatternView.Cell> list) {
		if (list == null) {
			return "";
		}
		int size = list.size();
		byte[] res = new byte[size];
		for (int i = 0; i < size; i++) {
			LockPatternView.Cell cell = list.get(i);
			res[i] = (byte) (3 * cell.getRow() + cell.getColumn());
		}
		return Arrays.toString(res);
	}

}
