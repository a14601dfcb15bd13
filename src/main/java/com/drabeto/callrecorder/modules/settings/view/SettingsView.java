/*
 * Builds and runs a settings screen for a call recorder. createView inflates the layout, binds
 * each widget, fills the widgets from stored preferences and ad-feature flags, and sends the
 * clicks of the registered widgets to one onClick handler. No setting is held in this class: the
 * values live in PrefsHelper keys, AdManager switches, OptionSettings and two number DAOs, and
 * refresh reads them all again each time it runs. Most on/off switches work the same way: turning
 * a feature on takes effect at once, but turning it off opens showConfirmDialog and is applied in
 * onDialogConfirmed. Other rows start activities, and the version row runs an HTTP check through
 * TaskRunner and reports the result in a snackbar or a dialog.
 */
package com.drabeto.callrecorder.modules.settings.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MyApp;
import com.drabeto.callrecorder.bean.VersionBean;
import com.drabeto.callrecorder.modules.pro.activity.ProActivity;
import com.drabeto.callrecorder.modules.settings.activity.AudioSetActivity;
import com.drabeto.callrecorder.modules.settings.activity.CloudAccoutActivity;
import com.drabeto.callrecorder.modules.settings.activity.ContactsRecordActivity;
import com.drabeto.callrecorder.modules.settings.activity.DeleteRecordActivity;
import com.drabeto.callrecorder.modules.settings.activity.FeedBookActivity;
import com.drabeto.callrecorder.modules.settings.activity.IgnoreActivity;
import com.drabeto.callrecorder.modules.settings.activity.RecordFormatActivity;
import com.drabeto.callrecorder.modules.settings.activity.RecordModeActivity;
import com.drabeto.callrecorder.modules.settings.activity.SetPasswordActivity;
import com.drabeto.callrecorder.modules.settings.activity.SetPathActivity;
import com.drabeto.callrecorder.modules.settings.activity.TermsActivity;
import com.google.gson.Gson;

import java.util.List;

import app.core.ProChecker;
import app.core.AdManager;
import app.core.OptionSettings;
import app.core.WhiteNumberDao;
import app.core.BlackNumberDao;
import app.core.ConfirmDialog;
import app.core.TitleMessageDialog;
import app.core.CancelableMessageDialog;
import app.core.AppConstants;
import app.core.AppContext;
import app.core.AppLog;
import app.core.HttpClient;
import app.core.PrefsHelper;
import app.core.ShortcutHelper;
import app.core.TaskRunner;

/**
 * One shared instance serves every caller of getInstance. Each createView call rebinds all widget
 * fields, so the instance always works on the view that was inflated last.
 */
public class SettingsView implements View.OnClickListener{
	//使用线程安全的单例模式
	private static SettingsView instance = null;
	/**
	 * Monitor for the one-time construction in getInstance. It has no other use.
	 */
	private static Object lock = new Object();

    // widget
    private View rootView;
    /**
     * Replaced by each createView call. It supplies strings, dialogs, the toast, and the activity
     * launches that do not go through AppContext.
     */
    private Context context;
	private RelativeLayout audioSourceLayout;
	private RelativeLayout audioQualityLayout;
	private RelativeLayout cloudAccountLayout;
	private RelativeLayout passwordLayout;
	private ImageView memoryBoosterIcon;
	private ImageView smartLockerIcon;
	private RelativeLayout pathLayout;
	private RelativeLayout resetPathLayout;
	private RelativeLayout versionLayout;
	private TextView audioSourceText;
	private TextView recordingOptionText;
	private TextView recordingPathText;
	private ImageView passwordIcon;
	private TextView autoDeleteText;
	private TextView passwordStatusText;
	private RelativeLayout deleteRecordLayout;
	private ImageView newRecordIcon;
	private TextView newRecordText;
	private ImageView autoRecordIcon;
	private RelativeLayout feedbackLayout;
	private RelativeLayout shortcutLayout;
	private RelativeLayout rateLayout;


	private RelativeLayout recordModeLayout;
	private TextView recordModeText;
	private RelativeLayout ignoreLayout;
	private TextView ignoreLabel;
	private TextView ignoreCount;
	private TextView ignoreHint;
	private ImageView ignoreIcon;
	private RelativeLayout contactsLayout;
	private TextView contactsLabel;
	private TextView contactsCount;
	private TextView contactsHint;
	private ImageView contactsIcon;



	private LinearLayout proLayout;
	private ImageView proIcon;
	private ImageView enhanceIcon;
	private RelativeLayout termsLayout;
    private RelativeLayout formatLayout;
    private TextView formatText;
    private RelativeLayout advancedItem;
    private RelativeLayout smartLockerItem;
    private RelativeLayout memoryBoosterItem;
    private RelativeLayout wifiOptItem;
    private RelativeLayout spareLayout;
	private ImageView optionIcon;
	private ImageView wifiOptIcon;

	private ImageView missedCallsIcon;

	private RelativeLayout recreateShortcutLayout;
	private ImageView quickNotesIcon;

	/**
	 * Kept across calls so that repeated shortcut taps reuse one Toast, changing its text, instead
	 * of making a new one each time.
	 */
	private Toast toast;




