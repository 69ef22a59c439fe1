/*
 * Main activity in which a radio-button tab row picks the page fragment that fills the container,
 * while a video view plays live channels under a menu overlay. onCreate publishes three static
 * handlers and a static instance that other code uses to reach the activity, then checks the Live
 * tab and starts loading the live and VOD data. Data and page can arrive in either order: fetch
 * tells the page already showing, and onCheckedChanged tells a newly opened page when the loaded
 * flags are set, both with message 1. Sign-in runs login and then loginAnswer, which stores the
 * result and updates the account page if it is showing.
 */
package org.bitspark.android;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.rmdigital.max624.R;
import com.tencent.mars.xlog.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import adapter.ChannelAdapter;
import app.account.ui.LiveMenuFragment;
import app.account.ui.UserFragment;
import app.account.ui.VodFragment;
import auth.AuthState;
import data.ChannelData;
import data.ChannelRepository;
import data.EpgData;
import org.bitspark.android.beans.ChannelBean;
import org.json.JSONException;
import org.json.JSONObject;
import prefs.AppPrefs;

/** The launcher: a tab row (Live, VOD, account), the page of the checked tab, and the player under them. */
public class Spark extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "Spark";
    /** 9: sign in with the device id; 13: sign in with the saved username and password. */
    public static Handler handler;
    /** 80: play the chosen live channel; 111: the Favourites group has just been emptied. */
    public static Handler playerHandler;
    /** 105: focus leaves the VOD page for the VOD tab. */
    public static Handler mainHandler;
    /** The menu overlay over the player. */
    public static View menuOverlay;
    public static boolean unlocked, restrictedUnlocked, skipFocusReset;
    public static int groupType;
    /**
     * One list shared with ChannelRepository, whose Favourites group -5 holds this same list.
     */
    public static Favorites favorites = new Favorites();
    /**
     * The last created activity. The static toast helpers use it as their context, so they need
     * onCreate to have run.
     */
    static Spark instance;

    public RadioButton liveButton, vodButton, menuTab;
    public VideoView videoView;
    public Fragment page;
    /**
     * Set once the matching fetch has parsed its data. Read when a tab opens, to decide whether
     * its page is told that the data is ready.
     */
    public boolean liveLoaded, vodLoaded;

    /** The VOD favourites. */
    public static class Favorites {
        final List<ChannelBean> channels = new ArrayList<>();

        public List<ChannelBean> getChannels() {
            // Returns the held list itself, so a caller that changes it changes the favourites.
            return channels;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_spark);
        menuOverlay = findViewById(R.id.menu_overlay);
        videoView = findViewById(R.id.video_view);
        liveButton = findViewById(R.id.live_tab);
        vodButton = findViewById(R.id.vod_tab);
        menuTab = findViewById(R.id.user_tab);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Device sign-in uses type 2, the Android id as the username and an empty
                // password.
                if (msg.what == 9)
                    login(2, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "");
                else if (msg.what == 13)
                    login(1, AppPrefs.getString(Constants.usernameKey, ""), AppPrefs.getString(Constants.passwordKey, ""));
            }
        };
        playerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 80) {
                    // the message's bundle keys collide, so the channel is the one the list marked as playing
                    ChannelBean channel = ChannelData.channelsById.get(ChannelAdapter.playingChid);
                    // A channel with no sources plays nothing, but the overlay below is still
                    // hidden.
                    if (channel != null && !channel.getSources().isEmpty()) {
                        videoView.setVideoURI(Uri.parse(channel.getSources().get(0).getAddress()));
                        videoView.start();
                    }
                    menuOverlay.setVisibility(View.GONE);
                } else if (msg.what == 111 && page instanceof LiveMenuFragment) {
                    ((LiveMenuFragment) page).channelListView.setVisibility(View.GONE);
                    ((LiveMenuFragment) page).epgListView.setVisibility(View.GONE);
                }
            }
        };
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 105)
                    vodButton.requestFocus();
            }
        };
        ((RadioGroup) findViewById(R.id.tab_row)).setOnCheckedChangeListener(this);
        // The checked-change listener is already set, so checking Live here builds the Live page
        // through onCheckedChanged before the fetches start.
        liveButton.setChecked(true);
        liveButton.requestFocus();
        // Both loads run in parallel, and either may finish first.
        fetch("/live");
        fetch("/vod");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than Live or VOD opens the account page, and a new fragment is built on
        // every change.
        if (checkedId == R.id.live_tab)
            page = new LiveMenuFragment();
        else if (checkedId == R.id.vod_tab)
            page = new VodFragment();
        else
            page = new UserFragment();
        // commitNow applies the swap at once, so page is attached before the ready message is
        // sent.
        getSupportFragmentManager().beginTransaction().replace(R.id.page_container, page).commitNow();
        if (page instanceof LiveMenuFragment && liveLoaded)
            LiveMenuFragment.mainHandler.sendEmptyMessage(1);
        else if (page instanceof VodFragment && vodLoaded)
            VodFragment.uiHandler.sendEmptyMessage(1);
    }

    /** Loads the live list with its EPG, or the VOD catalogue, and hands it to its page. */
    void fetch(final String path) {
        // Tagged with the activity so that onDestroy can cancel the request if it is still
        // running.
        OkGo.<String>get(AuthState.resolveUrl(path)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    // Any path other than /live is taken as the VOD catalogue.
                    if (path.equals("/live")) {
                        ChannelData.load(json);
                        // A live list without an "epg" object still loads, with an empty guide.
                        EpgData.load(json.has("epg") ? json.getJSONObject("epg") : new JSONObject());
                        liveLoaded = true;
                        if (page instanceof LiveMenuFragment)
                            LiveMenuFragment.mainHandler.sendEmptyMessage(1);
                    } else {
                        ChannelRepository.load(json);
                        vodLoaded = true;
                        if (page instanceof VodFragment)
                            VodFragment.uiHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    // A body that cannot be read as JSON is only logged, and the loaded flag stays
                    // false.
                    Log.i(TAG, path + ": " + e);
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.i(TAG, path + ": " + response.getException());
            }
        });
    }

    void login(int type, String username, String password) {
        // The type is stored even when sign-in stops because the username is missing.
        AppPrefs.putInt(Constants.loginTypeKey, type);
        // A null or empty username answers -2 at once, without sending a request.
        if (username == null || username.isEmpty()) {
            loginAnswer(-2);
            return;
        }
        AppPrefs.putString(Constants.usernameKey, username);
        // Both fields are URL-encoded as UTF-8, so a space in a password becomes + and an &
        // becomes %26 instead of splitting the query.
        String url = AuthState.resolveUrl("/login") + "?type=" + type
                + "&username=" + URLEncoder.encode(username, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject answer = new JSONObject(response.body());
                    // Server clock minus device clock: if the server says 1000500 while the device
                    // reads 1000000, the offset is 500 ms.
                    AppPrefs.timeOffset = answer.getLong("time") - System.currentTimeMillis();
                    AuthState.authInfo = AuthState.parse(answer);
                    // The server's result code is passed on. A body without "time" or "result"
                    // counts as failure, -1, the same as a network error.
                    loginAnswer(answer.getInt("result"));
                } catch (JSONException e) {
                    loginAnswer(-1);
                }
            }

            @Override
            public void onError(Response<String> response) {
                loginAnswer(-1);
            }
        });
    }

    /** Stores the answer and shows the account page (0, -12) or the login error. */
    void loginAnswer(int result) {
        // Stored first, so the result is kept even when no account page is showing to react to it.
        AppPrefs.putInt(Constants.loginResultKey, result);
        if (!(page instanceof UserFragment) || ((UserFragment) page).viewPager == null)
            return;
        UserFragment user = (UserFragment) page;
        // Results 0 and -12 both count as signed in and move to page index 1; any other code shows
        // the login error.
        if (result == 0 || result == -12) {
            user.viewPager.setCurrentItem(Constants.pageIndexes[1]);
            user.loggedInFragment.refreshAccountInfo();
        } else {
            user.loginFragment.showLoginError();
        }
    }

    /** Forgets the sign-in and shows the login form again. */
    public void logout() {
        // The username stays saved, only the password is cleared, and -65535 replaces the stored
        // result.
        AppPrefs.putInt(Constants.loginResultKey, -65535);
        AppPrefs.putString(Constants.passwordKey, "");
        AuthState.authInfo = null;
        if (page instanceof UserFragment) {
            ((UserFragment) page).viewPager.setCurrentItem(Constants.pageIndexes[0]);
            ((UserFragment) page).loginFragment.showUsernameForm();
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back only brings the menu over the player; Back with the menu already showing
        // leaves the activity.
        if (menuOverlay.getVisibility() != View.VISIBLE)
            menuOverlay.setVisibility(View.VISIBLE);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancels the fetch and login requests still running under this activity's tag.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * All three helpers use instance as their context; showHint differs from showToast only in its
     * long duration.
     */
    public static void showToast(int resId) {
        Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(String text, int duration) {
        Toast.makeText(instance, text, duration).show();
    }

    public static void showHint(int resId) {
        Toast.makeText(instance, resId, Toast.LENGTH_LONG).show();
    }
}
