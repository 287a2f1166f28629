/*
 * Latitude and longitude as doubles, both 0.0 until assigned.
 */
package com.pm5.townhero.model.internal;

public class LatestGps {
    public double latitude;
    public double longitude;
}
