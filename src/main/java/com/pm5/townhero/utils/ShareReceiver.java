/*
 * Broadcast receiver that logs each received intent, then compares its action with "shareTalent".
 */
package com.pm5.townhero.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareReceiver extends BroadcastReceiver {
    private String tag = this.getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo(tag, 0, "Data : " + intent.toString());

        if(intent.getAction().equals("shareTalent")) {
        }
    }
}
