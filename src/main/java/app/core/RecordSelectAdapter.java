package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drabeto.callrecorder.bean.RecordBean;

import java.util.List;

/**
 * Rows of the multi-select screen: the record rows of RecordAdapter with a check box bound to
 * RecordBean.isSelected in place of the select control. A tap on the row or its box is only
 * reported; the screen toggles isSelected itself and calls notifyDataSetChanged.
 */
public class RecordSelectAdapter extends RecordAdapter {

    private OnItemCheckListener checkListener;

    public RecordSelectAdapter(Context ctx, List<RecordBean> data) {
        super(ctx, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The select control is replaced by the check box on every row this adapter creates.
        final RecordHolder holder = inflateRow();
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.selectView.setVisibility(View.GONE);
        // One listener serves both the row and the box. The position is read from the row's tag at
        // tap time, not captured here, because holders are reused for other rows. The tag must
        // hold an Integer.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onItemCheck(v, (Integer) holder.rowView.getTag());
                }
            }
        };
        holder.rowView.setOnClickListener(click);
        // A tap on the box flips the box by itself. The next bind sets it back to whatever
        // isSelected holds.
        holder.checkBox.setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The record row is bound first. The box is then set from isSelected, so a reused holder
        // does not keep the tick of the row it showed before.
        super.onBindViewHolder(viewHolder, position);
        ((RecordHolder) viewHolder).checkBox.setChecked(data.get(position).isSelected);
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.checkListener = listener;
    }

    public interface OnItemCheckListener {
        void onItemCheck(View view, int position);
    }
}
