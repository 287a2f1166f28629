/*
 * Part of the backend replacement (stubs/server): safe-number (안심번호) calls, a virtual number
 * that reaches a member without giving their own number away.
 */
package backend;

import com.google.gson.JsonObject;

import java.time.LocalTime;

final class Calls {

    private final Backend backend;

    Calls(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
        api.get("api/Ansim/{memNo}", this::safeNumber);
    }

    /**
     * GET api/Ansim/{memNo}?mobileNo=: the member's safe number (data), refused when the member
     * takes no calls (isCall, isAnsimCall) or it is outside their call hours (callPossTime).
     */
    private JsonObject safeNumber(Api.Call c) {
        c.me();
        Members.Member m = backend.members.get(c.var("memNo"));
        if (m == null) throw new Api.Refusal("존재하지 않는 회원입니다.");
        if (m.mobileNo.isEmpty()) throw new Api.Refusal("전화번호를 등록하지 않은 회원입니다.");
        if (!m.isCall.equals("1") || !m.isAnsimCall.equals("1")) throw new Api.Refusal("상대방이 전화 받기를 허용하지 않았습니다.");
        if (!callable(m.callPossTime, LocalTime.now())) {
            throw new Api.Refusal("지금은 통화 가능 시간이 아닙니다. (통화 가능 시간 : " + m.callPossTime + ")");
        }
        return Api.ok(String.format("0504%08d", m.memNo));
    }

    /** Whether "HH:mm~HH:mm" (both minutes included; past midnight when the end comes first) holds the time. */
    private static boolean callable(String hours, LocalTime time) {
        String[] t = hours.split("~");
        int from = LocalTime.parse(t[0]).toSecondOfDay();
        int to = LocalTime.parse(t[1]).toSecondOfDay() + 59;
        int now = time.toSecondOfDay();
        return from > to ? now >= from || now <= to : now >= from && now <= to;
    }
}
