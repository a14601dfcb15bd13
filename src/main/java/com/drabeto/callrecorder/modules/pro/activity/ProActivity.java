package com.drabeto.callrecorder.modules.pro.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.base.BaseActivity;
import com.drabeto.callrecorder.modules.billing.IabBroadcastReceiver;
import com.drabeto.callrecorder.modules.billing.IabException;

import app.core.AppLog;
import app.core.IabResult;
import app.core.PrefsHelper;
import app.core.ProChecker;

/**
 * What Pro gives, and the buy button. is_pro_type is stored only when billing answers that Pro is
 * paid; otherwise the billing result's message is shown. A purchases-updated broadcast from the
 * store asks billing again.
 */
public class ProActivity extends BaseActivity implements IabBroadcastReceiver.OnReceiveListener {

    private IabBroadcastReceiver purchasesReceiver;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("ProActivity");
        setContentView(R.layout.activity_pro);
        buyButton = (Button) findViewById(R.id.pro_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchase();
                } catch (IabException e) {
                    AppLog.logDebug("billing", e.getMessage());
                    // The user sees billing's result message; the exception's own message only
                    // goes to the log.
                    Toast.makeText(ProActivity.this, e.getResult().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        purchasesReceiver = new IabBroadcastReceiver(this);
        // Registered for the activity's whole life; onDestroy unregisters it.
        registerReceiver(purchasesReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
        // Shows the stored state at once. Billing is asked only on a button tap or a broadcast.
        showProState();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(purchasesReceiver);
        super.onDestroy();
    }

    /**
     * Asks billing whether Pro is paid and stores it; throws with billing's result when it is not.
     */
    private void purchase() throws IabException {
        // Any false answer is reported as billing unavailable, whatever the cause.
        if (!ProChecker.isPro()) {
            throw new IabException(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not available");
        }
        // Stored before showProState, which reads the preference back.
        PrefsHelper.putBoolean("is_pro_type", true);
        showProState();
    }

    @Override
    public void notifyReceived() {
        // Only ever sets is_pro_type to true here; a broadcast never clears it.
        if (ProChecker.isPro()) {
            PrefsHelper.putBoolean("is_pro_type", true);
        }
        showProState();
    }

    private void showProState() {
        boolean isPro = PrefsHelper.getBoolean("is_pro_type", false);
        // Once Pro is stored, the button stays disabled.
        buyButton.setEnabled(!isPro);
        buyButton.setText(isPro ? R.string.pro_done : R.string.pro_buy);
    }
}
