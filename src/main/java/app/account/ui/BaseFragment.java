package app.account.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.mars.xlog.Log;

import pages.PageId;

/** The screens' base: their lifecycle steps and the page tracker. */
public class BaseFragment extends Fragment implements View.OnKeyListener {
    /** Stands in for the analytics service: the page shown is logged. */
    public static class PageTracker {
        public PageId lastPage;

        public void report(PageId page) {
            lastPage = page;
            Log.i("PageTracker", "page " + page);
        }
    }

    public static final PageTracker pageTracker = new PageTracker();

    /** Whether the page has been reported as shown. */
    public boolean E;

    public View F(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Called on pause. */
    public void G() {
    }

    /** Called once the view is made. */
    public void I() {
    }

    /** Called once the page is resumed, after O(): the page is on show. */
    public void M() {
    }

    /** Called on resume, before the page is used. */
    public void O() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return F(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        I();
    }

    @Override
    public void onResume() {
        super.onResume();
        O();
        M();
    }

    @Override
    public void onPause() {
        super.onPause();
        G();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }
}
