/*
 * Holds the live programme guide as a list per channel id and serves one channel's guide grouped
 * by day. load takes an object whose keys are channel ids as decimal strings, each mapping to an
 * array of programmes, and swaps the new map in whole. getEpg regroups on every call, parsing
 * start times with a fresh formatter.
 */
package data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.bitspark.android.beans.EpgBeans;
import org.json.JSONArray;
import org.json.JSONObject;

/** The live EPG, by channel id. */
public class EpgData {
    public static HashMap<Integer, List<EpgBeans.EpgBean>> epg = new HashMap<>();

    public static void load(JSONObject json) {
        HashMap<Integer, List<EpgBeans.EpgBean>> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String chid = it.next();
            JSONArray arr = json.optJSONArray(chid);
            List<EpgBeans.EpgBean> list = new ArrayList<>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject programme = arr.optJSONObject(i);
                EpgBeans.EpgBean bean = new EpgBeans.EpgBean();
                bean.start = programme.optString("start");
                bean.end = programme.optString("end");
                bean.title = programme.optString("title");
                list.add(bean);
            }
            // Integer.parseInt turns the key "101" into channel 101. A key with no array still
            // gets an empty list.
            map.put(Integer.parseInt(chid), list);
        }
        epg = map;
    }

    /** The channel's programmes by day (the day's first ms), or null when it has none. */
    public static HashMap<Long, List<EpgBeans.EpgBean>> getEpg(int chid) {
        List<EpgBeans.EpgBean> list = epg.get(chid);
        if (list == null || list.isEmpty())
            return null;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        HashMap<Long, List<EpgBeans.EpgBean>> byDay = new HashMap<>();
        for (EpgBeans.EpgBean bean : list) {
            try {
                // The "yyyy-MM-dd" pattern reads only the leading date of a start written as
                // "yyyy-MM-dd HH:mm". Every programme of one day therefore shares the key of that
                // day's midnight in the default time zone.
                long key = day.parse(bean.start).getTime();
                if (!byDay.containsKey(key))
                    byDay.put(key, new ArrayList<EpgBeans.EpgBean>());
                byDay.get(key).add(bean);
            } catch (ParseException e) {
                // a programme without a readable start is left out
            }
        }
        return byDay.isEmpty() ? null : byDay;
    }
}
