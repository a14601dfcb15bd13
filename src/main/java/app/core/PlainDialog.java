/*
 * Shows a fixed layout in a styled dialog. It looks up no views, installs no listeners and does
 * not override setContentView.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.call.recorder.pro.R;

public class PlainDialog extends Dialog {
	public PlainDialog(Context context) {
		super(context, R.style.eq);
		initView();
	}

	private void initView() {

		View newsDetailView = LayoutInflater.from(getContext()).inflate(R.layout.d6, null);
		super.setContentView(newsDetailView);
	}

}
