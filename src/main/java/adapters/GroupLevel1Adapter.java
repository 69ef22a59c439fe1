/*
 * Shows the top-level VOD entries as a single-selection row and turns a choice into message 2 for
 * the handler. Holder and item() are the view holder and text-item factory that the other VOD
 * adapters also use to build their rows. Clicking an entry moves the highlight and calls choose;
 * clicking the RecyclerView itself redraws every row and sends the current choice again.
 */
package adapters;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rmdigital.max624.R;

import java.util.HashSet;
import java.util.List;

import org.bitspark.android.beans.GroupBeanModel;
import strings.StringDecoder;

/** The level-1 VOD row. Choosing an entry, or clicking the row, sends message 2 with the set of its group ids. */
public class GroupLevel1Adapter extends RecyclerView.Adapter<GroupLevel1Adapter.Holder> {
    /**
     * Starts at 0, so the first entry is highlighted before any click.
     */
    public int selectedPosition = 0;
    final List<GroupBeanModel> topGroups;
    final Handler handler;

    public GroupLevel1Adapter(List<GroupBeanModel> topGroups, Activity activity, Handler handler) {
        this.topGroups = topGroups;
        this.handler = handler;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    /** A focusable text item of the VOD rows and grid. */
    static TextView item(ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(18);
        text.setPadding(16, 12, 16, 12);
        // Focusable so that key navigation can move focus onto each item.
        text.setFocusable(true);
        return text;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(item(parent));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.text.setText(topGroups.get(position).name);
        holder.text.setBackgroundResource(position == selectedPosition ? R.drawable.group_focus_bg : 0);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int old = selectedPosition;
                // Read from the holder at click time, since the position given at bind time can be
                // out of date.
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(old);
                notifyItemChanged(selectedPosition);
                choose(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topGroups.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDataSetChanged();
                choose(selectedPosition);
            }
        });
    }

    void choose(int position) {
        HashSet<Integer> groupIds = new HashSet<>();
        // The set only ever holds one id, the chosen entry's group_id; it travels as a
        // Serializable in the message's data bundle.
        groupIds.add(topGroups.get(position).group_id);
        Message msg = handler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringDecoder.decode(""), groupIds);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
