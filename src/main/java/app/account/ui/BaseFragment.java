package app.account.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tencent.mars.xlog.Log;

import pages.PageId;

/** The screens' base: the page tracker, and no key handling of its own. */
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
    public boolean pageReported;

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }
}
