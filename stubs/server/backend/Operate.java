/*
 * Part of the backend replacement (stubs/server): what the app shows before anything else —
 * the intro pages, the home feed with its banners, and the home's "anything new" poll.
 * The intro pages, the banners and the popup banner's event page are plain reference data seeded here.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Seeds the intro pictures and banner pictures into the system files when constructed, then
 * answers the intro, home, banner and notification routes from those lists; the home answer adds
 * the first popup banner and the nearby talents, while the plain banner route leaves the popup
 * out.
 */
final class Operate {

    /** One banner: a picture under files/system and where a tap leads. */
    static final class Banner {
        final String position;   // top, middle, popup
        final String bannerName;
        final String imgMain;
        final String linkUrl;

        Banner(String position, String bannerName, String imgMain, String linkUrl) {
            this.position = position;
            this.bannerName = bannerName;
            this.imgMain = imgMain;
            this.linkUrl = linkUrl;
        }

        JsonObject json() {
            return Api.obj("bannerName", bannerName, "imgMain", imgMain, "imgSub", "", "linkUrl", linkUrl,
                    "position", position, "info", "");
        }
    }

    private final Backend backend;
    final List<String> introPages = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();

    Operate(Backend backend) {
        this.backend = backend;
        int[] introColours = {0xD41A31, 0x007C84, 0xE9AF00};
        for (int i = 0; i < introColours.length; i++) {
            String name = "intro" + (i + 1) + ".png";
            backend.files.put("system", name, "image/png", Files.png(introColours[i]));
            introPages.add(name);
        }
        banner("top", "재능 찾기", "banner_top1.png", "townhero://talent?type=list", 0x007C84);
        banner("top", "도움 요청", "banner_top2.png", "townhero://helpreq?type=list", 0x00676E);
        banner("middle", "친구 초대", "banner_middle1.png", "townhero://mypage/invitation", 0xE9AF00);
        banner("popup", "새 재능 알림 이벤트", "banner_popup1.png", "https://" + Backend.FILE_HOST + "/files/system/event1.html", 0xD41A31);
        backend.files.put("system", "event1.html", "text/html; charset=utf-8", Pages.html("새 재능 알림 이벤트",
                "android.hrReqApiAsync('{\"url\":\"api/Member/notification/Talent?flag=on\",\"type\":\"put\","
                        + "\"jsonData\":{},\"callback\":\"eventJoined\",\"promiseId\":\"1\"}');"
                        + "\nfunction eventJoined(promiseId, result, isSucceed) {"
                        + " document.body.innerHTML = isSucceed ? '알림 신청 완료' : result.msg; }").getBytes(StandardCharsets.UTF_8));
    }

    private void banner(String position, String name, String img, String link, int colour) {
        backend.files.put("system", img, "image/png", Files.png(colour));
        banners.add(new Banner(position, name, img, link));
    }

    void routes(Api api) {
        api.get("api/Operate/intro", this::intro);
        api.get("api/Operate/main", this::main);
        api.get("api/Operate/banner", c -> Api.ok(bannerGroups(false)));
        api.get("api/Operate/Notification", this::notification);
    }

    private JsonObject intro(Api.Call c) {
        JsonArray pages = new JsonArray();
        for (int i = 0; i < introPages.size(); i++) {
            pages.add(Api.obj("fileName", introPages.get(i), "rankNo", String.valueOf(i + 1)));
        }
        return Api.ok(pages);
    }

    private JsonObject bannerGroups(boolean withPopup) {
        JsonArray top = new JsonArray();
        JsonArray middle = new JsonArray();
        JsonObject popup = null;
        for (Banner b : banners) {
            if (b.position.equals("top")) top.add(b.json());
            else if (b.position.equals("middle")) middle.add(b.json());
            else if (b.position.equals("popup") && popup == null) popup = b.json();
        }
        JsonObject o = Api.obj("top", top, "middle", middle, "bottom", new JsonArray());
        if (withPopup) o.add("popup", popup);
        return o;
    }

    private JsonObject main(Api.Call c) {
        return Api.ok(Api.obj("Banners", bannerGroups(true), "Talents", backend.talents.nearby(c)));
    }

    private JsonObject notification(Api.Call c) {
        Members.Member me = c.me();
        JsonObject angel = backend.angels.flags(me);
        return Api.ok(Api.obj(
                "FcmNotification", Api.obj("notiIDs", backend.notices.newIds(me, c.q("last_notiID"))),
                "Chat", Api.obj("hasUnreadChat", String.valueOf(backend.chats.unread(me))),
                "Angel", angel));
    }
}
