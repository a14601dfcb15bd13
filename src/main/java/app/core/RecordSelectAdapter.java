package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.RecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the multi-select screen: a check box bound to RecordBean.isSelected, then name or number,
 * date, duration, direction icon and cloud state. A tap on the row or its box is only reported;
 * the screen toggles isSelected itself and calls notifyDataSetChanged.
 */
public class RecordSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RecordBean> data;
    private OnItemCheckListener checkListener;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);

    public RecordSelectAdapter(Context ctx, List<RecordBean> data) {
        this.context = ctx;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = View.inflate(context, R.layout.item_record_select, null);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final SelectHolder holder = new SelectHolder(row);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onItemCheck(v, (Integer) holder.rowView.getTag());
                }
            }
        };
        row.setOnClickListener(click);
        holder.checkBox.setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SelectHolder holder = (SelectHolder) viewHolder;
        RecordBean record = data.get(position);
        holder.rowView.setTag(position);
        holder.checkBox.setChecked(record.isSelected);
        if (!TextUtils.isEmpty(record.contactName)) {
            holder.nameView.setText(record.contactName);
        } else {
            holder.nameView.setText(record.phoneNumber);
        }
        holder.dateView.setText(dateFormat.format(new Date(record.recordTime)));
        holder.durationView.setText(MediaUtils.formatDuration(record.recordInterval));
        // recordType 1 is an incoming call, anything else outgoing.
        holder.typeView.setImageResource(record.recordType == 1 ? R.drawable.ki : R.drawable.ml);
        // cloudType 1 saved to the cloud, 3 uploading, anything else only on the device.
        if (record.cloudType == 1) {
            holder.cloudView.setImageResource(R.drawable.hv);
        } else if (record.cloudType == 3) {
            holder.cloudView.setImageResource(R.drawable.qg);
        } else {
            holder.cloudView.setImageResource(R.drawable.qf);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.checkListener = listener;
    }

    public interface OnItemCheckListener {
        void onItemCheck(View view, int position);
    }

    static class SelectHolder extends RecyclerView.ViewHolder {
        View rowView;
        CheckBox checkBox;
        TextView nameView;
        TextView dateView;
        TextView durationView;
        ImageView typeView;
        ImageView cloudView;

        SelectHolder(View row) {
            super(row);
            rowView = row;
            checkBox = row.findViewById(R.id.select_check);
            nameView = row.findViewById(R.id.select_name);
            dateView = row.findViewById(R.id.select_date);
            durationView = row.findViewById(R.id.select_duration);
            typeView = row.findViewById(R.id.select_type);
            cloudView = row.findViewById(R.id.select_cloud);
        }
    }
}
