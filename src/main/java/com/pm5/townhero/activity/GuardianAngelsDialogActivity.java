/*
 * Shows the dialog_angels_meeting layout and nothing else, as a plain Activity rather than a
 * BaseActivity.
 */
package com.pm5.townhero.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pm5.townhero.R;

//가디언 에인절 미팅 다이얼로그 화면
public class GuardianAngelsDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_angels_meeting);
    }


}
