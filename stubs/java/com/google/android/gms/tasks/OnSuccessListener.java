// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Google Play services Tasks; the
// pre-AndroidX AAR is not served here). Own code written from the app's calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
