/*
 * Common base of the app's activities; it adds nothing to AppCompatActivity.
 */
package com.drabeto.callrecorder.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
