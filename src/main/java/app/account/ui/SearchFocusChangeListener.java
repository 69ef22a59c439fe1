package app.account.ui;

import android.view.View;

import com.rmdigital.max624.R;

/** Marks the search field's frame while it has the focus. */
public class SearchFocusChangeListener implements View.OnFocusChangeListener {
    final LiveMenuFragment lmf;

    public SearchFocusChangeListener(LiveMenuFragment lmf) {
        this.lmf = lmf;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        lmf.groupSearchView.setBackgroundResource(hasFocus ? R.drawable.group_focus_bg : 0);
    }
}
