/*
 * Exercises sign-in and the account page of Spark's account tab against the local server. signIn
 * fills the login form, submits it and waits until a login result is stored in AppPrefs. The tests
 * then read the view pager's page, the stored result code and the account page's text views.
 * Account data in the static AuthState.authInfo is changed by hand in one test to reach the
 * hours-left notice.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import app.account.ui.UserFragment;
import auth.AuthState;
import org.bitspark.android.Config;
import org.bitspark.android.Constants;
import org.bitspark.android.ServerTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import prefs.AppPrefs;

public class UserCentreTest extends ServerTestBase {
    /**
     * spark.page is read only after one looper turn, because the tab click swaps the page through
     * posted work.
     */
    UserFragment openAccountTab() {
        spark.menuTab.performClick();
        waitFor(() -> true);
        return (UserFragment) spark.page;
    }

    /**
     * This starts the activity only when needed, and reuses the account page already open, so the
     * same fragment can be signed in several times.
     */
    UserFragment signIn(String username, String password) {
        if (spark == null)
            startSpark();
        UserFragment user = spark.page instanceof UserFragment ? (UserFragment) spark.page : openAccountTab();
        user.loginFragment.usernameInput.setText(username);
        user.loginFragment.passwordInput.setText(password);
        // -65535 is written first and is also the default when reading, so the wait ends only once
        // this submit stores some other result.
        AppPrefs.putInt(Constants.loginResultKey, -65535);
        user.loginFragment.submitButton.performClick();
        waitFor(() -> AppPrefs.getInt(Constants.loginResultKey, -65535) != -65535);
        return user;
    }

    /**
     * Submits without waiting, for input checks that finish before any request is sent.
     */
    void submit(LoginFragment login, String username, String password) {
        login.usernameInput.setText(username);
        login.passwordInput.setText(password);
        login.submitButton.performClick();
    }

    @Test
    public void submitChecksEachFieldInTurn() {
        startSpark();
        LoginFragment login = openAccountTab().loginFragment;
        assertEquals(View.VISIBLE, login.usernameLoginLayout.getVisibility());
        // Each bad field shows its own toast, and an empty field also takes focus, so the checks
        // run one field at a time.
        submit(login, "", "secret1");
        assertEquals("The username cannot be blank", ShadowToast.getTextOfLatestToast());
        assertTrue(login.usernameInput.isFocused());
        submit(login, "ali", "secret1");
        assertEquals("The username needs at least 4 characters", ShadowToast.getTextOfLatestToast());
        submit(login, "alice", "");
        assertEquals("The password cannot be blank", ShadowToast.getTextOfLatestToast());
        assertTrue(login.passwordInput.isFocused());
        submit(login, "alice", "sec");
        assertEquals("The password needs at least 4 characters", ShadowToast.getTextOfLatestToast());
        // The result key still holds the default, so none of the four submits reached the server.
        assertEquals(-65535, AppPrefs.getInt(Constants.loginResultKey, -65535).intValue());
    }

    @Test
    public void usernameSignInShowsTheAccountPage() {
        UserFragment user = signIn("alice", "secret1");
        assertEquals(1, user.viewPager.getCurrentItem());
        assertEquals(0, AppPrefs.getInt(Constants.loginResultKey, -65535).intValue());
        // timeOffset is taken from the server's clock, and the two clocks run on the same machine,
        // so it stays under a minute.
        assertTrue(Math.abs(AppPrefs.timeOffset) < 60000);
        LoggedInFragment account = user.loggedInFragment;
        assertEquals("Family TV", account.serviceNameView.getText().toString());
        assertEquals("City Cable", account.resellerView.getText().toString());
        assertEquals("alice", account.usernameView.getText().toString());
        assertEquals("Enabled", account.userStatusView.getText().toString());
        // This mirrors the page's count: remaining milliseconds less timeOffset, divided by 3 600
        // 000 and then by 24, with integer division dropping any part day.
        long days = (4102444800000L - System.currentTimeMillis() - AppPrefs.timeOffset) / 3600000L / 24L;
        assertEquals(days + " days left", account.expireNoticeView.getText().toString());
        assertEquals("+1 555 0100", account.phoneView.getText().toString());
        assertEquals("family-tv.example", account.websiteView.getText().toString());
    }

    @Test
    public void accountPageShowsDemoServiceHoursAndDisabledStatus() {
        // Turning the setting off only for this sign-in hides the service period panel, and the
        // page then drops it.
        Config.showServicePeriod = false;
        UserFragment user = signIn("demo", "demo1234");
        Config.showServicePeriod = true;
        LoggedInFragment account = user.loggedInFragment;
        assertEquals(View.GONE, account.getView().findViewById(com.rmdigital.max624.R.id.servie_period_panel).getVisibility());
        assertEquals("Registered", account.userStatusView.getText().toString());
        assertEquals("No limit", account.expireTimeView.getText().toString());
        assertEquals("Demo service", account.expireNoticeView.getText().toString());

        // Type 0 with 5.5 hours left gives 19 800 000 ms. Dividing by 3 600 000 truncates that to
        // 5, so the page shows "5 hours left".
        AuthState.authInfo.service.type = 0;
        AuthState.authInfo.user.EndTime = System.currentTimeMillis() + AppPrefs.timeOffset + 5 * 3600000L + 1800000L;
        account.refreshAccountInfo();
        assertEquals("5 hours left", account.expireNoticeView.getText().toString());

        // Both accounts are refused with code -12, and the pager stays on the account page instead
        // of going back to the form.
        for (String[] closed : new String[][] {{"bobby", "secret2"}, {"carol", "secret3"}}) {
            account.logoutButton.performClick();
            signIn(closed[0], closed[1]);
            assertEquals(-12, AppPrefs.getInt(Constants.loginResultKey, -65535).intValue());
            assertEquals(1, user.viewPager.getCurrentItem());
        }
        assertEquals("Enabled", account.userStatusView.getText().toString());
        account.logoutButton.performClick();
        signIn("bobby", "secret2");
        // A disabled account has its status drawn in opaque red, ARGB 0xFFFF0000.
        assertEquals("Disabled", account.userStatusView.getText().toString());
        assertEquals(0xFFFF0000, account.userStatusView.getCurrentTextColor());
    }

    @Test
    public void failedSignInsShowTheServersAnswer() {
        UserFragment user = signIn("alice", "wrong1");
        // A refused password keeps the form on page 0 and shows the server's message under it.
        assertEquals(0, user.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, user.loginFragment.errorText.getVisibility());
        assertEquals("Wrong password", user.loginFragment.errorText.getText().toString());

        user = signIn("nobody", "secret1");
        assertEquals("No such account", user.loginFragment.errorText.getText().toString());


        // With the server stopped, the request fails and the form shows the no-answer message.
        server.stop(0);
        user = signIn("alice", "secret1");
        assertEquals(0, user.viewPager.getCurrentItem());
        assertEquals("The server does not answer", user.loginFragment.errorText.getText().toString());
    }

    @Test
    public void deviceSignInUsesThisDevicesId() {
        startSpark();
        // A fixed ANDROID_ID makes the device sign-in and the later username pre-fill predictable.
        Settings.Secure.putString(spark.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        UserFragment user = openAccountTab();
        user.loginFragment.deviceLoginButton.performClick();
        waitFor(() -> user.viewPager.getCurrentItem() == 1);
        // Login type 2 is stored for the device sign-in, and the account page shows no username.
        assertEquals(2, AppPrefs.getInt(Constants.loginTypeKey, 0).intValue());
        assertEquals("Hotel TV", user.loggedInFragment.serviceNameView.getText().toString());
        assertEquals("", user.loggedInFragment.usernameView.getText().toString());

        user.loggedInFragment.logoutButton.performClick();
        spark.liveButton.performClick();
        UserFragment again = openAccountTab();
        // After logout the form is pre-filled with the first six characters of the ANDROID_ID.
        assertEquals("012345", again.loginFragment.usernameInput.getText().toString());
    }

    @Test
    public void logoutShowsTheLoginFormAgain() {
        UserFragment user = signIn("alice", "secret1");
        user.loggedInFragment.logoutButton.performClick();
        assertEquals(0, user.viewPager.getCurrentItem());
        // Logout clears the static authInfo and puts the default back in the result key.
        assertNull(AuthState.authInfo);
        assertEquals(View.VISIBLE, user.loginFragment.usernameLoginLayout.getVisibility());
        assertEquals(-65535, AppPrefs.getInt(Constants.loginResultKey, -65535).intValue());
    }

    @Test
    public void reopenedAccountTabShowsTheAccountPage() {
        signIn("alice", "secret1");
        spark.liveButton.performClick();
        UserFragment user = openAccountTab();
        // Reopening the tab goes straight to the account page because the session is still held.
        assertEquals(1, user.viewPager.getCurrentItem());
        assertEquals("Family TV", user.loggedInFragment.serviceNameView.getText().toString());
    }

    @Test
    public void leftOrBackKeysFocusTheAccountTab() {
        UserFragment user = signIn("alice", "secret1");
        spark.liveButton.requestFocus();
        // BACK on the account page and LEFT on the login form both move focus to the account tab,
        // and LEFT also checks it.
        user.loggedInFragment.logoutButton.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(spark.menuTab.isFocused());

        user.loggedInFragment.logoutButton.performClick();
        spark.liveButton.requestFocus();
        user.loginFragment.submitButton.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(spark.menuTab.isFocused() && spark.menuTab.isChecked());
    }
}
