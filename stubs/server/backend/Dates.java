/*
 * Part of the backend replacement (stubs/server): every date the app parses is
 * yyyy-MM-dd'T'HH:mm:ss (fixed width, no zone); "2078-12-31T00:00:00" means "not yet".
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Dates {

    static final String NOT_YET = "2078-12-31T00:00:00";

    private Dates() {
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(d);
    }

    /** The app sends dates as "yyyy-MM-dd HH:mm"; null when it can't be read. */
    static Date parseSent(String s) {
        if (s == null) return null;
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat p = new SimpleDateFormat(f, Locale.ROOT);
                p.setLenient(false);
                return p.parse(s.trim());
            } catch (ParseException e) {
                // next form
            }
        }
        return null;
    }
}
