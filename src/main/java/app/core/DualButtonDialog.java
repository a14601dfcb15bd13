/*
 * Builds a styled dialog with a message, a confirm button and a cancel button, each doing only
 * what the caller's listener does. No listener is installed by default, so neither button
 * dismisses the dialog on its own. The content view set in the constructor cannot be replaced.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.call.recorder.pro.R;

public class DualButtonDialog extends Dialog {
	private TextView confirm;
	private TextView info;
	private TextView cancel;
	public DualButtonDialog(Context context) {
		super(context, R.style.eq);
		initView();
	}

	private void initView() {
		View newsDetailView = LayoutInflater.from(getContext()).inflate(R.layout.ct, null);
		confirm = (TextView) newsDetailView.findViewById(R.id.ln);
		info = (TextView) newsDetailView.findViewById(R.id.rk);
		cancel = (TextView) newsDetailView.findViewById(R.id.rn);
		super.setContentView(newsDetailView);
	}

	// The layout is set once in initView; other content views are ignored.
	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {
	}

	/**
	 * A null listener is ignored, so an earlier listener stays in place instead of being cleared;
	 * setCancelListener follows the same rule.
	 */
	public void setConfirmListener(final View.OnClickListener listener) {
		if(confirm != null && listener != null) {
			confirm.setOnClickListener(listener);
		}
	}

	public void setCancelListener(View.OnClickListener listener){
		if(cancel != null && listener != null) {
			cancel.setOnClickListener(listener);
		}
	}
}
