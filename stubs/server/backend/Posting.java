/*
 * Part of the backend replacement (stubs/server): what a talent and a help request share — who
 * posted it, its text, its place and its pictures.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

abstract class Posting {
    int memNo;
    String subject = "";
    String contents = "";
    String cateNo1 = "";
    String cateNo2 = "";
    String addressNew = "";
    String addressOld = "";
    String addressAdd = "";
    String latLng = "";
    String tags = "";
    List<Talents.Img> imgs = new ArrayList<>();

    String imgFileName() {
        return imgs.isEmpty() ? "" : imgs.get(0).fileName;
    }

    /** The dong of the address (the first word ending in 동/읍/면), as lists show it. */
    String addrDong() {
        for (String w : (addressOld + " " + addressNew).split(" ")) {
            if (w.endsWith("동") || w.endsWith("읍") || w.endsWith("면")) return w;
        }
        return "";
    }

    /** The fields every upload of a posting carries; what the app didn't send stays as it was. */
    void fill(Api.Call c) {
        cateNo1 = c.field("cateNo1", cateNo1);
        cateNo2 = c.field("cateNo2", cateNo2);
        latLng = c.field("latLng", latLng);
        addressNew = c.field("addressNew", addressNew);
        addressOld = c.field("addressOld", addressOld);
        addressAdd = c.field("addressAdd", addressAdd);
        subject = c.field("subject", subject);
        contents = c.field("contents", contents);
        tags = Members.value(c.field("tags"));
    }
}
