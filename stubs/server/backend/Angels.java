/*
 * Part of the backend replacement (stubs/server): guardian angels: requests between members,
 * meetings and shared locations.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Angels {

    /** A member (memNo) asks a friend (memNoAngel) to be their guardian angel. */
    static final class Angel {
        int angelNo;
        int memNo;
        int memNoAngel;
        boolean accepted;
        boolean nowAngel;
    }

    private final Backend backend;
    final Map<Integer, Angel> byNo = new LinkedHashMap<>();
    /** The last location ("lat,lng") each member shared during a meeting. */
    final Map<Integer, String> positions = new HashMap<>();
    private int seq = 0;

    Angels(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.get("api/Angel/GuardianAngels/{state}", c -> list(c, true));
        api.get("api/Angel/ReceiveAngels/{state}", c -> list(c, false));
        api.post("api/Angel/{memNo}", this::request);
        api.put("api/Angel/{angelNo}/receive", c -> {
            Angel a = pendingTo(c);
            a.accepted = true;
            return Api.ok();
        });
        api.delete("api/Angel/{angelNo}/receive", c -> {
            byNo.remove(pendingTo(c).angelNo);
            return Api.ok();
        });
        api.put("api/Angel/{angelNo}/on", c -> nowAngel(c, true));
        api.put("api/Angel/{angelNo}/off", c -> nowAngel(c, false));
        api.delete("api/Angel/{angelNo}", this::delete);
        api.get("api/Angel/recentChatters", this::recentChatters);
        api.put("api/Angel/meeting-on", this::meetingOn);
        api.put("api/Angel/meeting-off", c -> {
            Members.Member me = c.me();
            me.memNoAngel = 0;
            me.angelMemo = "";
            positions.remove(me.memNo);
            return Api.ok();
        });
        api.put("api/Angel/latLng", this::share);
        api.get("api/Angel/{memNo}/latLng", c -> Api.ok(positions.get(sharer(c).memNo)));
        api.get("api/Angel/{memNo}/info", c -> Api.ok(position(sharer(c))));
        api.get("api/Angel/{memNo}/FriendPosition", c -> Api.ok(position(sharer(c))));
    }

    /** The Angel tab's badge flags for the member. */
    JsonObject flags(Members.Member m) {
        boolean invite = false;
        boolean on = false;
        for (Angel a : byNo.values()) {
            if (a.memNoAngel != m.memNo) continue;
            invite |= !a.accepted;
            on |= sharesWith(a);
        }
        return Api.obj("hasAngelOn", on, "hasInvite", invite);
    }

    /** Whether the angel's member shares a meeting's location with the angel. */
    private boolean sharesWith(Angel a) {
        Members.Member m = backend.members.byNo.get(a.memNo);
        return a.accepted && a.nowAngel && m != null && backend.members.byNo.containsKey(m.memNoAngel);
    }

    /**
     * GuardianAngels/0|1 (mine: the friends I asked, pending | accepted) and ReceiveAngels/0|1
     * (to me: the members who asked me, pending | accepted, with memNoAngel "0" unless they share).
     */
    private JsonObject list(Api.Call c, boolean mine) {
        Members.Member me = c.me();
        boolean accepted = "1".equals(c.var("state"));
        JsonArray rows = new JsonArray();
        for (Angel a : byNo.values()) {
            if ((mine ? a.memNo : a.memNoAngel) != me.memNo || a.accepted != accepted) continue;
            Members.Member other = backend.members.byNo.get(mine ? a.memNoAngel : a.memNo);
            if (other == null) continue;
            JsonObject row = Api.obj("angelNo", String.valueOf(a.angelNo), "memNo", String.valueOf(other.memNo),
                    "nickName", other.nickName, "picture", other.picture, "email", other.email,
                    "state", accepted ? "1" : "0", "isNowAngel", a.nowAngel ? "1" : "0",
                    "memNoAngel", String.valueOf(!mine && sharesWith(a) ? other.memNoAngel : 0));
            rows.add(row);
        }
        // the left page shows "no angels" only when its booked list is answered failed
        JsonObject o = mine && rows.size() == 0 ? Api.failed("등록된 수호천사가 없습니다.") : Api.ok(rows);
        o.add("Angel", flags(me));
        return o;
    }

    /** POST api/Angel/{memNo}: asks the member to be my angel; their inbox gets the request. */
    private JsonObject request(Api.Call c) {
        Members.Member me = c.me();
        Members.Member friend = backend.members.get(c.var("memNo"));
        if (friend == null) throw new Api.Refusal("존재하지 않는 회원입니다.");
        if (friend == me) throw new Api.Refusal("자기 자신에게는 수호천사를 요청할 수 없습니다.");
        for (Angel a : byNo.values()) {
            if (a.memNo == me.memNo && a.memNoAngel == friend.memNo) {
                throw new Api.Refusal(a.accepted ? "이미 나의 수호천사입니다." : "이미 수호천사 요청을 보냈습니다.");
            }
        }
        Angel a = new Angel();
        a.angelNo = ++seq;
        a.memNo = me.memNo;
        a.memNoAngel = friend.memNo;
        byNo.put(a.angelNo, a);
        backend.notices.notify(friend, "angel", "수호천사 요청",
                me.nickName + "님이 수호천사가 되어 달라고 요청했습니다.", String.valueOf(a.angelNo), "townhero://angel");
        return Api.ok();
    }

    private Angel angel(Api.Call c) {
        Angel a = null;
        try {
            a = byNo.get(Integer.parseInt(c.var("angelNo")));
        } catch (NumberFormatException e) {
            // not an angel number
        }
        if (a == null) throw new Api.Refusal("존재하지 않는 수호천사 정보입니다.");
        return a;
    }

    /** A request sent to me that is still waiting for my answer. */
    private Angel pendingTo(Api.Call c) {
        Members.Member me = c.me();
        Angel a = angel(c);
        if (a.memNoAngel != me.memNo || a.accepted) throw new Api.Refusal("처리할 수 있는 수호천사 요청이 없습니다.");
        return a;
    }

    private JsonObject nowAngel(Api.Call c, boolean on) {
        Members.Member me = c.me();
        Angel a = angel(c);
        if (a.memNo != me.memNo || !a.accepted) throw new Api.Refusal("나의 수호천사가 아닙니다.");
        a.nowAngel = on;
        return Api.ok();
    }

    /** DELETE api/Angel/{angelNo}[?cancel=true]: I withdraw my pending request, or either side ends the angel. */
    private JsonObject delete(Api.Call c) {
        Members.Member me = c.me();
        Angel a = angel(c);
        if ("true".equals(c.q("cancel"))) {
            if (a.memNo != me.memNo || a.accepted) throw new Api.Refusal("취소할 수 있는 요청이 아닙니다.");
        } else if (a.memNo != me.memNo && a.memNoAngel != me.memNo) {
            throw new Api.Refusal("나의 수호천사 정보가 아닙니다.");
        }
        byNo.remove(a.angelNo);
        return Api.ok();
    }

    /** GET api/Angel/recentChatters: the members I have chatted with, the latest first. */
    private JsonObject recentChatters(Api.Call c) {
        JsonArray rows = new JsonArray();
        for (int no : backend.chats.partners(c.me())) {
            Members.Member m = backend.members.byNo.get(no);
            if (m == null) continue;
            rows.add(Api.obj("memNo", String.valueOf(m.memNo), "nickName", m.nickName, "email", m.email,
                    "picture", m.picture));
        }
        return Api.ok(rows);
    }

    /** PUT api/Angel/meeting-on?memNoTarget=&memo=: I meet the member; my angels may follow my location. */
    private JsonObject meetingOn(Api.Call c) {
        Members.Member me = c.me();
        Members.Member target = backend.members.get(Members.value(c.q("memNoTarget")));
        String memo = Members.value(c.q("memo"));
        if (target == null || target == me) throw new Api.Refusal("미팅상대를 선택해주세요");
        if (memo.isEmpty()) throw new Api.Refusal("시간 또는 장소를 입력해주세요");
        me.memNoAngel = target.memNo;
        me.angelMemo = memo;
        return Api.ok();
    }

    /** PUT api/Angel/latLng?latLng=lat,lng&memo=: the location AngelService shares during my meeting. */
    private JsonObject share(Api.Call c) {
        Members.Member me = c.me();
        double[] at = Geo.parse(c.q("latLng"));
        if (me.memNoAngel == 0) throw new Api.Refusal("수호천사 미팅 중이 아닙니다.");
        if (at == null) throw new Api.Refusal("위치 정보가 올바르지 않습니다.");
        positions.put(me.memNo, at[0] + "," + at[1]);
        if (!Members.value(c.q("memo")).isEmpty()) me.angelMemo = Members.value(c.q("memo"));
        return Api.ok();
    }

    /** The friend ({memNo}) whose location I may see: I am their angel now and they share one. */
    private Members.Member sharer(Api.Call c) {
        Members.Member me = c.me();
        Members.Member friend = backend.members.get(c.var("memNo"));
        for (Angel a : byNo.values()) {
            if (friend != null && a.memNo == friend.memNo && a.memNoAngel == me.memNo && sharesWith(a)
                    && positions.containsKey(friend.memNo)) {
                return friend;
            }
        }
        throw new Api.Refusal("친구가 위치를 공유하고 있지 않습니다.");
    }

    /** The shared location with both members of the meeting (AngelsMapInfoResponse, FriendPositionRespone). */
    private JsonObject position(Members.Member m) {
        return Api.obj("latLng", positions.get(m.memNo), "memo", m.angelMemo, "MemInfo", info(m),
                "TargetInfo", info(backend.members.byNo.get(m.memNoAngel)));
    }

    private static JsonObject info(Members.Member m) {
        return Api.obj("memNo", String.valueOf(m.memNo), "mobileNo", m.mobileNo, "nickName", m.nickName,
                "picture", m.picture, "picture_thumb", m.picture, "email", m.email);
    }
}
