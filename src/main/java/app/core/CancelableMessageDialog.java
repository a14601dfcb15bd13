/*
 * Builds a styled dialog from a fixed layout with a message, a confirm button and a cancel button;
 * what each button does comes only from the caller's listeners. The content view is set once at
 * construction, and the overrides below stop later setContentView calls from replacing it.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.call.recorder.pro.R;

public class CancelableMessageDialog extends Dialog {

	private TextView confirmBtn;
	private TextView messageTV;
	private TextView cancelBtn;

	public CancelableMessageDialog(Context context) {
		super(context, R.style.eq);
		// initView runs only for a non-null context; the null checks in the setters below cover
		// fields that were never assigned.
		if (context != null) {
			initView();
		}
	}

	private void initView() {

		View newsDetailView = LayoutInflater.from(getContext()).inflate(R.layout.d9, null);
		confirmBtn = (TextView) newsDetailView.findViewById(R.id.ln);
		messageTV = (TextView) newsDetailView.findViewById(R.id.rk);
		cancelBtn = (TextView) newsDetailView.findViewById(R.id.rn);
		// Calls the superclass directly because this class's own setContentView overrides do
		// nothing.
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
	 * An empty or null message leaves the layout's text unchanged.
	 */
	public void setMessageText(String message) {
		if (!TextUtils.isEmpty(message) && messageTV != null) {
			messageTV.setText(message);
		}
	}

	public void setOnConfirmClickListener(final View.OnClickListener listener) {
		confirmBtn.setOnClickListener(listener);
	}

	/**
	 * No cancel behavior is installed by default, so the cancel button does nothing until a
	 * listener is given here.
	 */
	public void setOnCancelClickListener(View.OnClickListener listener) {
		if (cancelBtn != null) {
			cancelBtn.setOnClickListener(listener);
		}
	}

}
