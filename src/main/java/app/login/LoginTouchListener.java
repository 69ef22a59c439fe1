package app.login;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the username button opens the username form, as a click does. */
public class LoginTouchListener implements View.OnTouchListener {
    final LoginFragment loginFragment;

    public LoginTouchListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            loginFragment.onClick(view);
        return true;
    }
}
