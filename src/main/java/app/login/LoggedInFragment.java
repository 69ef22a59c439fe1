/*
 * Shows the signed-in account's service, user, status and expiry details along with a logout
 * button, and handles D-pad keys. onCreateView binds the views, and onStart marks the fragment
 * started and calls refreshAccountInfo. refreshAccountInfo fills the views from the shared
 * AuthState.authInfo. Clicking logout calls the hosting Spark activity's logout. Key events on the
 * logout button either keep focus on it or send focus back to the activity's menu tab.
 */
package app.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.account.ui.BaseFragment;
import auth.AuthState;
import pages.PageId;
import prefs.AppPrefs;
import strings.StringDecoder;

import com.rmdigital.max624.R;
import com.tencent.mars.xlog.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.bitspark.android.Config;
import org.bitspark.android.Constants;
import org.bitspark.android.Spark;

public class LoggedInFragment extends BaseFragment implements View.OnKeyListener, View.OnClickListener {
    /**
     * Set only in onStart. refreshAccountInfo returns early while it is false, so it never touches
     * views before onStart has run.
     */
    public boolean resumed;
    public Button logoutButton;

    public TextView serviceNameView;

    public TextView resellerView;

    public TextView usernameView;

    public TextView userStatusView;

    public TextView expireTimeView;

    public TextView expireNoticeView;

    public TextView phoneView;

    public TextView websiteView;

    public LoggedInFragment() {
        this.resumed = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pageReported = true;
        pageTracker.report(PageId.ACCOUNT_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.userviewpager_loginsuccess, null);
        this.logoutButton = view.findViewById(R.id.logout);
        this.logoutButton.setOnClickListener(this);
        this.logoutButton.setOnKeyListener(this);
        this.serviceNameView = view.findViewById(R.id.service_name);
        this.resellerView = view.findViewById(R.id.reseller);
        this.usernameView = view.findViewById(R.id.username);
        this.userStatusView = view.findViewById(R.id.user_status);
        this.expireTimeView = view.findViewById(R.id.expire_time);
        this.expireNoticeView = view.findViewById(R.id.expire_notice);
        this.phoneView = view.findViewById(R.id.phone);
        this.websiteView = view.findViewById(R.id.website);
        RelativeLayout servicePeriodPanel = view.findViewById(R.id.servie_period_panel);
        // When Config.showServicePeriod is false the panel is only hidden; its views are still
        // bound.
        if (!Config.showServicePeriod)
            servicePeriodPanel.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.resumed = true;
        Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
        refreshAccountInfo();
    }

    /**
     * Changes visibility only when the current state differs from the requested one. It does
     * nothing if onCreateView has not yet bound the button.
     */
    public void setLogoutVisible(boolean visible) {
        if (this.logoutButton != null && this.logoutButton.getVisibility() != View.VISIBLE && visible) {
            this.logoutButton.setVisibility(View.VISIBLE);
        } else if (this.logoutButton != null && this.logoutButton.getVisibility() == View.VISIBLE && !visible) {
            this.logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores calls made before onStart. Nothing is written unless authInfo and its service are
     * non-null, and the user fields are only written when user is non-null; otherwise the previous
     * texts stay in place.
     */
    public void refreshAccountInfo() {
        Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
        if (!this.resumed) {
            Log.i(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        if (AuthState.authInfo != null && AuthState.authInfo.service != null) {
            this.serviceNameView.setText(AuthState.authInfo.service.name);
            this.resellerView.setText(AuthState.authInfo.service.reseller);
            // The status color is reset on every refresh, so red from an earlier disabled status
            // does not carry over.
            this.userStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.user_center_txt_color));
            if (AuthState.authInfo.user != null) {
                if (AuthState.authInfo.user.user_name != null) {
                    // For login type 2 the real name is not shown. Otherwise replace removes every
                    // occurrence of Config.usernameSuffix, not just a trailing one.
                    if (AppPrefs.getInt(Constants.loginTypeKey, 0).intValue() == 2) {
                        this.usernameView.setText(StringDecoder.decode(""));
                    } else {
                        this.usernameView.setText(AuthState.authInfo.user.user_name.replace(Config.usernameSuffix, ""));
                    }
                }
                this.usernameView.setSelected(true);
                String str = getString(R.string.user_status_enabled);
                // -1 maps to the registered text and 0 to the disabled text, shown in red; any
                // other value keeps the enabled text.
                int status = AuthState.authInfo.user.user_status;
                if (status == -1) {
                    str = getString(R.string.user_status_registered);
                } else if (status == 0) {
                    str = getString(R.string.user_status_disabled);
                    this.userStatusView.setTextColor(Color.RED);
                }
                this.userStatusView.setText(str);
                // EndTime is treated as epoch milliseconds, both by SimpleDateFormat.format and by
                // the subtraction below. A value of 0 or less shows the no-limit text.
                if (AuthState.authInfo.user.EndTime > 0L) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());
                    this.expireTimeView.setText(simpleDateFormat.format(AuthState.authInfo.user.EndTime));
                    // The device clock is shifted by AppPrefs.timeOffset before computing the time
                    // left.
                    long remainingMillis = AuthState.authInfo.user.EndTime - (System.currentTimeMillis() + AppPrefs.timeOffset);
                    // Division truncates toward zero: 90,000,000 ms gives 25 hours, which is 1 day
                    // and 1 hour, so the days text is used. An expired service yields negative
                    // values, which are clamped, so for example -5 hours becomes 0 days and 0
                    // hours and shows the hours text.
                    long hours = remainingMillis / 3600L / 1000L;
                    int days = (int)(hours / 24L);
                    int hoursLeft = (int)(hours % 24L);
                    if (days < 0)
                        days = 0;
                    if (hoursLeft < 0)
                        hoursLeft = 0;
                    if (days == 0) {
                        this.expireNoticeView.setText(String.format(getString(R.string.service_expire_info_hours), hoursLeft));
                    } else {
                        this.expireNoticeView.setText(String.format(getString(R.string.service_expire_info), days));
                    }
                } else {
                    this.expireTimeView.setText(getString(R.string.nolimit));
                }
            }
            // This check runs after the expiry block, so for service type 1 the demo text replaces
            // any expiry notice.
            if (AuthState.authInfo.service.type == 1)
                this.expireNoticeView.setText(getString(R.string.demo_service));
            this.phoneView.setText(AuthState.authInfo.service.telephone);
            this.websiteView.setText(AuthState.authInfo.service.website);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.logout)
            ((Spark)getActivity()).logout();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        int id = view.getId();
        boolean isFirstDown = false;
        // Only the first down event of a press is handled here; repeats and key-ups fall through
        // to the base class.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN)
            isFirstDown = true;
        if (isFirstDown) {
            // Up and down on the logout button are consumed and leave focus on it.
            if (id == R.id.logout && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                this.logoutButton.requestFocus();
                this.logoutButton.setSelected(true);
                return true;
            }
            // Left or back from any view using this listener moves focus to the activity's menu
            // tab and checks it.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BACK) {
                Spark spark = (Spark) getActivity();
                spark.menuTab.requestFocus();
                spark.menuTab.setChecked(true);
                return true;
            }
            // Right is consumed so focus does not move further right.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                return true;
        }
        return super.onKey(view, keyCode, event);
    }
}
