/*
 * Builds a styled dialog with a text field, a confirm button and a cancel button that dismisses.
 * The confirm action is the caller's listener, which can call getInputText to read the field. The
 * content view is set once in the constructor and cannot be replaced.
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

public class InputDialog extends Dialog {

	private TextView confirmBtn;
	private TextView cancelBtn;
	private EditText editText;
	public InputDialog(Context context) {
		super(context, R.style.eq);
		initView();
	}

	private void initView() {

		View newsDetailView = LayoutInflater.from(getContext()).inflate(R.layout.c_, null);
		confirmBtn = (TextView) newsDetailView.findViewById(R.id.ln);
		cancelBtn = (TextView) newsDetailView.findViewById(R.id.rn);
		editText = (EditText) newsDetailView.findViewById(R.id.rm);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog.this.dismiss();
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
	 * Confirm does not dismiss the dialog; that is left to the listener. Setting a new listener
	 * replaces the earlier one.
	 */
	public void setConfirmListener(final View.OnClickListener listener) {
		confirmBtn.setOnClickListener(listener);
	}

	/**
	 * Returns null only when the field was not found in the layout; an empty field gives an empty
	 * string.
	 */
	public String getInputText(){
		if(editText != null) {
			return editText.getText().toString();
		}
		return null;
	}

}
