/*
 * Parses one channel object from server JSON into a bean, and also holds the VOD group type
 * TagsBean. Both parse methods use org.json opt calls, so a missing number reads 0, a missing name
 * reads "" and a missing array leaves its list empty instead of failing.
 */
package org.bitspark.android.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A channel of the live list or of a VOD list, as the server sends it. */
public class ChannelBean {
    private int chid, sid, level, epgSameAs;
    private NameBean name;
    /**
     * Empty for a channel with no "sources", so callers check for that before taking the first
     * source.
     */
    private List<SourcesBean> sources = new ArrayList<>();
    /** The live groups that hold the channel. */
    public List<Integer> groups = new ArrayList<>();

    public static ChannelBean parse(JSONObject json) {
        ChannelBean channel = new ChannelBean();
        channel.chid = json.optInt("chid");
        channel.sid = json.optInt("sid");
        channel.level = json.optInt("level");
        channel.epgSameAs = json.optInt("epgSameAs");
        channel.name = new NameBean(json.optString("name"));
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++)
            channel.sources.add(new SourcesBean(sources.optJSONObject(i).optString("address", null)));
        JSONArray groups = json.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++)
            channel.groups.add(groups.optInt(i));
        return channel;
    }

    public int getChid() {
        return chid;
    }

    public int getSid() {
        return sid;
    }

    /** Age level; 18 and up needs the PIN. */
    public int getLevel() {
        return level;
    }

    /** The channel whose EPG this one shows, or 0. */
    public int getEpgSameAs() {
        return epgSameAs;
    }

    public NameBean getName() {
        return name;
    }

    public List<SourcesBean> getSources() {
        return sources;
    }

    /**
     * Holds the display text of a channel or group; getInit returns it unchanged.
     */
    public static class NameBean {
        private final String init;

        public NameBean(String init) {
            this.init = init;
        }

        public String getInit() {
            return init;
        }
    }

    public static class SourcesBean {
        private final String address;

        public SourcesBean(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }
    }

    /** A VOD group. */
    public static class TagsBean {
        private NameBean name;
        private int id;
        private boolean restrictedAccess;
        public String url;

        public static TagsBean parse(JSONObject json) {
            TagsBean tag = new TagsBean();
            tag.name = new NameBean(json.optString("name"));
            tag.id = json.optInt("id");
            // Unlike a source address, a missing url reads as "" rather than null.
            tag.url = json.optString("url");
            tag.restrictedAccess = json.optBoolean("restricted");
            return tag;
        }

        public NameBean getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public boolean isRestrictedAccess() {
            return restrictedAccess;
        }
    }
}
