/*
 * Receives each FcmData that FCMMsgService passes to its registered listeners.
 */
package com.pm5.townhero.listener;

import com.pm5.townhero.model.internal.FcmData;

public interface FcmDataCallback {
    void onFcmData(FcmData data);
}
