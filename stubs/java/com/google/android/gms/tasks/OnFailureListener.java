// Stand-in for com.google.android.gms.tasks.OnFailureListener (Google Play services Tasks; the
// pre-AndroidX AAR is not served here). Own code written from the app's calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
