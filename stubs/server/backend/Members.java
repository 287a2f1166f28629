/*
 * Part of the backend replacement (stubs/server): members, their settings and sign-in
 * (the login host's oauth/token and the api/Member, api/member calls).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Members {

    /** One member, with its settings (memConfig) and company papers (memComTax). */
    static final class Member {
        int memNo;
        String email = "";
        String pw = "";
        String nickName = "";
        String mobileNo = "";
        String mobileType = "AND";
        String memType = "P";
        String name = "";
        String picture = "";
        String thirdPartyProvider = "";
        String thirdPartyUID = "";
        int memNoFriend;
        String joinRoute = "";
        String joinRouteEtc = "";
        String realConfValue = "";
        String realConfDate = "";
        String inDate = Dates.now();
        String lastAccessDate = Dates.now();
        String fcmToken = "";
        String strikeOutCount = "0";
        String strikeStartDate = "";
        String strikeEndDate = "";
        // memConfig
        String schSort = "distance";
        String schCate = "";
        String schDistance = "";
        String schTaxBill = "0";
        String schKeyword = "";
        String callPossTime = "09:00~18:00";
        String isCall = "1";
        String isPushHelpReq = "1";
        String isPushHero = "1";
        String isIntroSound = "1";
        String isAnsimCall = "1";
        String isPushChat = "1";
        String isPushTalent = "1";
        String accOwner = "";
        String accBankNo = "";
        String accNo = "";
        int memNoAngel;
        String angelMemo = "";
        /** Company papers (memType C); null until sent. */
        JsonObject memComTax;
        /** Alert areas {areaNo, memNo, siNo, guNo, dongNo, dongFullName} and categories {cateNo, memNo, cate1No, cate2No}. */
        final List<JsonObject> notifyAreas = new ArrayList<>();
        final List<JsonObject> notifyCates = new ArrayList<>();
    }

    private final Backend backend;
    final Map<Integer, Member> byNo = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private int seq = 0;

    Members(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.get("api/member/memInfo", this::memInfoGet);
        api.post("api/Member", this::register);
        api.put("api/Member/fcmToken", c -> {
            c.me().fcmToken = value(c.q("fcmToken"));
            return Api.ok();
        });
        api.get("api/Member/filters", c -> {
            Member m = c.me();
            return Api.ok(Api.obj("schSort", m.schSort, "schCate", m.schCate, "schDistance", m.schDistance,
                    "schTaxBill", m.schTaxBill, "schKeyword", m.schKeyword));
        });
        api.get("api/Member/notification", c -> Api.ok(notificationSettings(c.me())));
        api.get("api/Member/findMember", this::findMember);
        api.get("api/Member/CanIUseThisEmail", c -> {
            checkEmail(value(c.q("email")));
            return done("사용 가능한 이메일입니다.");
        });
        api.get("api/Member/CanIUseThisNickname", c -> {
            checkNickName(value(c.q("nickname")));
            return done("사용 가능한 닉네임입니다.");
        });
        api.get("api/Member/mobileAuth/{mobileNo}", c -> {
            if (!c.var("mobileNo").matches("01\\d{8,9}")) throw new Api.Refusal("휴대폰 번호를 확인해 주세요.");
            // The six-digit code (100000 to 999999) goes back only in this reply's own body and
            // nothing here sends it to the phone, although msg says it was sent.
            JsonObject result = Api.ok(String.valueOf(100000 + RANDOM.nextInt(900000)));
            result.addProperty("msg", "인증번호가 발송되었습니다.");
            return result;
        });
        api.get("api/Member/thirdPartyProvider", c ->
                Api.ok(byProvider(value(c.q("thirdPartyProvider")), value(c.q("thirdPartyUID"))) == null ? "0" : "1"));
        api.put("api/Member/filters", c -> {
            Member m = c.me();
            m.schSort = value(c.q("schSort"));
            m.schDistance = value(c.q("schDistance"));
            m.schCate = value(c.q("schCate"));
            m.schKeyword = value(c.q("schKeyword"));
            m.schTaxBill = value(c.q("schTaxBill"));
            return Api.ok();
        });
        api.get("api/Member/findEmail", this::findEmail);
        api.get("api/Member/findPassword", this::findPassword);
    }

    /** Points a member gets for signing up through a friend's invitation (reference data). */
    static final String POINT_IN = "5000";

    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    private static JsonObject done(String msg) {
        JsonObject o = Api.ok();
        o.addProperty("msg", msg);
        return o;
    }

    /**
     * GET api/Member/findMember?str=: the members whose nickname or e-mail is str, leaving out the
     * caller (the recommender search; tags %sAngel, %sAngel_Right), or for the invitation link's tag
     * %sMain the member numbered str; pointIn is what signing up through the invitation earns.
     */
    private JsonObject findMember(Api.Call c) {
        String str = value(c.q("str"));
        boolean invitation = String.valueOf(c.req.header("x-hero")).endsWith("Main");
        Member me = c.member();
        List<JsonObject> found = new ArrayList<>();
        for (Member m : byNo.values()) {
            boolean fits = invitation ? String.valueOf(m.memNo).equals(str)
                    : m != me && !str.isEmpty() && (m.nickName.equals(str) || m.email.equalsIgnoreCase(str));
            if (!fits) continue;
            found.add(Api.obj("memNo", String.valueOf(m.memNo), "nickName", m.nickName, "email", m.email,
                    "picture", m.picture, "mobileNo", m.mobileNo, "addrDong", "", "dongFullName", ""));
        }
        if (found.isEmpty()) throw new Api.Refusal("검색 결과가 없습니다.");
        JsonObject result = Api.ok(found);
        result.addProperty("pointIn", POINT_IN);
        return result;
    }

    /** GET api/Member/findEmail?mobileNo=: the e-mail ids signed up with that phone. */
    private JsonObject findEmail(Api.Call c) {
        String mobileNo = value(c.q("mobileNo"));
        List<String> emails = new ArrayList<>();
        for (Member m : byNo.values()) if (!m.email.isEmpty() && m.mobileNo.equals(mobileNo)) emails.add(m.email);
        if (emails.isEmpty()) throw new Api.Refusal("가입된 아이디가 없습니다. 휴대폰 번호를 확인해 주세요.");
        return Api.ok(emails);
    }

    /**
     * GET api/Member/findPassword?email=: the member's password becomes a temporary one, mailed to
     * them (no mail leaves this stand-in); msg is the address it went to.
     */
    private JsonObject findPassword(Api.Call c) {
        Member m = byEmail(value(c.q("email")));
        if (m == null || !m.thirdPartyProvider.isEmpty()) throw new Api.Refusal("가입된 이메일이 아닙니다.");
        m.pw = "th" + (100000 + RANDOM.nextInt(900000));
        return done(m.email);
    }

    /** The member's alert settings, as AlertSettingsResponse reads them. */
    JsonObject notificationSettings(Member m) {
        return Api.obj("isPushHelpReq", m.isPushHelpReq, "isPushTalent", m.isPushTalent, "isPushHero", m.isPushHero,
                "isPushChat", m.isPushChat, "isAnsimCall", m.isAnsimCall, "isCall", m.isCall,
                "callPossTime", m.callPossTime, "isIntroSound", m.isIntroSound,
                "NotifyArea", m.notifyAreas, "NotifyCate", m.notifyCates);
    }

    Member add(Member m) {
        m.memNo = ++seq;
        byNo.put(m.memNo, m);
        return m;
    }

    Member get(String memNo) {
        try {
            return byNo.get(Integer.parseInt(memNo.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    Member byToken(String token) {
        Integer no = tokens.get(token);
        return no == null ? null : byNo.get(no);
    }

    Member byEmail(String email) {
        for (Member m : byNo.values()) if (!m.email.isEmpty() && m.email.equalsIgnoreCase(email)) return m;
        return null;
    }

    /** The envelope's MemInfo: who the caller is and whether a strike holds them back. */
    JsonObject memInfo(Member m) {
        return Api.obj("memNo", String.valueOf(m.memNo), "nickName", m.nickName,
                "strikeOutCount", m.strikeOutCount, "strikeStartDate", m.strikeStartDate,
                "strikeEndDate", m.strikeEndDate);
    }

    // ---------------------------------------------------------------- login host

    /** POST oauth/token?mobileType=AND (password grant, or a Kakao/Naver member by provider id). */
    Http.Response token(Http.Request req) {
        if (!req.method.equals("POST") || !req.path().equals("oauth/token")) {
            return Http.Response.text(404, "text/plain", "no such page");
        }
        Map<String, String> f = Api.decodePairs(req.bodyText());
        Member found = null;
        String provider = f.get("thirdPartyProvider");
        if (provider != null && !provider.isEmpty()) {
            found = byProvider(provider, value(f.get("thirdPartyUID")));
        } else {
            Member m = f.get("username") == null ? null : byEmail(f.get("username"));
            if (m != null && m.pw.equals(f.get("password"))) found = m;
        }
        if (found == null) {
            return Http.Response.text(400, "application/json; charset=utf-8",
                    "{\"error\":\"invalid_grant\",\"error_description\":\"아이디 또는 비밀번호가 일치하지 않습니다.\"}");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Each token stays in the map until dropTokens removes it, so the expires_in of 86399
        // seconds given in the reply below is never enforced here.
        tokens.put(token, found.memNo);
        found.lastAccessDate = Dates.now();
        JsonObject o = Api.obj("access_token", token, "token_type", "bearer", "expires_in", "86399",
                "memNo", String.valueOf(found.memNo), "capital_token_type", "Bearer", "api_type", "AND");
        return Http.Response.text(200, "application/json; charset=utf-8", Api.GSON.toJson(o));
    }

    /** Forgets every token of the member (logout, withdrawal). */
    void dropTokens(Member m) {
        tokens.values().removeIf(no -> no == m.memNo);
    }

    // ---------------------------------------------------------------- sign-up

    Member byNickName(String nickName) {
        for (Member m : byNo.values()) if (m.nickName.equals(nickName)) return m;
        return null;
    }

    /** The Kakao/Naver member with that provider id, or null. */
    Member byProvider(String provider, String uid) {
        for (Member m : byNo.values()) {
            if (!provider.isEmpty() && provider.equals(m.thirdPartyProvider) && m.thirdPartyUID.equals(uid)) return m;
        }
        return null;
    }

    /** Refuses an e-mail id that isn't an address or that a member already has. */
    private void checkEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Api.Refusal("올바른 이메일 형식이 아닙니다.");
        if (byEmail(email) != null) throw new Api.Refusal("이미 사용중인 이메일입니다.");
    }

    private void checkNickName(String nickName) {
        if (nickName.isEmpty()) throw new Api.Refusal("닉네임을 입력해 주세요.");
        if (byNickName(nickName) != null) throw new Api.Refusal("이미 사용중인 닉네임입니다.");
    }

    /**
     * POST api/Member (multipart): a new member; e-mail (which a Kakao account may lack) and
     * nickname must be free, and a Kakao/Naver account signs up once. Naming a recommender earns
     * the new member POINT_IN and the recommender POINT_RECOM_IN.
     */
    private JsonObject register(Api.Call c) {
        String provider = value(c.field("thirdPartyProvider"));
        String email = value(c.field("email"));
        String nickName = value(c.field("nickName"));
        if (!provider.isEmpty() && byProvider(provider, value(c.field("thirdPartyUID"))) != null) {
            throw new Api.Refusal("이미 가입된 계정입니다.");
        }
        if (provider.isEmpty() || !email.isEmpty()) checkEmail(email);
        checkNickName(nickName);
        Member m = new Member();
        m.email = email;
        m.nickName = nickName;
        m.pw = value(c.field("pw"));
        m.mobileNo = value(c.field("mobileNo"));
        m.memType = c.field("memType") == null ? "P" : c.field("memType");
        m.mobileType = value(c.field("mobileType"));
        m.joinRoute = value(c.field("joinRoute"));
        m.joinRouteEtc = value(c.field("joinRouteEtc"));
        m.thirdPartyProvider = provider;
        m.thirdPartyUID = value(c.field("thirdPartyUID"));
        Member friend = c.field("memNoFriend") == null ? null : get(c.field("memNoFriend"));
        m.memNoFriend = friend == null ? 0 : friend.memNo;
        if (m.memType.equals("C")) {
            m.memComTax = Api.obj("comFormType", value(c.field("comFormType")), "comName", value(c.field("comName")),
                    "businessNo", value(c.field("businessNo")), "state", "0");
        }
        add(m);
        if (friend != null) {
            backend.money.points.add(new Money.Line(m.memNo, Integer.parseInt(POINT_IN), "친구 초대 가입 적립", "invite", friend.memNo));
            backend.money.points.add(new Money.Line(friend.memNo, Integer.parseInt(Notices.POINT_RECOM_IN),
                    m.nickName + "님 초대 적립", "invite", m.memNo));
        }
        return Api.ok();
    }

    static String value(String s) {
        return s == null ? "" : s.trim();
    }

    // ---------------------------------------------------------------- identity check (NICE page)

    /**
     * POST https://share.service.example/nice/auth (form secuCode, memNo): the identity-check
     * stand-in. The check itself is a sign-in service that can't be had: it takes the member as
     * the person they signed up as, records the check, and the page hands the result to the app's
     * bridge (android.niceResult).
     */
    Http.Response niceAuth(Http.Request req) {
        Map<String, String> f = Api.decodePairs(req.bodyText());
        Member m = f.get("memNo") == null ? null : get(f.get("memNo"));
        JsonObject result;
        if (!req.method.equals("POST") || !req.path().equals("nice/auth") || m == null) {
            result = Api.obj("code", "failed", "msg", "본인인증에 실패했습니다.");
        } else {
            if (m.name.isEmpty()) m.name = m.nickName;
            m.realConfValue = "NICE_" + m.memNo + "_" + UUID.randomUUID().toString().substring(0, 8);
            m.realConfDate = Dates.now();
            result = Api.obj("code", "success", "name", m.name, "mobileNo", m.mobileNo, "Di", m.realConfValue);
        }
        return Pages.page("본인인증", "android.niceResult(" + Pages.jsString(Api.GSON.toJson(result)) + ");");
    }

    // ---------------------------------------------------------------- api/member/memInfo

    private JsonObject memInfoGet(Api.Call c) {
        Member m = c.me();
        JsonObject member = Api.obj("memNo", String.valueOf(m.memNo), "nickName", m.nickName, "email", m.email,
                "picture", m.picture, "picture_thumb", m.picture, "thirdPartyProvider", m.thirdPartyProvider,
                "thirdPartyUID", m.thirdPartyUID, "name", m.name, "mobileNo", m.mobileNo, "mobileType", m.mobileType,
                "memType", m.memType, "realConfValue", m.realConfValue, "realConfDate", m.realConfDate,
                "inDate", m.inDate, "strikeStartDate", m.strikeStartDate, "strikeEndDate", m.strikeEndDate,
                "totMoney", Profiles.total(backend.money.money, m), "totPoint", Profiles.total(backend.money.points, m));
        JsonObject config = Api.obj("memNo", String.valueOf(m.memNo), "memNoAngel", String.valueOf(m.memNoAngel),
                "angelMemo", m.angelMemo, "accBankNo", m.accBankNo, "accNo", m.accNo, "accOwner", m.accOwner,
                "schSort", m.schSort, "schCate", m.schCate, "schDistance", m.schDistance,
                "callPossTime", m.callPossTime, "isCall", m.isCall, "isPushHelpReq", m.isPushHelpReq,
                "isPushHero", m.isPushHero, "isIntroSound", m.isIntroSound, "isAnsimCall", m.isAnsimCall,
                "isPushChat", m.isPushChat, "isPushTalent", m.isPushTalent,
                "memNoFriend", String.valueOf(m.memNoFriend), "lastAccessDate", m.lastAccessDate);
        return Api.ok(Api.obj("member", member, "memConfig", config, "memComTax", m.memComTax));
    }
}
