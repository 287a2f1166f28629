/*
 * Part of the backend replacement (stubs/server): the wish list (zzim) of talents and help
 * requests.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Zzims {

    /** One wish: a member keeps a talent or a help request (gubun "talent" / "helpreq"). */
    static final class Zzim {
        int zzimNo;
        int memNo;
        String gubun;
        String objectNo;
        String regDate = Dates.now();
    }

    private final Backend backend;
    final List<Zzim> zzims = new ArrayList<>();
    private int seq = 0;

    Zzims(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.post("api/Zzim", this::add);
        api.delete("api/Zzim/{zzimNo}", this::remove);
        api.get("api/Zzim/talent", this::talents);
        api.get("api/Zzim/helpReq", this::helps);
    }

    /** The member's zzimNo for the object, or "0" (also for a caller not logged in): isZzim / zzimNo. */
    String zzimNo(Members.Member m, String gubun, String objectNo) {
        Zzim z = m == null ? null : find(m, gubun, objectNo);
        return z == null ? "0" : String.valueOf(z.zzimNo);
    }

    private Zzim find(Members.Member m, String gubun, String objectNo) {
        for (Zzim z : zzims) {
            if (z.memNo == m.memNo && z.gubun.equalsIgnoreCase(gubun) && z.objectNo.equals(objectNo)) return z;
        }
        return null;
    }

    /** POST api/Zzim?gubun=talent|helpreq&objectNo= → ZzimOkResponse (zzimNo beside code). */
    private JsonObject add(Api.Call c) {
        Members.Member me = c.me();
        String gubun = Members.value(c.q("gubun"));
        String objectNo = Members.value(c.q("objectNo"));
        boolean exists = gubun.equals("talent") ? backend.talents.talent(objectNo) != null
                : gubun.equalsIgnoreCase("helpreq") && backend.helps.help(objectNo) != null;
        if (!exists) throw new Api.Refusal("찜할 수 없는 항목입니다.");
        Zzim z = find(me, gubun, objectNo);
        if (z == null) {
            z = new Zzim();
            z.zzimNo = ++seq;
            z.memNo = me.memNo;
            z.gubun = gubun;
            z.objectNo = objectNo;
            zzims.add(z);
        }
        JsonObject o = Api.ok();
        o.addProperty("zzimNo", String.valueOf(z.zzimNo));
        return o;
    }

    /** GET api/Zzim/talent: the talents the member keeps (not deleted ones, nor those of members who left), newest wish first. */
    private JsonObject talents(Api.Call c) {
        Members.Member me = c.me();
        List<JsonObject> out = new ArrayList<>();
        for (Zzim z : zzims) {
            Talents.Talent t = z.memNo == me.memNo && z.gubun.equals("talent") ? backend.talents.talent(z.objectNo) : null;
            Members.Member owner = t == null ? null : backend.members.byNo.get(t.memNo);
            if (owner == null || t.state.equals("-1")) continue;
            Talents.Price p = t.first();
            out.add(0, Api.obj("zzimNo", String.valueOf(z.zzimNo), "talentNo", String.valueOf(t.talentNo),
                    "memNo", String.valueOf(t.memNo), "nickName", owner.nickName, "picture", owner.picture,
                    "talentImg", t.imgFileName(), "subject", t.subject, "price", p.price, "priceName", p.priceName,
                    "priceCont", p.priceCont, "cateNo1", t.cateNo1, "cate1Name", Categories.cate1Name(t.cateNo1),
                    "cateNo2", t.cateNo2, "cate2Name", Categories.cate2Name(t.cateNo2), "addrDong", t.addrDong(),
                    "latLng", t.latLng, "distance", distance(t.latLng, c), "reviewCnt", backend.reports.cnt(t),
                    "reviewAvgPoint", backend.reports.avg(t)));
        }
        return list(out);
    }

    /** GET api/Zzim/helpReq: the help requests the member keeps (not deleted ones), newest wish first. */
    private JsonObject helps(Api.Call c) {
        Members.Member me = c.me();
        List<JsonObject> out = new ArrayList<>();
        for (Zzim z : zzims) {
            Helps.HelpReq h = z.memNo == me.memNo && z.gubun.equalsIgnoreCase("helpreq") ? backend.helps.help(z.objectNo) : null;
            if (h == null || h.state.equals("-1")) continue;
            Members.Member owner = backend.members.byNo.get(h.memNo);
            out.add(0, Api.obj("zzimNo", String.valueOf(z.zzimNo), "helpReqNo", String.valueOf(h.helpReqNo),
                    "memNo", String.valueOf(h.memNo), "nickName", owner.nickName, "picture", owner.picture,
                    "helpReqImg", h.imgFileName(), "subject", h.subject, "contents", h.contents, "price", "0",
                    "priceCont", h.priceCont, "cateNo1", h.cateNo1, "cate1Name", Categories.cate1Name(h.cateNo1),
                    "cateNo2", h.cateNo2, "cate2Name", Categories.cate2Name(h.cateNo2), "addrDong", h.addrDong(),
                    "latLng", h.latLng, "distance", distance(h.latLng, c), "limitDate", h.limitDate, "state", h.state,
                    "tags", h.tags, "readCnt", String.valueOf(h.readCnt), "firstRegDate", h.firstRegDate,
                    "reviewCnt", backend.reports.cnt(owner), "reviewAvgPoint", backend.reports.avg(owner)));
        }
        return list(out);
    }

    private static String distance(String latLng, Api.Call c) {
        return String.valueOf((int) Geo.metres(Geo.parse(latLng), c.latLng()));
    }

    /** The wish list, or (as the tabs show their "no wishes" view only then) failed when it is empty. */
    private static JsonObject list(List<JsonObject> rows) {
        if (rows.isEmpty()) throw new Api.Refusal("찜한 내역이 없습니다.");
        return Api.ok(rows);
    }

    /** DELETE api/Zzim/{zzimNo}: only the member's own wish. */
    private JsonObject remove(Api.Call c) {
        Members.Member me = c.me();
        if (!zzims.removeIf(z -> z.memNo == me.memNo && String.valueOf(z.zzimNo).equals(c.var("zzimNo")))) {
            throw new Api.Refusal("찜 내역이 없습니다.");
        }
        return Api.ok();
    }
}
