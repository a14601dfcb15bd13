// Stand-in for the game SDK's GameActivity: a plain screen that says so.
package com.solid.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Stand-in for the game SDK: no games here.");
        setContentView(text);
    }
}
