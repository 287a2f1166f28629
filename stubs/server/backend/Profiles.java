/*
 * Part of the backend replacement (stubs/server): what a member changes about their own account
 * (picture, nickname, password, payout account, company papers, withdrawal) and what others see
 * of them (profile, talents and help requests, reviews).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the routes for a member's own account edits and for what others see of a member, reading
 * and changing the member records and the talents, help requests and reviews held by the shared
 * Backend. An edit answers with Api.Refusal when one of its checks fails. The profile counts the
 * member's sold purchases in state "4" as totalWork, and the offer list shows only postings in
 * state "5".
 */
final class Profiles {

    /** Banks a payout account can be at (bankNo → bankName): plain reference data. */
    static final Map<String, String> BANKS = new LinkedHashMap<>();

    static {
        String[] banks = {"002", "산업은행", "003", "기업은행", "004", "국민은행", "007", "수협은행",
                "011", "농협은행", "020", "우리은행", "023", "SC제일은행", "027", "한국씨티은행",
                "031", "대구은행", "032", "부산은행", "034", "광주은행", "035", "제주은행", "037", "전북은행",
                "039", "경남은행", "045", "새마을금고", "048", "신협", "071", "우체국", "081", "하나은행",
                "088", "신한은행", "089", "케이뱅크", "090", "카카오뱅크"};
        for (int i = 0; i < banks.length; i += 2) BANKS.put(banks[i], banks[i + 1]);
    }

    /** The company-paper fields the app sends and reads back (ConfirmInfo.Company). */
    private static final String[] COMPANY_FIELDS = {"comFormType", "comName", "businessNo", "comBusiType",
            "ceoName", "uptae", "upjong", "comAddress", "accBankNo", "accNo", "accOwner", "damdangName",
            "damdangEmail", "damdangTel"};

    private final Backend backend;

    Profiles(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.get("api/Service/bank", c -> {
            JsonObject[] list = new JsonObject[BANKS.size()];
            int i = 0;
            for (Map.Entry<String, String> b : BANKS.entrySet()) list[i++] = Api.obj("bankNo", b.getKey(), "bankName", b.getValue());
            return Api.ok(list);
        });
        api.put("api/Member/myPicture", this::putPicture);
        api.delete("api/Member/myPicture", c -> {
            c.me().picture = "";
            return Api.ok();
        });
        api.put("api/Member/nickName", this::putNickName);
        api.put("api/Member/password", this::putPassword);
        api.get("api/Member/bankAccount", this::getBankAccount);
        api.put("api/Member/bankAccount", this::putBankAccount);
        api.put("api/Member/memComTax", this::putMemComTax);
        api.post("api/nice/comAuth", c -> {
            checkBusinessNo(c.field("businessNo"));
            return Api.ok();
        });
        api.get("api/Member/{memNo}", this::profile);
        api.get("api/Member/{memNo}/TalentAndHelpreq", c -> Api.ok(offers(member(c))));
        api.get("api/Member/{memNo}/Review", c -> Api.ok(reviews(member(c))));
        api.post("api/Member/Leave", c -> {
            Members.Member m = c.me();
            backend.members.dropTokens(m);
            backend.members.byNo.remove(m.memNo);
            return done("회원 탈퇴가 완료되었습니다.");
        });
    }

    private Members.Member member(Api.Call c) {
        Members.Member m = backend.members.get(c.var("memNo"));
        if (m == null) throw new Api.Refusal("존재하지 않는 회원입니다.");
        return m;
    }

    /** GET api/Member/{memNo}: what anyone sees of a member (MemberInfoResponse). */
    private JsonObject profile(Api.Call c) {
        Members.Member m = member(c);
        int works = 0;
        for (Talents.Buy b : backend.talents.buys.values()) if (b.talent.memNo == m.memNo && b.state.equals("4")) works++;
        return Api.ok(Api.obj("memNo", String.valueOf(m.memNo), "memType", m.memType, "nickName", m.nickName,
                "picture", m.picture, "mobileNo", m.mobileNo, "lastAccessDate", m.lastAccessDate,
                "totalWork", String.valueOf(works), "reviewCnt", backend.reports.cnt(m),
                "reviewAvgPoint", backend.reports.avg(m)));
    }

