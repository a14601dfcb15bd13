/*
 * Builds a styled dialog with a text field, a confirm button and a cancel button that dismisses.
 * The confirm action is the caller's listener, which can call getInputText to read the field. The
 * content view is set once in the constructor, and later setContentView calls are ignored.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.call.recorder.pro.R;

public class PromptInputDialog extends Dialog {

	private TextView confirm;
	private EditText et;

	public PromptInputDialog(Context context) {
		super(context, R.style.eq);
		initView();
	}

	private void initView() {

		View newsDetailView = LayoutInflater.from(getContext()).inflate(R.layout.co, null);
		confirm = (TextView) newsDetailView.findViewById(R.id.ln);
		et = (EditText)newsDetailView.findViewById(R.id.t3);
		// Looked up as a plain View because only its click is needed; this layout uses its own ids
		// for the field and the cancel button.
		View cancel = newsDetailView.findViewById(R.id.t2);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptInputDialog.this.dismiss();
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
	 * Returns null only when the field is missing from the layout; otherwise it returns the
	 * current text, which may be empty.
	 */
	public String getInputText(){
		if(et != null) {
			return et.getText().toString();
		}
		return null;
	}

	/**
	 * Confirm does not dismiss; the listener must call dismiss if the dialog should close.
	 */
	public void setConfirmListener(final View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

}
