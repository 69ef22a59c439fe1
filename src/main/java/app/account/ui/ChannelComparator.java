/*
 * Sorts channels by ascending number from getSid and, when the numbers are equal, by the getInit
 * name ignoring case; for example 5 "b" comes before 5 "C", and both come before 7 "a".
 */
package app.account.ui;

import java.util.Comparator;

import org.bitspark.android.beans.ChannelBean;

/** Orders search results by channel number, then by name. */
public class ChannelComparator implements Comparator<ChannelBean> {
    final LiveMenuFragment lmf;

    public ChannelComparator(LiveMenuFragment lmf) {
        this.lmf = lmf;
    }

    @Override
    public int compare(ChannelBean a, ChannelBean b) {
        if (a.getSid() != b.getSid())
            return Integer.compare(a.getSid(), b.getSid());
        return a.getName().getInit().compareToIgnoreCase(b.getName().getInit());
    }
}