	/**
	 * Double-checked creation. The outer null test skips the lock once the instance exists, and
	 * the second test inside the lock stops two threads that both saw null from each building an
	 * instance.
	 */
	public static SettingsView getInstance(){
		if(instance == null){
			synchronized (lock) {
				if(instance == null){
					instance = new SettingsView();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to get the object. It does no work, and every widget
	 * field stays null until createView runs.
	 */
	private SettingsView(){
		
	}

	/**
	 * The order matters: findViews must run first because refresh and setListeners dereference the
	 * widget fields. A later call replaces rootView, context and every widget binding with ones
	 * from the new inflation.
	 */
	public View createView(Context context) {
		this.context = context;
		// 加载view
		rootView = View.inflate(context, R.layout.at, null);
		// 初始化各种控件
		findViews();
		// Fills the widgets before the view is returned, so the caller gets a screen that already
		// shows the stored values.
		refresh();
		// 设置各种控件监听事件
		setListeners();
		return rootView;
	}
	
	/**
	 * Requires an earlier createView. Some helpers here check their widget for null, but
	 * setVipBuy, refreshRecordMode, refreshAutoRecord, showNewRecord and showMissedCallsReminder
	 * do not, so calling refresh before binding throws a NullPointerException.
	 */
	public void refresh() {
		// 刷新状态
		refreshAudioSource();
		refreshRecordingOption();
		refreshPassword();
		refreshRecordingPath();
		// These three icons show the AdManager enabled flags. Whether their rows are visible at
		// all is decided separately in setVipBuy, from AdManager availability and the pro state.
		showMemoryBooster(AdManager.getInstance().isMemoryBoosterEnabled());
		showSmartLocker(AdManager.getInstance().isSmartLockerEnabled());
	
        showWifiOpt(AdManager.getInstance().isWifiOptEnabled());
		// The default is true, so a missing key shows the new-record switch as on. The click
		// handler and showNewRecord use the same default.
		showNewRecord(PrefsHelper.getBoolean("is_record_settings", true));
		showOption(OptionSettings.getInstance().isEnabled());
		refreshAutoDelete();
        refreshAutoRecord();
        // refreshRecordMode runs before setVipBuy. The counts it reads and the colours it sets do
        // not depend on the pro state.
        refreshRecordMode();
        setVipBuy();

        // A missing key counts as on, matching the default that the onClick branch for this icon
        // reads.
        boolean isMissedReminder = PrefsHelper.getBoolean("missed_calls_reminder",true);
        showMissedCallsReminder(isMissedReminder);

        boolean isNotesType = PrefsHelper.getBoolean("is_notes_type", true);
        showQuickNotes(isNotesType);
    }

    /**
     * Uses the same icon pair as every other switch here: pi for on and pg for off. There is no
     * null check, so missedCallsIcon must already be bound.
     */
    private void showMissedCallsReminder(boolean isMissedReminder){
        if(isMissedReminder){
            missedCallsIcon.setImageResource(R.drawable.pi);
        }else {
            missedCallsIcon.setImageResource(R.drawable.pg);
        }
    }

    private void showQuickNotes(boolean isNotesType) {
        if(quickNotesIcon!=null){
            if (isNotesType) {
                quickNotesIcon.setImageResource(R.drawable.pi);
            } else {
                quickNotesIcon.setImageResource(R.drawable.pg);
            }
        }

    }

    /**
     * The pro state has two sources: the stored is_pro_type flag or ProChecker.isPro. Pro shows
     * the format row and the real enhance state. Non-pro hides the format row and sets the ad-item
     * rows from availability.
     */
    private void setVipBuy() {
        boolean isOpenVipOrH500 = ProChecker.isPro();
        boolean isProType = PrefsHelper.getBoolean("is_pro_type", false);
        if (isProType || isOpenVipOrH500) {

            formatLayout.setVisibility(View.VISIBLE);
            // Maps the stored index to a label. For example, a stored 2 shows "(m4a)". Any value
            // outside 0–3 matches no case, so the label keeps whatever text it had before.
            int selectHigh = PrefsHelper.getInt("select_quality_high", 0);
            switch (selectHigh) {
                case 0:
                    formatText.setText("(mp3)");
                    break;
                case 1:
                    formatText.setText("(3gp)");
                    break;
                case 2:
                    formatText.setText("(m4a)");
                    break;
                case 3:
                    formatText.setText("(amr)");
                    break;
            }
            // The enhance icon reflects is_open_enhance only in this pro branch. The non-pro
            // branch always shows it off.
            boolean isOpenEnhance = PrefsHelper.getBoolean("is_open_enhance", false);
            if (isOpenEnhance) {
                enhanceIcon.setImageResource(R.drawable.pi);
            } else {
                enhanceIcon.setImageResource(R.drawable.pg);
            }

            // Only the stored is_pro_type flag hides the pro row and the four ad or advanced
            // items. When pro comes from ProChecker alone, their visibility stays as the layout or
            // an earlier refresh left it.
            if (isProType) {
                proLayout.setVisibility(View.GONE);
                memoryBoosterItem.setVisibility(View.GONE);
                smartLockerItem.setVisibility(View.GONE);
                advancedItem.setVisibility(View.GONE);
                wifiOptItem.setVisibility(View.GONE);

            }
        } else {
            // Each of the three ad items is shown only when AdManager reports it available, and is
            // otherwise removed with GONE so it takes no space.
            if (AdManager.getInstance().isMemoryBoosterAvailable()) {
                memoryBoosterItem.setVisibility(View.VISIBLE);
            } else {
                memoryBoosterItem.setVisibility(View.GONE);
            }
            if (AdManager.getInstance().isSmartLockerAvailable()) {
                smartLockerItem.setVisibility(View.VISIBLE);
            } else {
                smartLockerItem.setVisibility(View.GONE);
            }
            if (AdManager.getInstance().isWifiOptAvailable()) {
                wifiOptItem.setVisibility(View.VISIBLE);
            } else {
                wifiOptItem.setVisibility(View.GONE);
            }
            // In the non-pro state the pro row and the advanced item are shown and the format row
            // is hidden. Both icons show off, even if is_open_enhance is stored as true.
            proLayout.setVisibility(View.VISIBLE);
            formatLayout.setVisibility(View.GONE);
            advancedItem.setVisibility(View.VISIBLE);
            proIcon.setImageResource(R.drawable.pg);
            enhanceIcon.setImageResource(R.drawable.pg);

        }
    }

    /**
     * A stored 0 makes the ignore list the active row and greys the contacts row. Any other value,
     * for example 1, does the opposite. Both rows have their counts updated either way.
     */
    private void refreshRecordMode() {
        int type = PrefsHelper.getInt("default_mode_type", 0);
        if (type == 0) {
            recordModeText.setText(AppContext.getContext().getResources().getString(R.string.jg));
            showIgnoreList(true);
            showContactsList(false);
        } else {
            recordModeText.setText(AppContext.getContext().getResources().getString(R.string.h_));
            showIgnoreList(false);
            showContactsList(true);
        }
    }

    /**
     * The count is set whether or not the row is enabled. The flag only decides the enabled state
     * and the colours.
     */
    private void showIgnoreList(boolean ignoreCheck) {


        try {
            // Raw List, so only size() is used. If getAll returns null, size() throws and the
            // catch shows "(0)".
            List list = WhiteNumberDao.getInstance(AppContext.getContext()).getAll();
            ignoreCount.setText("(" + list.size() + ")");
        } catch (Exception e) {
            ignoreCount.setText("(0)");
            e.printStackTrace();
        }
        // A disabled layout does not deliver taps to onClick, so the ignore case in onClick is
        // reached only while the mode is 0.
        if (ignoreCheck) {
            ignoreLayout.setEnabled(true);
            ignoreLabel.setTextColor(AppContext.getContext().getResources().getColor(R.color.q));
            ignoreCount.setTextColor(AppContext.getContext().getResources().getColor(R.color.cl));
            ignoreHint.setTextColor(AppContext.getContext().getResources().getColor(R.color.cl));
            ignoreIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.lv));
        } else {
            ignoreLayout.setEnabled(false);
            ignoreLabel.setTextColor(AppContext.getContext().getResources().getColor(R.color.cm));
            ignoreCount.setTextColor(AppContext.getContext().getResources().getColor(R.color.cm));
            ignoreHint.setTextColor(AppContext.getContext().getResources().getColor(R.color.co));
            ignoreIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.lv));

        }
    }

