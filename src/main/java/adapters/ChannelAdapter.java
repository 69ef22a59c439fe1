/*
 * Shows VOD channels in a RecyclerView, with rows built by GroupLevel1Adapter.item and held in its
 * Holder. The list is either passed in ready-made, or given as JSON that is parsed on a shared
 * single-thread executor and swapped in on the main thread. Binding stars every channel whose chid
 * is found in Spark.favorites, and a long press toggles that membership and reports it with a
 * toast.
 */
package adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rmdigital.max624.R;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.account.ui.VodFragment;
import org.bitspark.android.Spark;
import org.bitspark.android.beans.ChannelBean;
import org.json.JSONArray;
import org.json.JSONException;

/** The VOD channel grid. A long press adds a channel to the favourites or removes it. */
public class ChannelAdapter extends RecyclerView.Adapter<GroupLevel1Adapter.Holder> {
    /**
     * Static and single-threaded, so parses from all instances run one at a time in submission
     * order.
     */
    static final ExecutorService parser = Executors.newSingleThreadExecutor();
    public List<ChannelBean> channels;
    /** Parses a list from the server; cancelled when another group is loaded. */
    public Future<?> loadTask;
    final Activity activity;
    final int groupId;

    public ChannelAdapter(List<ChannelBean> channels, Activity activity, int groupId) {
        this.channels = channels;
        this.activity = activity;
        this.groupId = groupId;
    }

    /** Parses the server's list off the main thread, then shows it and keeps it in VodFragment.channelCache. */
    public ChannelAdapter(final String json, Activity activity, final int groupId) {
        this(new ArrayList<ChannelBean>(), activity, groupId);
        // The parsed list is handed to the main looper because channels and the notify calls must
        // be touched on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        loadTask = parser.submit(new Runnable() {
            @Override
            public void run() {
                final List<ChannelBean> parsed = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++)
                        parsed.add(ChannelBean.parse(array.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.i(VodFragment.logTag, e.toString());
                    // On a JSON error nothing is posted, so the adapter stays empty and the cache
                    // is not filled.
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A task cancelled after its parse finished still posts here, and this
                        // check stops its list from replacing a newer group's.
                        if (loadTask.isCancelled())
                            return;
                        // The key is the group id as a string; VodSearchWatcher reads the list
                        // back under the same key.
                        VodFragment.channelCache.put(String.valueOf(groupId), parsed);
                        channels = parsed;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public GroupLevel1Adapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupLevel1Adapter.Holder(GroupLevel1Adapter.item(parent));
    }

    /**
     * Linear search by chid; returns null when no channel matches.
     */
    static ChannelBean find(List<ChannelBean> list, int chid) {
        for (ChannelBean channel : list)
            if (channel.getChid() == chid)
                return channel;
        return null;
    }

    @Override
    public void onBindViewHolder(final GroupLevel1Adapter.Holder holder, int position) {
        ChannelBean channel = channels.get(position);
        // Favourite membership is by chid, not object identity, so a freshly parsed bean is still
        // starred.
        boolean favorite = find(Spark.favorites.getChannels(), channel.getChid()) != null;
        holder.text.setText(channel.getName().getInit() + (favorite ? "  \u2605" : ""));
        holder.text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The position is read again at press time, because the position given at bind
                // time may be out of date after inserts or removals.
                int position = holder.getAdapterPosition();
                ChannelBean channel = channels.get(position);
                List<ChannelBean> favorites = Spark.favorites.getChannels();
                ChannelBean saved = find(favorites, channel.getChid());
                if (saved != null) {
                    // Removes the instance actually held in the favourites list, which may differ
                    // from this list's bean with the same chid.
                    favorites.remove(saved);
                    Spark.showToastText(channel.getName().getInit() + " " + activity.getString(R.string.remove_fav), 0);
                    // For group -5, whose list VodSearchWatcher takes from Spark.favorites,
                    // message 0 with the position in arg1 goes to VodFragment.uiHandler instead of
                    // redrawing the row here.
                    if (groupId == -5)
                        VodFragment.uiHandler.obtainMessage(0, position, 0).sendToTarget();
                    else
                        notifyItemChanged(position);
                } else {
                    favorites.add(channel);
                    Spark.showToastText(channel.getName().getInit() + " " + activity.getString(R.string.favorited), 0);
                    notifyItemChanged(position);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
