/*
 * Builds a styled dialog with a message, a confirm button and a cancel button that dismisses. The
 * confirm action comes only from setConfirmListener, and the layout is set once in the
 * constructor.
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

public class MessageDialog extends Dialog {

	private TextView confirmBtn;
	private TextView messageTV;
	public MessageDialog(Context context) {
		super(context, R.style.eq);
		initView();
	}

	private void initView() {

		View newsDetailView = LayoutInflater.from(getContext()).inflate(R.layout.cb, null);
		confirmBtn = (TextView) newsDetailView.findViewById(R.id.ln);
		messageTV = (TextView) newsDetailView.findViewById(R.id.rk);
		// Looked up as a plain View because only its click is needed.
		View cancelBtn = newsDetailView.findViewById(R.id.rn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.this.dismiss();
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
	 * An empty or null message keeps the layout's text.
	 */
	public void setMessage(String message){
		if(!TextUtils.isEmpty(message) && messageTV != null) {
			messageTV.setText(message);
		}
	}

	/**
	 * Confirm does not dismiss by itself; the listener decides whether the dialog closes.
	 */
	public void setConfirmListener(final View.OnClickListener listener) {
		confirmBtn.setOnClickListener(listener);
	}
}
