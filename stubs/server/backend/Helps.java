/*
 * Part of the backend replacement (stubs/server): help requests and the applications (offers) made
 * to them. An offer is a talent (Talents.Talent with helpReqNo set), so it can be bought as
 * talents are.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Helps {

    /** A help request: state 5 open (approved at once here), 6 finished, -1 deleted. */
    static final class HelpReq extends Posting {
        int helpReqNo;
        String doTime = "";
        String limitDate = "";
        String priceCont = "";
        String state = "5";
        int readCnt;
        String firstRegDate = Dates.now();
        String finishedDate = "";
        String delDate = "";
    }

    /** The name of an offer's one price: the app's form shows it and sends none. */
    private static final String REQUEST_PRICE = "요청 금액";

    private final Backend backend;
    final Map<Integer, HelpReq> helps = new LinkedHashMap<>();
    private int seq;

    Helps(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.post("api/HelpReq", this::create);
        api.get("api/HelpReq", this::search);
        api.get("api/HelpReq/{helpReqNo}", this::detail);
        api.put("api/HelpReq/{helpReqNo}", this::update);
        api.put("api/HelpReq/{helpReqNo}/{action}", this::deleteOrDone);
        api.get("api/HelpReq/MY/all", this::mine);
        api.get("api/HelpReq/MY/{helpReqNo}", this::myDetail);
        api.get("api/HelpReq/talent/{talentNo}", this::offerView);
        api.get("api/Apply/all", this::applications);
        api.get("api/Apply/{helpReqNo}", this::application);
        api.post("api/Apply/{helpReqNo}", this::apply);
        api.put("api/Apply/{talentNo}", this::updateOffer);
        api.delete("api/Apply/{talentNo}", this::cancel);
    }

    /** The help request of the number, or null (also when its owner has left). */
    HelpReq help(String helpReqNo) {
        try {
            HelpReq h = helps.get(Integer.parseInt(helpReqNo.trim()));
            return h == null || backend.members.byNo.get(h.memNo) == null ? null : h;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private HelpReq helpOrRefuse(String helpReqNo) {
        HelpReq h = help(helpReqNo);
        if (h == null) throw new Api.Refusal("존재하지 않는 도움요청입니다.");
        return h;
    }

    /** The caller's own help request of the path, or a refusal. */
    private HelpReq own(Api.Call c) {
        HelpReq h = helpOrRefuse(c.var("helpReqNo"));
        if (h.memNo != c.me().memNo || h.state.equals("-1")) throw new Api.Refusal("본인의 도움요청만 변경할 수 있습니다.");
        return h;
    }

    // ---------------------------------------------------------------- help requests

    /** POST api/HelpReq (HelpAddRequest): a new request, open at once (no approval here); files named by type. */
    private JsonObject create(Api.Call c) {
        Members.Member me = c.me();
        HelpReq h = new HelpReq();
        h.memNo = me.memNo;
        fill(h, c);
        if (h.limitDate.isEmpty()) throw new Api.Refusal("마감일을 입력해주세요.");
        for (Api.Part p : c.files()) h.imgs.add(backend.talents.image(me, p));
        h.helpReqNo = ++seq;
        helps.put(h.helpReqNo, h);
        return Api.ok();
    }

    /** PUT api/HelpReq/{no} (HelpUpdateRequest): the fields sent, images by RearrangedImgs and File_{slot}. */
    private JsonObject update(Api.Call c) {
        HelpReq h = own(c);
        fill(h, c);
        h.imgs = backend.talents.arrange(h.imgs, c.field("RearrangedImgs"), c, c.me());
        return Api.ok();
    }

    /** The fields both uploads carry; limitDate comes as "yyyy-MM-dd HH:mm" and must lie ahead. */
    private void fill(HelpReq h, Api.Call c) {
        h.fill(c);
        h.doTime = c.field("doTime", h.doTime);
        h.priceCont = Members.value(c.field("priceCont"));
        if (c.field("limitDate") != null) {
            Date limit = Dates.parseSent(c.field("limitDate"));
            if (limit == null) throw new Api.Refusal("마감일을 입력해주세요.");
            if (!limit.after(new Date())) throw new Api.Refusal("마감일은 현재 시간 이후로 입력해주세요.");
            h.limitDate = Dates.format(limit);
        }
    }

    /** PUT api/HelpReq/{no}/delete (→ -1) or /done (open → 6). */
    private JsonObject deleteOrDone(Api.Call c) {
        HelpReq h = own(c);
        String action = c.var("action");
        if (action.equals("delete")) {
            h.state = "-1";
            h.delDate = Dates.now();
        } else if (action.equals("done") && h.state.equals("5")) {
            h.state = "6";
            h.finishedDate = Dates.now();
        } else {
            throw new Api.Refusal("도움요청 상태를 변경할 수 없습니다.");
        }
        return Api.ok();
    }

    private JsonArray images(HelpReq h) {
        JsonArray out = new JsonArray();
        for (Talents.Img img : h.imgs) {
            out.add(Api.obj("helpReqNo", String.valueOf(h.helpReqNo), "imgNo", String.valueOf(img.imgNo),
                    "imgGubun", img.imgGubun, "subNum", "0", "fileName", img.fileName, "fileName_thumb", img.fileName,
                    "regDate", img.regDate, "isStandby", "0"));
        }
        return out;
    }

    /** The request's fields that every view shows. */
    private JsonObject fields(HelpReq h) {
        return Api.obj("helpReqNo", String.valueOf(h.helpReqNo), "memNo", String.valueOf(h.memNo), "subject", h.subject,
                "contents", h.contents, "cateNo1", h.cateNo1, "cate1Name", Categories.cate1Name(h.cateNo1),
                "cateNo2", h.cateNo2, "cate2Name", Categories.cate2Name(h.cateNo2), "addrDong", h.addrDong(),
                "addressNew", h.addressNew, "addressOld", h.addressOld, "addressAdd", h.addressAdd, "latLng", h.latLng,
                "doTime", h.doTime, "limitDate", h.limitDate, "tags", h.tags, "price", "0", "priceCont", h.priceCont,
                "state", h.state, "readCnt", String.valueOf(h.readCnt), "firstRegDate", h.firstRegDate,
                "apprDoneDate", h.firstRegDate, "finishedDate", h.finishedDate, "delDate", h.delDate,
                "helpReqImg", h.imgFileName(), "imgFileName", h.imgFileName());
    }

    /** GET api/HelpReq/{no}: HelpDetail, with the caller's isMyApply and zzimNo and the owner's trade counts. */
    private JsonObject detail(Api.Call c) {
        HelpReq h = helpOrRefuse(c.var("helpReqNo"));
        Members.Member me = c.member();
        Members.Member m = backend.members.byNo.get(h.memNo);
        if (me != m) h.readCnt++;
        JsonObject d = fields(h);
        member(d, m);
        d.addProperty("distance", distance(h.latLng, c));
        d.add("HelpReqImgs", images(h));
        JsonObject o = Api.ok(d);
        o.addProperty("isMyApply", me != null && offer(h, me) != null ? "1" : "0");
        o.addProperty("zzimNo", backend.zzims.zzimNo(me, "helpreq", String.valueOf(h.helpReqNo)));
        o.add("MemTalentBuyCnt", tradeCount(m));
        return o;
    }

    /** GET api/HelpReq?schSort=&schDistance=&schCate=&schLatLng=&schKeyword=&loop= (the search screen): the requests not deleted. */
    private JsonObject search(Api.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (HelpReq h : helps.values()) {
            Members.Member m = backend.members.byNo.get(h.memNo);
            if (h.state.equals("-1") || m == null || !Search.fits(c, h.cateNo1, h.cateNo2, h.subject, h.contents, h.tags)) continue;
            JsonObject o = fields(h);
            member(o, m);
            o.addProperty("distance", String.valueOf((int) Geo.metres(Geo.parse(h.latLng), Search.centre(c))));
            o.addProperty("isZzim", backend.zzims.zzimNo(c.member(), "helpreq", String.valueOf(h.helpReqNo)));
            rows.add(o);
        }
        return Search.answer(c, rows);
    }

    /** The member's part of a view: who they are, their reviews, whether they may trade. */
    private void member(JsonObject o, Members.Member m) {
        o.addProperty("nickName", m.nickName);
        o.addProperty("picture", m.picture);
        o.addProperty("picture_thumb", m.picture);
        o.addProperty("lastAccessDate", m.lastAccessDate);
        o.addProperty("reviewCnt", backend.reports.cnt(m));
        o.addProperty("reviewAvgPoint", backend.reports.avg(m));
        o.addProperty("isAuthed", m.realConfValue.isEmpty() ? "0" : "1");
        o.addProperty("isStrikeout", m.strikeEndDate.isEmpty() ? "0" : "1");
    }

    /** MemTalentBuyCnt: the member's purchases and sales not cancelled. */
    private JsonObject tradeCount(Members.Member m) {
        int buy = 0, sell = 0;
        for (Talents.Buy b : backend.talents.buys.values()) {
            if (b.state.equals("-1")) continue;
            if (b.buyer == m.memNo) buy++;
            if (b.talent.memNo == m.memNo) sell++;
        }
        return Api.obj("buy", String.valueOf(buy), "sell", String.valueOf(sell));
    }

    private static String distance(String latLng, Api.Call c) {
        return String.valueOf((int) Geo.metres(Geo.parse(latLng), c.latLng()));
    }

    /** GET api/HelpReq/MY/all: the caller's requests not deleted, newest first, with their applicant counts. */
    private JsonObject mine(Api.Call c) {
        Members.Member me = c.me();
        List<JsonObject> out = new ArrayList<>();
        for (HelpReq h : helps.values()) {
            if (h.memNo != me.memNo || h.state.equals("-1")) continue;
            JsonObject o = fields(h);
            o.addProperty("applicant", String.valueOf(offers(h).size()));
            out.add(0, o);
        }
        return Api.ok(out);
    }

    /**
     * GET api/HelpReq/MY/{no}: the owner's view, applicants split into stateNotNull (a purchase
     * exists; state = its state) and stateNull; with ?talentNo= one applicant's offer instead.
     */
    private JsonObject myDetail(Api.Call c) {
        HelpReq h = helpOrRefuse(c.var("helpReqNo"));
        if (h.memNo != c.me().memNo) throw new Api.Refusal("본인의 도움요청만 볼 수 있습니다.");
        if (c.q("talentNo") != null) {
            Talents.Talent t = offerOrRefuse(h, c.q("talentNo"));
            return Api.ok(Api.obj("talent", backend.talents.detail(t, c), "paymentInfo", paymentInfo(t),
                    "MemTalentBuyCnt", tradeCount(backend.members.byNo.get(t.memNo))));
        }
        JsonArray traded = new JsonArray();
        JsonArray untraded = new JsonArray();
        for (Talents.Talent t : offers(h)) {
            Members.Member m = backend.members.byNo.get(t.memNo);
            Talents.Buy b = buy(t);
            Talents.Price p = t.first();
            JsonObject v = Api.obj("talentNo", String.valueOf(t.talentNo), "memNo", String.valueOf(m.memNo),
                    "nickName", m.nickName, "picture", m.picture, "subject", t.subject, "price", p.price,
                    "cate1Name", Categories.cate1Name(t.cateNo1), "cate2Name", Categories.cate2Name(t.cateNo2),
                    "addrDong", t.addrDong(), "latLng", t.latLng, "distance", distance(t.latLng, c),
                    "state", b == null ? null : b.state, "reviewCnt", backend.reports.cnt(m),
                    "reviewAvgPoint", backend.reports.avg(m), "apprDoneDate", t.apprDoneDate, "imgFileName", t.imgFileName());
            (b == null ? untraded : traded).add(v);
        }
        JsonObject request = fields(h);
        request.add("imgs", images(h));
        return Api.ok(Api.obj("helpRequest", request,
                "applyInfos", Api.obj("stateNotNull", traded, "stateNull", untraded)));
    }

    // ---------------------------------------------------------------- applications (offers)

    /** The request's offers not cancelled, in the order they came. */
    private List<Talents.Talent> offers(HelpReq h) {
        List<Talents.Talent> out = new ArrayList<>();
        for (Talents.Talent t : backend.talents.talents.values()) {
            if (t.helpReqNo == h.helpReqNo && !t.state.equals("-1") && backend.members.byNo.get(t.memNo) != null) out.add(t);
        }
        return out;
    }

    private Talents.Talent offer(HelpReq h, Members.Member m) {
        for (Talents.Talent t : offers(h)) if (t.memNo == m.memNo) return t;
        return null;
    }

    private Talents.Talent offerOrRefuse(HelpReq h, String talentNo) {
        for (Talents.Talent t : offers(h)) if (String.valueOf(t.talentNo).equals(talentNo)) return t;
        throw new Api.Refusal("지원 내역이 없습니다.");
    }

    /** The caller's own offer of the path (talentNo), or a refusal. */
    private Talents.Talent ownOffer(Api.Call c) {
        Talents.Talent t = backend.talents.talent(c.var("talentNo"));
        if (t == null || t.helpReqNo == 0 || t.state.equals("-1") || t.memNo != c.me().memNo) {
            throw new Api.Refusal("지원 내역이 없습니다.");
        }
        return t;
    }

    /** The offer's purchase (the latest not cancelled), or null. */
    private Talents.Buy buy(Talents.Talent t) {
        Talents.Buy out = null;
        for (Talents.Buy b : backend.talents.buys.values()) if (b.talent == t && !b.state.equals("-1")) out = b;
        return out;
    }

    /** paymentInfo {buyNo, buyDoneDate, state, talentBuyPay[]} of the offer's purchase, or null before one. */
    private JsonElement paymentInfo(Talents.Talent t) {
        Talents.Buy b = buy(t);
        if (b == null) return JsonNull.INSTANCE;
        return Api.obj("buyNo", String.valueOf(b.buyNo), "buyDoneDate", b.buyDoneDate, "state", b.state,
                "talentBuyPay", backend.talents.payLines(b));
    }

    /** new_state as the applicant sees it: ready (offer awaiting approval), apply (no purchase), going, done. */
    private String newState(Talents.Talent t) {
        Talents.Buy b = buy(t);
        if (b == null) return t.state.equals("5") ? "apply" : "ready";
        return b.state.equals("4") ? "done" : "going";
    }

    /** POST api/Apply/{helpReqNo} (VolunteerRequest): the caller's offer; images copied by TalentImgs from their talents, new ones File_{slot}. */
    private JsonObject apply(Api.Call c) {
        Members.Member me = c.me();
        HelpReq h = helpOrRefuse(c.var("helpReqNo"));
        if (h.memNo == me.memNo) throw new Api.Refusal("본인의 도움요청에는 지원할 수 없습니다.");
        if (!h.state.equals("5") || Dates.parseSent(h.limitDate).before(new Date())) throw new Api.Refusal("마감된 도움요청입니다.");
        if (offer(h, me) != null) throw new Api.Refusal("이미 지원한 도움요청입니다.");
        Talents.Talent t = new Talents.Talent();
        t.memNo = me.memNo;
        t.helpReqNo = h.helpReqNo;
        Talents.Price p = new Talents.Price();
        p.priceName = REQUEST_PRICE;
        fillOffer(t, p, c);
        List<Talents.Img> mine = new ArrayList<>();
        for (Talents.Talent other : backend.talents.talents.values()) if (other.memNo == me.memNo) mine.addAll(other.imgs);
        t.imgs = backend.talents.arrange(mine, c.field("TalentImgs"), c, me);
        backend.talents.addOffer(t, p);
        backend.notices.notify(backend.members.byNo.get(h.memNo), "helpReq", "새 지원자",
                me.nickName + "님이 '" + h.subject + "'에 지원했습니다.", String.valueOf(h.helpReqNo),
                "townhero://mypage/helpreq/" + h.helpReqNo);
        return Api.ok();
    }

    /** PUT api/Apply/{talentNo} (VolunteerUpdateRequest): the offer changed while nothing is bought. */
    private JsonObject updateOffer(Api.Call c) {
        Talents.Talent t = ownOffer(c);
        if (buy(t) != null) throw new Api.Refusal("거래가 진행된 지원은 변경할 수 없습니다.");
        fillOffer(t, t.first(), c);
        t.imgs = backend.talents.arrange(t.imgs, c.field("RearrangedImgs"), c, c.me());
        t.apprDoneDate = Dates.now();
        return Api.ok();
    }

    /** The offer's fields and its one price as the uploads carry them (priceName only on update). */
    private static void fillOffer(Talents.Talent t, Talents.Price p, Api.Call c) {
        if (Members.value(c.field("subject")).isEmpty()) throw new Api.Refusal("제목을 입력해주세요.");
        t.fill(c);
        t.isTaxBill = c.field("isTaxBill", t.isTaxBill);
        t.asRefund = Members.value(c.field("asRefund"));
        p.priceName = c.field("priceName", p.priceName);
        p.price = Members.value(c.field("price"));
        p.priceCont = Members.value(c.field("priceCont"));
        p.workDay = Members.value(c.field("workDay"));
    }

    /** DELETE api/Apply/{talentNo}: the applicant withdraws an offer nothing was bought of. */
    private JsonObject cancel(Api.Call c) {
        Talents.Talent t = ownOffer(c);
        if (buy(t) != null) throw new Api.Refusal("거래가 진행된 지원은 취소할 수 없습니다.");
        t.state = "-1";
        return Api.ok();
    }

    /** GET api/Apply/all: the caller's offers, newest first, each with its request's subject and picture. */
    private JsonObject applications(Api.Call c) {
        Members.Member me = c.me();
        List<JsonObject> out = new ArrayList<>();
        for (Talents.Talent t : backend.talents.talents.values()) {
            HelpReq h = t.memNo == me.memNo && !t.state.equals("-1") ? helps.get(t.helpReqNo) : null;
            if (h == null) continue;
            Talents.Buy b = buy(t);
            out.add(0, Api.obj("helpReqNo", String.valueOf(h.helpReqNo), "talentNo", String.valueOf(t.talentNo),
                    "memNo", String.valueOf(h.memNo), "subject", h.subject, "imgFileName", h.imgFileName(),
                    "firstRegDate", t.firstRegDate, "finishedDate", h.finishedDate, "state", b == null ? "" : b.state,
                    "new_state", newState(t), "helpReqState", h.state, "priceName", t.first().priceName,
                    "price", t.first().price));
        }
        return Api.ok(out);
    }

    /** GET api/Apply/{helpReqNo}?talentNo=: one of the caller's offers with its request and purchase. */
    private JsonObject application(Api.Call c) {
        HelpReq h = helpOrRefuse(c.var("helpReqNo"));
        Talents.Talent t = offerOrRefuse(h, c.q("talentNo"));
        if (t.memNo != c.me().memNo) throw new Api.Refusal("지원 내역이 없습니다.");
        JsonObject request = fields(h);
        member(request, backend.members.byNo.get(h.memNo));
        JsonObject talent = backend.talents.detail(t, c);
        talent.addProperty("imgFileName", t.imgFileName());
        return Api.ok(Api.obj("new_state", newState(t), "helpRequest", request, "talent", talent,
                "paymentInfo", paymentInfo(t)));
    }

    /** GET api/HelpReq/talent/{talentNo}?helpReqNo=: the applicant's offer as a full TalentDetail, with its request and purchase. */
    private JsonObject offerView(Api.Call c) {
        Talents.Talent t = ownOffer(c);
        HelpReq h = helpOrRefuse(String.valueOf(t.helpReqNo));
        return Api.ok(Api.obj("talent", backend.talents.detail(t, c), "paymentInfo", paymentInfo(t),
                "helpRequest", fields(h)));
    }
}
