/*
 * Hosts a two-page pager holding the login form and the logged-in account page, and opens on one
 * of them based on the stored login result. onCreateView builds both child fragments and places
 * them in a list at the indices given by Constants.pageIndexes. It hands that list to a
 * LoginPagerAdapter on the child fragment manager, then picks the starting page. onViewCreated
 * reports the user-center page to the tracker.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.rmdigital.max624.R;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import adapters.LoginPagerAdapter;
import app.login.LoggedInFragment;
import app.login.LoginFragment;
import pages.PageId;
import prefs.AppPrefs;
import strings.StringDecoder;
import org.bitspark.android.Constants;
import org.bitspark.android.view.MyViewPager;

public class UserFragment extends BaseFragment implements View.OnTouchListener {
    public static ImageView sharedIcon;
    public List<Fragment> fragments;
    public static final String TAG = StringDecoder.decode("");

    public LoginFragment loginFragment;

    public LoggedInFragment loggedInFragment;

    public MyViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, null);
        this.viewPager = view.findViewById(R.id.page_login);
        this.loginFragment = new LoginFragment();
        this.loggedInFragment = new LoggedInFragment();
        fragments = new ArrayList<>();
        // List.add(index, item) requires the index to be no larger than the list's current size.
        // So pageIndexes[0] must be 0 here or the call throws, and pageIndexes[1] must then be 0
        // or 1.
        fragments.add(Constants.pageIndexes[0].intValue(), this.loginFragment);
        fragments.add(Constants.pageIndexes[1].intValue(), this.loggedInFragment);
        LoginPagerAdapter adapter = new LoginPagerAdapter(getChildFragmentManager(), fragments);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setOffscreenPageLimit(2);
        Log.i(TAG, StringDecoder.decode("") + AppPrefs.getInt(Constants.loginResultKey, -65535));
        // -65535 is the fallback when no result is stored, so an absent key lands on the login
        // page. Only a stored 0 or -12 opens the logged-in page. Example: a stored -10 fails both
        // inequality tests being false, so page pageIndexes[0] is shown.
        if (AppPrefs.getInt(Constants.loginResultKey, -65535).intValue() != 0
                && AppPrefs.getInt(Constants.loginResultKey, -65535).intValue() != -12) {
            this.viewPager.setCurrentItem(Constants.pageIndexes[0]);
        } else {
            this.viewPager.setCurrentItem(Constants.pageIndexes[1]);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageTracker.report(PageId.USER_CENTER);
        pageReported = true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every touch this listener receives, so touches do not pass on to
        // other handlers.
        return true;
    }
}