    /**
     * Mirrors showIgnoreList, but BlackNumberDao supplies the count. A null list or any DAO
     * failure falls back to "(0)".
     */
    private void showContactsList(boolean contactsCheck) {

        try {
            // Raw List as well, so only size() is read. If getAll returns null, size() throws and
            // the catch shows "(0)".
            List list = BlackNumberDao.getInstance(AppContext.getContext()).getAll();
            contactsCount.setText("(" + list.size() + ")");
        } catch (Exception e) {
            contactsCount.setText("(0)");
            e.printStackTrace();
        }
        // Enabled only when the record mode is not 0, so the contacts case in onClick can be
        // reached from taps only in that mode.
        if (contactsCheck) {
            contactsLayout.setEnabled(true);
            contactsLabel.setTextColor(AppContext.getContext().getResources().getColor(R.color.q));
            contactsCount.setTextColor(AppContext.getContext().getResources().getColor(R.color.cl));
            contactsHint.setTextColor(AppContext.getContext().getResources().getColor(R.color.cl));
            contactsIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.lv));
        } else {
            contactsLayout.setEnabled(false);
            contactsLabel.setTextColor(AppContext.getContext().getResources().getColor(R.color.cm));
            contactsCount.setTextColor(AppContext.getContext().getResources().getColor(R.color.cm));
            contactsHint.setTextColor(AppContext.getContext().getResources().getColor(R.color.co));
            contactsIcon.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.lv));

        }
    }

    /**
     * Does nothing when the icon is not bound yet. Otherwise pi shows on and pg shows off.
     */
    private void showMemoryBooster(boolean memoryBoosterCheck) {
        if (memoryBoosterIcon != null) {
            if (memoryBoosterCheck) {
                memoryBoosterIcon.setImageResource(R.drawable.pi);
            } else {
                memoryBoosterIcon.setImageResource(R.drawable.pg);
            }
        }
    }

    /**
     * Same pattern as showMemoryBooster, driven by the smart-locker flag.
     */
    private void showSmartLocker(boolean smartLockCheck) {
        if (smartLockerIcon != null) {
            if (smartLockCheck) {
                smartLockerIcon.setImageResource(R.drawable.pi);
            } else {
                smartLockerIcon.setImageResource(R.drawable.pg);
            }
        }
    }

    /**
     * Same pattern, driven by the Wi-Fi feature flag from AdManager.
     */
    private void showWifiOpt(boolean wifiCheck) {
        if (wifiOptIcon != null) {
            if (wifiCheck) {
                wifiOptIcon.setImageResource(R.drawable.pi);
            } else {
                wifiOptIcon.setImageResource(R.drawable.pg);
            }
        }
    }

    /**
     * enabled is the value to show for OptionSettings.
     */
    private void showOption(boolean enabled) {
        if (optionIcon != null) {
            if (enabled) {
                optionIcon.setImageResource(R.drawable.pi);
            } else {
                optionIcon.setImageResource(R.drawable.pg);
            }
        }

    }

    // 刷新录音文件路径
	private void refreshRecordingPath() {
		// A missing or empty stored path shows the fixed default label. Any other stored string is
		// shown exactly as stored.
		if (recordingPathText != null) {
			String path = PrefsHelper.getString("recoding_path", "");
			if (TextUtils.isEmpty(path)) {
				recordingPathText.setText("默认路径-");
			} else {
				recordingPathText.setText(path);
			}
		}
	}

    // 刷新是否进行密码设置
    private void refreshPassword() {
        // All three widgets must be bound, otherwise nothing changes. When a password is set, the
        // row is shown and clickable; when it is not, the row is removed and cannot be clicked.
        if (passwordLayout != null && passwordStatusText != null
                && passwordIcon != null) {
            boolean isSettingPassword = PrefsHelper.getBoolean("password_type", false);
            if (isSettingPassword) {
                passwordLayout.setClickable(true);
                passwordStatusText.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
                passwordIcon.setImageResource(R.drawable.pi);
            } else {
                passwordLayout.setClickable(false);
                passwordStatusText.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                passwordIcon.setImageResource(R.drawable.pg);
            }
        }
    }

    // 刷新录音选项
    private void refreshRecordingOption() {
        if (recordingOptionText != null) {
            // Indexes 0, 1 and 2 map to three string resources shown in parentheses. For example,
            // 1 gives "(" + the hd string + ")". Any other value leaves the text unchanged.
            int recordingOptionType = PrefsHelper.getInt("RECORDING_OPTION_TYPE", 0);
            switch (recordingOptionType) {
			 case 0 :
                recordingOptionText.setText("(" + context.getResources().getString(R.string.eq) + ")");
				break;
			 case 1 :
                recordingOptionText.setText("(" + context.getResources().getString(R.string.hd) + ")");
				break;
			 case 2 :
                recordingOptionText.setText("(" + context.getResources().getString(R.string.iv) + ")");
				break;
			}
		}
	}

	// 刷新音频的选择
	private void refreshAudioSource() {
		if (audioSourceText != null) {
			// Same mapping scheme as refreshRecordingOption: 0–2 pick a string, and other values
			// leave the previous text.
			int audioSourceType = PrefsHelper.getInt("audio_source_type", 0);

			switch (audioSourceType) {
			 case 0 :
				audioSourceText.setText("(" + context.getResources().getString(R.string.fn) + ")");
				break;
			 case 1 :
				audioSourceText.setText("(" + context.getResources().getString(R.string.iw) + ")");
				break;
			 case 2 :
				audioSourceText.setText("("+ context.getResources().getString(R.string.it) + ")");
				break;
			}
		}
	}

    /**
     * Every widget registered here uses this object as its listener, and onClick tells them apart
     * by view id. This needs findViews first, because any unbound field would throw here.
     */
    private void setListeners() {
        audioSourceLayout.setOnClickListener(this);
        audioQualityLayout.setOnClickListener(this);
        cloudAccountLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        pathLayout.setOnClickListener(this);
        resetPathLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        passwordIcon.setOnClickListener(this);
        memoryBoosterIcon.setOnClickListener(this);
        smartLockerIcon.setOnClickListener(this);
        deleteRecordLayout.setOnClickListener(this);
        newRecordIcon.setOnClickListener(this);
        autoRecordIcon.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        shortcutLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        recordModeLayout.setOnClickListener(this);
        ignoreLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        proLayout.setOnClickListener(this);
        proIcon.setOnClickListener(this);
        enhanceIcon.setOnClickListener(this);
        formatLayout.setOnClickListener(this);
        optionIcon.setOnClickListener(this);
        missedCallsIcon.setOnClickListener(this);
        recreateShortcutLayout.setOnClickListener(this);
        quickNotesIcon.setOnClickListener(this);
        wifiOptIcon.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
	}

    /**
     * Each cast must match the widget type in the inflated layout, or a ClassCastException is
     * thrown. An id that is not in the layout gives null, which later fails where the field is
     * used without a check.
     */
    private void findViews(){
        audioSourceLayout = (RelativeLayout) rootView.findViewById(R.id.lr);
        audioQualityLayout = (RelativeLayout) rootView.findViewById(R.id.lu);
        cloudAccountLayout = (RelativeLayout) rootView.findViewById(R.id.lo);
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.mn);
        memoryBoosterIcon = (ImageView) rootView.findViewById(R.id.n7);
        smartLockerIcon = (ImageView) rootView.findViewById(R.id.n_);
        pathLayout = (RelativeLayout) rootView.findViewById(R.id.mr);
        resetPathLayout = (RelativeLayout) rootView.findViewById(R.id.mu);
        versionLayout = (RelativeLayout) rootView.findViewById(R.id.mv);
        audioSourceText = (TextView) rootView.findViewById(R.id.lt);
        recordingOptionText = (TextView) rootView.findViewById(R.id.lv);
        recordingPathText = (TextView) rootView.findViewById(R.id.mt);
        passwordIcon = (ImageView) rootView.findViewById(R.id.mm);
        autoDeleteText = (TextView) rootView.findViewById(R.id.mp);
        passwordStatusText = (TextView) rootView.findViewById(R.id.ml);
        deleteRecordLayout = (RelativeLayout) rootView.findViewById(R.id.mo);
        newRecordIcon = (ImageView) rootView.findViewById(R.id.m3);
        newRecordText = (TextView) rootView.findViewById(R.id.m2);
        autoRecordIcon = (ImageView) rootView.findViewById(R.id.m1);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.n4);
        shortcutLayout = (RelativeLayout) rootView.findViewById(R.id.ng);
        rateLayout = (RelativeLayout) rootView.findViewById(R.id.mw);
        recordModeLayout = (RelativeLayout) rootView.findViewById(R.id.m9);
        recordModeText = (TextView) rootView.findViewById(R.id.ma);
        ignoreLayout = (RelativeLayout) rootView.findViewById(R.id.d2);
        ignoreLabel = (TextView) rootView.findViewById(R.id.mc);
        ignoreCount = (TextView) rootView.findViewById(R.id.md);
        ignoreHint = (TextView) rootView.findViewById(R.id.me);
        ignoreIcon = (ImageView) rootView.findViewById(R.id.l9);
        contactsLayout = (RelativeLayout) rootView.findViewById(R.id.mf);
        contactsLabel = (TextView) rootView.findViewById(R.id.mh);
        contactsCount = (TextView) rootView.findViewById(R.id.mi);
        contactsHint = (TextView) rootView.findViewById(R.id.mj);
        contactsIcon = (ImageView) rootView.findViewById(R.id.is);
        proLayout = (LinearLayout) rootView.findViewById(R.id.lp);
        proIcon = (ImageView) rootView.findViewById(R.id.nl);
        enhanceIcon = (ImageView) rootView.findViewById(R.id.lz);
        formatLayout = (RelativeLayout) rootView.findViewById(R.id.lw);
        formatText = (TextView) rootView.findViewById(R.id.ly);
        advancedItem = (RelativeLayout) rootView.findViewById(R.id.ni);
        smartLockerItem = (RelativeLayout) rootView.findViewById(R.id.n8);
        memoryBoosterItem = (RelativeLayout) rootView.findViewById(R.id.n5);
        wifiOptItem = (RelativeLayout) rootView.findViewById(R.id.na);
        spareLayout = (RelativeLayout) rootView.findViewById(R.id.nd);
        optionIcon = (ImageView) rootView.findViewById(R.id.nf);
        wifiOptIcon = (ImageView) rootView.findViewById(R.id.nc);
        missedCallsIcon = (ImageView) rootView.findViewById(R.id.m6);
        recreateShortcutLayout = (RelativeLayout) rootView.findViewById(R.id.nh);
        quickNotesIcon = (ImageView) rootView.findViewById(R.id.m8);
        termsLayout = (RelativeLayout) rootView.findViewById(R.id.n3);
    }

    /**
     * Dispatches on the id of the clicked view. Rows that open screens call a launcher. Switches
     * either flip a value directly or go through the confirm dialog before turning something off.
     */
    @Override
    public void onClick(View v) {
        boolean isNewRecord;
        switch (v.getId()) {
            // The quality row and the source row open the same activity. They differ only in the
            // "audioset" extra: 1 for quality and 0 for source.
            case R.id.lu:
                openAudioSet(1);
                break;
            case R.id.lr:
                openAudioSet(0);
                break;
            // The row passes false and the switch icon passes true under "issetpassbutton", so
            // SetPasswordActivity can tell where it was opened from.
            case R.id.mn:
                setPasswordSettings(false);
                break;
            case R.id.mm:
                setPasswordSettings(true);
                break;
            case R.id.m3:
                // If the switch is on, turning it off waits for the dialog's confirm. If it is
                // off, it is turned on and redrawn at once.
                isNewRecord = PrefsHelper.getBoolean("is_record_settings", true);
                if (isNewRecord) {
                    showConfirmDialog(context.getString(R.string.i8), context.getString(R.string.i7), SettDialogEnum.NEWRECORD);
                } else {
                    PrefsHelper.putBoolean("is_record_settings", true);
                    showNewRecord(true);
                }
                break;
            case R.id.m6:
                boolean isMissedReminder = PrefsHelper.getBoolean("missed_calls_reminder",true);
                if (isMissedReminder) {
                    showConfirmDialog(context.getString(R.string.hz), context.getString(R.string.i0), SettDialogEnum.MISSEDCALLS);
                } else {
                    PrefsHelper.putBoolean("missed_calls_reminder", true);
                    showMissedCallsReminder(true);
                }
                break;
            case R.id.m8:
                boolean isNotesType = PrefsHelper.getBoolean("is_notes_type", true);
                if (isNotesType) {
                    showConfirmDialog(context.getResources().getString(R.string.jb), context.getResources().getString(R.string.jc), SettDialogEnum.QUICKNOTES);
                } else {
                    PrefsHelper.putBoolean("is_notes_type", true);
                    showQuickNotes(true);
                }
                break;
            case R.id.m1:
                toggleAutoRecord();
                break;
            case R.id.ng:
                createNewsShortcut();
                break;
            case R.id.mw:
                openMarket();
                break;
            case R.id.d2:
                openIgnore();
                break;
            case R.id.mf:
                openContactsRecord();
                break;
            case R.id.m9:
                openRecordMode();
                break;
            // The pro row and the pro icon both lead to openPro.
            case R.id.lp:
                openPro();
                break;
            case R.id.nl:
                openPro();
                break;
            case R.id.lz:
                toggleEnhance();
                break;
            case R.id.lw:
                openRecordFormat();
                break;
            case R.id.mo:
                openDeleteRecord();
                break;
            case R.id.mr:
                openSetPath();
                break;
            case R.id.mu:
                resetPath();
                break;
            case R.id.mv:
                checkUpdate(v);
                break;
            case R.id.lo:
                openCloudAccount();
                break;
            case R.id.n4:
                openFeedback();
                break;
            // Launched from the application context, which is why it adds FLAG_ACTIVITY_NEW_TASK.
            case R.id.n3: {
                Intent intent = new Intent(AppContext.getContext(),
                        TermsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                break;
            }
            // Same confirm-to-disable pattern, but the state is read from and written to AdManager
            // instead of PrefsHelper.
            case R.id.n7:
                boolean isMemoryBooster = AdManager.getInstance().isMemoryBoosterEnabled();
                if (isMemoryBooster) {
                    showConfirmDialog(context.getString(R.string.hx), context.getString(R.string.hy),
                            SettDialogEnum.MEMORYBOOSTER);
                } else {
                    AdManager.getInstance().setMemoryBoosterEnabled(true);
                    showMemoryBooster(true);
                }
                break;
            case R.id.n_:
                boolean isSmartLocker = AdManager.getInstance().isSmartLockerEnabled();
                if (isSmartLocker) {
                    showConfirmDialog(context.getString(R.string.kl), context.getString(R.string.km),
                            SettDialogEnum.SMARTLOCKER);
                } else {
                    AdManager.getInstance().setSmartLockerEnabled(true);
                    showSmartLocker(true);
                }
                break;
            case R.id.nh: {
                recreateShortcut();
                break;
            }
            case R.id.nc:
                boolean isWifiOpt = AdManager.getInstance().isWifiOptEnabled();
                if (isWifiOpt) {
                    showConfirmDialog(context.getString(R.string.gg), context.getString(R.string.gf),
                            SettDialogEnum.WIFIOPT);
                } else {
                    AdManager.getInstance().setWifiOptEnabled(true);
                    showWifiOpt(true);
                }
                break;
            // This switch flips with no confirmation. The icon is redrawn from the negated value
            // before the new value is stored.
            case R.id.nf: {
                boolean isOption = OptionSettings.getInstance().isEnabled();
                showOption(!isOption);
                OptionSettings.getInstance().setEnabled(!isOption);
                break;
            }
        }
    }

    /**
     * Without pro, a tap opens the pro screen and stores nothing. With pro, the stored flag is
     * flipped and the icon is set to match the new value.
     */
    private void toggleEnhance() {
        boolean isProOrH500 = ProChecker.isPro();
        boolean isProType = PrefsHelper.getBoolean("is_pro_type",false);
        if (isProType || isProOrH500) {
            boolean isOpenEnhance = PrefsHelper.getBoolean("is_open_enhance", false);
            if (isOpenEnhance) {
                PrefsHelper.putBoolean("is_open_enhance", false);
                enhanceIcon.setImageResource(R.drawable.pg);
            } else {
                PrefsHelper.putBoolean("is_open_enhance", true);
                enhanceIcon.setImageResource(R.drawable.pi);
            }
        } else {
            openPro();
        }
    }

    /**
     * The activity launchers that use AppContext.getContext() need FLAG_ACTIVITY_NEW_TASK. Those that use
     * the stored context do not add it and rely on it being an activity.
     */
    private void openRecordFormat() {
        Intent intent = new Intent(AppContext.getContext(),
                RecordFormatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Records the "Me_Pro_Click" event before starting ProActivity. Both the pro row and the
     * enhance switch without pro come here.
     */
    private void openPro() {
        MyApp.trackEvent("Me_Pro_Click",null,null);
        Intent intent = new Intent(AppContext.getContext(),
                ProActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    private void openRecordMode() {
        Intent intent = new Intent(AppContext.getContext(),
                RecordModeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    private void openContactsRecord() {
        Intent intent = new Intent(AppContext.getContext(),
                ContactsRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    private void openIgnore() {
        Intent intent = new Intent(AppContext.getContext(),
                IgnoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Removes and then adds the shortcut, each step in its own try, so a failed removal still
     * tries the add. The toast is shown whatever the outcome.
     */
    private void createNewsShortcut() {
        MyApp.trackEvent("My_News_Shortcut_Click",null,null);
        try {
            ShortcutHelper.removeShortcut();
        } catch (Exception e) {
            AppLog.error("xyzshortcut 删除快捷方式出错 " + e.getMessage());
        }
        try {
            ShortcutHelper.addShortcut();
        } catch (Exception e) {
            AppLog.error("xyzshortcut 添加快捷方式出错 " + e.getMessage());
        }
        // The toast is built with the context of the first call and reused afterwards, so only its
        // text is updated.
        if (toast == null) {
            toast = Toast.makeText(context,"News shortcut icon has been created",Toast.LENGTH_SHORT);
        }else{
            toast.setText("News shortcut icon has been created");
        }
        toast.show();
    }

    /**
     * Uses the stored context and adds no new-task flag, unlike the launchers that go through
     * AppContext.
     */
    private void openFeedback() {
        Intent intent = new Intent(context,
                FeedBookActivity.class);
        context.startActivity(intent);
    }

    /**
     * An on setting needs confirmation before it is switched off. An off setting is switched on at
     * once, and the icon is read back from storage.
     */
    private void toggleAutoRecord() {
	    boolean isAutoRecord = PrefsHelper.getBoolean("is_auto_record_enabled", true);
		if (isAutoRecord) {
			showConfirmDialog(context.getString(R.string.f0), context.getString(R.string.f1), SettDialogEnum.AUTORECORDING);
		} else {
			PrefsHelper.putBoolean("is_auto_record_enabled", true);
			refreshAutoRecord();
		}
	}

	//设置自动录音
    private void refreshAutoRecord() {
        // A missing key counts as enabled, the same default that toggleAutoRecord reads.
        if (PrefsHelper.getBoolean("is_auto_record_enabled", true))
            autoRecordIcon.setImageDrawable(ContextCompat.getDrawable(AppContext.getContext(), R.drawable.pi));
        else
            autoRecordIcon.setImageDrawable(ContextCompat.getDrawable(AppContext.getContext(), R.drawable.pg));
    }

    /**
     * The stored value is the number of days. For example, 7 shows "Auto Delete(7 days)", while 0,
     * negative values and 8 all show the "Do not" label.
     */
    private void refreshAutoDelete() {
        if (autoDeleteText != null) {
            int autoDeleteDays = PrefsHelper.getInt("record_settings_type", 0);
            AppLog.logDebug("abc", "anInt:" + autoDeleteDays);
            if (autoDeleteDays > 0 && autoDeleteDays != 8) {
                autoDeleteText.setText("Auto Delete(" + autoDeleteDays + " days)");
            } else {
                autoDeleteText.setText("Auto Delete(Do not)");
            }
        }
    }

    private void openCloudAccount() {
        Intent intent = new Intent(context,
                CloudAccoutActivity.class);
        context.startActivity(intent);
    }

    private void openSetPath() {
        Intent intent = new Intent(context, SetPathActivity.class);
        context.startActivity(intent);
    }

    /**
     * The confirm listener writes both the label and the stored path and then closes the dialog.
     * Closing the dialog in any other way changes nothing.
     */
    private void resetPath() {

        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessageText(context.getResources().getString(R.string.jv));
        dialog.setOnConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label written here ends with a dash but the stored value does not. On the
                // next refresh, refreshRecordingPath finds a non-empty stored value and shows it
                // as stored.
                recordingPathText.setText("默认路径-");
                PrefsHelper.putString("recoding_path", "默认路径");
                dialog.dismiss();
            }
        });
        // The window size is set from two dimension resources before show, so the dialog opens at
        // that size.
        dialog.getWindow().setLayout((int) context.getResources().getDimension(R.dimen.g), (int)context.getResources().getDimension(R.dimen.f));
        dialog.show();
    }



    /**
     * Starts SetPasswordActivity with the stored context. fromSwitch tells it whether the icon or
     * the row was tapped.
     */
    private void setPasswordSettings(boolean fromSwitch) {

        Intent intent = new Intent(context,
                SetPasswordActivity.class);
        intent.putExtra("issetpassbutton", fromSwitch);
        context.startActivity(intent);
    }

    /**
     * audioSet is passed on as the "audioset" extra: 0 from the source row and 1 from the quality
     * row.
     */
    private void openAudioSet(int audioSet) {
        Intent intent = new Intent(context,
                AudioSetActivity.class);
        intent.putExtra("audioset", audioSet);
        context.startActivity(intent);
    }

    /**
     * Opens the store page for this app's own package name. Any exception, such as no app handling
     * market links, is caught and dropped, so the tap does nothing.
     */
    private void openMarket(){
        // 打开应用市场，跳转到指定页面
        try {
            String packageName = context.getPackageName();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e) {
        }
    }

    //检查更新
    private void checkUpdate(final View anchor) {
        // The request is started from a TaskRunner task, and its result arrives in the HttpClient
        // callback. anchor is the tapped version row, and every snackbar is attached to it.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().get(AppConstants.updateUrl, new HttpClient.Callback() {
                    @Override
                    public void onResponse(int code, String responseMessage) {
                        // A code of 0 or an empty body goes straight to the failure snackbar
                        // without parsing.
                        if (code != 0 && !TextUtils.isEmpty(responseMessage)) {
                            try {
                                AppLog.logInfo(responseMessage+"version");
                                // Malformed JSON or a null bean throws here. The surrounding catch
                                // logs it and shows no snackbar.
                                VersionBean bean = new Gson().fromJson(responseMessage, VersionBean.class);
                                // Only ret 200 counts as a valid answer. Then bean.msg is treated
                                // as the newest version code and compared in handleNewVersion.
                                if (bean.ret!=200) {
                                    AppLog.logInfo("versionret:"+bean.ret);
                                    Snackbar snackbar = Snackbar.make(anchor, R.string.gr, Snackbar.LENGTH_SHORT);
                                    // The snackbar's own text view is recoloured and centred. The
                                    // same styling is repeated for each snackbar in this class.
                                    TextView textView = (TextView) snackbar
                                            .getView().findViewById(com.google.android.material.R.id.snackbar_text);
                                    textView.setTextColor(context.getResources().getColor(R.color.cq));
                                    textView.setGravity(Gravity.CENTER);
                                    snackbar.show();
                                }else {
                                    handleNewVersion(bean.msg,anchor);
                                }
                            } catch (Exception e) {
                                AppLog.logError(e);
                            }
                        }else {
                            Snackbar snackbar = Snackbar.make(anchor, R.string.gr,
                                    Snackbar.LENGTH_SHORT);
                            TextView textView = (TextView) snackbar
                                    .getView().findViewById(
                                            com.google.android.material.R.id.snackbar_text);
                            textView.setTextColor(context.getResources().getColor(R.color.cq));
                            textView.setGravity(Gravity.CENTER);
                            snackbar.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Compares the installed versionCode with the server value. For example, local 12 and server
     * 15 open the update dialog, while 15 and 15, or 16 and 15, show the up-to-date snackbar. A
     * NameNotFoundException is passed up to the catch in checkUpdate.
     */
    private void handleNewVersion(int newVersionCode,View anchor) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        int localVersionCode = packageInfo.versionCode;
        if(localVersionCode >= newVersionCode) {
            Snackbar snackbar = Snackbar.make(anchor, R.string.l4,
                    Snackbar.LENGTH_SHORT);
            TextView textView = (TextView) snackbar
                    .getView().findViewById(
                            com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(AppContext.getContext().getResources().getColor(R.color.cq));
            textView.setGravity(Gravity.CENTER);
            snackbar.show();
        }else {
            if (context == null) {
                return;
            }
            // Confirm opens the store page through openMarket and then dismisses. Cancel only
            // dismisses.
            final CancelableMessageDialog dialog = new CancelableMessageDialog(context);
            dialog.setMessageText(context.getResources().getString(R.string.l6));
            dialog.setOnConfirmClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openMarket();
                    dialog.dismiss();
                }
            });
            dialog.setOnCancelClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setLayout((int) context.getResources().getDimension(R.dimen.g), (int)context.getResources().getDimension(R.dimen.f));
            dialog.show();

        }
    }

    /**
     * enabled selects both the label text and the on or off icon.
     */
    private void showNewRecord(boolean enabled) {
        // There is no null check, so both widgets must already be bound. The label and the icon
        // always change together.
        if (enabled) {
            newRecordText.setText(context.getResources().getString(R.string.jn));
            newRecordIcon.setImageResource(R.drawable.pi);
        } else {
            newRecordText.setText(context.getResources().getString(R.string.jm));
            newRecordIcon.setImageResource(R.drawable.pg);
        }
    }

    /**
     * Opened from the delete-record row. It goes through the application context with the new-task
     * flag.
     */
    private void openDeleteRecord() {
        Intent intent = new Intent(AppContext.getContext(),
                DeleteRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * One value per switch that needs confirmation before it is turned off. onDialogConfirmed
     * handles all seven.
     */
    enum SettDialogEnum{AUTORECORDING,NEWRECORD,MISSEDCALLS,MEMORYBOOSTER,SMARTLOCKER,QUICKNOTES,WIFIOPT}

    /**
     * Only a confirm listener is set, so the setting changes only when the confirm button is
     * pressed. The dialog type is captured and passed to onDialogConfirmed.
     */
    private void showConfirmDialog(String title, String message,
                   final SettingsView.SettDialogEnum dialogType) {
        final TitleMessageDialog dialog = new TitleMessageDialog(context);
        dialog.setTitleText(title);
        dialog.setMessageText(message);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回调执行的代码放这里
                onDialogConfirmed(dialogType);
                dialog.dismiss();

            }
        });
        // Sized to its content, unlike the path and update dialogs, which use fixed dimension
        // resources.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Each case stores the off value first and then redraws its widget from that value, so the
     * screen and storage agree after a confirm.
     */
    private void onDialogConfirmed(SettingsView.SettDialogEnum dialogType) {
        switch (dialogType) {
            case AUTORECORDING:
                PrefsHelper.putBoolean("is_auto_record_enabled", false);
                refreshAutoRecord();
                break;
            case NEWRECORD:
                PrefsHelper.putBoolean("is_record_settings", false);
                showNewRecord(false);
                break;
            case MEMORYBOOSTER:
                AdManager.getInstance().setMemoryBoosterEnabled(false);
                showMemoryBooster(false);
                break;

            case MISSEDCALLS:
                PrefsHelper.putBoolean("missed_calls_reminder", false);
                showMissedCallsReminder(false);
                break;
            case SMARTLOCKER:
                AdManager.getInstance().setSmartLockerEnabled(false);
                showSmartLocker(false);
                break;
            case WIFIOPT:
                AdManager.getInstance().setWifiOptEnabled(false);
                showWifiOpt(false);
                break;
            case QUICKNOTES:
                PrefsHelper.putBoolean("is_notes_type", false);
                showQuickNotes(false);
                break;
        }

    }

    /**
     * Runs the same remove-then-add sequence and toast as createNewsShortcut, but records no
     * tracking event. It shares the same toast instance.
     */
    private void recreateShortcut() {
        try {
            ShortcutHelper.removeShortcut();
        } catch (Exception e) {
            AppLog.error("xyzshortcut 删除快捷方式出错 " + e.getMessage());
        }
        try {
            ShortcutHelper.addShortcut();
        } catch (Exception e) {
            AppLog.error("xyzshortcut 添加快捷方式出错 " + e.getMessage());
        }
        if (toast == null) {
            toast = Toast.makeText(context,"News shortcut icon has been created",Toast.LENGTH_SHORT);
        }else{
            toast.setText("News shortcut icon has been created");
        }
        toast.show();
    }

}
