/*
 * Part of the backend replacement (stubs/server): the map / list search (GET api/Talent?... and
 * api/HelpReq?...): the filters the search screen sends, the radius it sees (widened for a loop
 * search until something lies within it), the order, and the map zoom that fits the radius.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Search {

    private Search() {
    }

    /** Where the search looks from: the map centre (schLatLng), else the device's fix. */
    static double[] centre(Api.Call c) {
        double[] at = Geo.parse(c.q("schLatLng"));
        return at != null ? at : c.latLng();
    }

    /** True when the item fits the categories ("c1>c2,c1>0"; none = all) and the keyword (none = all). */
    static boolean fits(Api.Call c, String cateNo1, String cateNo2, String... texts) {
        String cates = Members.value(c.q("schCate"));
        boolean inCategory = cates.isEmpty() || cates.equals("null");
        for (String entry : cates.split(",")) {
            String[] p = entry.split(">");
            if (p.length == 2 && p[0].trim().equals(cateNo1) && (p[1].trim().equals("0") || p[1].trim().equals(cateNo2))) {
                inCategory = true;
            }
        }
        String keyword = Members.value(c.q("schKeyword")).toLowerCase(Locale.ROOT);
        boolean hasKeyword = keyword.isEmpty() || keyword.equals("null");
        for (String t : texts) hasKeyword |= t.toLowerCase(Locale.ROOT).contains(keyword);
        return inCategory && hasKeyword;
    }

    /**
     * The answer to a search: the rows (each with its "distance" in metres from the centre) that lie
     * within schDistance — with loop=true the radius doubles until one does — ordered by schSort
     * (distance, Review, price), with googleMapZoomLevel for that radius beside them, also when
     * nothing is found (failed).
     */
    static JsonObject answer(Api.Call c, List<JsonObject> rows) {
        double radius = number(c.q("schDistance"));
        if (radius <= 0) radius = Double.MAX_VALUE;
        if ("true".equals(c.q("loop")) && !rows.isEmpty()) {
            radius = Math.max(radius == Double.MAX_VALUE ? 0 : radius, 1000);
            while (within(rows, radius).isEmpty()) radius *= 2;
        }
        List<JsonObject> found = within(rows, radius);
        Comparator<JsonObject> nearest = Comparator.comparingDouble(r -> number(r.get("distance").getAsString()));
        String sort = Members.value(c.q("schSort"));
        if (sort.equals("Review")) {
            found.sort(Comparator.<JsonObject>comparingDouble(r -> -number(r.get("reviewAvgPoint").getAsString())).thenComparing(nearest));
        } else if (sort.equals("price")) {
            found.sort(Comparator.<JsonObject>comparingDouble(r -> number(r.get("price").getAsString())).thenComparing(nearest));
        } else {
            found.sort(nearest);
        }
        JsonObject result = found.isEmpty() ? Api.failed("검색 결과가 없습니다.") : Api.ok(found);
        result.addProperty("googleMapZoomLevel", zoom(radius, centre(c)));
        return result;
    }

    private static List<JsonObject> within(List<JsonObject> rows, double radius) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (number(r.get("distance").getAsString()) <= radius) out.add(r);
        return out;
    }

    /**
     * The zoom at which a phone's map (360 dp wide) shows the radius as the search screen measures
     * it (its visible width / 1.5), between the map's 7 and 18.
     */
    private static String zoom(double radius, double[] at) {
        double lat = at == null ? 37.5 : at[0];
        double zoom = radius == Double.MAX_VALUE ? 7
                : Math.log(156543.03392 * Math.cos(Math.toRadians(lat)) * 360 / (radius * 1.5)) / Math.log(2);
        return String.format(Locale.ROOT, "%.1f", Math.max(7, Math.min(18, zoom)));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
