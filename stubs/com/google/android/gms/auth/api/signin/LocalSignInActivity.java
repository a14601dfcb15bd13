package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.call.recorder.pro.R;

/**
 * Stands in for Google's sign-in screen: the user types an e-mail address (no password) and the
 * screen returns RESULT_OK with it, which Auth.GoogleSignInApi turns into the signed-in account.
 */
public class LocalSignInActivity extends Activity {
    static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        final EditText emailEdit = (EditText) findViewById(R.id.sign_in_email);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    emailEdit.setError(getString(R.string.sign_in_email_hint));
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email));
                finish();
            }
        });
    }

    public static GoogleSignInResult resultFrom(Intent data) {
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL)));
    }
}
