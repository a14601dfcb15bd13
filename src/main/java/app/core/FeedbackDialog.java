/*
 * Shows nine feedback reasons as clickable rows, each with its own image, and reports the chosen
 * reason's text to a ReasonListener. Construction inflates the layout, looks up the nine rows and
 * nine images in matching order, sets every image to one drawable and makes the dialog the click
 * handler of every row. A click swaps only that row's image to another drawable and sends a fixed
 * English string. Earlier clicks are not undone, because resetImages runs only during
 * construction.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.call.recorder.pro.R;

public class FeedbackDialog extends Dialog implements View.OnClickListener {

	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private RelativeLayout layout5;
	private RelativeLayout layout6;
	private RelativeLayout layout7;
	private RelativeLayout layout8;
	private RelativeLayout layout9;

	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	private ImageView img7;
	private ImageView img8;
	private ImageView img9;

	/**
	 * Stays null until setReasonListener gets a non-null listener; clicks before that only change
	 * images.
	 */
	private ReasonListener reasonLsn = null;

	public FeedbackDialog(Context context) {
		super(context, R.style.eq);
		initView();
	}

	private void initView() {

		View newsDetailView = View.inflate(getContext(), R.layout.cl, null);

		// Rows and images are paired by index: a click on layoutN changes imgN in onClick.
		layout1 = (RelativeLayout) newsDetailView.findViewById(R.id.sf);
		layout2 = (RelativeLayout) newsDetailView.findViewById(R.id.sh);
		layout3 = (RelativeLayout) newsDetailView.findViewById(R.id.sj);
		layout4 = (RelativeLayout) newsDetailView.findViewById(R.id.sl);
		layout5 = (RelativeLayout) newsDetailView.findViewById(R.id.sn);
		layout6 = (RelativeLayout) newsDetailView.findViewById(R.id.sp);
		layout7 = (RelativeLayout) newsDetailView.findViewById(R.id.sr);
		layout8 = (RelativeLayout) newsDetailView.findViewById(R.id.st);
		layout9 = (RelativeLayout) newsDetailView.findViewById(R.id.sv);

		img1 = (ImageView) newsDetailView.findViewById(R.id.sg);
		img2 = (ImageView) newsDetailView.findViewById(R.id.si);
		img3 = (ImageView) newsDetailView.findViewById(R.id.sk);
		img4 = (ImageView) newsDetailView.findViewById(R.id.sm);
		img5 = (ImageView) newsDetailView.findViewById(R.id.so);
		img6 = (ImageView) newsDetailView.findViewById(R.id.sq);
		img7 = (ImageView) newsDetailView.findViewById(R.id.ss);
		img8 = (ImageView) newsDetailView.findViewById(R.id.su);
		img9 = (ImageView) newsDetailView.findViewById(R.id.sw);

		// Images are reset before the listeners are attached, so every row starts with the same
		// drawable when the dialog first shows.
		resetImages();
		addListener();
		super.setContentView(newsDetailView);
	}

	private void addListener() {
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		layout9.setOnClickListener(this);
	}

	/**
	 * Private and called only from initView, so a dialog already on screen never clears images
	 * changed by earlier clicks.
	 */
	private void resetImages() {
		img1.setImageResource(R.drawable.nr);
		img2.setImageResource(R.drawable.nr);
		img3.setImageResource(R.drawable.nr);
		img4.setImageResource(R.drawable.nr);
		img5.setImageResource(R.drawable.nr);
		img6.setImageResource(R.drawable.nr);
		img7.setImageResource(R.drawable.nr);
		img8.setImageResource(R.drawable.nr);
		img9.setImageResource(R.drawable.nr);
	}

	@Override
	public void onClick(View v) {
		// Each case changes the image of its own row and sends one fixed reason string. The
		// listener receives text, not an index, so editing a string changes what the caller gets.
		// Example: a click on the row with id R.id.sl changes img4 and reports "Sound quality is
		// not clear".
		switch (v.getId()) {
		case R.id.sf:
			img1.setImageResource(R.drawable.nq);
			if (reasonLsn != null) {
				reasonLsn.onReasonSelected("Too much advertising");
			}
			break;
		case R.id.sh:
			img2.setImageResource(R.drawable.nq);
			if (reasonLsn != null) {
				reasonLsn.onReasonSelected("Not able to record");
			}
			break;
		case R.id.sj:
			img3.setImageResource(R.drawable.nq);
			if (reasonLsn != null) {
				reasonLsn.onReasonSelected("No voice");
			}
			break;
		case R.id.sl:
			img4.setImageResource(R.drawable.nq);
			if (reasonLsn != null) {
				reasonLsn.onReasonSelected("Sound quality is not clear");
			}
			break;
		case R.id.sn:
			img5.setImageResource(R.drawable.nq);
			if (reasonLsn != null) {
				reasonLsn.onReasonSelected("Recording voice is too low");
			}
			break;
		case R.id.sp:
			img6.setImageResource(R.drawable.nq);
			if (reasonLsn != null) {
				reasonLsn.onReasonSelected("Auto recording frequency is too high");
			}
			break;
		case R.id.sr:
			img7.setImageResource(R.drawable.nq);
			if (reasonLsn != null) {
				reasonLsn.onReasonSelected("UI needs to be optimized");
			}
			break;
		case R.id.st:
			img8.setImageResource(R.drawable.nq);
			if (reasonLsn != null) {
				reasonLsn.onReasonSelected("It has a bug");
			}
			break;
		case R.id.sv:
			img9.setImageResource(R.drawable.nq);
			if (reasonLsn != null) {
				reasonLsn.onReasonSelected("Others");
			}
			break;
		// Only the nine rows use this listener, so any other id is ignored.
		default:
			break;
		}
	}

	/**
	 * A null argument keeps the current listener rather than clearing it.
	 */
	public void setReasonListener(ReasonListener lsn) {
		if (lsn != null) {
			reasonLsn = lsn;
		}
	}

	public interface ReasonListener {
		public void onReasonSelected(String reason);
	}
}
