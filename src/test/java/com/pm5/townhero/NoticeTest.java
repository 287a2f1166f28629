/*
 * Tests notices and the notification inbox. The notices list is opened from the logged-out My
 * Page, loads a second page when flung, and opens a notice in a web view. chatted sends chat
 * messages from one new member to another through RequestManager, counts the answers with a
 * listener until all have arrived, then logs in as the reader. The inbox tests open the inbox from
 * the home screen and check its rows, the tap that opens a chat, and paging.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.NoticeActivity;
import com.pm5.townhero.activity.NoticeDetailActivity;
import com.pm5.townhero.activity.NotificationActivity;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.network.RequestManager;

import org.junit.Test;

import host.Browser;
import host.Device;

/** N5 notices, N6 the notification inbox. */
public class NoticeTest extends AppTest {

    @Test
    public void noticesPageOnScrollAndOpenTheirPage() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_page_my_page);
        click(main, R.id.my_page_un_login_notice);
        NoticeActivity notices = open(main, NoticeActivity.class);
        ListView list = notices.findViewById(R.id.announcement_list_view);
        // The first page holds 10 notices.
        waitFor(() -> list.getCount() == 10);
        assertEquals(10, list.getCount());

        list.fling(20000);
        // Passing 3,000 ms lets the fling end and the next page load; 10 + 2 gives 12 rows, so the
        // last row is at index 11.
        Device.passTime(3000);
        waitFor(() -> list.getCount() == 12);
        assertEquals(12, list.getCount());
        View last = list.getAdapter().getView(11, null, list);
        assertEquals("동네의영웅 서비스 오픈", text(last, R.id.adapter_announcement_title));

        list.performItemClick(last, 11, 0);
        NoticeDetailActivity detail = open(notices, NoticeDetailActivity.class);
        WebView web = detail.findViewById(R.id.activity_main_webview);
        assertEquals("https://app.example/custom/html_bo/bo_notice_in.html?idx=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(Browser.show(web).contains("동네의영웅 서비스 오픈"));
    }

    /** A chat message from the logged-in member to the member, as ChatDetailActivity sends it. */
    private static BaseRequest chat(String memNo, String message) {
        BaseRequest r = new BaseRequest();
        r.type = "POST";
        r.url = "api/Chat/" + memNo + "/1001";
        // cmd keeps the "%s" pattern while url holds the real member number; chatted's listener
        // matches answers by this pattern.
        r.cmd = "api/Chat/%s/1001";
        // The JSON is joined as text, with the current time in milliseconds sent as a string.
        r.jsonData = "{\"message\":\"" + message + "\",\"sendTime\":\"" + System.currentTimeMillis() + "\"}";
        return r;
    }

    private Account writer;

    /** The writer sends the reader `messages` chat messages; the reader's phone then shows the home screen. */
    private MainActivity chatted(int messages) throws Exception {
        Account a = signUp("Reader");
        writer = signUp("Writer");
        logIn(writer);
        String reader = memNo(a);
        // A one-element array, so the listener lambda can add to the count.
        int[] answered = {0};
        // Counts only answers whose X_HERO equals the chat pattern; a null result or any other
        // call adds 0.
        RequestManager.ResponseListener sent = (status, result) -> answered[0] += result != null && "api/Chat/%s/1001".equals(result.X_HERO) ? 1 : 0;
        RequestManager.getInstance(app).addListener(sent);
        for (int i = 1; i <= messages; i++) RequestManager.getInstance(app).sendRequest(chat(reader, "안녕하세요 " + i));
        // All messages must be answered before the login switches to the reader.
        waitFor(() -> answered[0] == messages);
        // The listener is removed so that later requests are not counted.
        RequestManager.getInstance(app).removeListener(sent);
        MainActivity main = switchTo(a);
        click(main, R.id.main_page_home);
        return main;
    }

    @Test
    public void aChatMessageIsInTheInboxAndItsTapOpensTheChat() throws Exception {
        MainActivity main = chatted(1);
        main.findViewById(R.id.home_alarm).performClick();
        Intent started = nextStarted();
        leave(main);
        NotificationActivity inbox = launch(NotificationActivity.class, started);
        RecyclerView list = inbox.findViewById(R.id.notice_list_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(containsText(row, "Writer"));

        // Tapping the row sets RESULT_OK on the inbox; once that result reaches the main screen,
        // it starts the chat with the writer.
        row.findViewById(R.id.adapter_notification_layout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(inbox).getResultCode());
        returnTo(main, started, inbox);
        Intent room = nextStarted();
        assertEquals(ChatDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(memNo(writer), room.getStringExtra("memNo"));
        settled();
    }

    @Test
    public void theInboxPagesOnScroll() throws Exception {
        // 51 messages: the first page shows 50, and scrolling to the end must load the 51st.
        MainActivity main = chatted(51);
        main.findViewById(R.id.home_alarm).performClick();
        NotificationActivity inbox = open(main, NotificationActivity.class);
        RecyclerView list = inbox.findViewById(R.id.notice_list_view);
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        assertEquals(50, list.getAdapter().getItemCount());
        // Scrolls far past the end to trigger the next page.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 51);
        settled();
        assertEquals(51, list.getAdapter().getItemCount());
    }

    private static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }
}
