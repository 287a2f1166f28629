/*
 * Part of the backend replacement (stubs/server): positions as the app sends them ("lat,lng")
 * and distances between them.
 */
package backend;

final class Geo {

    private Geo() {
    }

    /** "37.5,127.0" → {37.5, 127.0}; null for anything else (including "0.0,0.0": no fix yet). */
    static double[] parse(String latLng) {
        if (latLng == null) return null;
        String[] p = latLng.split(",");
        if (p.length != 2) return null;
        try {
            double lat = Double.parseDouble(p[0].trim());
            double lng = Double.parseDouble(p[1].trim());
            if (lat == 0 && lng == 0) return null;
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres; 0 when either end is unknown. */
    static double metres(double[] a, double[] b) {
        if (a == null || b == null) return 0;
        double r = 6371000;
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
