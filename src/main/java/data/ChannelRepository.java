/*
 * Turns the VOD JSON into level-1 models, and refresh then derives a flat id-to-group table and
 * the level-1 row from them. load must run first: refresh and getTag do nothing useful while
 * groupModels is null. The Favourites group -5 takes the very list held by Spark.favorites, so
 * changes to that list show in the group without a refresh. A new catalogue or user list name
 * needs one.
 */
package data;

import android.util.SparseArray;

import com.rmdigital.max624.R;

import java.util.ArrayList;
import java.util.List;

import org.bitspark.android.Spark;
import org.bitspark.android.SpkApplication;
import org.bitspark.android.beans.ChannelBean;
import org.bitspark.android.beans.Group;
import org.bitspark.android.beans.GroupBeanModel;
import org.json.JSONArray;
import org.json.JSONObject;

/** The VOD catalogue: level-1 entries, their groups, and Popular -10, Favourites -5, the user's list -20. */
public class ChannelRepository {
    public static SparseArray<Group> groups;
    public static List<GroupBeanModel> groupModels;
    /** The level-1 row: Popular first (it holds no group), then one entry for each model. */
    public static List<GroupBeanModel> topGroups;
    /**
     * Taken from the JSON "userList" field. optString gives "" when the field is absent, and then
     * no -20 group is made.
     */
    static String userListName = "";

    public static void load(JSONObject json) {
        List<GroupBeanModel> models = new ArrayList<>();
        JSONArray arr = json.optJSONArray("levels");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject level = arr.optJSONObject(i);
            GroupBeanModel model = new GroupBeanModel();
            model.group_id = level.optInt("group_id");
            model.name = level.optString("name");
            JSONArray items = level.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++)
                model.items.add(ChannelBean.TagsBean.parse(items.optJSONObject(j)));
            models.add(model);
        }
        userListName = json.optString("userList");
        groupModels = models;
        refresh();
    }

    /** Rebuilds the groups and the level-1 row from the catalogue. */
    public static void refresh() {
        if (groupModels == null)
            return;
        SparseArray<Group> all = new SparseArray<>();
        List<GroupBeanModel> top = new ArrayList<>();
        GroupBeanModel popularEntry = new GroupBeanModel();
        popularEntry.group_id = -10;
        popularEntry.name = SpkApplication.getInstance().getString(R.string.Popular);
        top.add(popularEntry);
        // Popular gets an entry in the row, but no channels or url here.
        putGroup(all, -10, popularEntry.name, false, null);
        putGroup(all, -5, SpkApplication.getInstance().getString(R.string.Favorites), false, null).channels =
                Spark.favorites.getChannels();
        if (!userListName.isEmpty())
            putGroup(all, -20, userListName, false, null);
        // Tags are keyed by their own id, so a later tag with an id already in use, including -10,
        // -5 or -20, replaces the earlier group.
        for (GroupBeanModel model : groupModels) {
            top.add(model);
            for (ChannelBean.TagsBean tag : model.items)
                putGroup(all, tag.getId(), tag.getName().getInit(), tag.isRestrictedAccess(), tag.url);
        }
        groups = all;
        topGroups = top;
    }

    /**
     * Registers a new group under id, replacing any group held there, and returns it so the caller
     * can set more fields.
     */
    static Group putGroup(SparseArray<Group> all, int id, String name, boolean restricted, String url) {
        Group group = new Group();
        group.id = id;
        group.name = name;
        group.restrictedAccess = restricted;
        group.url = url;
        all.put(id, group);
        return group;
    }

    /**
     * Searches every model's items in order and returns the first tag with the id. It returns null
     * before load or when nothing matches.
     */
    public static ChannelBean.TagsBean getTag(int id) {
        if (groupModels == null)
            return null;
        for (GroupBeanModel model : groupModels)
            for (ChannelBean.TagsBean tag : model.items)
                if (tag.getId() == id)
                    return tag;
        return null;
    }
}
