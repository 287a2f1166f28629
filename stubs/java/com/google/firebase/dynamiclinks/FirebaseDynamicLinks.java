// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (firebase-dynamic-links,
// pre-AndroidX): not served here, and links are resolved by Firebase's servers through Google
// Play services. Own code written from the app's calls (getInstance().getDynamicLink(Intent)).
//
// A dynamic link reaches the app as the data Uri of the intent that opened it, so the task
// succeeds with that Uri as the link; an intent without data gives null (no link). Listeners are
// called on the main thread after the current message, as a real task completes later.
package com.google.firebase.dynamiclinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        PendingDynamicLinkData data = null;
        if (intent != null && intent.getData() != null) {
            data = new PendingDynamicLinkData(intent.getData());
        }
        return new SucceededTask(data);
    }

    /** A task that has succeeded with its result; it never fails. */
    private static class SucceededTask extends Task<PendingDynamicLinkData> {
        private final PendingDynamicLinkData result;

        SucceededTask(PendingDynamicLinkData result) {
            this.result = result;
        }

        @Override
        public Task<PendingDynamicLinkData> addOnSuccessListener(final Activity activity,
                final OnSuccessListener<? super PendingDynamicLinkData> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // An activity-scoped listener is dropped once its activity is gone.
                    if (activity == null || !activity.isDestroyed()) {
                        listener.onSuccess(result);
                    }
                }
            });
            return this;
        }

        @Override
        public Task<PendingDynamicLinkData> addOnFailureListener(Activity activity, OnFailureListener listener) {
            return this;
        }
    }
}
