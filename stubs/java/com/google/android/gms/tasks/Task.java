// Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks). The pre-AndroidX
// play-services-tasks AAR is not served here, and the library belongs to Google Play services on
// a device. Own code written from the app's calls: only the two listener methods IntroActivity
// uses. The stand-ins that hand out a Task (FirebaseDynamicLinks) subclass it.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    /** The listener is called on the main thread once the task has succeeded. */
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

    /** The listener is called on the main thread if the task fails. */
    public abstract Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener);
}
