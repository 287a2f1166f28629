// Stand-in for com.gun0912.tedpermission.PermissionListener (TedPermission 2.x): only 3.x is
// served, and its listener takes a List where the app's (2.x) takes an ArrayList. Own code
// written from the app's use.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
