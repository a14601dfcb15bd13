/*
 * Builds a keypad with ten digit keys plus clear and delete keys around a PwdView_New and forwards
 * each key press to it. create returns a fresh object. createView must run before any other
 * method, because it inflates the layout and assigns the pwdView that setConfirmMode, setPassword,
 * setListener and clear write to. One shared KeyClickListener turns each key's view id into a
 * digit or an action on that widget.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.modules.settings.view.PwdView_New;

public class NumberKeyboard {
    private PwdView_New pwdView;
    private RelativeLayout container;

    private TextView digit0;
    private TextView digit1;
    private TextView digit2;
    private TextView digit3;
    private TextView digit4;
    private TextView digit5;
    private TextView digit6;
    private TextView digit7;
    private TextView digit8;
    private TextView digit9;

    private ImageView clearButton;
    private ImageView deleteButton;

    private View rootView;

    /**
     * The private constructor leaves create as the only way to get an instance.
     */
    private NumberKeyboard() {
    }

    public static NumberKeyboard create() {
        return new NumberKeyboard();
    }

    public View createView() {
        // Inflated with the context from AppContext rather than a caller's context, with no
        // parent, so the caller must add the returned view itself, as LockTopView does.
        rootView = View.inflate(AppContext.getContext(), R.layout.ew, null);

        pwdView = (PwdView_New) rootView.findViewById(R.id.zf);

        container = rootView.findViewById(R.id.zd);

        digit0 = rootView.findViewById(R.id.m0);
        digit1 = rootView.findViewById(R.id.ls);
        digit2 = rootView.findViewById(R.id.lq);
        digit3 = rootView.findViewById(R.id.p3);
        digit4 = rootView.findViewById(R.id.mk);
        digit5 = rootView.findViewById(R.id.ms);
        digit6 = rootView.findViewById(R.id.p4);
        digit7 = rootView.findViewById(R.id.n6);
        digit8 = rootView.findViewById(R.id.n9);
        digit9 = rootView.findViewById(R.id.p5);


        clearButton = rootView.findViewById(R.id.p6);
        deleteButton = rootView.findViewById(R.id.p7);


        // One listener serves all twelve keys and tells them apart by view id.
        KeyClickListener keyClickListener = new KeyClickListener();

        digit0.setOnClickListener(keyClickListener);
        digit1.setOnClickListener(keyClickListener);
        digit2.setOnClickListener(keyClickListener);
        digit3.setOnClickListener(keyClickListener);
        digit4.setOnClickListener(keyClickListener);
        digit5.setOnClickListener(keyClickListener);
        digit6.setOnClickListener(keyClickListener);
        digit7.setOnClickListener(keyClickListener);
        digit8.setOnClickListener(keyClickListener);
        digit9.setOnClickListener(keyClickListener);


        clearButton.setOnClickListener(keyClickListener);
        deleteButton.setOnClickListener(keyClickListener);

        return rootView;
    }

    /**
     * Sets the widget's pwdExists field; LockTopView passes true together with the stored number.
     */
    public void setConfirmMode(boolean isConfirmMode) {
        pwdView.pwdExists = isConfirmMode;
    }

    public void setPassword(String password) {
        pwdView.savedPwd = password;
    }

    public void setListener(PwdView_New.PinListener listener) {
        pwdView.setListener(listener);
    }

    public void clear() {
        pwdView.clearAll();
    }

    /**
     * An inner class so that it can reach the enclosing keyboard's pwdView.
     */
    class KeyClickListener implements View.OnClickListener {

        private KeyClickListener() {
        }

        @Override
        public void onClick(View v) {
            AppLog.logDebug("locknumber", "v:");


            // Each case id must match the one looked up for that digit in createView; if a layout
            // id changes, both places must change. Example: a tap on the view bound as digit5
            // arrives with id ms and calls inputDigit(5). Other ids are ignored.
            switch (v.getId()) {
                case R.id.m0:
                    AppLog.logDebug("locknumber", "tv0");
                    pwdView.inputDigit(0);
                    break;
                case R.id.ls:
                    AppLog.logDebug("locknumber", "tv1");
                    pwdView.inputDigit(1);
                    break;
                case R.id.lq:
                    AppLog.logDebug("locknumber", "tv2");
                    pwdView.inputDigit(2);
                    break;
                case R.id.p3:
                    AppLog.logDebug("locknumber", "tv3");
                    pwdView.inputDigit(3);
                    break;
                case R.id.mk:
                    AppLog.logDebug("locknumber", "tv4");
                    pwdView.inputDigit(4);
                    break;
                case R.id.ms:
                    AppLog.logDebug("locknumber", "tv5");
                    pwdView.inputDigit(5);
                    break;
                case R.id.p4:
                    AppLog.logDebug("locknumber", "tv6");
                    pwdView.inputDigit(6);
                    break;
                case R.id.n6:
                    AppLog.logDebug("locknumber", "tv7");
                    pwdView.inputDigit(7);
                    break;
                case R.id.n9:
                    AppLog.logDebug("locknumber", "tv8");
                    pwdView.inputDigit(8);
                    break;
                case R.id.p5:
                    AppLog.logDebug("locknumber", "tv9");
                    pwdView.inputDigit(9);
                    break;
                // The clear key resets the whole entry, while the delete key removes one digit.
                case R.id.p6:
                    pwdView.reset();
                    break;
                case R.id.p7:
                    pwdView.deleteDigit();
                    break;
                default:
                    break;
            }

        }
    }
}
