/*
 * Part of the backend replacement (stubs/server): talents (help requests' offers too), their
 * prices, images, comments and the purchase records.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Talents {

    /** A talent on offer: what the owner sent, its state (5 on sale, 4 stopped, -1 deleted). */
    static final class Talent extends Posting {
        int talentNo;
        /** The help request an offer (application) was made to; 0 for a talent on its own. */
        int helpReqNo;
        String isTaxBill = "0";
        String asRefund = "";
        String state = "5";
        String firstRegDate = Dates.now();
        String apprDoneDate = firstRegDate;
        List<Price> prices = new ArrayList<>();

        Price first() {
            return prices.get(0);
        }
    }

    static final class Price {
        int priceNo;
        String priceName;
        String price;
        String priceCont;
        String workDay;
    }

    static final class Img {
        int imgNo;
        String imgGubun;    // I image, V video
        String fileName;
        String regDate = Dates.now();
    }

    /** A comment on a talent; a reply (by the owner) has its parent's remarkNo. */
    static final class Remark {
        int remarkNo;
        int talentNo;
        int memNo;
        int parentNo;
        boolean deleted;
        String remark;
        String regDate = Dates.now();
    }

    /** A purchase (TalentBuy): state 0 awaiting deposit, 1 going, 2 cancel asked, 3 completion asked, 4 done, -1 cancelled. */
    static final class Buy {
        int buyNo;
        Talent talent;
        int buyer;
        String subject;
        String state;
        String buyFirstDate = Dates.now();
        String buyDoneDate = Dates.NOT_YET;
        String workDoneDate = Dates.NOT_YET;
        String cancelReason = "";
        String isAutoDone = "0";
        String isTaxBillReq = "0";
        final List<Pay> pays = new ArrayList<>();

        int total() {
            int sum = 0;
            for (Pay p : pays) sum += p.totalPrice;
            return sum;
        }
    }

    /** One payment of a purchase (TalentBuyPay): the first one, then any extra purchase. */
    static final class Pay {
        int payNo;
        String buyDate = Dates.now();
        String payDate;
        String payWay;      // 1 card, 3 virtual-account deposit
        String priceName;
        String priceCont;
        String workDay;
        int price;
        int buyCnt;
        int totalPrice;
        int fee;
        int inPoint;
        String ourAccInLimitDate = "";
    }

    /** Why a buyer cancels (api/Service/reason/talentBuyCancel); 254 and 255 are the app's own. */
    private static final String[] CANCEL_REASONS = {"단순 변심", "판매자와 연락이 되지 않음", "일정이 맞지 않음", "서비스 내용이 설명과 다름"};

    private final Backend backend;
    final Map<Integer, Talent> talents = new LinkedHashMap<>();
    final List<Remark> remarks = new ArrayList<>();
    final Map<Integer, Buy> buys = new LinkedHashMap<>();
    private int talentSeq, priceSeq, imgSeq, remarkSeq, buySeq, paySeq;

    Talents(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.post("api/Talent", this::create);
        api.get("api/Talent", this::search);
        api.get("api/Talent/{talentNo}", c -> {
            Talent t = talentOrRefuse(c.var("talentNo"));
            JsonObject o = Api.ok(detail(t, c));
            o.addProperty("zzimNo", backend.zzims.zzimNo(c.member(), "talent", String.valueOf(t.talentNo)));
            return o;
        });
        api.put("api/Talent/{talentNo}", this::update);
        api.delete("api/Talent/{talentNo}", c -> {
            own(c).state = "-1";
            return Api.ok();
        });
        api.put("api/Talent/{talentNo}/{action}", this::stopOrResume);
        api.get("api/Talent/{talentNo}/options", c -> Api.ok(prices(talentOrRefuse(c.var("talentNo")))));
        api.get("api/Talent/MY/{which}", this::mine);
        api.get("api/Talent/hero/{memNo}", this::heroTalents);
        api.get("api/Report/remark/talent/{talentNo}", c -> Api.ok(remarkList(talentOrRefuse(c.var("talentNo")))));
        api.post("api/Report/remark/talent", this::remarkAdd);
        api.put("api/Report/remark/talent", this::remarkEdit);
        api.delete("api/Report/remark/talent", this::remarkDelete);
        api.get("api/Service/reason/{kind}", this::reasons);
        api.get("api/TalentBuy/all", c -> Api.ok(purchases(c.me(), true)));
        api.get("api/TalentSell/all", c -> Api.ok(purchases(c.me(), false)));
        api.get("api/TalentBuy/{buyNo}", c -> Api.ok(buyDetail(buyOf(c.me(), c.var("buyNo"), true))));
        api.get("api/TalentSell/{buyNo}", c -> Api.ok(saleDetail(buyOf(c.me(), c.var("buyNo"), false))));
    }

    /** The talents on sale nearest the caller first (the home feed). */
    JsonArray nearby(Api.Call c) {
        List<JsonObject> rows = onSale(c, c.latLng());
        rows.sort(java.util.Comparator.comparingInt(r -> Integer.parseInt(r.get("distance").getAsString())));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** GET api/Talent?schSort=&schDistance=&schCate=&schLatLng=&schKeyword=&loop=&schTaxBill= (the search screen). */
    private JsonObject search(Api.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        boolean taxBillOnly = "1".equals(c.q("schTaxBill"));
        for (JsonObject r : onSale(c, Search.centre(c))) {
            Talent t = talents.get(r.get("talentNo").getAsInt());
            if (Search.fits(c, t.cateNo1, t.cateNo2, t.subject, t.contents, t.tags) && (!taxBillOnly || t.isTaxBill.equals("1"))) rows.add(r);
        }
        return Search.answer(c, rows);
    }

    /** The talents on sale as the home feed and the search list show them, with the distance from `from` and the caller's isZzim. */
    private List<JsonObject> onSale(Api.Call c, double[] from) {
        List<JsonObject> out = new ArrayList<>();
        for (Talent t : talents.values()) {
            Members.Member m = owner(t);
            if (!t.state.equals("5") || t.helpReqNo != 0 || m == null) continue;
            Price p = t.first();
            out.add(Api.obj("talentNo", String.valueOf(t.talentNo), "memNo", String.valueOf(t.memNo),
                    "nickName", m.nickName, "picture", m.picture, "email", m.email, "name", m.name, "subject", t.subject,
                    "price", p.price, "priceName", p.priceName, "priceCont", p.priceCont,
                    "cateNo1", t.cateNo1, "cate1Name", Categories.cate1Name(t.cateNo1),
                    "cateNo2", t.cateNo2, "cate2Name", Categories.cate2Name(t.cateNo2), "addrDong", t.addrDong(),
                    "latLng", t.latLng, "distance", String.valueOf((int) Geo.metres(Geo.parse(t.latLng), from)),
                    "talentImg", t.imgFileName(), "reviewAvgPoint", backend.reports.avg(t), "reviewCnt", backend.reports.cnt(t),
                    "isZzim", backend.zzims.zzimNo(c.member(), "talent", String.valueOf(t.talentNo))));
        }
        return out;
    }

    /** The talent of the number, or null (also when its owner has left). */
    Talent talent(String talentNo) {
        try {
            Talent t = talents.get(Integer.parseInt(talentNo.trim()));
            return t == null || owner(t) == null ? null : t;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Talent talentOrRefuse(String talentNo) {
        Talent t = talent(talentNo);
        if (t == null) throw new Api.Refusal("존재하지 않는 재능입니다.");
        return t;
    }

    /** The caller's own talent of the path, or a refusal. */
    private Talent own(Api.Call c) {
        Talent t = talentOrRefuse(c.var("talentNo"));
        if (t.memNo != c.me().memNo) throw new Api.Refusal("본인의 재능만 변경할 수 있습니다.");
        return t;
    }

    private Members.Member owner(Talent t) {
        return backend.members.byNo.get(t.memNo);
    }

    // ---------------------------------------------------------------- offers to help requests (Helps uses these)

    /** Stores a help request's offer as a talent under the next talentNo, with its one price. */
    Talent addOffer(Talent t, Price p) {
        p.priceNo = ++priceSeq;
        t.prices.add(p);
        t.talentNo = ++talentSeq;
        talents.put(t.talentNo, t);
        return t;
    }

    // ---------------------------------------------------------------- create / update (multipart)

    /** POST api/Talent (TalentAddRequest): a new talent, on sale at once (no approval here). */
    private JsonObject create(Api.Call c) {
        Members.Member me = c.me();
        Talent t = new Talent();
        t.memNo = me.memNo;
        fill(t, c);
        for (Api.Part p : c.files()) t.imgs.add(image(me, p));
        t.talentNo = ++talentSeq;
        talents.put(t.talentNo, t);
        return Api.ok();
    }

    /**
     * PUT api/Talent/{no} (TalentUpdateRequest): fields and prices as sent (PriceNo{i} "0" = new),
     * images in the order of RearrangedImgs ("imgNo:slot:isStandby") and the new files (File_{slot});
     * what isn't sent again is gone. The edit is approved at once (state 5).
     */
    private JsonObject update(Api.Call c) {
        Talent t = own(c);
        fill(t, c);
        t.imgs = arrange(t.imgs, c.field("RearrangedImgs"), c, owner(t));
        t.state = "5";
        t.apprDoneDate = Dates.now();
        return Api.ok();
    }

    /** The fields both uploads carry; the prices (PriceName{i}, Price{i}, ...) replace the old ones. */
    private void fill(Talent t, Api.Call c) {
        t.fill(c);
        t.isTaxBill = c.field("isTaxBill", t.isTaxBill);
        t.asRefund = Members.value(c.field("asRefund"));
        List<Price> prices = new ArrayList<>();
        for (int i = 0; c.field("Price" + i) != null; i++) {
            Price p = null;
            for (Price old : t.prices) if (String.valueOf(old.priceNo).equals(c.field("PriceNo" + i))) p = old;
            if (p == null) {
                p = new Price();
                p.priceNo = ++priceSeq;
            }
            p.priceName = Members.value(c.field("PriceName" + i));
            p.price = Members.value(c.field("Price" + i));
            p.priceCont = Members.value(c.field("PriceCont" + i));
            p.workDay = Members.value(c.field("PriceWorkDay" + i));
            prices.add(p);
        }
        if (prices.isEmpty()) throw new Api.Refusal("가격 정보를 입력해주세요.");
        t.prices = prices;
    }

    /**
     * A posting's images in slot order: those kept ("imgNo:slot:isStandby" entries, found among
     * `from`) and the new files File_{slot}; what isn't sent again is gone.
     */
    List<Img> arrange(List<Img> from, String kept, Api.Call c, Members.Member owner) {
        TreeMap<Integer, Img> slots = new TreeMap<>();
        for (String entry : Members.value(kept).split(",")) {
            String[] f = entry.split(":");
            for (Img img : from) if (f.length > 1 && String.valueOf(img.imgNo).equals(f[0])) slots.put(Integer.parseInt(f[1]), img);
        }
        for (Api.Part p : c.files()) {
            if (p.name.startsWith("File_")) slots.put(Integer.parseInt(p.name.substring(5)), image(owner, p));
        }
        return new ArrayList<>(slots.values());
    }

    /** Keeps an uploaded picture or video of the owner, numbered as all postings' images are. */
    Img image(Members.Member owner, Api.Part p) {
        Img img = new Img();
        img.imgNo = ++imgSeq;
        img.imgGubun = "video".equals(p.name) || (p.contentType != null && p.contentType.startsWith("video")) ? "V" : "I";
        img.fileName = backend.files.keep(String.valueOf(owner.memNo), null, p);
        return img;
    }

    /** PUT api/Talent/{no}/stop (5 → 4) or /resume (4 → 5). */
    private JsonObject stopOrResume(Api.Call c) {
        Talent t = own(c);
        String action = c.var("action");
        if (action.equals("stop") && t.state.equals("5")) t.state = "4";
        else if (action.equals("resume") && t.state.equals("4")) t.state = "5";
        else throw new Api.Refusal("판매 상태를 변경할 수 없습니다.");
        return Api.ok();
    }

    // ---------------------------------------------------------------- reading talents

    /** TalentDetail, as TalentActivity reads it. */
    JsonObject detail(Talent t, Api.Call c) {
        Members.Member m = owner(t);
        Price p = t.first();
        JsonArray imgs = new JsonArray();
        for (Img img : t.imgs) {
            imgs.add(Api.obj("imgNo", String.valueOf(img.imgNo), "talentNo", String.valueOf(t.talentNo),
                    "imgGubun", img.imgGubun, "fileName", img.fileName, "fileName_thumb", img.fileName,
                    "regDate", img.regDate, "isStandby", "0", "subNum", "0"));
        }
        return Api.obj("talentNo", String.valueOf(t.talentNo), "memNo", String.valueOf(t.memNo), "subject", t.subject,
                "contents", t.contents, "priceName", p.priceName, "price", p.price, "priceCont", p.priceCont,
                "workDay", p.workDay, "tags", t.tags, "state", t.state,
                "isAuthed", m.realConfValue.isEmpty() ? "0" : "1", "isStrikeout", m.strikeEndDate.isEmpty() ? "0" : "1",
                "lastAccessDate", m.lastAccessDate, "asRefund", t.asRefund, "isTaxBill", t.isTaxBill,
                "addressNew", t.addressNew, "addressOld", t.addressOld, "addressAdd", t.addressAdd, "latLng", t.latLng,
                "totalWorks", String.valueOf(finished(t).size()), "nickName", m.nickName, "picture", m.picture,
                "picture_thumb", m.picture, "email", m.email, "name", m.name,
                "cateNo1", t.cateNo1, "cate1Name", Categories.cate1Name(t.cateNo1),
                "cateNo2", t.cateNo2, "cate2Name", Categories.cate2Name(t.cateNo2), "addrDong", t.addrDong(),
                "distance", String.valueOf((int) Geo.metres(Geo.parse(t.latLng), c.latLng())),
                "reviewCnt", backend.reports.cnt(t), "reviewAvgPoint", backend.reports.avg(t),
                "ReviewInfo", backend.reports.reviewInfo(t),
                "TalentImgs", imgs, "TalentPrices", prices(t), "TalentRemarks", remarkList(t));
    }

    private JsonArray prices(Talent t) {
        JsonArray out = new JsonArray();
        for (Price p : t.prices) {
            out.add(Api.obj("priceNo", String.valueOf(p.priceNo), "talentNo", String.valueOf(t.talentNo),
                    "priceName", p.priceName, "price", p.price, "priceCont", p.priceCont, "workDay", p.workDay,
                    "isStandby", "0"));
        }
        return out;
    }

    private List<Buy> finished(Talent t) {
        List<Buy> out = new ArrayList<>();
        for (Buy b : buys.values()) if (b.talent == t && b.state.equals("4")) out.add(b);
        return out;
    }

    /** GET api/Talent/MY/all (every talent not deleted) or MY/sale (those on sale), newest first. */
    private JsonObject mine(Api.Call c) {
        Members.Member me = c.me();
        boolean saleOnly = c.var("which").equals("sale");
        List<JsonObject> out = new ArrayList<>();
        for (Talent t : talents.values()) {
            if (t.memNo != me.memNo || t.helpReqNo != 0 || t.state.equals("-1") || (saleOnly && !t.state.equals("5"))) continue;
            int income = 0;
            for (Buy b : finished(t)) income += b.total();
            Price p = t.first();
            out.add(0, Api.obj("talentNo", String.valueOf(t.talentNo), "state", t.state, "subject", t.subject,
                    "firstRegDate", t.firstRegDate, "readCnt", "0", "rejectReason", "", "rejectReasonAdd", "",
                    "cateNo1", t.cateNo1, "cate1Name", Categories.cate1Name(t.cateNo1),
                    "cateNo2", t.cateNo2, "cate2Name", Categories.cate2Name(t.cateNo2),
                    "priceName", p.priceName, "price", p.price, "priceCont", p.priceCont,
                    "imgFileName", t.imgFileName(), "addrDong", t.addrDong(), "latLng", t.latLng,
                    "reviewAvgPoint", backend.reports.avg(t), "reviewCnt", backend.reports.cnt(t), "totalIncome", String.valueOf(income),
                    "totalWorks", String.valueOf(finished(t).size()), "isTaxBill", t.isTaxBill, "asRefund", t.asRefund,
                    "contents", t.contents, "tags", t.tags, "addressNew", t.addressNew, "addressOld", t.addressOld,
                    "addressAdd", t.addressAdd));
        }
        return Api.ok(out);
    }

    /** GET api/Talent/hero/{memNo}[?all=true]: the member's talents on sale (all not deleted with all=true), offers left out. */
    private JsonObject heroTalents(Api.Call c) {
        boolean all = "true".equals(c.q("all"));
        JsonArray out = new JsonArray();
        for (Talent t : talents.values()) {
            if (!String.valueOf(t.memNo).equals(c.var("memNo")) || t.helpReqNo != 0 || t.state.equals("-1") || (!all && !t.state.equals("5"))) continue;
            JsonArray imgs = new JsonArray();
            for (Img img : t.imgs) imgs.add(Api.obj("imgNo", String.valueOf(img.imgNo), "fileName", img.fileName, "fileName_thumb", img.fileName));
            Price p = t.first();
            out.add(Api.obj("talentNo", String.valueOf(t.talentNo), "memNo", String.valueOf(t.memNo), "subject", t.subject,
                    "priceName", p.priceName, "price", p.price, "priceCont", p.priceCont,
                    "talentPrices", prices(t), "talentImgs", imgs));
        }
        return Api.ok(out);
    }

    // ---------------------------------------------------------------- comments (remarks)

    /** The talent's remarks, each top-level one followed by its reply. */
    private JsonArray remarkList(Talent t) {
        JsonArray out = new JsonArray();
        for (Remark r : remarks) {
            if (r.talentNo != t.talentNo || r.parentNo != 0) continue;
            out.add(remarkJson(r));
            for (Remark reply : remarks) if (reply.parentNo == r.remarkNo) out.add(remarkJson(reply));
        }
        return out;
    }

    private JsonObject remarkJson(Remark r) {
        Members.Member m = backend.members.byNo.get(r.memNo);
        return Api.obj("remarkNo", String.valueOf(r.remarkNo), "memNo", String.valueOf(r.memNo), "nickName", m.nickName,
                "picture", m.picture, "remark", r.deleted ? "삭제된 댓글입니다." : r.remark, "regDate", r.regDate,
                "isDel", r.deleted ? "1" : "0", "Level", r.parentNo == 0 ? "0" : "1");
    }

    /** POST api/Report/remark/talent[?targetMemNo=] {talentNo, memNo, remark[, parentNo]}: a comment, or the owner's one reply. */
    private JsonObject remarkAdd(Api.Call c) {
        Members.Member me = c.me();
        JsonObject in = c.json().getAsJsonObject();
        Talent t = talentOrRefuse(in.get("talentNo").getAsString());
        Remark r = new Remark();
        r.talentNo = t.talentNo;
        r.memNo = me.memNo;
        r.remark = in.get("remark").getAsString();
        Members.Member notified = owner(t);
        if (in.has("parentNo")) {
            Remark parent = remark(in.get("parentNo").getAsString());
            if (parent == null || parent.talentNo != t.talentNo || parent.parentNo != 0) throw new Api.Refusal("댓글을 찾을 수 없습니다.");
            if (me.memNo != t.memNo) throw new Api.Refusal("재능 등록자만 답글을 달 수 있습니다.");
            for (Remark other : remarks) if (other.parentNo == parent.remarkNo) throw new Api.Refusal("이미 답글을 달았습니다.");
            r.parentNo = parent.remarkNo;
            notified = backend.members.byNo.get(parent.memNo);
        }
        r.remarkNo = ++remarkSeq;
        remarks.add(r);
        if (notified.memNo != me.memNo) {
            backend.notices.notify(notified, "remark", "새 댓글", me.nickName + "님이 '" + t.subject + "'에 댓글을 남겼습니다.",
                    String.valueOf(t.talentNo), "townhero://talent/" + t.talentNo);
        }
        return Api.ok();
    }

    /** PUT api/Report/remark/talent {remarkNo, remark}: the author's own remark. */
    private JsonObject remarkEdit(Api.Call c) {
        JsonObject in = c.json().getAsJsonObject();
        ownRemark(c, in.get("remarkNo").getAsString()).remark = in.get("remark").getAsString();
        return Api.ok();
    }

    /** DELETE api/Report/remark/talent?remarkNo=: the row stays, marked deleted. */
    private JsonObject remarkDelete(Api.Call c) {
        ownRemark(c, Members.value(c.q("remarkNo"))).deleted = true;
        return Api.ok();
    }

    private Remark remark(String remarkNo) {
        for (Remark r : remarks) if (String.valueOf(r.remarkNo).equals(remarkNo)) return r;
        return null;
    }

    private Remark ownRemark(Api.Call c, String remarkNo) {
        Remark r = remark(remarkNo);
        if (r == null || r.deleted || r.memNo != c.me().memNo) throw new Api.Refusal("본인의 댓글만 변경할 수 있습니다.");
        return r;
    }

    // ---------------------------------------------------------------- purchases

    /** GET api/Service/reason/talentBuyCancel: the cancel reasons. */
    private JsonObject reasons(Api.Call c) {
        if (!c.var("kind").equals("talentBuyCancel")) throw new Api.Refusal("사유 목록이 없습니다.");
        JsonArray out = new JsonArray();
        for (int i = 0; i < CANCEL_REASONS.length; i++) out.add(Api.obj("reasonNo", String.valueOf(i + 1), "reason", CANCEL_REASONS[i]));
        return Api.ok(out);
    }

    /**
     * The payment page's purchase (W1, form memNo, talentNo, priceName, priceCont, price, buyCnt,
     * workDay, subject), or with buyNo an extra pay line on the buyer's purchase (W2). The payment
     * was made with payWay (1 card: going at once; 3 deposit: awaiting it).
     */
    Buy purchase(Map<String, String> form, String payWay) {
        Members.Member buyer = backend.members.get(Members.value(form.get("memNo")));
        Talent t = talent(Members.value(form.get("talentNo")));
        if (buyer == null || t == null || !t.state.equals("5")) throw new Api.Refusal("판매중인 재능이 아닙니다.");
        if (t.memNo == buyer.memNo) throw new Api.Refusal("본인의 재능은 구매할 수 없습니다.");
        Buy b;
        if (form.containsKey("buyNo")) {
            b = buys.get(Integer.parseInt(form.get("buyNo")));
            if (b == null || b.buyer != buyer.memNo || !b.state.equals("1")) throw new Api.Refusal("추가 구매할 수 없는 거래입니다.");
        } else {
            b = new Buy();
            b.buyNo = ++buySeq;
            b.talent = t;
            b.buyer = buyer.memNo;
            b.subject = t.subject;
            b.state = payWay.equals("3") ? "0" : "1";
            buys.put(b.buyNo, b);
        }
        Pay p = new Pay();
        p.payNo = ++paySeq;
        p.payWay = payWay;
        p.payDate = payWay.equals("3") ? Dates.NOT_YET : p.buyDate;
        if (payWay.equals("3")) p.ourAccInLimitDate = Dates.format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        p.priceName = Members.value(form.get("priceName"));
        p.priceCont = Members.value(form.get("priceCont"));
        p.workDay = Members.value(form.get("workDay"));
        p.price = Integer.parseInt(Members.value(form.get("price")));
        p.buyCnt = Integer.parseInt(Members.value(form.get("buyCnt")));
        p.totalPrice = p.price * p.buyCnt;
        p.fee = p.totalPrice / 10;
        p.inPoint = p.totalPrice / 100;
        b.pays.add(p);
        return b;
    }

    /**
     * One trade step by a party of the purchase to the other (the chat code the trade screens send,
     * body {buyNo[, cancelReason, cancelReasonEtc]}), as the state machine allows it; returns the purchase.
     */
    Buy step(Members.Member me, Members.Member partner, String code, JsonObject body) {
        Buy b = buys.get(body.has("buyNo") ? Integer.parseInt(body.get("buyNo").getAsString()) : 0);
        if (b == null || !(b.buyer == me.memNo && b.talent.memNo == partner.memNo
                || b.talent.memNo == me.memNo && b.buyer == partner.memNo)) {
            throw new Api.Refusal("거래 내역이 없습니다.");
        }
        boolean buyer = b.buyer == me.memNo;
        String now = Dates.now();
        String s = b.state;
        String next = null;
        if (buyer && code.equals("3003") && (s.equals("0") || s.equals("1"))) {
            String reason = body.has("cancelReason") ? body.get("cancelReason").getAsString() : "";
            String text = body.has("cancelReasonEtc") ? body.get("cancelReasonEtc").getAsString() : "";
            int no = reason.matches("[1-9]") ? Integer.parseInt(reason) : 0;
            b.cancelReason = !text.isEmpty() || no == 0 || no > CANCEL_REASONS.length ? text : CANCEL_REASONS[no - 1];
            if (s.equals("0")) {
                next = "-1";
                b.buyDoneDate = now;
            } else {
                next = "2";
                b.workDoneDate = now;
            }
        } else if (buyer && code.equals("3004") && s.equals("2")
                || !buyer && code.equals("3005") && s.equals("2")
                || !buyer && code.equals("3009") && s.equals("3")
                || buyer && code.equals("3010") && s.equals("3")) {
            next = "1";
            b.workDoneDate = Dates.NOT_YET;
        } else if (!buyer && code.equals("3002") && s.equals("2")) {
            next = "-1";
            b.buyDoneDate = now;
            backend.money.refund(b);
        } else if (!buyer && code.equals("3008") && s.equals("1")) {
            next = "3";
            b.workDoneDate = Dates.format(new Date(System.currentTimeMillis() + 7 * 86400000L));
        } else if (buyer && code.equals("3006") && (s.equals("1") || s.equals("3"))) {
            next = "4";
            b.buyDoneDate = now;
            b.workDoneDate = now;
            backend.money.finish(b);
        }
        if (next == null) throw new Api.Refusal("지금은 처리할 수 없는 요청입니다.");
        b.state = next;
        return b;
    }

    private Buy buyOf(Members.Member me, String buyNo, boolean asBuyer) {
        Buy b = null;
        try {
            b = buys.get(Integer.parseInt(buyNo));
        } catch (RuntimeException e) {
            // not a number: no such purchase
        }
        if (b == null || (asBuyer ? b.buyer : b.talent.memNo) != me.memNo) throw new Api.Refusal("거래 내역이 없습니다.");
        return b;
    }

    /** GET api/TalentBuy/all (the caller's purchases) or api/TalentSell/all (sales, none awaiting deposit), newest first. */
    private List<JsonObject> purchases(Members.Member me, boolean asBuyer) {
        List<JsonObject> out = new ArrayList<>();
        for (Buy b : buys.values()) {
            if (asBuyer ? b.buyer != me.memNo : b.talent.memNo != me.memNo || b.state.equals("0")) continue;
            JsonArray pays = new JsonArray();
            for (Pay p : b.pays) {
                pays.add(Api.obj("buyDate", p.buyDate, "buyCnt", String.valueOf(p.buyCnt), "priceName", p.priceName,
                        "priceCont", p.priceCont, "price", String.valueOf(p.price)));
            }
            Members.Member other = backend.members.byNo.get(asBuyer ? b.talent.memNo : b.buyer);
            out.add(0, Api.obj("buyNo", String.valueOf(b.buyNo), "state", b.state, "talentNo", String.valueOf(b.talent.talentNo),
                    "subject", b.subject, "talentImg", b.talent.imgFileName(), "contents", b.talent.contents,
                    "buyFirstDate", b.buyFirstDate, "buyDoneDate", b.buyDoneDate, "workDoneDate", b.workDoneDate,
                    asBuyer ? "talentOwner" : "buyer", Api.obj("memNo", String.valueOf(other.memNo),
                            "nickName", other.nickName, "picture", other.picture),
                    "talentBuyPays", pays));
        }
        return out;
    }

    JsonArray payLines(Buy b) {
        Members.Member buyer = backend.members.byNo.get(b.buyer);
        JsonArray out = new JsonArray();
        for (Pay p : b.pays) {
            out.add(Api.obj("payNo", String.valueOf(p.payNo), "buyDate", p.buyDate, "payDate", p.payDate,
                    "payWay", p.payWay, "priceName", p.priceName, "priceCont", p.priceCont, "workDay", p.workDay,
                    "price", String.valueOf(p.price), "buyCnt", String.valueOf(p.buyCnt),
                    "totalPrice", String.valueOf(p.totalPrice), "outMoney", "0", "outPoint", "0",
                    "payedMoney", String.valueOf(p.totalPrice), "inPoint", String.valueOf(p.inPoint),
                    "fee", String.valueOf(p.fee), "bankName", p.payWay.equals("3") ? "동네은행" : "",
                    "memAccRealNo", "", "memMobileNo", buyer.mobileNo, "memEmail", buyer.email, "memCashReceipt", "",
                    "memAccOwner", buyer.name, "ourAccOwner", "동네의영웅", "ourAccRealNo", "",
                    "ourAccVirtualNo", p.payWay.equals("3") ? "V" + (100000000 + p.payNo) : "",
                    "ourAccInLimitDate", p.ourAccInLimitDate, "OID", "OID" + p.payNo));
        }
        return out;
    }

    private JsonObject tradeState(Buy b) {
        return Api.obj("buyNo", String.valueOf(b.buyNo), "talentNo", String.valueOf(b.talent.talentNo), "state", b.state,
                "subject", b.subject, "contents", b.talent.contents, "cancelReason", b.cancelReason,
                "buyFirstDate", b.buyFirstDate, "buyDoneDate", b.buyDoneDate, "workDoneDate", b.workDoneDate,
                "isAutoDone", b.isAutoDone, "isTaxBill", b.talent.isTaxBill, "isTaxBillReq", b.isTaxBillReq);
    }

    /** GET api/TalentBuy/{buyNo}: the purchase as its buyer sees it. */
    private JsonObject buyDetail(Buy b) {
        Members.Member seller = owner(b.talent);
        return Api.obj("talentBuy", tradeState(b), "talentImg", b.talent.imgFileName(),
                "talentOwner", Api.obj("memNo", String.valueOf(seller.memNo), "nickName", seller.nickName,
                        "picture", seller.picture, "mobileNo", seller.mobileNo, "memType", seller.memType),
                "talentBuyPays", payLines(b));
    }

    /** GET api/TalentSell/{buyNo}: the purchase as its seller sees it (pay lines under talentBuyPay). */
    private JsonObject saleDetail(Buy b) {
        Members.Member buyer = backend.members.byNo.get(b.buyer);
        return Api.obj("talent", Api.obj("talentNo", String.valueOf(b.talent.talentNo), "memNo", String.valueOf(b.talent.memNo),
                        "subject", b.talent.subject),
                "talentImg", b.talent.imgFileName(), "talentBuy", tradeState(b),
                "BuyerInfo", Api.obj("memNo", String.valueOf(buyer.memNo), "mobileNo", buyer.mobileNo,
                        "nickName", buyer.nickName, "picture", buyer.picture, "picture_thumb", buyer.picture),
                "talentBuyPay", payLines(b));
    }

    /** The trade card's Message (the talent and the purchase's last pay line), as chat rows carry it. */
    JsonObject card(Buy b) {
        Pay p = b.pays.get(b.pays.size() - 1);
        return Api.obj("memNo", String.valueOf(b.talent.memNo), "talentNo", String.valueOf(b.talent.talentNo),
                "subject", b.subject, "price", p.price, "priceName", p.priceName, "priceCont", p.priceCont,
                "buyCnt", String.valueOf(p.buyCnt), "workDay", p.workDay, "imgFileName", b.talent.imgFileName());
    }
}
