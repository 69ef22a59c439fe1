/*
 * Keeps the signed-in account's details in the static authInfo, built by parse from a server
 * answer, and reads server settings from preferences with defaults taken from string resources.
 * resolveUrl builds addresses against the stored BASE_URL, and the two show methods set fixed
 * images.
 */
package auth;

import android.widget.ImageView;

import com.rmdigital.max624.R;

import java.net.URI;

import org.bitspark.android.SpkApplication;
import org.json.JSONObject;
import prefs.AppPrefs;

/** The signed-in account and the server settings. */
public class AuthState {
    public static AuthInfo authInfo;

    public enum SpkKeys {
        /** The VOD list address; a group id follows it. Its pref key is the name. */
        BASE_URL(R.string.base_url);

        /**
         * The string resource that getValue falls back to when the preference is missing.
         */
        final int defaultRes;

        SpkKeys(int defaultRes) {
            this.defaultRes = defaultRes;
        }
    }

    public static class AuthInfo {
        public Service service;
        public User user;
    }

    public static class Service {
        public String name, reseller, telephone, website;
        /** 1 = demo. */
        public int type;
    }

    public static class User {
        public String user_name;
        /** -1 registered, 0 disabled, else enabled. */
        public int user_status;
        /** ms; 0 = no limit. */
        public long EndTime;
    }

    public static AuthInfo parse(JSONObject answer) {
        AuthInfo info = new AuthInfo();
        // A missing service or user object leaves that field null, so readers must check both
        // before use.
        JSONObject service = answer.optJSONObject("service");
        if (service != null) {
            info.service = new Service();
            info.service.name = service.optString("name");
            info.service.reseller = service.optString("reseller");
            // Absent keys come back as empty strings and 0, so a missing type does not count as
            // demo, and a missing EndTime means no limit.
            info.service.type = service.optInt("type");
            info.service.telephone = service.optString("telephone");
            info.service.website = service.optString("website");
        }
        JSONObject user = answer.optJSONObject("user");
        if (user != null) {
            info.user = new User();
            // Here the fallback is null, not the empty string, so an absent name stays distinct
            // from an empty one.
            info.user.user_name = user.optString("user_name", null);
            info.user.user_status = user.optInt("user_status");
            info.user.EndTime = user.optLong("EndTime");
        }
        return info;
    }

    public static String getValue(SpkKeys key) {
        return AppPrefs.getString(key.name(), SpkApplication.getInstance().getString(key.defaultRes));
    }

    /** Resolves an address against BASE_URL; an absolute one stays as it is. */
    public static String resolveUrl(String url) {
        // Standard URI resolution: a relative address replaces the base path's last segment, so a
        // base path /vod/list with 12 gives /vod/12. A malformed base makes URI.create throw
        // IllegalArgumentException.
        return URI.create(getValue(SpkKeys.BASE_URL)).resolve(url).toString();
    }

    public static void showLoginBackground(ImageView view) {
        view.setImageResource(R.drawable.login_bg);
    }

    public static void showLongpressHint(ImageView view) {
        view.setImageResource(R.drawable.longpress_hint);
    }
}
