/*
 * Only runs the framework onCreate and sets no content view. The click listener field it holds has
 * an empty body.
 */
package com.pm5.townhero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class HelpRequestInputActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
}
