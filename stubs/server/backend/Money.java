/*
 * Part of the backend replacement (stubs/server): hero money and point ledgers, refund requests,
 * the payment pages (billing stand-in), a purchase's statement and tax invoice.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Money {

    /** One ledger line: a member's money or points moving by vol (signed), and what moved them. */
    static final class Line {
        int memNo;
        int vol;
        String comment;
        String position;    // what kind of object moved it (talentBuy, talentSell, ...)
        int objNo;
        String date = Dates.now();

        Line(int memNo, int vol, String comment, String position, int objNo) {
            this.memNo = memNo;
            this.vol = vol;
            this.comment = comment;
            this.position = position;
            this.objNo = objNo;
        }
    }

    /** Hero money cashed out to a member's bank account: state 0 waiting, 1 paid. */
    static final class Request {
        int memNo;
        int reqVol;
        String accBankNo;
        String accNo;
        String accOwner;
        String reqDate = Dates.now();
        String state = "0";
        String doneDate = Dates.NOT_YET;
    }

    /** The fields of a tax invoice a buyer asks for (PUT api/TalentBuy/taxBill). */
    private static final String[] TAX_FIELDS = {"comName", "businessNo", "ceoName", "uptae", "upjong",
            "comAddress", "damdangEmail", "damdang", "damdangTel"};

    private final Backend backend;
    /** Payments made through the payment pages (out of the buyer's card or deposit), and their refunds. */
    final List<Line> payments = new ArrayList<>();
    /** Hero money (withdrawable earnings) and points. */
    final List<Line> money = new ArrayList<>();
    final List<Line> points = new ArrayList<>();
    final List<Request> requests = new ArrayList<>();
    /** Tax invoices asked for, by buyNo. */
    final Map<Integer, JsonObject> taxBills = new HashMap<>();

    /**
     * The billing stand-in's state: null (always, but while a test has switched it) = unpaid.
     * Only test code switches it (AppTest.pay): "1" card, "3" bank deposit still to come.
     */
    String paidWith;

    Money(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.get("api/Member/myMoney", c -> {
            String held = Profiles.total(money, c.me());
            String point = Profiles.total(points, c.me());
            return Api.ok(Api.obj("total", String.valueOf(Integer.parseInt(held) + Integer.parseInt(point)),
                    "totMoney", held, "totPoint", point));
        });
        api.get("api/Money/myMoney", c -> ledger(money, c.me()));
        api.get("api/Money/myPoint", c -> ledger(points, c.me()));
        api.post("api/Money/request", this::request);
        api.get("api/Money/request", c -> Api.ok(requests(c.me())));
        api.get("api/TalentBuy/{buyNo}/spec", this::statement);
        api.get("api/TalentBuy/{buyNo}/taxBill", c -> {
            JsonObject bill = taxBills.get(trade(c, c.var("buyNo")).buyNo);
            if (bill == null) throw new Api.Refusal("요청된 세금계산서가 없습니다.");
            return Api.ok(bill);
        });
        api.put("api/TalentBuy/taxBill", this::taxBillRequest);
    }

    /** GET api/Money/myMoney or myPoint: the member's lines, newest first, or (as the tabs show "no data" only then) failed when none. */
    private JsonObject ledger(List<Line> ledger, Members.Member m) {
        List<JsonObject> out = new ArrayList<>();
        for (Line l : ledger) {
            if (l.memNo != m.memNo) continue;
            out.add(0, Api.obj("getDate", l.date, "getVol", String.valueOf(l.vol), "getComment", l.comment,
                    "getPosition", l.position, "getPosObjNo", String.valueOf(l.objNo)));
        }
        if (out.isEmpty()) throw new Api.Refusal("내역이 없습니다.");
        return Api.ok(out);
    }

    /**
     * POST api/Money/request, form reqVol, accBankNo, accNo, accOwner (sent unencoded): a cash-out
     * of hero money to the account, debited at once. Answers what the success screen shows.
     */
    private JsonObject request(Api.Call c) {
        Members.Member m = c.me();
        Request r = new Request();
        r.memNo = m.memNo;
        r.accBankNo = Members.value(c.field("accBankNo"));
        r.accNo = Members.value(c.field("accNo"));
        r.accOwner = Members.value(c.field("accOwner"));
        try {
            r.reqVol = Integer.parseInt(Members.value(c.field("reqVol")));
        } catch (NumberFormatException e) {
            r.reqVol = 0;
        }
        if (r.reqVol < 10000) throw new Api.Refusal("최소 환급 가능 금액은 10,000원 이상입니다.");
        if (r.reqVol > Integer.parseInt(Profiles.total(money, m))) throw new Api.Refusal("신청 금액을 가능 금액이하로 입력해 주세요.");
        if (!Profiles.BANKS.containsKey(r.accBankNo) || r.accNo.isEmpty() || r.accOwner.isEmpty()) {
            throw new Api.Refusal("환급 받을 계좌를 먼저 등록해 주세요.");
        }
        requests.add(r);
        money.add(new Line(m.memNo, -r.reqVol, "환급 신청", "moneyRequest", requests.size()));
        return Api.ok(Api.obj("reqVol", String.valueOf(r.reqVol), "accBankNo", r.accBankNo, "accOwner", r.accOwner,
                "accNo", r.accNo, "title", "환급신청이 완료되었습니다.",
                "msg", "신청하신 금액은 영업일 기준 3일 이내에 등록하신 계좌로 입금됩니다."));
    }

    /** GET api/Money/request: the member's cash-outs, newest first. */
    private List<JsonObject> requests(Members.Member m) {
        List<JsonObject> out = new ArrayList<>();
        for (Request r : requests) {
            if (r.memNo != m.memNo) continue;
            out.add(0, Api.obj("reqDate", r.reqDate, "doneDate", r.doneDate, "state", r.state,
                    "bank", Profiles.BANKS.get(r.accBankNo), "accOwner", r.accOwner, "accNo", r.accNo,
                    "reqVol", String.valueOf(r.reqVol)));
        }
        return out;
    }

    /** The purchase of the number, if the caller is its buyer or seller; otherwise a refusal. */
    private Talents.Buy trade(Api.Call c, String buyNo) {
        Talents.Buy b = null;
        try {
            b = backend.talents.buys.get(Integer.parseInt(buyNo.trim()));
        } catch (RuntimeException e) {
            // not a number: no such purchase
        }
        int me = c.me().memNo;
        if (b == null || (b.buyer != me && b.talent.memNo != me)) throw new Api.Refusal("거래 내역이 없습니다.");
        return b;
    }

    /** GET api/TalentBuy/{buyNo}/spec: the purchase's statement (buyer's e-mail, count and amount of all its pay lines). */
    private JsonObject statement(Api.Call c) {
        Talents.Buy b = trade(c, c.var("buyNo"));
        int count = 0;
        for (Talents.Pay p : b.pays) count += p.buyCnt;
        return Api.ok(Api.obj("buyNo", String.valueOf(b.buyNo), "email", backend.members.byNo.get(b.buyer).email,
                "subject", b.subject, "buyCnt", String.valueOf(count), "price", String.valueOf(b.total()),
                "buyFirstDate", b.buyFirstDate, "workDoneDate", b.state.equals("4") ? b.workDoneDate : Dates.NOT_YET));
    }

    /** PUT api/TalentBuy/taxBill, JSON {buyNo, isTaxBillReq, comName, ...}: the buyer asks the company seller for a tax invoice. */
    private JsonObject taxBillRequest(Api.Call c) {
        JsonObject in = c.json().getAsJsonObject();
        Talents.Buy b = trade(c, in.has("buyNo") ? in.get("buyNo").getAsString() : "");
        if (b.buyer != c.me().memNo) throw new Api.Refusal("구매자만 세금계산서를 요청할 수 있습니다.");
        if (!b.talent.isTaxBill.equals("1") || !backend.members.byNo.get(b.talent.memNo).memType.equals("C")) {
            throw new Api.Refusal("세금계산서를 발행하지 않는 재능입니다.");
        }
        JsonObject bill = new JsonObject();
        for (String f : TAX_FIELDS) bill.addProperty(f, in.has(f) ? in.get(f).getAsString() : "");
        taxBills.put(b.buyNo, bill);
        b.isTaxBillReq = "1";
        return Api.ok();
    }

    // ---------------------------------------------------------------- payment pages (billing stand-in)

    /**
     * POST https://share.shopsite.example/pay/inicis (a purchase, code 3001 or 2002) and
     * /pay/inicisagain (an extra pay line, code 3011 with buyNo), with the form PaymentActivity
     * posts. Real card billing can't be had here: unless test code has switched billing to paid,
     * the page answers unpaid and nothing is created (the user can only go back). When paid, the
     * purchase is made, the payment recorded, the trade card posted to the seller, and the page
     * hands over to the app's bridge: done(), then buyList() for a purchase from the talent screen
     * or close() otherwise.
     */
    Http.Response payPage(Http.Request req) {
        String path = req.path();
        if (!req.method.equals("POST") || !(path.equals("pay/inicis") || path.equals("pay/inicisagain"))) {
            return Http.Response.text(404, "text/plain", "no such page");
        }
        if (paidWith == null) return Pages.page("결제하기", "");
        Map<String, String> form = Api.decodePairs(req.bodyText());
        String code = path.equals("pay/inicisagain") ? "3011" : Members.value(form.get("code"));
        Talents.Buy buy;
        try {
            if (code.equals("2002")) {
                Members.Member buyer = backend.members.get(Members.value(form.get("memNo")));
                Talents.Talent talent = backend.talents.talent(Members.value(form.get("talentNo")));
                Members.Member seller = talent == null ? null : backend.members.byNo.get(talent.memNo);
                Chats.Message request = buyer == null || seller == null ? null
                        : backend.chats.paymentRequest(buyer, seller, Members.value(form.get("messageID")));
                if (request == null || request.answered) throw new Api.Refusal("이미 처리된 결제 요청입니다.");
                request.answered = true;
            }
            buy = backend.talents.purchase(form, paidWith);
        } catch (Api.Refusal r) {
            return Pages.page(r.getMessage(), "android.close();");
        }
        Talents.Pay pay = buy.pays.get(buy.pays.size() - 1);
        payments.add(new Line(buy.buyer, -pay.totalPrice, buy.subject, "talentBuy", buy.buyNo));
        Members.Member buyer = backend.members.byNo.get(buy.buyer);
        backend.chats.tradeCard(buyer, backend.members.byNo.get(buy.talent.memNo), code, buy);
        return Pages.page("결제 완료", "android.done();\nandroid." + (code.equals("3001") ? "buyList" : "close") + "();");
    }

    /** A paid purchase was cancelled: the payments are refunded. */
    void refund(Talents.Buy buy) {
        for (Talents.Pay p : buy.pays) payments.add(new Line(buy.buyer, p.totalPrice, buy.subject + " 취소", "talentBuy", buy.buyNo));
    }

    /** A purchase finished: the seller earns its price less the fee, the buyer the points promised. */
    void finish(Talents.Buy buy) {
        for (Talents.Pay p : buy.pays) {
            money.add(new Line(buy.talent.memNo, p.totalPrice - p.fee, buy.subject, "talentSell", buy.buyNo));
            points.add(new Line(buy.buyer, p.inPoint, buy.subject + " 구매 적립", "talentBuy", buy.buyNo));
        }
    }
}
