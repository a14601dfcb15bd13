/*
 * Collects a four-digit PIN one digit at a time and shows its progress in four dot images added to
 * this layout. When pwdExists is true, inputDigit checks a full entry against savedPwd and reports
 * through onPinChecked. Otherwise it takes a first entry and then a confirmation, reporting
 * onFirstPin and then onPinConfirmed or onPinMismatch. After each full entry input is locked, and
 * a delayed handler message unlocks it and resets the dots. The listener is called without a null
 * check, so it must be set before a fourth digit or a reset.
 */
package com.drabeto.callrecorder.modules.settings.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.call.recorder.pro.R;

import java.util.ArrayList;

import app.core.AppLog;

public class PwdView_New extends LinearLayout {
    private Context context;
    /**
     * Holds the entry in check mode, or the first entry in set mode, where it keeps all four
     * digits until the entries match or reset clears it.
     */
    private StringBuilder firstPwd;
    private StringBuilder secondPwd;
    private ArrayList<ImageView> dotViews;
    private PinListener listener;
    public String savedPwd;
    public boolean pwdExists;

    /**
     * Set after each full entry and cleared by the handler. While it is set, inputDigit drops
     * digits, but deleteDigit and reset still act.
     */
    private boolean inputLocked;

    public void setListener(PinListener listener) {
        this.listener = listener;
    }

    /**
     * Bound to the looper of the thread that builds the view. Every message, whatever its what
     * value, unlocks input and turns all dots back to hb. The Runnable posted in init runs on its
     * own and does not reach handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            inputLocked = false;
            resetDots();
        }
    };

    public PwdView_New(Context context) {
        this(context, null);
    }

    public PwdView_New(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwdView_New(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        setGravity(Gravity.NO_GRAVITY);
        firstPwd = new StringBuilder();
        secondPwd = new StringBuilder();
        dotViews = new ArrayList<>();
        // Until this runs 500 ms later dotViews is empty, which is why fillDots and deleteDigit
        // check its size.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addDots();
            }
        }, 500);
    }

    public void inputDigit(int number) {
        AppLog.logDebug("locknumber", "number:" + number);
        if (!inputLocked) {
            AppLog.logDebug("locknumber", "isExistPwd:" + pwdExists);
            if (pwdExists) {
                AppLog.logDebug("locknumber", "firstPwd.length():" + firstPwd.length());
                if (firstPwd.length() < 4) {
                    firstPwd.append(number);
                    fillDots(firstPwd.length());
                    if (firstPwd.length() == 4) {
                        boolean result = firstPwd.toString().equals(savedPwd);
                        long currentTimeStamp = System.currentTimeMillis();
                        listener.onPinChecked(result, currentTimeStamp);
                        // Cleared at once so the next attempt starts empty; the dots stay filled
                        // until the handler message 1000 ms later.
                        firstPwd.delete(0, firstPwd.length());
                        inputLocked = true;
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            } else {
                AppLog.logDebug("locknumber", "firstPwd.length():" + firstPwd.length());
                // Example: digits 1,2,3,4 fill firstPwd and fire onFirstPin("1234"). Because
                // firstPwd stays at four, the next digits 1,2,3,4 go to secondPwd and fire
                // onPinConfirmed("1234").
                if (firstPwd.length() < 4) {
                    firstPwd.append(number);
                    fillDots(firstPwd.length());
                    if (firstPwd.length() == 4) {

                        listener.onFirstPin(firstPwd.toString());
                        inputLocked = true;
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                } else if (secondPwd.length() < 4) {
                    secondPwd.append(number);
                    fillDots(secondPwd.length());
                    if (secondPwd.length() == 4) {
                        inputLocked = true;
                        handler.sendEmptyMessageDelayed(0, 500);
                        // On a mismatch only secondPwd is cleared, so the next four digits are
                        // checked again against the same first entry.
                        if (firstPwd.toString().equals(secondPwd.toString())) {
                            listener.onPinConfirmed(firstPwd.toString());
                            clearAll();
                        } else {
                            listener.onPinMismatch(firstPwd.toString(), secondPwd.toString());
                            clearSecondPwd();
                        }
                    }
                }
            }
        }
    }

    public void deleteDigit() {
        // index ends as the position of the removed digit, which is the dot to turn back to hb.
        // Example: firstPwd "123" with an empty secondPwd drops '3' and resets dot 2, while
        // firstPwd "1234" with secondPwd "56" drops '6' and resets dot 1.
        int index = 0;
        if (firstPwd.length() < 4 && secondPwd.length() == 0) {
            if (firstPwd.length() == 0) {
                return;
            }
            firstPwd.deleteCharAt(firstPwd.length() - 1);
            index = firstPwd.length();
        }
        if (firstPwd.length() == 4) {
            if (secondPwd.length() == 0) {
                return;
            }
            secondPwd.deleteCharAt(secondPwd.length() - 1);
            index = secondPwd.length();
        }
        AppLog.logError("qgl","imagelist="+dotViews.size());
        if(dotViews.size()>0) {
            dotViews.get(index).setImageResource(R.drawable.hb);
        }

    }

    public void reset() {
        // firstPwd's length is never negative, so with an empty secondPwd the first entry is
        // cleared and the next check sees length zero. With a non-empty secondPwd only the
        // confirmation is cleared.
        if (firstPwd.length() >= 0 && secondPwd.length() == 0) {
            firstPwd.delete(0, firstPwd.length());
        }
        if (firstPwd.length() == 4 && secondPwd.length() >= 0) {
            secondPwd.delete(0, secondPwd.length());
        }
        resetDots();
        listener.onReset();
    }

    public void clearSecondPwd() {
        secondPwd.delete(0, secondPwd.length());
    }

    public void clearAll() {
        firstPwd.delete(0, firstPwd.length());
        secondPwd.delete(0, secondPwd.length());
    }

    private void addDots() {
        for (int i = 0; i < 4; i++) {
            ImageView img = new ImageView(context);
            img.setImageResource(R.drawable.hb);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.leftMargin = 48;
            }
            img.setLayoutParams(params);
            dotViews.add(img);
            addView(img);
        }
    }

    private void resetDots() {
        if (dotViews != null) {
            for (int i = 0; i < dotViews.size(); i++) {
                dotViews.get(i).setImageResource(R.drawable.hb);
            }
        }
    }

    private void fillDots(int index) {
        AppLog.logDebug("locknumber", "index:" + index);
        if (dotViews != null && dotViews.size() != 0) {
            AppLog.logDebug("locknumber", "imageList:" + dotViews.size());
            for (int i = 0; i < index; i++) {
                dotViews.get(i).setImageResource(R.drawable.h_);
            }
        }
    }

    public interface PinListener {

        void onReset();

        void onFirstPin(String pin);

        void onPinMismatch(String first, String second);

        void onPinChecked(boolean match, long currentTimeStamp);

        void onPinConfirmed(String pin);

    }
}
