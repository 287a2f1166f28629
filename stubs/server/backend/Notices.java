/*
 * Part of the backend replacement (stubs/server): notices (with their pages and the customer
 * centre's help page), the member's notification inbox, the customer-centre inbox, the members'
 * alert settings with their FCM topics, and invitations. Other areas write to a member's inbox
 * (notify) when something happens to them: a chat message, a purchase step, an angel request.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /** One notice of the board. */
    static final class Notice {
        final int idx;
        final String subject;
        final String body;
        final String regDate;

        Notice(int idx, String subject, String body, String regDate) {
            this.idx = idx;
            this.subject = subject;
            this.body = body;
            this.regDate = regDate;
        }
    }

    /** One letter to the customer centre (kind inq, sgt or bug); the centre reads them, the app only sends. */
    static final class Letter {
        String kind;
        int memNo;
        String email;
        String contents;
        final List<String> files = new ArrayList<>();
        String date = Dates.now();
    }

    /** Notices per page of the board. */
    static final int BOARD_PAGE = 10;
    /** Points the inviting member gets when an invited friend signs up (reference data; the newcomer's are Members.POINT_IN). */
    static final String POINT_RECOM_IN = "1000";

    private static final String[] NOTICE_SUBJECTS = {
            "동네의영웅 서비스 오픈", "재능 등록 안내", "안심번호 서비스 안내", "수호천사 기능 안내",
            "결제 수단 안내", "정기 점검 안내", "친구 초대 포인트 안내", "위치 기반 서비스 안내",
            "이용약관 개정 안내", "개인정보 처리방침 개정 안내", "고객센터 운영시간 안내", "앱 업데이트 안내"
    };

    /** FAQ of the customer centre's help page (bo_help_in.html?idx=): idx, question, answer. */
    private static final String[][] FAQ = {
            {"101", "재능은 어떻게 등록하나요?", "마이페이지의 재능 관리에서 재능을 등록할 수 있습니다."},
            {"102", "결제한 재능을 취소할 수 있나요?", "작업 전이라면 구매 내역에서 거래 취소를 요청할 수 있습니다."},
            {"649", "경고 누적 이용 제한이란?", "신고가 승인되어 경고가 누적되면 일정 기간 서비스 이용이 제한됩니다."}
    };

    private final Backend backend;
    final List<Notification> inbox = new ArrayList<>();
    private int seq = 0;
    /** The board, newest first. */
    final List<Notice> board = new ArrayList<>();
    final List<Letter> letters = new ArrayList<>();
    private int settingSeq = 0;
    /**
     * FCM topic subscriptions are Firebase's state, which this replacement can't ask. It keeps, per
     * member, the topics (with the day they were first called for) that the member's alert settings
     * have called for since its device last asked (sys/fcmInstance).
     */
    private final Map<Integer, Map<String, String>> topics = new HashMap<>();

    Notices(Backend backend) {
        this.backend = backend;
        long day = 24L * 60 * 60 * 1000;
        for (int i = NOTICE_SUBJECTS.length; i >= 1; i--) {
            String subject = NOTICE_SUBJECTS[i - 1];
            board.add(new Notice(i, subject, subject + "에 대해 알려 드립니다.",
                    Dates.format(new Date(System.currentTimeMillis() - (NOTICE_SUBJECTS.length - i) * 7 * day))));
        }
    }

    void routes(Api api) {
        api.get("api/Board", this::boardPage);
        api.post("api/Report/inq", c -> letter(c, "inq"));
        api.post("api/Report/sgt", c -> letter(c, "sgt"));
        api.post("api/Report/bug", c -> letter(c, "bug"));
        api.get("api/Report/FcmNotification", this::inboxPage);
        api.put("api/Member/notification/{kind}", this::toggle);
        api.put("api/Member/notification/callPossTime", this::callPossTime);
        api.post("api/Member/notification/area", this::areas);
        api.delete("api/Member/notification/area/{areaNo}", c -> drop(c.me(), c.me().notifyAreas, "areaNo", c.var("areaNo")));
        api.post("api/Member/notification/cate", this::cates);
        api.delete("api/Member/notification/cate/{cateNo}", c -> drop(c.me(), c.me().notifyCates, "cateNo", c.var("cateNo")));
        api.get("api/sys/fcmInstance", this::fcmInstance);
        api.get("api/Member/invitee", this::invitees);
    }

    // ---------------------------------------------------------------- notices

    /** GET api/Board?category=notice&page=N (from 1): a page of the board, newest first. */
    private JsonObject boardPage(Api.Call c) {
        List<Notice> notices = "notice".equals(c.q("category")) ? board : new ArrayList<>();
        int page;
        try {
            page = Integer.parseInt(c.q("page"));
        } catch (RuntimeException e) {
            throw new Api.Refusal("잘못된 페이지입니다.");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * BOARD_PAGE); i < Math.min(notices.size(), page * BOARD_PAGE); i++) {
            Notice n = notices.get(i);
            rows.add(Api.obj("NUMBER", notices.size() - i, "idx", n.idx, "category", "notice",
                    "subject", n.subject, "regDate", n.regDate));
        }
        int totalPage = (notices.size() + BOARD_PAGE - 1) / BOARD_PAGE;
        return Api.ok(Api.obj("totalRow", notices.size(), "totalPage", totalPage, "board", rows));
    }

    /**
     * The pages under share.example (the customer centre's help page, whose buttons call the app's
     * bridge, and its FAQ entries) and app.example (a notice's body).
     */
    Http.Response page(Http.Request req) {
        String path = req.path();
        String idx = Api.decodePairs(req.query()).get("idx");
        if (path.equals("custom/html_bo/bo_help.html")) {
            StringBuilder b = new StringBuilder("<ul>");
            for (String[] f : FAQ) b.append("<li><a href=\"bo_help_in.html?idx=").append(f[0]).append("\">").append(f[1]).append("</a></li>");
            return html("고객센터", b.append("</ul><button onclick=\"android.inquiry()\">1:1 문의</button>")
                    .append("<button onclick=\"android.suggest()\">제안하기</button>")
                    .append("<button onclick=\"android.reportBug()\">버그신고</button>").toString());
        }
        if (path.equals("custom/html_bo/bo_help_in.html")) {
            for (String[] f : FAQ) if (f[0].equals(idx)) return html(f[1], "<p>" + f[2] + "</p>");
        }
        if (path.equals("custom/html_bo/bo_notice_in.html")) {
            for (Notice n : board) {
                if (String.valueOf(n.idx).equals(idx)) return html(n.subject, "<p>" + n.regDate.substring(0, 10) + "</p><p>" + n.body + "</p>");
            }
        }
        return Http.Response.text(404, "text/plain", "no such page");
    }

    private static Http.Response html(String title, String body) {
        return Http.Response.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    // ---------------------------------------------------------------- customer centre

    /**
     * POST api/Report/inq|sgt|bug (multipart contents, email, files named by type): a letter to the
     * customer centre, from a member or from anyone logged out; a suggestion or a bug report comes
     * with at least one picture or video.
     */
    private JsonObject letter(Api.Call c, String kind) {
        Letter l = new Letter();
        l.kind = kind;
        l.email = Members.value(c.field("email"));
        l.contents = Members.value(c.field("contents"));
        if (!l.email.matches("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$")) throw new Api.Refusal("Email형식으로 입력하세요");
        if (l.contents.isEmpty()) throw new Api.Refusal("내용을 입력해주세요.");
        if (!kind.equals("inq") && c.files().isEmpty()) throw new Api.Refusal("이미지 또는 동영상을 추가해주세요.");
        Members.Member me = c.member();
        l.memNo = me == null ? 0 : me.memNo;
        for (Api.Part p : c.files()) l.files.add(backend.files.keep(String.valueOf(l.memNo), "support", p));
        letters.add(l);
        return Api.ok();
    }

    // ---------------------------------------------------------------- inbox

    /** GET api/Report/FcmNotification?notiID=&pageSize=: the member's notifications older than notiID ("null": the newest), newest first. */
    private JsonObject inboxPage(Api.Call c) {
        Members.Member me = c.me();
        int before = Integer.MAX_VALUE, size = 50;
        try {
            before = Integer.parseInt(c.q("notiID"));
        } catch (RuntimeException e) {
            // "null": from the newest
        }
        try {
            size = Integer.parseInt(c.q("pageSize"));
        } catch (RuntimeException e) {
            // the app's page size
        }
        List<JsonObject> page = new ArrayList<>();
        for (int i = inbox.size() - 1; i >= 0 && page.size() < size; i--) {
            Notification n = inbox.get(i);
            if (n.memNo == me.memNo && n.notiID < before) page.add(n.json());
        }
        return Api.ok(page);
    }

    // ---------------------------------------------------------------- alert settings

    /** PUT api/Member/notification/{kind}?flag=on|off: one of the seven alert switches; answers the flag. */
    private JsonObject toggle(Api.Call c) {
        Members.Member m = c.me();
        String flag = c.q("flag");
        if (!"on".equals(flag) && !"off".equals(flag)) throw new Api.Refusal("잘못된 설정값입니다.");
        String v = flag.equals("on") ? "1" : "0";
        switch (c.var("kind")) {
            case "IntroSound": m.isIntroSound = v; break;
            case "Chat": m.isPushChat = v; break;
            case "Talent": m.isPushTalent = v; break;
            case "HelpReq": m.isPushHelpReq = v; break;
            case "Hero": m.isPushHero = v; break;
            case "Call": m.isCall = v; break;
            case "AnsimCall": m.isAnsimCall = v; break;
            default: throw new Api.Refusal("지원하지 않는 설정입니다.");
        }
        return Api.ok(flag);
    }

    /** PUT api/Member/notification/callPossTime?flag=HH:mm~HH:mm: the hours the member takes calls. */
    private JsonObject callPossTime(Api.Call c) {
        Members.Member m = c.me();
        String flag = Members.value(c.q("flag"));
        String time = "([01]\\d|2[0-3]):[0-5]\\d";
        if (!flag.matches(time + "~" + time)) throw new Api.Refusal("시간을 확인해 주세요.");
        String[] t = flag.split("~");
        if (t[0].equals(t[1])) throw new Api.Refusal("시작시간과 종료시간이 같을 수 없습니다.");
        m.callPossTime = flag;
        return Api.ok(flag);
    }

    /** POST api/Member/notification/area, json [{memNo, siNo, guNo, dongNo, dongFullName}]: the member's alert areas (at most 3) become these. */
    private JsonObject areas(Api.Call c) {
        Members.Member m = c.me();
        List<JsonObject> areas = new ArrayList<>();
        for (JsonElement e : c.json().getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            String si = text(a, "siNo", "");
            if (!si.matches("\\d+")) throw new Api.Refusal("지역을 확인해 주세요.");
            areas.add(Api.obj("areaNo", String.valueOf(++settingSeq), "memNo", String.valueOf(m.memNo), "siNo", si,
                    "guNo", text(a, "guNo", "0"), "dongNo", text(a, "dongNo", "0"), "dongFullName", text(a, "dongFullName", "")));
        }
        if (areas.size() > 3) throw new Api.Refusal("지역 선택은 최대 3개입니다.");
        remember(m);
        m.notifyAreas.clear();
        m.notifyAreas.addAll(areas);
        return Api.ok(m.notifyAreas);
    }

    /** POST api/Member/notification/cate, json [{memNo, cate1No, cate2No}]: the member's alert categories (at most 3) become these. */
    private JsonObject cates(Api.Call c) {
        Members.Member m = c.me();
        List<JsonObject> cates = new ArrayList<>();
        for (JsonElement e : c.json().getAsJsonArray()) {
            JsonObject k = e.getAsJsonObject();
            String c1 = text(k, "cate1No", ""), c2 = text(k, "cate2No", "");
            if (Categories.cate1Name(c1).isEmpty() || Categories.cate2Name(c2).isEmpty()) throw new Api.Refusal("카테고리를 확인해 주세요.");
            cates.add(Api.obj("cateNo", String.valueOf(++settingSeq), "memNo", String.valueOf(m.memNo), "cate1No", c1, "cate2No", c2));
        }
        if (cates.size() > 3) throw new Api.Refusal("카테고리는 최대 3개 까지 선택이 가능합니다.");
        remember(m);
        m.notifyCates.clear();
        m.notifyCates.addAll(cates);
        return Api.ok(m.notifyCates);
    }

    /** DELETE api/Member/notification/area/{areaNo} or cate/{cateNo}: one alert area or category goes. */
    private JsonObject drop(Members.Member m, List<JsonObject> list, String key, String no) {
        for (JsonObject o : list) {
            if (o.get(key).getAsString().equals(no)) {
                remember(m);
                list.remove(o);
                return Api.ok();
            }
        }
        throw new Api.Refusal("이미 삭제된 항목입니다.");
    }

    private static String text(JsonObject o, String key, String absent) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? absent : e.getAsString().trim();
    }

    /**
     * The FCM topics a member's alert areas and categories call for, named as the app names them
     * (AlertSettingsActivity.updateFcmTopics: T-si[-gu[-dong]][~C-cate1[-cate2]], H- alike), talents
     * and help requests both, with the app's device-wide topics.
     */
    private static Set<String> topicsOf(Members.Member m) {
        Set<String> out = new LinkedHashSet<>(Arrays.asList("device-android", "device-all"));
        List<String> areas = new ArrayList<>(), cates = new ArrayList<>();
        for (JsonObject a : m.notifyAreas) {
            String gu = a.get("guNo").getAsString(), dong = a.get("dongNo").getAsString();
            areas.add(a.get("siNo").getAsString() + (gu.equals("0") ? "" : "-" + gu) + (dong.equals("0") ? "" : "-" + dong));
        }
        for (JsonObject k : m.notifyCates) {
            String c2 = k.get("cate2No").getAsString();
            cates.add("C-" + k.get("cate1No").getAsString() + (Integer.parseInt(c2) < 100000 ? "-" + c2 : ""));
        }
        List<String> places = areas.isEmpty() ? cates : new ArrayList<>();
        for (String a : areas) {
            if (cates.isEmpty()) places.add(a);
            for (String k : cates) places.add(a + "~" + k);
        }
        for (String p : places) {
            out.add("T-" + p);
            out.add("H-" + p);
        }
        return out;
    }

    private void remember(Members.Member m) {
        Map<String, String> known = topics.computeIfAbsent(m.memNo, k -> new LinkedHashMap<>());
        for (String t : topicsOf(m)) known.putIfAbsent(t, Dates.now().substring(0, 10));
    }

    /**
     * GET api/sys/fcmInstance?fcmToken=: the device's instance info with its topics (rel.topics,
     * keyed by name) as far as this replacement can tell: for the caller's registered token, what
     * their alert settings have called for since the device last asked (the app then unsubscribes
     * them all and subscribes what its settings call for now); none (rel null) for another token.
     */
    private JsonObject fcmInstance(Api.Call c) {
        Members.Member m = c.me();
        JsonObject rel = null;
        if (!m.fcmToken.isEmpty() && m.fcmToken.equals(c.q("fcmToken"))) {
            remember(m);
            JsonObject named = new JsonObject();
            for (Map.Entry<String, String> t : topics.remove(m.memNo).entrySet()) named.add(t.getKey(), Api.obj("addDate", t.getValue()));
            rel = Api.obj("topics", named);
        }
        return Api.ok(Api.obj("application", "com.pm5.townhero", "authorizedEntity", "townhero", "platform", "ANDROID",
                "appSigner", "", "scope", "*", "connectionType", "WIFI", "rel", rel));
    }

    // ---------------------------------------------------------------- invitations

    /**
     * GET api/Member/invitee: the members who named the caller as their recommender at sign-up,
     * newest first, with the invitation's points and the message the invitation carries (also when
     * there are none, which is answered as failed).
     */
    private JsonObject invitees(Api.Call c) {
        Members.Member me = c.me();
        List<JsonObject> invited = new ArrayList<>();
        for (Members.Member m : backend.members.byNo.values()) {
            if (m.memNoFriend == me.memNo) {
                invited.add(0, Api.obj("memNo", String.valueOf(m.memNo), "inDate", m.inDate, "email", m.email,
                        "nickName", m.nickName, "picture_thumb", m.picture));
            }
        }
        JsonObject result = invited.isEmpty() ? Api.failed("초대한 친구가 없습니다.") : Api.ok(invited);
        result.addProperty("pointIn", Members.POINT_IN);
        result.addProperty("pointRecomIn", POINT_RECOM_IN);
        result.addProperty("inviteMsg", me.nickName + "님이 동네의영웅에 초대했습니다. 지금 가입하면 " + Members.POINT_IN + " 포인트를 드립니다.");
        return result;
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
