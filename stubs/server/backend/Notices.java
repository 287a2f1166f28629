/*
 * Part of the backend replacement (stubs/server): notices, the member's notification inbox and
 * the customer-centre inbox. Other areas write to a member's inbox (notify) when something
 * happens to them: a chat message, a purchase step, an angel request.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Notices {

    /** One notification of a member's inbox. */
    static final class Notification {
        int notiID;
        int memNo;
        String code;
        String title;
        String body;
        String refID;
        String urlScheme;   // townhero://...
        String inDate = Dates.now();

        JsonObject json() {
            return Api.obj("notiID", String.valueOf(notiID), "memNo", String.valueOf(memNo), "code", code,
                    "title", title, "body", body, "refID", refID, "urlScheme", urlScheme, "inDate", inDate);
        }
    }

    private final Backend backend;
    final List<Notification> inbox = new ArrayList<>();
    private int seq = 0;

    Notices(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }

    /** Writes a notification to the member's inbox. */
    Notification notify(Members.Member to, String code, String title, String body, String refID, String urlScheme) {
        Notification n = new Notification();
        n.notiID = ++seq;
        n.memNo = to.memNo;
        n.code = code;
        n.title = title;
        n.body = body;
        n.refID = refID;
        n.urlScheme = urlScheme;
        inbox.add(n);
        return n;
    }

    /** Ids of the member's notifications newer than lastId (the home bell). */
    JsonArray newIds(Members.Member m, String lastId) {
        int last = 0;
        try {
            last = Integer.parseInt(lastId);
        } catch (RuntimeException e) {
            // "null" or nothing: every notification is new
        }
        JsonArray ids = new JsonArray();
        for (Notification n : inbox) if (n.memNo == m.memNo && n.notiID > last) ids.add(String.valueOf(n.notiID));
        return ids;
    }
}
