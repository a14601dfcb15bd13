/*
 * Builds a styled dialog from a fixed layout with a message, a check box, a detail area that can
 * be hidden, and confirm and cancel buttons. Cancel dismisses the dialog. The confirm action comes
 * from the caller's listener, which can call isChecked to read the check box state at that moment.
 * The content view is set once in the constructor, and later setContentView calls are ignored.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.recorder.pro.R;

public class CheckBoxDialog extends Dialog {

	private TextView confirmTV;
	private TextView info;
	private TextView cancelTV;
	private CheckBox cb;
	private RelativeLayout container;
	private TextView detailText;
	public CheckBoxDialog(Context context) {
		super(context, R.style.eq);
		initView();
	}

	private void initView() {

		View newsDetailView = LayoutInflater.from(getContext()).inflate(R.layout.d1, null);
		confirmTV = (TextView) newsDetailView.findViewById(R.id.ln);
		cancelTV = (TextView) newsDetailView.findViewById(R.id.rn);
		cb = (CheckBox) newsDetailView.findViewById(com.loopme.R.id.checkbox);
		info = (TextView) newsDetailView.findViewById(R.id.rk);
		container = (RelativeLayout)newsDetailView.findViewById(R.id.tw);
		detailText = (TextView)newsDetailView.findViewById(R.id.tx);
		// Cancel is wired here, so unlike confirm it needs no listener from the caller.
		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBoxDialog.this.dismiss();
			}
		});
		super.setContentView(newsDetailView);
	}

	// The layout is set once in initView; other content views are ignored.
	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	/**
	 * Uses GONE rather than INVISIBLE, so a hidden container takes no space in the layout.
	 */
	public void setContainerVisible(boolean isVisible){
		if(container!= null){
			if(isVisible){
				container.setVisibility(View.VISIBLE);
			}else{
				container.setVisibility(View.GONE);
			}
		}
	}
	public void setDetailText(String str){
		if(detailText!=null){
			detailText.setText(str);
		}
	}

	@Override
	public void setContentView(View view) {
	}

	public void setMessage(String msg) {
		if(info != null) {
			info.setText(msg);
		}
	}

	/**
	 * Reports false when the check box was not found in the layout.
	 */
	public boolean isChecked() {
		if(cb != null) {
			return cb.isChecked();
		}
		return false;
	}

	/**
	 * Replaces any earlier confirm listener; the dialog stays open unless the listener dismisses
	 * it.
	 */
	public void setConfirmListener(final View.OnClickListener listener) {
		confirmTV.setOnClickListener(listener);
	}
}
