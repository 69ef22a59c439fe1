/*
 * Handles a click on a programme row. It logs the channel and the programme's start, stores that
 * start in the static EpgAdapter.activeTime, and redraws the list so that only rows with that
 * start show the focus background.
 */
package app.account.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.tencent.mars.xlog.Log;

import adapter.EpgAdapter;
import org.bitspark.android.beans.EpgBeans;

/** A click on a programme marks it as the chosen one. */
public class EpgChildClickListener implements ExpandableListView.OnChildClickListener {
    final LiveMenuFragment lmf;
    final int channelId;

    public EpgChildClickListener(LiveMenuFragment lmf, int channelId) {
        this.lmf = lmf;
        this.channelId = channelId;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        EpgBeans.EpgBean programme = lmf.epgAdapter.getChild(groupPosition, childPosition);
        Log.i(LiveMenuFragment.LOG_TAG, channelId + " " + programme.start);
        EpgAdapter.activeTime = programme.start;
        lmf.epgAdapter.notifyDataSetChanged();
        // The clicked view is kept on the fragment as the selected EPG row; returning true marks
        // the click as handled.
        lmf.selectedEpgView = view;
        return true;
    }
}