    /** The member's talents on sale (gubun "T"), then open help requests ("H"), each newest first. */
    private List<JsonObject> offers(Members.Member m) {
        List<JsonObject> talents = new ArrayList<>();
        List<JsonObject> helps = new ArrayList<>();
        for (Talents.Talent t : backend.talents.talents.values()) {
            if (t.memNo != m.memNo || t.helpReqNo != 0 || !t.state.equals("5")) continue;
            talents.add(0, offer(t.talentNo, "T", t.subject, t.imgFileName(), t.cateNo1, t.cateNo2, t.addrDong(), t.first().price));
        }
        for (Helps.HelpReq h : backend.helps.helps.values()) {
            if (h.memNo != m.memNo || !h.state.equals("5")) continue;
            helps.add(0, offer(h.helpReqNo, "H", h.subject, h.imgFileName(), h.cateNo1, h.cateNo2, h.addrDong(), "0"));
        }
        talents.addAll(helps);
        return talents;
    }

    private static JsonObject offer(int no, String gubun, String subject, String img,
                                    String cateNo1, String cateNo2, String addrDong, String price) {
        return Api.obj("objectNo", String.valueOf(no), "gubun", gubun, "subject", subject, "Img", img,
                "cateNo1", cateNo1, "cate1Name", Categories.cate1Name(cateNo1), "cateNo2", cateNo2,
                "cate2Name", Categories.cate2Name(cateNo2), "addrDong", addrDong, "price", price);
    }

    /** GET api/Member/{memNo}/Review: the reviews written about the member, newest first, with their authors. */
    private List<JsonObject> reviews(Members.Member m) {
        List<JsonObject> out = new ArrayList<>();
        for (Reports.Review r : backend.reports.about(m)) {
            Members.Member author = backend.members.byNo.get(r.memNo);
            if (author == null) continue;
            out.add(0, Api.obj("memNo", String.valueOf(author.memNo), "nickName", author.nickName, "picture", author.picture,
                    "review", r.review, "reviewPoint", r.point, "regDate", r.regDate));
        }
        return out;
    }

    /** The member's balance in a money or point ledger: the sum of its lines. */
    static String total(List<Money.Line> ledger, Members.Member m) {
        int sum = 0;
        for (Money.Line l : ledger) if (l.memNo == m.memNo) sum += l.vol;
        return String.valueOf(sum);
    }

    private static JsonObject done(String msg) {
        JsonObject o = Api.ok();
        o.addProperty("msg", msg);
        return o;
    }

    /** PUT api/Member/myPicture (multipart, one file): the member's new picture; answers its name. */
    private JsonObject putPicture(Api.Call c) {
        Members.Member m = c.me();
        List<Api.Part> files = c.files();
        if (files.isEmpty()) throw new Api.Refusal("사진을 선택해 주세요.");
        m.picture = backend.files.keep(String.valueOf(m.memNo), null, files.get(0));
        return Api.ok(m.picture);
    }

    private JsonObject putNickName(Api.Call c) {
        Members.Member m = c.me();
        String nickName = Members.value(c.q("nickName"));
        if (nickName.isEmpty()) throw new Api.Refusal("닉네임을 입력해 주세요.");
        Members.Member holder = backend.members.byNickName(nickName);
        if (holder != null && holder != m) throw new Api.Refusal("이미 사용중인 닉네임입니다.");
        m.nickName = nickName;
        return done("닉네임이 변경되었습니다.");
    }

    private JsonObject putPassword(Api.Call c) {
        Members.Member m = c.me();
        JsonObject body = c.json().getAsJsonObject();
        String oldPass = body.has("oldPass") ? body.get("oldPass").getAsString() : "";
        String newPass = body.has("newPass") ? body.get("newPass").getAsString() : "";
        if (!m.pw.equals(oldPass)) throw new Api.Refusal("기존 비밀번호가 일치하지 않습니다. 다시 확인해주세요.");
        if (!newPass.matches("^(?=.{6,12}$)(?=.*\\d)(?=.*[a-zA-Z]).*$")) {
            throw new Api.Refusal("비밀번호는 6 ~ 12자의 영문,숫자조합으로 입력해주세요.");
        }
        m.pw = newPass;
        return done("비밀번호가 변경되었습니다.");
    }

