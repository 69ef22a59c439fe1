/*
 * Lists the live groups from a map keyed by id, ordered by ascending id, as plain text rows tagged
 * with their group id. It also supplies row(), the text-row factory that the live channel and EPG
 * adapters use too.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import org.bitspark.android.beans.Group;

/** The live groups in id order; each row's tag is its group id. */
public class GroupAdapter extends BaseAdapter {
    public HashMap<Integer, Group> groups;
    final Context context;

    public GroupAdapter(Context context, HashMap<Integer, Group> groups, ListView listView) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * The keys are copied and sorted again on every call, so positions follow the current contents
     * of groups even after the map changes.
     */
    Integer[] ids() {
        Integer[] ids = groups.keySet().toArray(new Integer[0]);
        Arrays.sort(ids);
        return ids;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Group getItem(int position) {
        return groups.get(ids()[position]);
    }

    @Override
    public long getItemId(int position) {
        return ids()[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = row(context, convertView);
        Group group = getItem(position);
        row.setText(group.name);
        row.setTag(group.id);
        return row;
    }

    /** A plain text row of the live lists. */
    static TextView row(Context context, View convertView) {
        // A recycled TextView is returned unchanged with its old text and colour, so callers must
        // set the text, and colour or background where these vary, on every bind.
        if (convertView instanceof TextView)
            return (TextView) convertView;
        TextView row = new TextView(context);
        row.setTextColor(0xFFFFFFFF);
        row.setTextSize(18);
        row.setPadding(16, 12, 16, 12);
        return row;
    }
}
