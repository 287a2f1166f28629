/*
 * Part of the backend replacement (stubs/server): chat rooms and messages, and the trade cards
 * that move a purchase on. A room is a member pair; messages have numeric ids (the app pastes
 * them unquoted into JSON).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Chats {

    /** One message of a room. */
    static final class Message {
        int messageID;
        int memNo;          // author
        int to;             // the other member of the room
        String code;        // 1001 text, 1002 file, 2001.. payment request, 300x trade steps
        String date = Dates.now();
        boolean read;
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

    /** How many messages to the member are still unread. */
    int unread(Members.Member m) {
        int n = 0;
        for (Room r : rooms.values()) {
            for (Message msg : r.messages) if (msg.to == m.memNo && !msg.read) n++;
        }
        return n;
    }
}
