/*
 * Shows a list of BlackNumberBean entries in a RecyclerView, one row per entry with a name, a
 * number and an icon. setData supplies the list that onBindViewHolder, getItemCount and
 * findPositionByLetter all read, so it must be set before the view asks for rows. During binding
 * each row stores its position as its tag. The adapter is the click and long-click handler of
 * every row, and it turns that tag back into a position for the registered listeners.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.BlackNumberBean;

import java.util.List;

public class BlackNumberAdapter extends RecyclerView.Adapter implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * The adapter keeps the caller's list itself, not a copy, so later changes to that list show
	 * up on the next bind.
	 */
	private List<BlackNumberBean> data;

	public void setData(List<BlackNumberBean> data) {
		this.data = data;
	}

	private OnItemLongClickListener longClickListener = null;

	private OnItemClickListener clickListener = null;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Inflated without a parent; the holder's constructor then looks up the child views once
		// for all later binds.
		View row = View.inflate(AppContext.getContext(),
				R.layout.ck, null);

		row.setOnClickListener(this);
		row.setOnLongClickListener(this);
		return new NumberHolder(row);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		NumberHolder myHolder = (NumberHolder) holder;
		// onClick and onLongClick read this tag back as an Integer. It is set again on every bind
		// because holders are reused for other positions.
		myHolder.rowView.setTag(position);
        // isGone hides the icon completely, while isSelect below chooses which of two drawables it
        // shows.
        if(data.get(position).isGone){
            myHolder.checkBox.setVisibility(View.GONE);
        }else{
            myHolder.checkBox.setVisibility(View.VISIBLE);
        }
			if(data.get(position).isSelect){
				myHolder.checkBox.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.po));
			}else{
				myHolder.checkBox.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.pz));
			}
		// An empty or null name, or number, shows a fixed placeholder; a non-empty number first
		// goes through MediaUtils.removeSpaces.
		if(TextUtils.isEmpty(data.get(position).name)){
			myHolder.nameView.setText("UnKnow");
		}else{
			myHolder.nameView.setText(data.get(position).name);
		}
		if(TextUtils.isEmpty(data.get(position).number)){
			myHolder.numberView.setText("UnKnow");
		}else{
			myHolder.numberView.setText(MediaUtils.removeSpaces(data.get(position).number));
		}

	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.longClickListener = listener;
	}

	@Override
	public boolean onLongClick(View v) {
		if (longClickListener != null) {
			longClickListener.onItemLongClick(v, (Integer) v.getTag());
		}
		// Returning true consumes the long press, so no click follows it, whether or not a
		// listener is set.
		return true;
	}

	@Override
	public void onClick(View v) {
		AppLog.logDebug("ywc", "view:"+v.getTag());
		if (clickListener != null) {
			clickListener.onItemClick(v, (Integer) v.getTag());
		}
	}
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Upper-cases each sort key and compares its first character with letter, returning the first
	 * matching index or -1. Example: letter 66 ('B') matches an entry whose key is "bob", because
	 * it becomes "BOB".
	 */
	public int findPositionByLetter(int letter) {
		int position = -1;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).sort.toUpperCase().charAt(0) == letter) {
				position = i;
				break;
			}
		}
		return position;

	}
	public interface OnItemLongClickListener {
		void onItemLongClick(View view, int position);
	}
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Holds the row's child views so that each bind can set them without looking them up again.
	 */
	class NumberHolder extends RecyclerView.ViewHolder {
		public View rowView;
		public TextView nameView;
		public TextView numberView;
		public ImageView checkBox;

		public NumberHolder(View itemView) {
			super(itemView);
			this.rowView = itemView;
			nameView = (TextView) itemView.findViewById(R.id.se);
			numberView = (TextView) itemView.findViewById(R.id.ge);
			checkBox = (ImageView) itemView.findViewById(com.loopme.R.id.checkbox);

		}
	}

}
