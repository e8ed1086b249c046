/*
 * Relays a tap into the app: copies every extra of the incoming intent onto a new intent for
 * WelcomeUI, adds isPush set to true, starts it and finishes itself at once.
 */
package com.jaltavo.xiaotemai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltavo.xiaotemai.ui.activity.WelcomeUI;

/**
 * 通知栏点击的落地页：带着推送内容打开应用
 */
public class BlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, WelcomeUI.class);
        intent.putExtras(getIntent());
        intent.putExtra("isPush", true);
        startActivity(intent);
        finish();
    }
}
