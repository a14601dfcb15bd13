package com.drabeto.callrecorder.modules.mainscreen.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.modules.mainscreen.fragment.AllcallFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.FavoriteFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.IncallFragment;
import com.drabeto.callrecorder.modules.mainscreen.fragment.OutcallFragment;
import com.drabeto.callrecorder.modules.mainscreen.widget.RecorderTabLayout;
import com.drabeto.callrecorder.modules.settings.view.SettingsView;

import java.util.ArrayList;
import java.util.List;

import app.core.AppLog;
import app.core.LockTopView;
import app.core.PrefsHelper;

/**
 * Home screen: the four record lists (All, Incoming, Outgoing, Favourites) in a pager under the
 * tab strip, and the settings page. The extra to_main_settings = 2 opens the settings page.
 */
public class MainActivity extends BaseActivity {

    /**
     * The page number RecordService and CallFinishActivity send in to_main_settings.
     */
    static final int PAGE_SETTINGS = 2;

    /**
     * The open main screen, so a bulk upload running elsewhere can reach its lists.
     */
    private static MainActivity current;

    private RecorderTabLayout tabLayout;
    private ViewPager viewPager;
    private View recordsLayout;
    private FrameLayout settingsLayout;
    private TextView recordsNav;
    private TextView settingsNav;

    /**
     * Every list fragment registers here; all of them hear when a bulk upload starts and ends.
     */
    private List<OnUploadingChangedListener> uploadingListeners = new ArrayList<>();

    public interface OnUploadingChangedListener {
        void onUploadingChanged(boolean isUploading);
    }

    /**
     * Listeners are only added, never removed, and live as long as this activity.
     */
    public void setOnUploadingChangedListener(OnUploadingChangedListener listener) {
        uploadingListeners.add(listener);
    }

    /**
     * Tells the lists of the open main screen that a bulk upload started (true) or ended (false).
     * May be called from any thread; the lists hear it on the main thread.
     */
    public static void notifyUploadingChanged(final boolean isUploading) {
        // current is read once into a local, so an onDestroy clearing it cannot null it between
        // the check and the post.
        final MainActivity activity = current;
        if (activity == null) {
            // With no main screen open, the change is dropped, not queued.
            return;
        }
        // Runs at once when already on the main thread; otherwise it is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registration must also happen on the main thread, or this loop could see the
                // list change under it.
                for (OnUploadingChangedListener listener : activity.uploadingListeners) {
                    listener.onUploadingChanged(isUploading);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("MainActivity");
        setContentView(R.layout.activity_main);
        current = this;
        // The demo recording shows the date of the first start.
        if (PrefsHelper.getLong("set_demo_times", 0) == 0) {
            // Written only while the stored value is 0, so it keeps the time of the very first
            // start.
            PrefsHelper.putLong("set_demo_times", System.currentTimeMillis());
        }

        tabLayout = (RecorderTabLayout) findViewById(R.id.main_tabs);
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        recordsLayout = findViewById(R.id.main_records);
        settingsLayout = (FrameLayout) findViewById(R.id.main_settings);
        recordsNav = (TextView) findViewById(R.id.main_nav_records);
        settingsNav = (TextView) findViewById(R.id.main_nav_settings);

        // Page i lists query code i: 0 all, 1 incoming, 2 outgoing, 3 favourites.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new AllcallFragment();
                    case 1:
                        return new IncallFragment();
                    case 2:
                        return new OutcallFragment();
                    // The default covers page 3. getCount keeps positions within 0 to 3.
                    default:
                        return new FavoriteFragment();
                }
            }

            @Override
            public int getCount() {
                // Must match the cases above. The tab strip takes its tabs from this pager.
                return 4;
            }
        });
        // All four lists stay alive, so each is registered for the upload state.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        // The settings page is built once per activity. onResume refreshes its values.
        settingsLayout.addView(SettingsView.getInstance().createView(this));

        recordsNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings(false);
            }
        });
        settingsNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings(true);
            }
        });
        // Any other value, including a missing extra (0), opens the record lists.
        showSettings(getIntent().getIntExtra("to_main_settings", 0) == PAGE_SETTINGS);
        // While a lock password is set, the lock screen covers the app until it is entered; its
        // back action leaves the app.
        if (PrefsHelper.getBoolean("password_type", false)) {
            // The lock view is added to the window manager, so it lies above the activity's own
            // content.
            final WindowManager windowManager = getWindowManager();
            final LockTopView lockTopView = new LockTopView(this);
            lockTopView.setConfirm(new LockTopView.ConfirmListener() {
                @Override
                public void onConfirmed() {
                    // Only the overlay goes; the activity stays open.
                    windowManager.removeView(lockTopView);
                }
            });
            lockTopView.setBack(new LockTopView.BackListener() {
                @Override
                public void onBack() {
                    // Removed before finish, because a view added to the WindowManager is not
                    // removed along with the activity.
                    windowManager.removeView(lockTopView);
                    finish();
                }
            });
            // Runs on every onCreate, so the lock returns each time this screen is created.
            windowManager.addView(lockTopView, lockTopView.getViewLayoutParams());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings screens change preferences and return here.
        SettingsView.getInstance().refresh();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so an older instance being destroyed does not
        // clear a newer one.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void showSettings(boolean show) {
        recordsLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        settingsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // 122 << 24 | 0xffffff is 0x7AFFFFFF: white at alpha 122 of 255, about 48% opaque, for the
        // nav item not shown.
        recordsNav.setTextColor(show ? 122 << 24 | 0xffffff : Color.WHITE);
        settingsNav.setTextColor(show ? Color.WHITE : 122 << 24 | 0xffffff);
    }
}
