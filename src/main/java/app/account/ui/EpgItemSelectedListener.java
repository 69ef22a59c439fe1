/*
 * Stores the view that the list reports as selected in the fragment's selectedEpgView, the same
 * field a programme click sets; losing the selection keeps the last view stored.
 */
package app.account.ui;

import android.view.View;
import android.widget.AdapterView;

/** Keeps the EPG row under the cursor. */
public class EpgItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final LiveMenuFragment lmf;

    public EpgItemSelectedListener(LiveMenuFragment lmf) {
        this.lmf = lmf;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        lmf.selectedEpgView = view;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
