/*
 * The host (stubs/server): a plain stand-in for the phone's geocoding service, which Robolectric
 * leaves empty. getFromLocation answers the address of the neighbourhood centre nearest to the
 * coordinates asked, from a small table of places, in the form a Korean phone gives it
 * ("대한민국 서울특별시 중구 명동", the dong as thoroughfare).
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class Geocoding {

    /** {address line, lat, lng} of each neighbourhood centre. */
    private static final Object[][] PLACES = {
            {"대한민국 서울특별시 중구 명동", 37.5637, 126.9830},
            {"대한민국 서울특별시 강남구 역삼동", 37.4999, 127.0374},
            {"대한민국 서울특별시 송파구 잠실동", 37.5087, 127.0832},
            {"대한민국 서울특별시 마포구 서교동", 37.5551, 126.9196},
            {"대한민국 서울특별시 영등포구 여의도동", 37.5219, 126.9245},
            {"대한민국 경기도 성남시 분당구 정자동", 37.3595, 127.1086},
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Object[] nearest = PLACES[0];
        for (Object[] p : PLACES) {
            if (squared(p, latitude, longitude) < squared(nearest, latitude, longitude)) nearest = p;
        }
        String line = (String) nearest[0];
        Address a = new Address(Locale.KOREA);
        a.setAddressLine(0, line);
        a.setThoroughfare(line.substring(line.lastIndexOf(' ') + 1));
        List<Address> found = new ArrayList<>();
        found.add(a);
        return found;
    }

    private static double squared(Object[] place, double latitude, double longitude) {
        double dLat = (Double) place[1] - latitude;
        double dLng = ((Double) place[2] - longitude) * Math.cos(Math.toRadians(latitude));
        return dLat * dLat + dLng * dLng;
    }
}
