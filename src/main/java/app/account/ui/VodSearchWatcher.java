/*
 * Filters the current group's channels after each edit, matching the text as a case-insensitive
 * substring of each name, and puts the matches into a new ChannelAdapter on the shared
 * channelRecycler. Group -5 searches Spark.favorites, and any other group searches the list
 * VodFragment.channelCache holds under the id as a string.
 */
package app.account.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import adapters.ChannelAdapter;
import org.bitspark.android.Spark;
import org.bitspark.android.beans.ChannelBean;

/** Typing in the search field shows the channels of the current group whose names hold the text. */
public class VodSearchWatcher implements TextWatcher {
    final VodFragment vodFragment;

    public VodSearchWatcher(VodFragment vodFragment) {
        this.vodFragment = vodFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int groupId = vodFragment.currentGroupId;
        List<ChannelBean> all = groupId == -5 ? Spark.favorites.getChannels()
                : VodFragment.channelCache.getIfPresent(String.valueOf(groupId));
        // A group with no list in the cache leaves the shown grid as it is.
        if (all == null)
            return;
        // An empty text matches every name, so clearing the field shows the whole group again.
        String text = s.toString().toLowerCase();
        List<ChannelBean> found = new ArrayList<>();
        for (ChannelBean channel : all)
            if (channel.getName().getInit().toLowerCase().contains(text))
                found.add(channel);
        vodFragment.channelAdapter = new ChannelAdapter(found, vodFragment.getActivity(), groupId);
        VodFragment.channelRecycler.setAdapter(vodFragment.channelAdapter);
        // With no matches the grid is hidden rather than shown empty.
        VodFragment.channelRecycler.setVisibility(found.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
