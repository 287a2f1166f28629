/*
 * Part of the backend replacement (stubs/server): reports against members, reviews of purchases.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Reports {

    /** A report (singo) against a member; proState -1 rejected, 0 received, 1 approved (no operator here: stays 0). */
    static final class Singo {
        int singoNo;
        int memNo;
        int target;
        String subject;
        String contents;
        final List<String> files = new ArrayList<>();
        String regDate = Dates.now();
        String proState = "0";
        String memReadDate = "";
    }

    /** A review of a finished purchase: by its buyer about the talent's owner (aboutOwner), or by the owner about the buyer. */
    static final class Review {
        int reviewNo;
        Talents.Buy buy;
        int memNo;
        int target;
        boolean aboutOwner;
        String point;
        String review;
        String regDate = Dates.now();
    }

    /** Who a member who has left shows as (no name, no picture). */
    private static final Members.Member GONE = new Members.Member();

    private final Backend backend;
    private final Map<Integer, Singo> singos = new LinkedHashMap<>();
    private final List<Review> reviews = new ArrayList<>();
    private int singoSeq, reviewSeq;

    Reports(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.post("api/Report/singo/{memNo}", this::report);
        api.get("api/Report/singo", c -> Api.ok(singoList(c.me(), true)));
        api.get("api/Report/gotSingo", c -> Api.ok(singoList(c.me(), false)));
        api.get("api/Report/singo/{no}", c -> {
            Singo s = singo(c);
            if (s.target == c.me().memNo && s.memReadDate.isEmpty()) s.memReadDate = Dates.now();
            return Api.ok(singoDetail(s));
        });
        api.delete("api/Report/singo/{no}", this::withdraw);
        api.get("api/Report/Review", this::buyersReview);
        api.post("api/Report/Review", c -> write(c, false));
        api.put("api/Report/Review", c -> write(c, true));
        api.get("api/Report/review/buy", c -> rated(c.me(), true, null));
        api.get("api/Report/review/sell", c -> rated(c.me(), false, c.q("talentNo")));
    }

    // ---------------------------------------------------------------- reports (singo)

    /** POST api/Report/singo/{memNo} (multipart TalentReportRequest: subject, contents, files named by type). */
    private JsonObject report(Api.Call c) {
        Members.Member me = c.me();
        Members.Member target = backend.members.get(c.var("memNo"));
        if (target == null) throw new Api.Refusal("존재하지 않는 회원입니다.");
        if (target == me) throw new Api.Refusal("본인은 신고할 수 없습니다.");
        Singo s = new Singo();
        s.memNo = me.memNo;
        s.target = target.memNo;
        s.subject = Members.value(c.field("subject"));
        s.contents = Members.value(c.field("contents"));
        for (Api.Part p : c.files()) s.files.add(backend.files.keep(String.valueOf(me.memNo), null, p));
        s.singoNo = ++singoSeq;
        singos.put(s.singoNo, s);
        return Api.ok();
    }

    /** The reports the member filed (mine) or that were filed against them, newest first. */
    private List<JsonObject> singoList(Members.Member m, boolean mine) {
        List<JsonObject> out = new ArrayList<>();
        for (Singo s : singos.values()) {
            if ((mine ? s.memNo : s.target) != m.memNo) continue;
            out.add(0, Api.obj("singoNo", String.valueOf(s.singoNo), "subject", s.subject, "regDate", s.regDate,
                    "proState", s.proState, "isNew", !mine && s.memReadDate.isEmpty() ? "1" : "0"));
        }
        return out;
    }

    /** The report of the path, if the caller filed it or is its target. */
    private Singo singo(Api.Call c) {
        Singo s = singos.get(number(c.var("no")));
        int me = c.me().memNo;
        if (s == null || s.memNo != me && s.target != me) throw new Api.Refusal("신고 내역이 없습니다.");
        return s;
    }

    private JsonObject singoDetail(Singo s) {
        Members.Member target = backend.members.byNo.getOrDefault(s.target, GONE);
        JsonArray files = new JsonArray();
        for (String f : s.files) files.add(Api.obj("fileName", f, "fileName_thumb", f));
        return Api.obj("singoNo", String.valueOf(s.singoNo), "memNo", String.valueOf(s.memNo), "subject", s.subject,
                "contents", s.contents, "regDate", s.regDate, "proState", s.proState, "proReason", "", "proReasonEtc", "",
                "proDate", Dates.NOT_YET, "memReadDate", s.memReadDate,
                "TargetMemInfo", Api.obj("memNo", String.valueOf(s.target), "nickName", target.nickName,
                        "picture", target.picture, "picture_thumb", target.picture),
                "ImgFiles", files);
    }

    /**
     * DELETE api/Report/singo/{no}: the reporter withdraws a report not yet approved. The answer
     * carries the report's detail as data: a ReportDetailActivity left registered (it never
     * unregisters) reads every answer to this cmd as a report detail.
     */
    private JsonObject withdraw(Api.Call c) {
        Singo s = singo(c);
        if (s.memNo != c.me().memNo || s.proState.equals("1")) throw new Api.Refusal("삭제할 수 없는 신고입니다.");
        singos.remove(s.singoNo);
        return Api.ok(singoDetail(s));
    }

    // ---------------------------------------------------------------- reviews

    /** The review of the purchase about its talent's owner (by the buyer) or about the buyer (by the owner), or null. */
    Review review(Talents.Buy b, boolean aboutOwner) {
        for (Review r : reviews) if (r.buy == b && r.aboutOwner == aboutOwner) return r;
        return null;
    }

    /**
     * POST (new) or PUT (edit, with reviewNo) api/Report/Review {talentNo, buyNo, MemNoTarget,
     * isTargetTalentOwner, memNo, reviewPoint (stars × 2), Review}: a party of a finished purchase
     * reviews the other. The target follows from the purchase and the writer's side.
     */
    private JsonObject write(Api.Call c, boolean edit) {
        Members.Member me = c.me();
        JsonObject in = c.json().getAsJsonObject();
        Talents.Buy b = backend.talents.buys.get(number(text(in, "buyNo")));
        boolean aboutOwner = "1".equals(text(in, "isTargetTalentOwner"));
        if (b == null || (aboutOwner ? b.buyer : b.talent.memNo) != me.memNo) throw new Api.Refusal("거래 내역이 없습니다.");
        if (!b.state.equals("4")) throw new Api.Refusal("구매확정된 거래만 평가할 수 있습니다.");
        Review r = review(b, aboutOwner);
        if (edit) {
            if (r == null || !String.valueOf(r.reviewNo).equals(text(in, "reviewNo"))) throw new Api.Refusal("수정할 평가가 없습니다.");
        } else {
            if (r != null) throw new Api.Refusal("이미 평가한 거래입니다.");
            r = new Review();
            r.reviewNo = ++reviewSeq;
            r.buy = b;
            r.memNo = me.memNo;
            r.target = aboutOwner ? b.talent.memNo : b.buyer;
            r.aboutOwner = aboutOwner;
            reviews.add(r);
        }
        r.point = String.valueOf(Math.round(Double.parseDouble(text(in, "reviewPoint"))));
        r.review = text(in, "Review");
        r.regDate = Dates.now();
        return Api.ok();
    }

    /** GET api/Report/Review?buyNo=: the buyer's review of the caller's sale (MarkReview). */
    private JsonObject buyersReview(Api.Call c) {
        Talents.Buy b = backend.talents.buys.get(number(c.q("buyNo")));
        if (b == null || b.talent.memNo != c.me().memNo) throw new Api.Refusal("거래 내역이 없습니다.");
        Review r = review(b, true);
        if (r == null) throw new Api.Refusal("작성된 평가가 없습니다.");
        return Api.ok(reviewJson(r));
    }

    /**
     * GET api/Report/review/buy (the caller's finished purchases) or review/sell[?talentNo=] (the
     * caller's finished sales with a review), newest first, each with its reviews; "failed" when none.
     */
    private JsonObject rated(Members.Member me, boolean asBuyer, String talentNo) {
        List<JsonObject> out = new ArrayList<>();
        for (Talents.Buy b : backend.talents.buys.values()) {
            if (!b.state.equals("4") || (asBuyer ? b.buyer : b.talent.memNo) != me.memNo) continue;
            if (talentNo != null && !String.valueOf(b.talent.talentNo).equals(talentNo)) continue;
            JsonArray rs = new JsonArray();
            for (boolean aboutOwner : new boolean[]{true, false}) {
                Review r = review(b, aboutOwner);
                if (r != null) rs.add(reviewJson(r));
            }
            if (!asBuyer && rs.size() == 0) continue;
            Members.Member owner = backend.members.byNo.getOrDefault(b.talent.memNo, GONE);
            out.add(0, Api.obj("buyNo", String.valueOf(b.buyNo), "buyer", String.valueOf(b.buyer),
                    "Talent", Api.obj("talentNo", String.valueOf(b.talent.talentNo), "memNo", String.valueOf(b.talent.memNo),
                            "subject", b.subject, "imgFileName", b.talent.imgFileName(),
                            "MemInfo", Api.obj("nickName", owner.nickName, "picture", owner.picture)),
                    "Review", rs));
        }
        if (out.isEmpty()) throw new Api.Refusal(asBuyer ? "평가할 구매 내역이 없습니다." : "받은 평가가 없습니다.");
        return Api.ok(out);
    }

    private JsonObject reviewJson(Review r) {
        Members.Member author = backend.members.byNo.getOrDefault(r.memNo, GONE);
        return Api.obj("reviewNo", String.valueOf(r.reviewNo), "buyNo", String.valueOf(r.buy.buyNo),
                "talentNo", String.valueOf(r.buy.talent.talentNo), "memNo", String.valueOf(r.memNo),
                "MemNoTarget", String.valueOf(r.target), "isTargetTalentOwner", r.aboutOwner ? "1" : "0",
                "reviewPoint", r.point, "review", r.review, "regDate", r.regDate,
                "nickName", author.nickName, "picture", author.picture,
                "MemInfo", Api.obj("nickName", author.nickName, "picture", author.picture));
    }

    // ---------------------------------------------------------------- what talents and members derive

    /** The buyers' reviews of the talent, or the reviews about the member. */
    List<Review> about(Object talentOrMember) {
        List<Review> out = new ArrayList<>();
        for (Review r : reviews) {
            if (talentOrMember instanceof Talents.Talent ? r.aboutOwner && r.buy.talent == talentOrMember
                    : r.target == ((Members.Member) talentOrMember).memNo) out.add(r);
        }
        return out;
    }

    /** reviewCnt of a talent or a member. */
    String cnt(Object talentOrMember) {
        return String.valueOf(about(talentOrMember).size());
    }

    /** reviewAvgPoint (0–10) of a talent or a member; "0" with no review. */
    String avg(Object talentOrMember) {
        List<Review> rs = about(talentOrMember);
        double sum = 0;
        for (Review r : rs) sum += Double.parseDouble(r.point);
        double avg = rs.isEmpty() ? 0 : sum / rs.size();
        return avg == Math.floor(avg) ? String.valueOf((int) avg) : String.format(Locale.ROOT, "%.1f", avg);
    }

    /** TalentDetail.ReviewInfo: the average and, per reviewed purchase (newest first), [buyer's review, owner's reply]. */
    JsonObject reviewInfo(Talents.Talent t) {
        List<Review> rs = about(t);
        JsonArray groups = new JsonArray();
        for (int i = rs.size() - 1; i >= 0; i--) {
            JsonArray group = new JsonArray();
            group.add(reviewJson(rs.get(i)));
            Review reply = review(rs.get(i).buy, false);
            if (reply != null) group.add(reviewJson(reply));
            groups.add(Api.obj("Review", group));
        }
        return Api.obj("average", avg(t), "MemReviews", groups);
    }

    private static String text(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
