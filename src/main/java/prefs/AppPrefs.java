/*
 * Every read and write reopens the app's shared preferences file through SpkApplication, so
 * nothing here works before the application is created. Getters return the given default when the
 * stored value has another type, because the platform throws ClassCastException in that case.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bitspark.android.SpkApplication;
import strings.StringDecoder;

/** The app's settings, kept in the shared preferences file that VodFragment also reads. */
public class AppPrefs {
    /** Server time minus device time, in ms. */
    public static long timeOffset = 0L;

    static SharedPreferences prefs() {
        return SpkApplication.getInstance().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
    }

    public static Integer getInt(String key, int defValue) {
        try {
            return prefs().getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static String getString(String key, String defValue) {
        try {
            return prefs().getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static Boolean getBoolean(String key, boolean defValue) {
        try {
            return prefs().getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public static Set<String> getStrings(String key) {
        try {
            // Copied into a new set, so callers may change the result, but their changes stay
            // unsaved until saveStrings is called.
            return new HashSet<>(prefs().getStringSet(key, new HashSet<String>()));
        } catch (ClassCastException e) {
            return new HashSet<>();
        }
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void saveStrings(String key, Collection<String> values) {
        // A copy is stored, since a set passed to putStringSet should not be changed afterwards.
        prefs().edit().putStringSet(key, new HashSet<>(values)).apply();
    }
}