    /** GET api/Member/bankAccount: the payout account. */
    private JsonObject getBankAccount(Api.Call c) {
        Members.Member m = c.me();
        return Api.ok(Api.obj("accOwner", m.accOwner, "accBankNo", m.accBankNo, "accNo", m.accNo));
    }

    /** PUT api/Member/bankAccount, form name, bankNo, account (sent unencoded). */
    private JsonObject putBankAccount(Api.Call c) {
        Members.Member m = c.me();
        String name = Members.value(c.field("name"));
        String bankNo = Members.value(c.field("bankNo"));
        String account = Members.value(c.field("account"));
        if (name.isEmpty()) throw new Api.Refusal("이름을 입력해 주세요.");
        if (!BANKS.containsKey(bankNo)) throw new Api.Refusal("은행을 선택해 주세요.");
        if (!account.matches("[0-9-]+")) throw new Api.Refusal("계좌번호를 확인해 주세요.");
        m.accOwner = name;
        m.accBankNo = bankNo;
        m.accNo = account;
        return done("계좌 정보가 저장되었습니다.");
    }

    /**
     * PUT api/Member/memComTax (multipart): memType P goes back to a personal member; C sends the
     * company papers with the business licence (LiceCopy) and bankbook (AccCopy) copies. A
     * company starts awaiting approval ("0"); there is no operator, so it is approved at once ("5").
     */
    private JsonObject putMemComTax(Api.Call c) {
        Members.Member m = c.me();
        if (m.realConfValue.isEmpty()) throw new Api.Refusal("개인 인증 후 다시 시도해 주세요.");
        if (!"C".equals(c.field("memType"))) {
            m.memType = "P";
            return done("개인 인증에 성공하였습니다.");
        }
        checkBusinessNo(c.field("businessNo"));
        JsonObject old = m.memComTax == null ? new JsonObject() : m.memComTax;
        JsonObject company = new JsonObject();
        for (String f : COMPANY_FIELDS) company.addProperty(f, Members.value(c.field(f)));
        if (!BANKS.containsKey(company.get("accBankNo").getAsString())) throw new Api.Refusal("은행을 선택해 주세요.");
        company.addProperty("comLiceCopy", copy(c, m, "LiceCopy", old, "comLiceCopy"));
        company.addProperty("comAccCopy", copy(c, m, "AccCopy", old, "comAccCopy"));
        if (company.get("comLiceCopy").getAsString().isEmpty()) throw new Api.Refusal("사업자등록증 사본을 추가해 주세요.");
        if (company.get("comAccCopy").getAsString().isEmpty()) throw new Api.Refusal("사업자/대표자명 통장 사본을 추가해 주세요.");
        company.addProperty("apprReqDate", Dates.now());
        company.addProperty("apprDoneDate", Dates.now());
        company.addProperty("state", "5");
        company.addProperty("rejectReason", "");
        company.addProperty("rejectReasonAdd", "");
        m.memComTax = company;
        m.memType = "C";
        JsonObject result = Api.ok(company);
        result.addProperty("memType", m.memType);
        return result;
    }

    /** The stored name of the copy sent under the given part name, or the one kept from before. */
    private String copy(Api.Call c, Members.Member m, String part, JsonObject old, String field) {
        for (Api.Part p : c.files()) {
            if (p.name.equals(part)) return backend.files.keep(String.valueOf(m.memNo), null, p);
        }
        return old.has(field) && !old.get(field).isJsonNull() ? old.get(field).getAsString() : "";
    }

    /** A business registration number: ten digits whose last is the check digit of the first nine. */
    private static void checkBusinessNo(String businessNo) {
        String no = Members.value(businessNo).replace("-", "");
        if (!no.matches("\\d{10}")) throw new Api.Refusal("사업자 번호를 확인해 주세요.");
        int[] weights = {1, 3, 7, 1, 3, 7, 1, 3, 5};
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (no.charAt(i) - '0') * weights[i];
        sum += (no.charAt(8) - '0') * 5 / 10;
        if ((10 - sum % 10) % 10 != no.charAt(9) - '0') throw new Api.Refusal("유효하지 않은 사업자 번호입니다.");
    }
}
