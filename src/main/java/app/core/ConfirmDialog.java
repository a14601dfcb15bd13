/*
 * Builds a styled dialog with a title, a message, a confirm button and a cancel button that
 * dismisses. The confirm action comes from one of two setters. setOnConfirmClickListener passes
 * the click straight through, while setOnConfirmListener dismisses first and then calls an
 * OnConfirmListener. Both set the listener of the same button, so the setter called last wins.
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

public class ConfirmDialog extends Dialog {

	private TextView confirmBtn;
	private TextView messageTV;
	private TextView titleTV;

	public ConfirmDialog(Context context) {
		super(context, R.style.eq);
		initView();
	}

	private void initView() {

		View newsDetailView = LayoutInflater.from(getContext()).inflate(R.layout.cy, null);
		titleTV = (TextView) newsDetailView.findViewById(R.id.js);
		confirmBtn = (TextView) newsDetailView.findViewById(R.id.ln);
		messageTV = (TextView) newsDetailView.findViewById(R.id.rk);
		TextView cancelBtn = (TextView) newsDetailView.findViewById(R.id.rn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog.this.dismiss();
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

	@Override
	public void setContentView(View view) {
	}

	/**
	 * An empty or null message keeps whatever text the layout already shows.
	 */
	public void setMessageText(String message){
		if(!TextUtils.isEmpty(message) && messageTV != null) {
			messageTV.setText(message);
		}

	}

	/**
	 * This overloads Dialog.setTitle(CharSequence) for String arguments. It writes into the
	 * layout's own title view, not the window title, and ignores empty or null titles.
	 */
	public void setTitle(String title){
		if(!TextUtils.isEmpty(title) && titleTV != null) {
			titleTV.setText(title);
		}

	}

	/**
	 * Does not dismiss the dialog; the listener must do that if needed.
	 */
	public void setOnConfirmClickListener(final View.OnClickListener listener) {
		confirmBtn.setOnClickListener(listener);
	}

	// Confirm dismisses the dialog, then calls onConfirm.
	public void setOnConfirmListener(final OnConfirmListener listener) {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// listener is used without a null check, so callers must pass a non-null one.
				listener.onConfirm();
			}
		});
	}

	public interface OnConfirmListener {
		void onConfirm();
	}
}
