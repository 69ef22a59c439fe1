/*
 * Lists a live group's channels in a ListView, each row showing the channel number, its name and a
 * star when its chid, as a string, is in ChannelData.favorites. Rows come from GroupAdapter.row,
 * so they share the live lists' look and view reuse.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import data.ChannelData;
import org.bitspark.android.beans.ChannelBean;

/** The channels of a live group; each row's tag is its ChannelBean. Favourites are starred. */
public class ChannelAdapter extends BaseAdapter {
    /** The channel last chosen to play. */
    public static int playingChid;
    public List<ChannelBean> channels;
    final Context context;

    public ChannelAdapter(int groupId, List<ChannelBean> channels, Context context, ListView listView) {
        this.channels = channels;
        this.context = context;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public ChannelBean getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the chid, so an id follows its channel rather than its position.
        return channels.get(position).getChid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = GroupAdapter.row(context, convertView);
        ChannelBean channel = getItem(position);
        row.setText(channel.getSid() + "  " + channel.getName().getInit()
                + (ChannelData.favorites.contains("" + channel.getChid()) ? "  \u2605" : ""));
        // playingChid is static, so every instance shares it; its row gets a highlight colour and
        // all others get opaque white, which also resets the colour of a reused row.
        row.setTextColor(channel.getChid() == playingChid ? 0xFF64B5F6 : 0xFFFFFFFF);
        row.setTag(channel);
        return row;
    }
}
