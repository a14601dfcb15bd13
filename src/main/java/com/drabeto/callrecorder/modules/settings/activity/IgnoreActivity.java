/*
 * A list screen over one number store, chosen by getDao. onCreate wires up the list and three
 * buttons. Every change writes to the store and then reloads the whole list through loadNumbers:
 * an add from a contact pick, a typed add, or the removal of ticked rows. Subclasses swap getDao,
 * getTitleRes and showInputDialog. The numbers list is shared with the adapter, so it is cleared
 * and refilled in place rather than replaced.
 */
package com.drabeto.callrecorder.modules.settings.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.bean.BlackNumberBean;

import java.util.ArrayList;
import java.util.List;

import app.core.BlackNumberAdapter;
import app.core.BlackNumberDao;
import app.core.AppLog;
import app.core.DividerItemDecoration;
import app.core.InputDialog;
import app.core.MediaUtils;
import app.core.WhiteNumberDao;

/**
 * The ignore list (WhiteNumberDao): numbers never recorded while default_mode_type is 0. Numbers
 * are added from the contacts or typed in; tapping a row ticks it, and Remove deletes the ticked
 * ones. ContactsRecordActivity edits the record-only list the same way.
 */
public class IgnoreActivity extends BaseActivity implements View.OnClickListener, BlackNumberAdapter.OnItemClickListener {

    /**
     * Request code that onActivityResult matches to the contact picker.
     */
    private static final int REQUEST_PICK_CONTACT = 1;

    /**
     * Handed to the adapter once in onCreate. loadNumbers refills this same object, so the adapter
     * keeps seeing the current rows.
     */
    private List<BlackNumberBean> numbers = new ArrayList<>();
    private BlackNumberAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug(getClass().getSimpleName());
        setContentView(R.layout.activity_number_list);
        ((TextView) findViewById(R.id.numbers_title)).setText(getTitleRes());
        emptyText = (TextView) findViewById(R.id.numbers_empty);
        RecyclerView list = (RecyclerView) findViewById(R.id.numbers_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new BlackNumberAdapter();
        adapter.setData(numbers);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        findViewById(R.id.numbers_add_contact).setOnClickListener(this);
        findViewById(R.id.numbers_add_number).setOnClickListener(this);
        findViewById(R.id.numbers_remove).setOnClickListener(this);
        // Called only after the adapter is set up, because loadNumbers notifies it.
        loadNumbers();
    }

    protected BlackNumberDao getDao() {
        return WhiteNumberDao.getInstance(this);
    }

    protected int getTitleRes() {
        return R.string.settings_ignore_list;
    }

    /**
     * Replaces the rows with whatever the store returns. The empty text shows only when the store
     * returns nothing.
     */
    private void loadNumbers() {
        numbers.clear();
        numbers.addAll(getDao().getAll());
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(numbers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.numbers_add_contact:
                // Picks from phone entries, so the returned URI has the NUMBER and DISPLAY_NAME
                // columns that onActivityResult reads.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                        REQUEST_PICK_CONTACT);
                break;
            case R.id.numbers_add_number:
                showInputDialog();
                break;
            case R.id.numbers_remove:
                // Deletes by number for each ticked row. The single reload comes after the loop,
                // so the list is not changed while it is being iterated.
                for (BlackNumberBean bean : numbers) {
                    if (bean.isSelect) {
                        getDao().delete(bean.number);
                    }
                }
                loadNumbers();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Flips the tick in the bean and redraws only that row. Nothing is written to the store
        // until Remove is pressed.
        numbers.get(position).isSelect = !numbers.get(position).isSelect;
        adapter.notifyItemChanged(position);
    }

    protected void showInputDialog() {
        final InputDialog dialog = new InputDialog(this);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber(dialog.getInputText(), null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A number without a name takes its contact's name, if it has one. Empty input adds nothing.
     */
    protected void addNumber(String number, String name) {
        // Null, "" and all-blank input such as "  " stop here.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(number.trim())) {
            return;
        }
        BlackNumberBean bean = new BlackNumberBean();
        bean.number = number.trim();
        // For example, " 555 " is stored as "555". A picked contact passes its own name, while a
        // typed number gets its name from getContactNameByPhone.
        bean.name = TextUtils.isEmpty(name) ? MediaUtils.getContactNameByPhone(bean.number) : name;
        // sort is the uppercased first letter of the name, so "anna" gives "A". It is "#" when no
        // name is found.
        bean.sort = TextUtils.isEmpty(bean.name) ? "#" : bean.name.substring(0, 1).toUpperCase();
        getDao().add(bean);
        loadNumbers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without a URI.
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Column 0 is the number and column 1 the name, matching addNumber's argument order. Only
        // the first row is used, and the cursor is closed whether or not a row was read.
        Cursor c = getContentResolver().query(data.getData(), new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                addNumber(c.getString(0), c.getString(1));
            }
            c.close();
        }
    }
}
