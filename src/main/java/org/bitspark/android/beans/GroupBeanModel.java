package org.bitspark.android.beans;

import java.util.ArrayList;
import java.util.List;

/** A level-1 VOD entry and the groups it holds. */
public class GroupBeanModel {
    public int group_id;
    public String name;
    public List<ChannelBean.TagsBean> items = new ArrayList<>();
}
