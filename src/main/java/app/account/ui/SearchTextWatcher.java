/*
 * After each edit of the search field, the whole current text is passed with the fragment to
 * LiveMenuFragment.filterChannels; the before-change and on-change callbacks do nothing.
 */
package app.account.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** Typing in the group search field lists the channels that match. */
public class SearchTextWatcher implements TextWatcher {
    final LiveMenuFragment lmf;

    public SearchTextWatcher(LiveMenuFragment lmf) {
        this.lmf = lmf;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        LiveMenuFragment.filterChannels(lmf, s.toString());
    }
}
