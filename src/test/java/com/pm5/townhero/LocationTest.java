/*
 * Tests the location screen in three modes chosen by the "type" extra: picking my location,
 * picking an address, and viewing a fixed place. dragTo moves the screen's map camera and runs
 * pending work, standing in for the user dragging the map before a button is tapped. The first
 * test checks that a picked location is stored in AppPreferences and that a newly created main
 * screen orders its feed from it. The other two launch the screen directly with a hand-built
 * intent.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pm5.townhero.activity.CurrentGpsActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.model.internal.GeoCoderItem;
import com.pm5.townhero.utils.AppPreferences;

import org.junit.Test;

import java.util.List;

import host.Device;

/** M10 the location picker (type 0 my location, 1 an address) and viewer (type 2). */
public class LocationTest extends AppTest {

    /**
     * The place every test picks or shows; the positions are compared against it with a tolerance
     * of 1e-9 degrees.
     */
    private static final LatLng GANGNAM = new LatLng(37.4979, 127.0276);

    /** The picker's map after the user has dragged it to the place. */
    private static GoogleMap dragTo(CurrentGpsActivity picker, LatLng place) {
        GoogleMap map = SearchTest.map(picker, R.id.current_gps_fragment);
        // The camera moves at once, with no animation, so the map centre is the place as soon as
        // idle() has let the screen react.
        map.moveCamera(CameraUpdateFactory.newLatLng(place));
        idle();
        return map;
    }

    @Test
    public void myPickedLocationIsSavedAndTheFeedStartsThere() throws Exception {
        Account seller = signUp("Seller");
        verify(seller);
        MainActivity main = logIn(seller);
        // 0.003 degrees of latitude is about 330 m north of the device (0.003 × ~111 km), so this
        // talent is close to the phone's position.
        registerTalentAt("집 청소", "201", Device.LAT + 0.003, Device.LNG, "0", 20000);
        registerTalentAt("가구 조립", "302", GANGNAM.latitude, GANGNAM.longitude, "0", 30000);
        click(main, R.id.main_page_home);
        ListView feed = main.findViewById(R.id.home_list_view);
        // Three rows are awaited, and row 1 is the one checked: while the feed is centred on the
        // device, the nearby cleaning talent holds it.
        waitFor(() -> feed.getAdapter().getCount() == 3);
        assertEquals("집 청소", HomeTest.text(HomeTest.row(feed, 1), R.id.home_item_subject));
        click(main, R.id.home_gps);
        // The tap only records the intent; the test captures it, pauses the main screen and
        // launches the picker itself from that intent.
        Intent started = nextStarted();
        leave(main);
        CurrentGpsActivity picker = launch(CurrentGpsActivity.class, started);
        assertEquals("내 위치 선택", SearchTest.text(picker.findViewById(R.id.current_gps_actionbar), R.id.include_actionbar_title));
        dragTo(picker, GANGNAM);
        click(picker, R.id.current_gps_select_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(GANGNAM.latitude, AppPreferences.loadGps(app).latitude, 1e-9);
        assertEquals(GANGNAM.longitude, AppPreferences.loadGps(app).longitude, 1e-9);
        // The picker's OK result is handed back to the main screen, as the system would do when
        // the picker closes.
        returnTo(main, started, picker);

        // A fresh main screen builds its feed from the saved location, so the talent registered at
        // Gangnam now takes row 1.
        MainActivity next = launch(MainActivity.class);
        ListView list = next.findViewById(R.id.home_list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("가구 조립", HomeTest.text(HomeTest.row(list, 1), R.id.home_item_subject));
    }

    @Test
    public void anAddressPickReturnsThePlace() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);   // the user said no
        // Type 1 is used while the location permission is refused; the pick still works because
        // the place comes from the dragged map.
        CurrentGpsActivity picker = launch(CurrentGpsActivity.class, new Intent(app, CurrentGpsActivity.class).putExtra("type", 1));
        dragTo(picker, GANGNAM);
        click(picker, R.id.current_gps_select_btn);
        Intent result = shadowOf(picker).getResultIntent();
        // The place comes back as "lat,lng" text joined from the two doubles, for example
        // "37.4979,127.0276".
        assertEquals(GANGNAM.latitude + "," + GANGNAM.longitude, result.getStringExtra("latLng"));
        assertTrue(result.getSerializableExtra("address") instanceof GeoCoderItem);
        // The stored latitude stays exactly 0.0 (delta 0), so an address pick never writes the
        // saved location.
        assertEquals(0.0, AppPreferences.loadGps(app).latitude, 0);
    }

    @Test
    public void theViewerShowsAFixedPlaceWithoutChoosing() {
        CurrentGpsActivity viewer = launch(CurrentGpsActivity.class, new Intent(app, CurrentGpsActivity.class)
                .putExtra("type", 2).putExtra("address", "서울특별시 강남구 역삼동 2층")
                .putExtra("latLng", GANGNAM.latitude + "," + GANGNAM.longitude));
        assertEquals("위치", SearchTest.text(viewer.findViewById(R.id.current_gps_actionbar), R.id.include_actionbar_title));
        assertEquals("서울특별시 강남구 역삼동 2층", text(viewer, R.id.current_gps_address_text));
        assertEquals(View.GONE, viewer.findViewById(R.id.current_gps_select_btn).getVisibility());
        // Dragging the viewer elsewhere leaves its single marker on the given place.
        GoogleMap map = dragTo(viewer, new LatLng(Device.LAT, Device.LNG));
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(GANGNAM.latitude, markers.get(0).getPosition().latitude, 1e-9);

        // The position button recentres the camera on the fixed place, not on the device.
        click(viewer, R.id.current_gps_position_btn);
        idle();
        assertEquals(GANGNAM.latitude, map.getCameraPosition().target.latitude, 1e-9);
    }
}
