/*
 * Binds RecordBean entries into list rows and passes row taps, taps on the select label and taps
 * on the cloud icon to listeners, while a long press opens a player dialog for that record.
 * Listeners are attached once per holder in onCreateViewHolder and read the position from the
 * row's tag at the moment of the tap, so they stay correct when RecyclerView rebinds the holder to
 * another entry. Subclasses swap the row layout through inflateRow.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.mainscreen.fragment.AudioPlayDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the four record lists: name or number, date, duration, direction icon and cloud state.
 * The list is the fragment's own list (not a copy): the fragments change cloudType in place and
 * call notifyDataSetChanged. Each row's tag carries its position, set on every bind. The row's
 * check box shows only in RecordSelectAdapter.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    /**
     * May be null, which getItemCount treats as empty.
     */
    protected List<RecordBean> data;

    private OnItemClickListener itemClickListener;
    private OnAddClickListener addClickListener;
    private OnUploadClickListener uploadClickListener;

    /**
     * One formatter per adapter, used only while binding; the pattern gives year/month/day and
     * 24-hour time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);

    public RecordAdapter(Context ctx, List<RecordBean> data) {
        this.context = ctx;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Row creation goes through inflateRow so a subclass can supply its own layout while
        // keeping these listeners.
        final RecordHolder holder = inflateRow();
        View row = holder.rowView;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The tag is read on each tap, not captured at creation, because the holder is
                    // reused for other positions.
                    itemClickListener.onItemClick(v, (Integer) holder.rowView.getTag());
                }
            }
        });
        // A long press plays the row in the bottom-sheet player (AudioPlayDialogFragment) over the list.
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The record comes from the shared list at tap time, so in-place changes such as a
                // new cloudType are passed on.
                RecordBean record = data.get((Integer) holder.rowView.getTag());
                Bundle args = new Bundle();
                args.putString("sessionid", record.sessionId);
                args.putLong("interval", record.recordInterval);
                args.putLong("recordTime", record.recordTime);
                args.putString("phonenumber", record.phoneNumber);
                args.putString("contactname", record.contactName);
                // The player receives isFeatured under the key "isFavorite" and cloudType under
                // "saveType".
                args.putInt("isFavorite", record.isFeatured);
                args.putInt("type", record.recordType);
                args.putInt("saveType", record.cloudType);
                AudioPlayDialogFragment player = new AudioPlayDialogFragment();
                player.setArguments(args);
                // The parent's context is cast to FragmentActivity, so the list must sit inside
                // one for the dialog to show.
                player.show(((FragmentActivity) parent.getContext()).getSupportFragmentManager(), "play");
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        // The select label reports its own view plus the row position to the add listener.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addClickListener != null) {
                    addClickListener.onAddClick(v, (Integer) holder.rowView.getTag());
                }
            }
        });
        holder.cloudView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadClickListener != null) {
                    // Only the position is passed, without the view.
                    uploadClickListener.onUploadClick((Integer) holder.rowView.getTag());
                }
            }
        });
        return holder;
    }

    protected RecordHolder inflateRow() {
        // Inflated without a parent, so the root's layout params are lost and are set here: full
        // width, wrapped height.
        View row = View.inflate(context, R.layout.item_record, null);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecordHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecordHolder holder = (RecordHolder) viewHolder;
        RecordBean record = data.get(position);
        // The listeners above read this tag; a stale one would send taps for the previous entry.
        holder.rowView.setTag(position);
        // Null or empty contact names fall back to the phone number.
        if (!TextUtils.isEmpty(record.contactName)) {
            holder.nameView.setText(record.contactName);
        } else {
            holder.nameView.setText(record.phoneNumber);
        }
        holder.dateView.setText(dateFormat.format(new Date(record.recordTime)));
        // Milliseconds as [h:]m:ss, so 65000 gives "1:05".
        holder.durationView.setText(MediaUtils.formatDuration(record.recordInterval));
        // recordType 1 is an incoming call, anything else outgoing.
        holder.typeView.setImageResource(record.recordType == 1 ? R.drawable.ki : R.drawable.ml);
        holder.typeView.setContentDescription(context.getString(record.recordType == 1 ? R.string.record_incoming : R.string.record_outgoing));
        // cloudType 1 saved to the cloud, 3 uploading, anything else only on the device.
        if (record.cloudType == 1) {
            holder.cloudView.setImageResource(R.drawable.hv);
            holder.cloudView.setContentDescription(context.getString(R.string.record_cloud_saved));
        } else if (record.cloudType == 3) {
            holder.cloudView.setImageResource(R.drawable.qg);
            holder.cloudView.setContentDescription(context.getString(R.string.record_cloud_uploading));
        } else {
            holder.cloudView.setImageResource(R.drawable.qf);
            holder.cloudView.setContentDescription(context.getString(R.string.record_cloud_local));
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Passing null turns the action off, as each click checks for a listener first.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }

    public void setOnUploadClickListener(OnUploadClickListener listener) {
        this.uploadClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnAddClickListener {
        void onAddClick(View view, int position);
    }

    public interface OnUploadClickListener {
        void onUploadClick(int position);
    }

    /**
     * Finds every row view once so binding needs no look-ups.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView nameView;
        TextView dateView;
        TextView durationView;
        ImageView typeView;
        ImageView cloudView;
        TextView selectView;
        CheckBox checkBox;

        RecordHolder(View row) {
            super(row);
            rowView = row;
            checkBox = row.findViewById(R.id.record_check);
            nameView = row.findViewById(R.id.record_name);
            dateView = row.findViewById(R.id.record_date);
            durationView = row.findViewById(R.id.record_duration);
            typeView = row.findViewById(R.id.record_type);
            cloudView = row.findViewById(R.id.record_cloud);
            selectView = row.findViewById(R.id.record_select);
        }
    }
}
