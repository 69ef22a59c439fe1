/*
 * Runs the username-and-password login form. It prefills the saved name and validates input on
 * submit. It then saves the credentials and login type to AppPrefs and sends a message to the
 * Spark activity's handler. onCreateView binds views and listeners; onStart sets resumed, after
 * which showUsernameForm (called from onResume) swaps the icon and choice buttons for the form and
 * focuses the username field. showLoginError turns the stored login result into a message. onKey
 * routes D-pad and back keys between the form, the choice buttons and the activity's menu tab.
 */
package app.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.ui.BaseFragment;
import auth.AuthState;
import prefs.AppPrefs;
import strings.StringDecoder;

import com.rmdigital.max624.R;
import com.tencent.mars.xlog.Log;

import org.bitspark.android.Config;
import org.bitspark.android.Constants;
import org.bitspark.android.Spark;

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {
    /**
     * A static reference to the submit button of the most recently created view, reassigned on
     * each onCreateView.
     */
    public static Button sharedSubmitButton;
    public ImageView iconView;
    /**
     * Set in onStart, and showUsernameForm does nothing until then. On a new instance, the call
     * from onCreateView is skipped and the form first appears from onResume.
     */
    public boolean resumed;
    public static final String TAG = StringDecoder.decode("");

    public Button deviceLoginButton;

    public Button usernameLoginButton;

    public RelativeLayout usernameLoginLayout;

    public EditText usernameInput;

    public EditText passwordInput;

    public Button submitButton;

    public String username;

    public String password;

    public TextView errorText;

    public LoginFragment() {
        this.resumed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.userviewpager_login, null);
        this.iconView = view.findViewById(R.id.userlogin_icon);
        this.deviceLoginButton = view.findViewById(R.id.deviceId_login_btn);
        this.usernameLoginButton = view.findViewById(R.id.username_login_btn);
        this.usernameLoginLayout = view.findViewById(R.id.username_login_layout);
        this.usernameInput = view.findViewById(R.id.et_username);
        this.usernameInput.setFocusableInTouchMode(true);
        this.passwordInput = view.findViewById(R.id.old_password);
        this.submitButton = view.findViewById(R.id.username_login_submit_btn);
        sharedSubmitButton = this.submitButton;
        AuthState.showLoginBackground(view.findViewById(R.id.bckl));
        this.errorText = view.findViewById(R.id.login_error);
        // INVISIBLE rather than GONE keeps the error line's space, so showing it later does not
        // shift the layout.
        this.errorText.setVisibility(View.INVISIBLE);
        this.deviceLoginButton.setOnClickListener(this);
        this.usernameLoginButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.deviceLoginButton.setOnKeyListener(this);
        this.usernameLoginButton.setOnKeyListener(this);
        this.submitButton.setOnKeyListener(this);
        this.usernameInput.setOnKeyListener(this);
        this.passwordInput.setOnKeyListener(this);
        this.usernameLoginButton.setOnTouchListener(new LoginTouchListener(this));
        // The saved name has the configured suffix stripped. For login type 2 only the first 6
        // characters are shown, so a 10-character saved name appears as its first 6.
        String savedName = AppPrefs.getString(Constants.usernameKey, "").replace(Config.usernameSuffix, "");
        String shownName = savedName;
        if (AppPrefs.getInt(Constants.loginTypeKey, 0).intValue() == 2) {
            if (savedName.length() > 6)
                shownName = savedName.substring(0, 6);
        }
        this.usernameInput.setText(shownName);
        // Puts the cursor at the end of the prefilled text.
        this.usernameInput.setSelection(this.usernameInput.getText().length());
        showUsernameForm();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, StringDecoder.decode(""));
        super.onResume();
        showUsernameForm();
    }

    @Override
    public void onStart() {
        Log.i(TAG, StringDecoder.decode(""));
        super.onStart();
        this.resumed = true;
    }

    public void showLoginError() {
        String str;
        // -65535 is the default when no result is stored. It and any unlisted code give an empty
        // string, which leaves the error text unchanged.
        switch (AppPrefs.getInt(Constants.loginResultKey, -65535).intValue()) {
            default:
                str = "";
                break;
            case -2:
                str = getString(R.string.no_input_data_err);
                break;
            case -1:
                str = getString(R.string.server_err);
                break;
            case -10:
                str = getString(R.string.password_err);
                break;
            case -11:
                str = getString(R.string.no_such_accout_err);
                break;
            case -12:
                str = getString(R.string.disabled_or_expired_err);
                break;
        }
        if (!str.equals("")) {
            this.errorText.setText(str);
            this.errorText.setVisibility(View.VISIBLE);
        }
    }

    public void showUsernameForm() {
        if (!this.resumed) {
            Log.i(TAG, StringDecoder.decode(""));
            return;
        }
        this.iconView.setVisibility(View.GONE);
        this.deviceLoginButton.setVisibility(View.GONE);
        this.usernameLoginButton.setVisibility(View.GONE);
        this.usernameLoginLayout.setVisibility(View.VISIBLE);
        Log.i(TAG, StringDecoder.decode(""));
        // Both focus calls are made so the field takes focus in touch mode as well as with key
        // navigation.
        this.usernameInput.requestFocusFromTouch();
        this.usernameInput.requestFocus();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Device login skips validation and only sends message 9 to Spark.handler.
        if (id == this.deviceLoginButton.getId()) {
            Spark.handler.sendEmptyMessage(9);
            return;
        }
        if (id == this.submitButton.getId()) {
            this.submitButton.clearFocus();
            // Hides the previous error before the new attempt is validated.
            this.errorText.setVisibility(View.INVISIBLE);
            this.username = this.usernameInput.getText().toString().trim();
            this.password = this.passwordInput.getText().toString().trim();
            // The checks run in order and stop at the first failure: empty name, name under 4
            // characters, empty password, password under 4 characters, all measured after
            // trimming. Each failure focuses the offending field and shows a toast. Example: the
            // name "abc" fails the second check even when the password is valid.
            if (TextUtils.isEmpty(this.username)) {
                this.usernameInput.requestFocus();
                this.usernameInput.requestFocusFromTouch();
                Spark.showToast(R.string.username_cannot_blank);
            } else if (this.username.length() < 4) {
                this.usernameInput.requestFocus();
                this.usernameInput.requestFocusFromTouch();
                Spark.showToastText(String.format(getString(R.string.username_too_short), 4), Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(this.password)) {
                this.passwordInput.requestFocus();
                this.passwordInput.requestFocusFromTouch();
                Spark.showToast(R.string.password_cannot_blank);
            } else if (this.password.length() < 4) {
                this.passwordInput.requestFocus();
                this.passwordInput.requestFocusFromTouch();
                Spark.showToastText(String.format(getString(R.string.password_too_short), 4), Toast.LENGTH_SHORT);
            } else {
                // The suffix is appended only when the trimmed name does not already contain the
                // string from StringDecoder.
                if (!this.username.contains(StringDecoder.decode("")))
                    this.username += Config.usernameSuffix;
                Log.i(TAG, StringDecoder.decode("") + this.username);
                // Login type 1 and the trimmed credentials are written to AppPrefs before message
                // 13 is sent to Spark.handler.
                AppPrefs.putInt(Constants.loginTypeKey, 1);
                AppPrefs.putString(Constants.usernameKey, this.username);
                AppPrefs.putString(Constants.passwordKey, this.password);
                Spark.handler.sendEmptyMessage(13);
            }
        } else if (id == this.usernameLoginButton.getId()) {
            this.usernameLoginLayout.setVisibility(View.VISIBLE);
            showUsernameForm();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        int id = view.getId();
        boolean isFirstDown = false;
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN)
            isFirstDown = true;
        if (isFirstDown) {
            // Back while the form is shown restores the icon and both choice buttons and focuses
            // the username button, reversing showUsernameForm.
            if (keyCode == KeyEvent.KEYCODE_BACK && this.usernameLoginLayout.getVisibility() == View.VISIBLE) {
                this.usernameLoginLayout.setVisibility(View.GONE);
                this.iconView.setVisibility(View.VISIBLE);
                this.deviceLoginButton.setVisibility(View.VISIBLE);
                this.usernameLoginButton.setVisibility(View.VISIBLE);
                this.usernameLoginButton.requestFocus();
                return true;
            }
            // Up on the device button is consumed so focus stays on it.
            if (id == this.deviceLoginButton.getId() && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                this.deviceLoginButton.requestFocus();
                this.deviceLoginButton.setSelected(true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Inside a non-empty field, left returns false while the cursor is past the start,
                // so the caret can move. At the start, or from any other view, focus jumps to the
                // menu tab. Example: with the cursor at 3 in "user" the caret moves left; with the
                // cursor at 0 focus leaves the form.
                if ((id == this.usernameInput.getId() && this.usernameInput.getText().length() > 0 && this.usernameInput.getSelectionStart() > 0) || (id == this.passwordInput
                        .getId() && this.passwordInput.getText()
                        .length() > 0 && this.passwordInput.getSelectionStart() > 0))
                    return false;
                Spark spark = (Spark) getActivity();
                spark.menuTab.requestFocus();
                spark.menuTab.setChecked(true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right likewise returns false while the cursor sits before the end of a non-empty
                // field, so the caret moves. Otherwise the key is consumed and focus does not move
                // to the right.
                if ((id == this.usernameInput.getId() && this.usernameInput.getText().length() > 0 && this.usernameInput.getSelectionStart() < this.usernameInput
                        .getText().length()) || (id == this.passwordInput
                        .getId() && this.passwordInput.getText()
                        .length() > 0 && this.passwordInput.getSelectionStart() < this.passwordInput
                        .getText().length()))
                    return false;
                return true;
            }
        }
        return super.onKey(view, keyCode, event);
    }
}
