/*
 * Lists the VOD groups of a SparseArray in its ascending key order and tracks two highlighted
 * positions: the selected group and the focused one. A click selects and focuses that row, redraws
 * the old and new rows, and sends message 3 to the handler with the group's id and url. For a
 * restricted group while Spark.restrictedUnlocked is false, a PIN dialog follows, and its positive
 * button unlocks and sends the same message again.
 */
package adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rmdigital.max624.R;

import dialog.PinDialog;
import org.bitspark.android.Spark;
import org.bitspark.android.beans.Group;

/** The VOD groups. Choosing one sends message 3 (arg1 its id, obj its url); a restricted one also asks the PIN. */
public class GroupAdapter extends RecyclerView.Adapter<GroupLevel1Adapter.Holder> {
    /** The first group id, and the first that is not below 0 (or -1). */
    public int[] initialIds;
    public int selectedPosition = 0, focusPosition = 0;
    public RecyclerView recyclerView;
    final SparseArray<Group> groups;
    final Activity activity;
    final Handler handler;

    public GroupAdapter(SparseArray<Group> groups, Activity activity, Handler handler) {
        this.groups = groups;
        this.activity = activity;
        this.handler = handler;
        // The scan stops at the first key that is 0 or more. For example, keys -5, -2, 3, 7 give
        // initialIds {-5, 3}; an empty array gives {-1, -1}, and all-negative keys leave the
        // second entry at -1.
        int firstReal = -1;
        for (int i = 0; i < groups.size() && firstReal == -1; i++)
            if (groups.keyAt(i) >= 0)
                firstReal = groups.keyAt(i);
        initialIds = new int[] {groups.size() > 0 ? groups.keyAt(0) : -1, firstReal};
    }

    @Override
    public GroupLevel1Adapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupLevel1Adapter.Holder(GroupLevel1Adapter.item(parent));
    }

    @Override
    public void onBindViewHolder(final GroupLevel1Adapter.Holder holder, int position) {
        holder.text.setText(groups.valueAt(position).name);
        // When selection and focus are on the same row, the selection background wins; 0 clears
        // the background of a reused view.
        holder.text.setBackgroundResource(position == selectedPosition ? R.drawable.group_focus_bg
                : position == focusPosition ? R.drawable.menu_item_bg_hint : 0);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int old = selectedPosition;
                // Both positions move to the clicked row together; notifying the old and new
                // selected positions redraws just those two rows.
                selectedPosition = focusPosition = holder.getAdapterPosition();
                notifyItemChanged(old);
                notifyItemChanged(selectedPosition);
                final Group group = groups.valueAt(selectedPosition);
                // The message is sent before the restriction check, so the handler receives it for
                // restricted groups too, and after the dialog's positive button it is sent a
                // second time.
                handler.obtainMessage(3, group.id, 0, group.url).sendToTarget();
                if (group.restrictedAccess && !Spark.restrictedUnlocked) {
                    PinDialog.Builder pinDialog = new PinDialog.Builder(activity);
                    pinDialog.positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The unlock is a global flag in Spark, so later restricted groups are
                            // opened without the dialog.
                            Spark.restrictedUnlocked = true;
                            handler.obtainMessage(3, group.id, 0, group.url).sendToTarget();
                        }
                    };
                    pinDialog.create().show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
