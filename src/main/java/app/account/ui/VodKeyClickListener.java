package app.account.ui;

import com.tencent.mars.xlog.Log;

import org.bitspark.android.keyboard.custom.MyKeyBoardView;
import org.bitspark.android.types.FocusArea;

/** A key of the on-screen keyboard keeps the focus in the search panel. */
public class VodKeyClickListener implements MyKeyBoardView.OnKeyClickListener {
    final VodFragment vodFragment;

    public VodKeyClickListener(VodFragment vodFragment) {
        this.vodFragment = vodFragment;
    }

    @Override
    public void onKeyClick(String key) {
        Log.i(VodFragment.logTag, "key " + key);
        VodFragment.focusArea = FocusArea.SEARCH_PANEL;
    }
}
