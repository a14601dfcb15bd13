/*
 * Builds the missed-call screen from its launching intent. It reads a serialized list of call-log
 * beans and a show-type string, picks the title from the show type, and inflates one row per bean
 * into a vertical list. Each row's call-back button opens the dialer with that row's number and
 * then closes the screen. The close button only finishes.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.bean.CallLogBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.AppLog;

/**
 * Missed-call reminder: lists the missed callers with a call-back action for each and a close
 * button. Show type "0" is the call that just rang out, "1" the missed calls read from the call
 * log on unlock.
 */
public class MissedCallActivity extends BaseActivity {

    /**
     * The pattern stops at minutes and formats in the device's default time zone. Locale.ENGLISH
     * keeps the digits ASCII on every device locale. The instance is used only from buildItemView
     * on the main thread.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_missed_call);
        // This is an unchecked cast, so the extra must hold a serializable List of CallLogBean. A
        // missing extra yields null, which the check at the list loop skips.
        List<CallLogBean> missedCalls = (List<CallLogBean>) getIntent().getSerializableExtra("missed_call_data");
        String showType = getIntent().getStringExtra("missed_call_show_type");
        AppLog.logDebug("MissedCall", "showType:" + showType);

        TextView titleText = (TextView) findViewById(R.id.missed_title);
        // Calling equals on the literal tolerates a null extra. Any value but "1", null included,
        // gets the singular title.
        titleText.setText("1".equals(showType) ? R.string.missed_calls_title : R.string.missed_call_title);

        LinearLayout listLayout = (LinearLayout) findViewById(R.id.missed_list);
        if (missedCalls != null) {
            for (CallLogBean bean : missedCalls) {
                // Rows are appended in the list's order, so the first bean ends up at the top.
                listLayout.addView(buildItemView(listLayout, bean));
            }
        }

        findViewById(R.id.missed_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private View buildItemView(LinearLayout parent, final CallLogBean bean) {
        // Passing the parent lets the row's layout params resolve against it, while false leaves
        // attaching to the caller.
        View view = LayoutInflater.from(this).inflate(R.layout.item_missed_call, parent, false);
        TextView nameText = (TextView) view.findViewById(R.id.missed_name);
        TextView timeText = (TextView) view.findViewById(R.id.missed_time);
        TextView countText = (TextView) view.findViewById(R.id.missed_count);
        // An unknown caller shows the number in place of the name.
        nameText.setText(TextUtils.isEmpty(bean.contactName) ? bean.number : bean.contactName);
        // calltime is read as epoch milliseconds.
        timeText.setText(dateTimeFormat.format(new Date(bean.calltime)));
        // A bean with count 3 shows "(3)".
        countText.setText("(" + bean.count + ")");
        view.findViewById(R.id.missed_call_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack(bean.number);
            }
        });
        return view;
    }

    private void callBack(String number) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            startActivity(i);
        } catch (Exception e) {
            // A failed launch, such as no app handling ACTION_DIAL, is swallowed, and the screen
            // still closes below.
            e.printStackTrace();
        }
        // The screen finishes whether or not the dialer opened.
        finish();
    }
}
