package adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.bitspark.android.beans.GroupBeanModel;

/** The level-1 VOD row of the vertical layout: the same entries, each as wide as the column. */
public class GroupLevel1VerticalAdapter extends GroupLevel1Adapter {
    public GroupLevel1VerticalAdapter(List<GroupBeanModel> topGroups, Activity activity, Handler handler) {
        super(topGroups, activity, handler);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = super.onCreateViewHolder(parent, viewType);
        holder.text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }
}
