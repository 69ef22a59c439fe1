/*
 * Shows a channel's programme guide as an expandable list, with days as groups in ascending key
 * order and each day's programmes as children. The constructor sorts the day keys once and formats
 * every programme's start into an HH:mm label kept in startTimes, so drawing a row is only a
 * lookup. The static activeTime, set by EpgChildClickListener, decides which programme is drawn
 * with the focus background. isChildSelectable follows epgEnabled.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rmdigital.max624.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.bitspark.android.beans.EpgBeans;

/** A channel's EPG: one group a day, one child a programme. */
public class EpgAdapter extends BaseExpandableListAdapter {
    /** The start of the programme marked as chosen; "" for none. */
    public static String activeTime = "";
    /**
     * Day keys sorted ascending; a group position indexes this array, and the key found there then
     * indexes programmes.
     */
    final Long[] days;
    final HashMap<Long, List<EpgBeans.EpgBean>> programmes;
    /**
     * Keyed by the bean itself, so the HashMap lookup uses the bean's equals and hashCode.
     */
    final HashMap<EpgBeans.EpgBean, String> startTimes = new HashMap<>();
    final boolean epgEnabled;

    public EpgAdapter(HashMap<Long, List<EpgBeans.EpgBean>> programmes, ExpandableListView listView,
            boolean epgEnabled, int channelId) throws ParseException {
        this.programmes = programmes;
        this.epgEnabled = epgEnabled;
        days = programmes.keySet().toArray(new Long[0]);
        Arrays.sort(days);
        // Every bean.start must match yyyy-MM-dd HH:mm; one that does not throws ParseException
        // out of the constructor and no adapter is built. Only the hour and minute, such as 20:15,
        // are kept for display.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("HH:mm", Locale.US);
        for (List<EpgBeans.EpgBean> list : programmes.values())
            for (EpgBeans.EpgBean bean : list)
                startTimes.put(bean, out.format(in.parse(bean.start)));
    }

    @Override
    public int getGroupCount() {
        return days.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return programmes.get(days[groupPosition]).size();
    }

    @Override
    public Long getGroup(int groupPosition) {
        return days[groupPosition];
    }

    @Override
    public EpgBeans.EpgBean getChild(int groupPosition, int childPosition) {
        return programmes.get(days[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return days[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within a day, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView row = GroupAdapter.row(parent.getContext(), convertView);
        // DateFormat.format treats the Long key as epoch milliseconds, so keys must be millisecond
        // timestamps; the label is a weekday plus day.month in the device locale.
        row.setText(new SimpleDateFormat("EEE dd.MM", Locale.getDefault()).format(days[groupPosition]));
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView row = GroupAdapter.row(parent.getContext(), convertView);
        EpgBeans.EpgBean bean = getChild(groupPosition, childPosition);
        row.setText(startTimes.get(bean) + "  " + bean.title);
        // The raw start string is compared with activeTime; resource 0 removes the background,
        // which clears a reused row.
        row.setBackgroundResource(bean.start.equals(activeTime) ? R.drawable.epg_focus_bg : 0);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return epgEnabled;
    }
}
