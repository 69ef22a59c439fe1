/*
 * Plain holder for one group. Its channels may be null, as for an empty Favourites.
 */
package org.bitspark.android.beans;

import java.util.List;

public class Group {
    public String name, url;
    public int id, type;
    public boolean restrictedAccess;
    public List<ChannelBean> channels;
}
