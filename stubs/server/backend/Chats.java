/*
 * Part of the backend replacement (stubs/server): chat rooms and messages, and the trade cards
 * that move a purchase on. A room is a member pair; messages have numeric ids (the app pastes
 * them unquoted into JSON).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Chats {

    /** One message of a room. */
    static final class Message {
        int messageID;
        int memNo;          // author
        int to;             // the other member of the room
        String code;        // 1001 text, 1002 file, 2001.. payment request, 300x trade steps
        String date = Dates.now();
        boolean read;
        /** A payment request (2001) already refused or withdrawn. */
        boolean answered;
        /** The Message object the app reads (message, or file fields, or the trade card's fields). */
        JsonObject body = new JsonObject();
        /** Trade fields beside Message: buyNo, isInchatBuy, purchaseDate, cancelReason, ... */
        JsonObject extra = new JsonObject();
    }

    /** One room: the two members and their messages, oldest first. */
    static final class Room {
        final int sessionID;
        final int a;
        final int b;
        final List<Message> messages = new ArrayList<>();

        Room(int sessionID, int a, int b) {
            this.sessionID = sessionID;
            this.a = a;
            this.b = b;
        }

        boolean has(int memNo) {
            return a == memNo || b == memNo;
        }

        int partner(int memNo) {
            return a == memNo ? b : a;
        }
    }

    private final Backend backend;
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int roomSeq = 0;
    private int messageSeq = 0;

    Chats(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.post("api/Chat/{memNo}/{code}", this::tradeStep);
        api.get("api/Chat/list", this::roomList);
        api.get("api/Chat/{memNo}", this::messages);
        api.post("api/Chat/{memNo}/1001", this::text);
        api.post("api/Chat/{memNo}/1002", this::file);
        api.post("api/Chat/{memNo}/1003", this::readReceipt);
        api.post("api/Chat/{memNo}/2001", this::paymentRequest);
        api.post("api/Chat/{memNo}/2003", c -> paymentAnswer(c, "2003"));
        api.post("api/Chat/{memNo}/2004", c -> paymentAnswer(c, "2004"));
    }

    /** The room of two members, or null if they never chatted. */
    Room room(int x, int y) {
        for (Room r : rooms.values()) if (r.has(x) && r.has(y)) return r;
        return null;
    }

    Room roomOrNew(int x, int y) {
        Room r = room(x, y);
        if (r == null) {
            r = new Room(++roomSeq, x, y);
            rooms.put(r.sessionID, r);
        }
        return r;
    }

    /** Adds a message from one member to another (opening their room) and returns it. */
    Message post(Members.Member from, Members.Member to, String code, JsonObject body) {
        Room r = roomOrNew(from.memNo, to.memNo);
        Message m = new Message();
        m.messageID = ++messageSeq;
        m.memNo = from.memNo;
        m.to = to.memNo;
        m.code = code;
        if (body != null) m.body = body;
        r.messages.add(m);
        return m;
    }

    /** The members the member has chatted with, most recent first. */
    List<Integer> partners(Members.Member m) {
        List<Room> mine = new ArrayList<>();
        for (Room r : rooms.values()) if (r.has(m.memNo) && !r.messages.isEmpty()) mine.add(r);
        mine.sort((x, y) -> last(y).date.compareTo(last(x).date) != 0
                ? last(y).date.compareTo(last(x).date) : last(y).messageID - last(x).messageID);
        List<Integer> out = new ArrayList<>();
        for (Room r : mine) out.add(r.partner(m.memNo));
        return out;
    }

    private static Message last(Room r) {
        return r.messages.get(r.messages.size() - 1);
    }

    // ---------------------------------------------------------------- rooms and messages

    /** Messages of a room per page when the app asks for no size. */
    private static final int PAGE = 50;

    /** The member of the path the caller chats with. */
    private Members.Member partner(Api.Call c, Members.Member me) {
        Members.Member p = backend.members.get(c.var("memNo"));
        if (p == null || p == me) throw new Api.Refusal("대화할 수 없는 회원입니다.");
        return p;
    }

    /** GET api/Chat/list: the caller's rooms, latest first, with the last message and how many of the partner's are unread. */
    private JsonObject roomList(Api.Call c) {
        Members.Member me = c.me();
        JsonArray rows = new JsonArray();
        for (int no : partners(me)) {
            Members.Member p = backend.members.byNo.get(no);
            if (p == null) continue;
            Room r = room(me.memNo, no);
            Message last = last(r);
            int cnt = 0;
            for (Message m : r.messages) if (m.to == me.memNo && !m.read) cnt++;
            rows.add(Api.obj("memNo", String.valueOf(no), "nickName", p.nickName, "picture", p.picture,
                    "SessionID", String.valueOf(r.sessionID), "cnt", String.valueOf(cnt), "MessageID", String.valueOf(last.messageID),
                    "msgMemNo", String.valueOf(last.memNo), "code", last.code, "Message", last.body, "date", last.date,
                    "isRead", last.read ? "1" : "0"));
        }
        JsonObject result = Api.ok(rows);
        result.addProperty("hasUnreadChat", String.valueOf(unread(me)));
        return result;
    }

    /**
     * GET api/Chat/{memNo}[?sessionID=&pageSize=&fromDate=]: the room's latest page, or the page
     * before fromDate; a page starts at a new second, as the next one asks for what is older than
     * its first date. An empty room (made here) or no older page answers failed, with the room's
     * sessionID, the partner (MatchUser) and the review points (PointPolicy: none here).
     */
    private JsonObject messages(Api.Call c) {
        Members.Member me = c.me();
        Members.Member partner = partner(c, me);
        Room r = roomOrNew(me.memNo, partner.memNo);
        String from = c.q("fromDate");
        int size = c.q("pageSize") != null && c.q("pageSize").matches("[1-9]\\d{0,3}") ? Integer.parseInt(c.q("pageSize")) : PAGE;
        List<Message> older = new ArrayList<>();
        boolean dated = from == null || Dates.parseSent(from) != null;   // "null" before the app's first row has its date
        for (Message m : r.messages) if (from == null || dated && m.date.compareTo(from) < 0) older.add(m);
        int start = Math.max(0, older.size() - size);
        while (start > 0 && older.get(start - 1).date.equals(older.get(start).date)) start--;
        JsonArray rows = new JsonArray();
        for (Message m : older.subList(start, older.size())) {
            JsonObject row = Api.obj("MessageID", String.valueOf(m.messageID), "memNo", String.valueOf(m.memNo),
                    "code", m.code, "date", m.date, "isRead", m.read ? "1" : "0", "Message", m.body);
            for (Map.Entry<String, JsonElement> e : m.extra.entrySet()) row.add(e.getKey(), e.getValue());
            if (m.code.equals("3006")) ownReview(row, me);
            rows.add(row);
        }
        JsonObject result = rows.size() > 0 ? Api.ok(rows) : Api.failed(from == null ? "대화 내용이 없습니다." : "이전 대화가 없습니다.");
        result.addProperty("sessionID", String.valueOf(r.sessionID));
        result.add("MatchUser", Api.obj("memNo", String.valueOf(partner.memNo), "nickName", partner.nickName,
                "picture", partner.picture, "picture_thumb", partner.picture));
        result.add("PointPolicy", Api.obj("pointReview", "0", "pointReviewPosting", "0"));
        return result;
    }

    /** A completed purchase's row carries the viewer's own review of it (none yet: the app offers to write one). */
    private void ownReview(JsonObject row, Members.Member viewer) {
        Talents.Buy b = backend.talents.buys.get(row.get("buyNo").getAsInt());
        Reports.Review r = b == null ? null : backend.reports.review(b, viewer.memNo == b.buyer);
        row.addProperty("reviewNo", r == null ? "" : String.valueOf(r.reviewNo));
        row.addProperty("reviewPoint", r == null ? "" : r.point);
        row.addProperty("review", r == null ? "" : r.review);
        row.addProperty("regDate", r == null ? "" : r.regDate);
    }

    /** Posts a chat message and writes the partner's inbox (its link opens the chat with the sender). */
    private Message send(Members.Member from, Members.Member to, String code, JsonObject body, String notiBody) {
        Message m = post(from, to, code, body);
        backend.notices.notify(to, code, from.nickName, notiBody, String.valueOf(room(from.memNo, to.memNo).sessionID),
                "townhero://chat/" + from.memNo);
        return m;
    }

    /** A sent message as the app reads it back (ChatSend, ChatFile, PaymentRequest): its Message fields and the push's. */
    private JsonObject sent(Members.Member from, Message m, String notiBody) {
        JsonObject o = m.body.deepCopy();
        for (Map.Entry<String, JsonElement> e : Api.obj("type", "chat", "sessionID", String.valueOf(room(from.memNo, m.to).sessionID),
                "messageID", String.valueOf(m.messageID), "memNo", String.valueOf(from.memNo), "nickName", from.nickName,
                "picture", from.picture, "date", m.date, "code", m.code, "notiBody", notiBody).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** POST api/Chat/{memNo}/1001 {message, sendTime}: a text message; sendTime comes back for the app to match its copy. */
    private JsonObject text(Api.Call c) {
        Members.Member me = c.me();
        Members.Member partner = partner(c, me);
        JsonObject in = c.json().getAsJsonObject();
        String text = in.has("message") ? in.get("message").getAsString() : "";
        if (text.trim().isEmpty()) throw new Api.Refusal("메시지를 입력해 주세요.");
        JsonObject data = sent(me, send(me, partner, "1001", Api.obj("message", text), text), text);
        data.add("sendTime", in.get("sendTime"));
        return Api.ok(data);
    }

    /** POST api/Chat/{memNo}/1002 (multipart, one file named image or video): kept under files/{author}/chat/; a video gets a still. */
    private JsonObject file(Api.Call c) {
        Members.Member me = c.me();
        Members.Member partner = partner(c, me);
        if (c.files().size() != 1) throw new Api.Refusal("파일 전송에 실패하였습니다.");
        Api.Part part = c.files().get(0);
        String type = "video".equals(part.name) ? "video" : "image";
        String name = backend.files.keep(String.valueOf(me.memNo), "chat", part);
        String thumb = name;
        if (type.equals("video")) {
            thumb = name + ".png";
            backend.files.put(String.valueOf(me.memNo), "chat/" + thumb, "image/png", Files.png(0x404040));
        }
        String notiBody = type.equals("video") ? "동영상을 보냈습니다." : "사진을 보냈습니다.";
        Message m = send(me, partner, "1002", Api.obj("mediaType", type, "fileName", name, "fileName_thumb", thumb), notiBody);
        return Api.ok(sent(me, m, notiBody));
    }

    /** POST api/Chat/{memNo}/1003 {messageIDs:[..]}: of the ids (the app lists its own unread ones too), the partner's messages are read. */
    private JsonObject readReceipt(Api.Call c) {
        Members.Member me = c.me();
        Members.Member partner = partner(c, me);
        Set<String> ids = new HashSet<>();
        for (JsonElement id : c.json().getAsJsonObject().getAsJsonArray("messageIDs")) ids.add(id.getAsString());
        Room r = roomOrNew(me.memNo, partner.memNo);
        JsonArray marked = new JsonArray();
        for (Message m : r.messages) {
            if (m.memNo == partner.memNo && ids.contains(String.valueOf(m.messageID))) {
                m.read = true;
                marked.add(String.valueOf(m.messageID));
            }
        }
        return Api.ok(Api.obj("type", "chat", "code", "1003", "sessionID", String.valueOf(r.sessionID),
                "messageIDs", marked, "date", Dates.now()));
    }

    private static String field(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString().trim() : "";
    }

    /**
     * POST api/Chat/{memNo}/2001 {memNo, talentNo, subject, priceName, priceCont, price, buyCnt,
     * workDay, imgFileName}: the seller asks the partner to pay for one of the seller's talents on
     * sale (the card the buyer pays from the payment page, code 2002).
     */
    private JsonObject paymentRequest(Api.Call c) {
        Members.Member me = c.me();
        Members.Member partner = partner(c, me);
        JsonObject in = c.json().getAsJsonObject();
        Talents.Talent t = backend.talents.talent(field(in, "talentNo"));
        if (t == null || t.memNo != me.memNo || !t.state.equals("5")) throw new Api.Refusal("판매중인 본인의 재능만 결제 요청할 수 있습니다.");
        if (!field(in, "price").matches("\\d{1,9}") || !field(in, "buyCnt").matches("[1-9]\\d{0,3}")) {
            throw new Api.Refusal("가격을 확인해 주세요.");
        }
        JsonObject card = Api.obj("memNo", String.valueOf(me.memNo), "talentNo", String.valueOf(t.talentNo),
                "subject", field(in, "subject"), "price", Integer.parseInt(field(in, "price")), "priceName", field(in, "priceName"),
                "priceCont", field(in, "priceCont"), "buyCnt", field(in, "buyCnt"), "workDay", field(in, "workDay"),
                "imgFileName", t.imgFileName());
        Message m = send(me, partner, "2001", card, "결제를 요청하였습니다.");
        m.extra = Api.obj("isInchatBuy", "1");
        JsonObject data = sent(me, m, "결제를 요청하였습니다.");
        data.addProperty("isInchatBuy", "1");
        return Api.ok(data);
    }

    /** The payment request (2001) with that id in the pair's room, or null. */
    Message paymentRequest(Members.Member x, Members.Member y, String messageID) {
        for (Message m : roomOrNew(x.memNo, y.memNo).messages) {
            if (m.code.equals("2001") && String.valueOf(m.messageID).equals(messageID)) return m;
        }
        return null;
    }

    /** POST api/Chat/{memNo}/2003 (the buyer refuses) or 2004 (the seller withdraws) {messageID, buyNo}: an open payment request is answered. */
    private JsonObject paymentAnswer(Api.Call c, String code) {
        Members.Member me = c.me();
        Members.Member partner = partner(c, me);
        Message request = paymentRequest(me, partner, field(c.json().getAsJsonObject(), "messageID"));
        boolean seller = request != null && request.memNo == me.memNo;
        if (request == null || seller != code.equals("2004")) throw new Api.Refusal("결제 요청을 찾을 수 없습니다.");
        if (request.answered) throw new Api.Refusal("이미 처리된 결제 요청입니다.");
        request.answered = true;
        String notiBody = seller ? "결제 요청을 철회하였습니다." : "결제를 거절하였습니다.";
        Message m = send(me, partner, code, request.body.deepCopy(), notiBody);
        m.extra = Api.obj("isInchatBuy", seller ? "1" : "0");
        return Api.ok(sent(me, m, notiBody));
    }

    // ---------------------------------------------------------------- trade steps (purchases)

    /** The trade steps a party sends (from the trade detail, cancel and chat screens), with the partner's notice title. */
    private static final Map<String, String> TRADE_STEPS = new LinkedHashMap<>();

    static {
        TRADE_STEPS.put("3001", "재능 구매");
        TRADE_STEPS.put("2002", "재능 구매");
        TRADE_STEPS.put("3011", "추가 구매");
        TRADE_STEPS.put("3002", "거래 취소");
        TRADE_STEPS.put("3003", "거래 취소 요청");
        TRADE_STEPS.put("3004", "거래 취소 요청 철회");
        TRADE_STEPS.put("3005", "거래 취소 요청 거절");
        TRADE_STEPS.put("3006", "구매 확정");
        TRADE_STEPS.put("3008", "구매 확정 요청");
        TRADE_STEPS.put("3009", "구매 확정 요청 철회");
        TRADE_STEPS.put("3010", "구매 확정 요청 거절");
    }

    /**
     * POST api/Chat/{memNo}/{code} for a trade step (3002–3010; body {messageID, buyNo[,
     * cancelReason, cancelReasonEtc]}): the purchase moves on, its card goes to the pair's room
     * and the partner is told. Answers the card as BuyStateChangeResponse reads it (data.code).
     */
    private JsonObject tradeStep(Api.Call c) {
        Members.Member me = c.me();
        Members.Member partner = backend.members.get(c.var("memNo"));
        String code = c.var("code");
        if (partner == null || !code.matches("300[2-689]|3010")) throw new Api.Refusal("지원하지 않는 요청입니다.");
        Talents.Buy buy = backend.talents.step(me, partner, code, c.json().getAsJsonObject());
        JsonObject card = sent(me, tradeCard(me, partner, code, buy), TRADE_STEPS.get(code));
        card.addProperty("refID", String.valueOf(buy.buyNo));
        card.addProperty("buyNo", String.valueOf(buy.buyNo));
        card.addProperty("cancelReson", buy.cancelReason);
        return Api.ok(card);
    }

    /** Posts a purchase's trade card (code) from one party to the other and writes the other's inbox. */
    Message tradeCard(Members.Member from, Members.Member to, String code, Talents.Buy buy) {
        Message m = post(from, to, code, backend.talents.card(buy));
        m.extra = Api.obj("buyNo", String.valueOf(buy.buyNo), "isInchatBuy", from.memNo == buy.talent.memNo ? "1" : "0",
                "purchaseDate", buy.buyFirstDate, "cancelReason", buy.cancelReason);
        String list = to.memNo == buy.buyer ? "buyList" : "sellList";
        backend.notices.notify(to, code, TRADE_STEPS.get(code), from.nickName + "님: " + buy.subject + " " + TRADE_STEPS.get(code),
                String.valueOf(buy.buyNo), "townhero://mypage/talent/" + list);
        return m;
    }

    /** How many messages to the member are still unread. */
    int unread(Members.Member m) {
        int n = 0;
        for (Room r : rooms.values()) {
            for (Message msg : r.messages) if (msg.to == m.memNo && !msg.read) n++;
        }
        return n;
    }
}
