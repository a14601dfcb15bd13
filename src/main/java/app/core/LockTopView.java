/*
 * Full-screen password gate that shows either a numeric keypad or a pattern grid, depending on the
 * stored password type. The constructor inflates the layout, hides both input areas and calls
 * setLockType, which reveals one of them and hands the stored password to that widget. A correct
 * entry calls the ConfirmListener, a wrong one changes the title and vibrates, and the keypad's
 * reset or the pattern's back action calls the BackListener. Two methods supply window parameters
 * for adding the view as a system alert window, one non-focusable and one focusable.
 */
package app.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.settings.view.LockViewCircle;
import com.drabeto.callrecorder.modules.settings.view.LockView_New;
import com.drabeto.callrecorder.modules.settings.view.PwdView_New;

public class LockTopView extends LinearLayout {
    private Context context;
    private ViewGroup contentView;
    private TextView titleView;

    private LockView_New patternView;
    private RelativeLayout numberLayout;

    public LockTopView(Context context) {
        super(context);

        // Any exception during inflation or setup is logged and swallowed, so construction never
        // fails, but fields after the failing step stay null.
        try {
            this.context = context;
            contentView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.ca, this);
            titleView = (TextView) contentView.findViewById(R.id.lf);

            patternView = (LockView_New) contentView.findViewById(R.id.lh);

            numberLayout = (RelativeLayout) contentView.findViewById(R.id.lg);

            numberLayout.setVisibility(View.GONE);
            patternView.setVisibility(View.GONE);


            // 1 selects the number keypad and 2 the pattern; 0, the value when nothing is stored,
            // leaves both areas hidden.
            int usingType = PrefsHelper.getInt("password_set_type", 0);


            //根据设置密码的类型,显示密码框.
            setLockType(usingType);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("LockTopView", "TopView.NullPointerException " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LockTopView", "TopView.Exception");
        }


    }


    /**
     * 根据锁屏密码的类型,显示不同的界面.
     */
    public void setLockType(int usingIndex) {

        AppLog.logError("applock", "进入 setLockType方法  usingIndex=" + usingIndex);

        // Values other than 1 and 2 change neither the title nor the visible area.
        switch (usingIndex) {
            case 1:
                titleView.setText(context.getString(R.string.hf));

                showNumberPassword();

                break;
            case 2:
                titleView.setText(context.getString(R.string.gk));

                showPatternPassword();

                break;

            default:
                break;
        }

    }

    /**
     * Read when a callback fires rather than when the widget is set up, so setConfirm may be
     * called after construction and still take effect.
     */
    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        public void onConfirmed();
    }

    public void setConfirm(ConfirmListener confirmListener) {

        this.confirmListener = confirmListener;
    }

    private void showNumberPassword() {
        numberLayout.setVisibility(View.VISIBLE);
        // removeAllViews drops any earlier keyboard, so calling this again still leaves exactly
        // one keypad in the layout.
        numberLayout.removeAllViews();

        final NumberKeyboard keyboard = NumberKeyboard.create();
        numberLayout.addView(keyboard.createView());
        keyboard.setConfirmMode(true);
        // Falls back to an empty string when no number has been stored.
        keyboard.setPassword(PrefsHelper.getString("password_number", ""));
        keyboard.setListener(new PwdView_New.PinListener() {
            @Override
            public void onFirstPin(String firstPin) {
            }

            @Override
            public void onPinConfirmed(String pin) {
            }

            @Override
            public void onPinChecked(boolean isCorrect, long costTime) {
                AppLog.logDebug("applock", "isconfirm:" + isCorrect);
                // Only onPinChecked and onReset act; the other keypad callbacks are left empty.
                if (isCorrect) {
                    AppLog.logDebug("applock", "isCounfirm:" + (confirmListener == null));
                    if (confirmListener != null) {
                        confirmListener.onConfirmed();
                    }
                } else {
                    titleView.setText(context.getString(R.string.gs));
                    vibrate();
                }
            }

            @Override
            public void onPinMismatch(String firstPin, String secondPin) {

            }

            @Override
            public void onReset() {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
    }

    private void showPatternPassword() {
        numberLayout.setVisibility(GONE);
        patternView.setVisibility(VISIBLE);
        AppLog.logError("qgl", "把手势锁设置为 VISIBLE");
        patternView.setIsExistPwd(true);
        // Falls back to an empty string when no pattern has been stored.
        patternView.setPwdValue(PrefsHelper.getString("password_patter", ""));

        patternView.setListener(new LockViewCircle.LockViewListener() {
            @Override
            public void onPatternChecked(boolean isCorrect, String pin) {

            }

            @Override
            public void onPatternDrawn(String pattern) {

            }

            @Override
            public void onPatternBack() {
                if (backListener != null) {
                    backListener.onBack();
                }
            }


            @Override
            public void onPatternCleared() {
            }

            // A failed pattern gets the same feedback as a wrong number: the title changes and the
            // device vibrates.
            @Override
            public void onPatternError(String pin, long time) {
                titleView.setText(context.getString(R.string.gt));
                vibrate();
            }

            @Override
            public void onPatternConfirmed(String pattern) {
                if (confirmListener != null) {
                    confirmListener.onConfirmed();
                }
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        return super.dispatchKeyEvent(event);
    }


    /**
     * 获取View的布局参数
     */
    public WindowManager.LayoutParams getViewLayoutParams() {
        // MATCH_PARENT in both directions, TYPE_SYSTEM_ALERT and the keyguard flags make this
        // window cover the screen over other apps and over the lock screen. FLAG_NOT_FOCUSABLE
        // means it never takes input focus, so key events go to the windows beneath it.
        // TYPE_SYSTEM_ALERT needs the overlay permission.
        WindowManager.LayoutParams mSurfaceLayout = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, PixelFormat.TRANSLUCENT);

        // 设置屏幕方向
        mSurfaceLayout.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Top-left gravity with zero offsets pins the full-size window to the screen's origin.
        mSurfaceLayout.gravity = Gravity.LEFT | Gravity.TOP;
        mSurfaceLayout.x = 0;
        mSurfaceLayout.y = 0;

        return mSurfaceLayout;

    }

    /**
     * Same as getViewLayoutParams, but without FLAG_NOT_FOCUSABLE and with
     * FLAG_HARDWARE_ACCELERATED, so the window can take focus and key input.
     */
    public WindowManager.LayoutParams getFocusableViewLayoutParams() {
        WindowManager.LayoutParams mSurfaceLayout = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, PixelFormat.TRANSLUCENT);

        // 设置屏幕方向
        mSurfaceLayout.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mSurfaceLayout.gravity = Gravity.LEFT | Gravity.TOP;
        mSurfaceLayout.x = 0;
        mSurfaceLayout.y = 0;

        return mSurfaceLayout;

    }

    /**
     * Like confirmListener, read only when the back action fires, so setBack may follow
     * construction.
     */
    private BackListener backListener;

    public interface BackListener {
        public void onBack();
    }

    public void setBack(BackListener backListener) {
        this.backListener = backListener;
    }

    private void vibrate() {
        // A one-shot vibration of 500 ms; the platform requires the VIBRATE permission for it.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500L);
    }

}
