/*
 * Reads what the main screen currently shows, for the start run and the tests: the four tab
 * titles, the fragment behind a tab, and one text line per list row that gets bound in a
 * fixed-size layout. It also builds unsaved RecordBean values for tests to store themselves.
 */
package com.drabeto.callrecorder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.bean.RecordBean;
import com.drabeto.callrecorder.modules.mainscreen.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/** Reads what the main screen shows, for the start command and the tests. */
public class MainScreen {

    public static List<String> tabTitles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        // The four ids are read in this order, and callers index the returned list by the pager
        // position.
        for (int id : new int[]{R.id.s5, R.id.s7, R.id.tn, R.id.tp}) {
            titles.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return titles;
    }

    public static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        // Returns the first attached fragment of the given type, or null when none is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The rows the list shows: name or number | date | duration | direction | cloud state. */
    public static List<String> rows(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.la);
        List<String> rows = new ArrayList<>();
        // A hidden list gives an empty result instead of an error.
        if (list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        // The list has no size in a test until it is measured and laid out. A 1080 by 1920 pixel
        // area makes the RecyclerView bind the rows that fit, so rows further down are not in the
        // result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            rows.add(text(row, R.id.record_name) + " | " + text(row, R.id.record_date) + " | "
                    + text(row, R.id.record_duration) + " | "
                    + row.findViewById(R.id.record_type).getContentDescription() + " | "
                    + row.findViewById(R.id.record_cloud).getContentDescription());
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static RecordBean record(String sessionId, String number, String name, long time, int type) {
        RecordBean record = new RecordBean();
        record.sessionId = sessionId;
        record.phoneNumber = number;
        record.contactName = name;
        record.recordTime = time;
        // Every record built here gets the same 65000 ms length; featured and cloud fields keep
        // their defaults.
        record.recordInterval = 65000;
        record.recordType = type;
        return record;
    }
}
