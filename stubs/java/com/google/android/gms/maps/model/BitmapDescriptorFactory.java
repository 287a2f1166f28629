// Stand-in for Google Maps (play-services-maps), which needs Google Play services on a device: it
// renders nothing, but keeps the camera, markers and listeners so the app's map code runs.
// BitmapDescriptorFactory: marker images from a drawable resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }
}
