/*
 * Parses the live list into three shared static views of the same channels: a list in server
 * order, a map by channel id, and a map of groups, with a Favourites group added under id -5. load
 * builds everything in locals, assigns the statics only at the end, and then calls rebuildGroups,
 * which needs channels to be set already. Favourite ids are channel ids stored as strings and read
 * through AppPrefs. rebuildGroups has to run again after favorites changes for group -5 to follow
 * it.
 */
package data;

import com.rmdigital.max624.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bitspark.android.SpkApplication;
import org.bitspark.android.beans.ChannelBean;
import org.bitspark.android.beans.Group;
import org.json.JSONArray;
import org.json.JSONObject;
import prefs.AppPrefs;
import strings.StringDecoder;

/** The live channel list; group -5 is Favourites. */
public class ChannelData {
    /**
     * Set only by load, so it is null until the first live list arrives.
     */
    public static List<ChannelBean> channels;
    public static HashMap<Integer, Group> groups;
    public static HashMap<Integer, ChannelBean> channelsById = new HashMap<>();
    /** Favourite channel ids, kept with AppPrefs under the key LiveMenuFragment saves them under. */
    public static Set<String> favorites = new HashSet<>();

    public static void load(JSONObject json) {
        List<ChannelBean> list = new ArrayList<>();
        HashMap<Integer, ChannelBean> byId = new HashMap<>();
        HashMap<Integer, Group> groupMap = new HashMap<>();
        JSONArray chArr = json.optJSONArray("channels");
        // A missing "channels" array leaves the list empty instead of failing, because
        // optJSONArray gives null.
        for (int i = 0; chArr != null && i < chArr.length(); i++) {
            ChannelBean channel = ChannelBean.parse(chArr.optJSONObject(i));
            list.add(channel);
            byId.put(channel.getChid(), channel);
        }
        JSONArray grArr = json.optJSONArray("groups");
        for (int i = 0; grArr != null && i < grArr.length(); i++) {
            JSONObject g = grArr.optJSONObject(i);
            Group group = new Group();
            group.id = g.optInt("id");
            group.name = g.optString("name");
            group.type = g.optInt("type");
            group.restrictedAccess = g.optBoolean("restricted");
            group.channels = new ArrayList<>();
            // Each group scans every channel, so a channel lands in every group its own ids name,
            // in list order. A channel whose ids name no group is only in the list and the id map.
            for (ChannelBean channel : list)
                if (channel.groups.contains(group.id))
                    group.channels.add(channel);
            groupMap.put(group.id, group);
        }
        // Added after the server's groups, so a server group with id -5 is replaced by Favourites.
        Group fav = new Group();
        fav.id = -5;
        fav.name = SpkApplication.getInstance().getString(R.string.Favorites);
        groupMap.put(-5, fav);
        // getStrings hands back a fresh copy, so edits to favorites reach storage only when they
        // are saved back.
        favorites = AppPrefs.getStrings(StringDecoder.decode(""));
        channels = list;
        channelsById = byId;
        groups = groupMap;
        rebuildGroups();
    }

    /** Refills the Favourites group from the favourite ids; its list is null when empty. */
    public static void rebuildGroups() {
        // Does nothing before the first load, while groups is still null.
        if (groups == null || groups.get(-5) == null)
            return;
        List<ChannelBean> favList = new ArrayList<>();
        // Ids are compared as decimal strings, so channel 101 matches a stored "101". The order
        // follows channels, not the order in which ids were added.
        for (ChannelBean channel : channels)
            if (favorites.contains("" + channel.getChid()))
                favList.add(channel);
        groups.get(-5).channels = favList.isEmpty() ? null : favList;
    }
}
