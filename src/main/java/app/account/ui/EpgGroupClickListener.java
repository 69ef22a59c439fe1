package app.account.ui;

import android.view.View;
import android.widget.ExpandableListView;

import org.bitspark.android.types.FocusArea;

/** A click on a day moves the focus to the EPG and lets the list open or close the day. */
public class EpgGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final LiveMenuFragment lmf;

    public EpgGroupClickListener(LiveMenuFragment lmf) {
        this.lmf = lmf;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        lmf.focusedPanel = FocusArea.EPG;
        return false;
    }
}
