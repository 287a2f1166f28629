/*
 * Tests the chat screens end to end: the room list in the main screen's chat tab,
 * ChatDetailActivity conversations, photos from the picker and pictures from the camera, payment
 * requests, trade cards and the review that closes a trade. chat and requestPayment send the same
 * backend calls the screens make, so a room can be seeded without driving the UI. rooms, openRoom
 * and close move between the tab and a room. Screens started from the chat are taken from
 * nextStarted, launched by hand with launch and given back with returnTo. The seller, buyer and
 * talentNo fields are filled by sellerAndBuyer and read by requestPayment and the trade tests.
 */
package com.pm5.townhero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.GalleryActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.MarkWriteActivity;
import com.pm5.townhero.activity.PaymentActivity;
import com.pm5.townhero.activity.PaymentRequestActivity;
import com.pm5.townhero.activity.TalentBuyDetailActivity;
import com.pm5.townhero.model.internal.ImageItem;
import com.pm5.townhero.model.internal.RatingItem;
import com.pm5.townhero.model.internal.TalentBuyItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.ChatListResponse;
import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.picker.PickerSelectActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import host.Browser;
import host.Device;
import com.willy.ratingbar.ScaleRatingBar;

/** C1 the room list, C2 a conversation, C3 photos and camera pictures in it, C4–C6 payment requests, trade cards and the review they lead to. */
public class ChatTest extends AppTest {

    /** The Chat tab of the main screen, once its rooms have arrived. */
    protected static ListView rooms(MainActivity main, int count) {
        // The tab is clicked first so the chat fragment and its list exist before the lookup.
        click(main, R.id.main_page_message);
        ListView list = main.findViewById(R.id.chat_list_view);
        waitFor(() -> list.getCount() == count);
        assertEquals(count, list.getCount());
        return list;
    }

    /** The room at the position of the Chat tab's list, opened and loaded. */
    protected ChatDetailActivity openRoom(MainActivity main, int count, int position) {
        ListView list = rooms(main, count);
        // Passes the position as both the position and the row id of the click.
        list.performItemClick(row(list, position), position, position);
        ChatDetailActivity chat = open(main, ChatDetailActivity.class);
        // Waits for at least one message, so openRoom only suits rooms that already hold messages.
        waitFor(() -> messages(chat).getCount() > 0);
        return chat;
    }

    protected static void say(ChatDetailActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_detail_edit)).setText(text);
        // An empty text is not sent: in the first test three taps, one with "", leave two
        // messages.
        click(chat, R.id.chat_detail_send_btn);
    }

    /** The logged-in member sends the member a text, with the call ChatDetailActivity makes. */
    protected void chat(Account to, String message) throws Exception {
        BaseRequest r = new BaseRequest();
        r.type = "POST";
        r.url = "api/Chat/" + memNo(to) + "/1001";
        r.cmd = "api/Chat/%s/1001";
        // Message and send time are spliced into the JSON as they are, so the message must hold no
        // quote or backslash; sendTime is the current epoch milliseconds as a string.
        r.jsonData = "{\"message\":\"" + message + "\",\"sendTime\":\"" + System.currentTimeMillis() + "\"}";
        assertEquals("success", send(r).Result.get("code").getAsString());
    }

    protected static ListView messages(ChatDetailActivity chat) {
        return chat.findViewById(R.id.chat_detail_list_view);
    }

    /** The list's row at the position, as the list shows it. */
    protected static View row(ListView list, int position) {
        // Passing a null convertView builds a fresh row from the adapter's current data on each
        // call, rather than returning a view the list already shows.
        return list.getAdapter().getView(position, null, list);
    }

    /** The user backs out of the screen; the system destroys it and resumes the one under it (if given). */
    protected static void close(Activity a, Activity under) {
        // Tapping back only asks the activity to finish; the pause, destroy and resume the system
        // would run are driven by hand below, then idle runs the work they post.
        click(a, R.id.include_actionbar_left_back_btn);
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(a);
        system.callActivityOnDestroy(a);
        // Resuming the screen underneath gives it the onResume it would get on a device when the
        // chat closes.
        if (under != null) system.callActivityOnResume(under);
        idle();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesReachThePartnersRoomListAndAreReadWhenTheRoomOpens() throws Exception {
        Account bora = signUp("Bora");
        Account ari = signUp("Ari");
        verify(ari);
        logIn(ari);
        ChatDetailActivity chat = chatFromProfile(bora);
        // The top button hides the banner at the top of the room.
        click(chat, R.id.chat_detail_top_btn);
        assertEquals(View.GONE, chat.findViewById(R.id.chat_detail_top_banner).getVisibility());
        say(chat, "안녕하세요");
        say(chat, "");
        say(chat, "내일 봬요");
        // The wait ends once two messages are listed and the second row's date no longer shows the
        // in-progress text "전송중", meaning the send finished.
        waitFor(() -> messages(chat).getCount() == 2 && !text(row(messages(chat), 1), R.id.chat_me_date_text).equals("전송중"));
        assertEquals(2, messages(chat).getCount());
        // The read-check mark stays visible while the partner has not opened the room; the last
        // loop checks that it turns invisible after Bora has.
        assertEquals(View.VISIBLE, row(messages(chat), 1).findViewById(R.id.chat_me_read_check).getVisibility());
        close(chat, null);

        MainActivity main = switchTo(bora);
        View room = row(rooms(main, 1), 0);
        assertEquals("Ari", text(room, R.id.adapter_chat_nickname));
        assertEquals("내일 봬요", text(room, R.id.adapter_chat_content));
        // Both the room's badge and the main screen's chat badge show unread messages before Bora
        // opens the room.
        assertEquals(View.VISIBLE, room.findViewById(R.id.adapter_chat_badge).getVisibility());
        assertEquals(View.VISIBLE, main.newChatBadge.getVisibility());
        ChatDetailActivity read = openRoom(main, 1, 0);
        assertEquals(2, messages(read).getCount());
        assertEquals("안녕하세요", text(row(messages(read), 0), R.id.chat_you_message_text));
        row(messages(read), 0).findViewById(R.id.chat_you_profile_layout).performClick();
        // Tapping the partner's profile in a received message starts a screen carrying Ari's
        // member number.
        assertEquals(memNo(ari), nextStarted().getStringExtra("memNo"));
        close(read, main);
        ListView list = rooms(main, 1);
        // Closing the room and resuming the main screen makes the room's unread badge disappear
        // once the list reloads.
        waitFor(() -> row(list, 0).findViewById(R.id.adapter_chat_badge).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.adapter_chat_badge).getVisibility());

        switchTo(ari);
        // Opening a chat from Bora's profile again returns to the same room, with both earlier
        // messages.
        ChatDetailActivity seen = chatFromProfile(bora);
        waitFor(() -> messages(seen).getCount() == 2);
        assertEquals(View.GONE, seen.findViewById(R.id.chat_detail_top_banner).getVisibility());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.INVISIBLE, row(messages(seen), i).findViewById(R.id.chat_me_read_check).getVisibility());
        }
    }

    @Test
    public void olderMessagesLoadWhenTheListIsAtItsTop() throws Exception {
        Account ari = signUp("Ari");
        // Bora is only the sender here, so her account is not kept after logging in.
        logIn(signUp("Bora"));
        // Sends 51 messages from Bora to Ari, numbered 1 to 51 in send order.
        for (int i = 1; i <= 51; i++) chat(ari, "메시지 " + i);
        ChatDetailActivity chat = openRoom(switchTo(ari), 1, 0);
        waitFor(() -> messages(chat).getCount() == 51);
        assertEquals(51, messages(chat).getCount());
        // The oldest message sits at position 0 and the newest at position 50.
        assertEquals("메시지 1", text(row(messages(chat), 0), R.id.chat_you_message_text));
        assertEquals("메시지 51", text(row(messages(chat), 50), R.id.chat_you_message_text));
    }

    /** The chat's "+" popup entry. */
    private Intent plus(ChatDetailActivity chat, int entry) {
        click(chat, R.id.chat_detail_plus_btn);
        // The "+" button opens a popup window; the entry is clicked inside its content view, and
        // the intent that click starts is returned.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return nextStarted();
    }

    private static void tap(GridView grid, String path) {
        // Clicks every item whose path matches, so a path listed twice is clicked twice and a
        // missing path clicks nothing.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MediaItem) grid.getAdapter().getItem(i)).path.equals(path)) grid.performItemClick(row(grid, i), i, i);
        }
        idle();
    }

    private static View row(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void aPhotoAndACameraPictureAreSentAsFileMessagesAndAGifIsRefused() throws Exception {
        String photo = Device.addToGallery(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryPhoto("sunset.png", Color.RED), "image/png");
        File gif = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "funny.gif");
        // The file holds only the six bytes of the GIF89a signature, enough for a gallery entry of
        // type image/gif.
        java.nio.file.Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        String animation = Device.addToGallery(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gif, "image/gif");
        Account bora = signUp("Bora");
        Account ari = signUp("Ari");
        verify(ari);
        logIn(ari);
        ChatDetailActivity chat = chatFromProfile(bora);

        Intent pick = plus(chat, R.id.popup_window_chat_picture_layout);
        assertEquals("image", pick.getStringExtra("type"));
        // The chat is left before the picker is launched by hand from the captured intent;
        // returnTo later brings the picker's result back to the chat.
        leave(chat);
        PickerSelectActivity picker = launch(PickerSelectActivity.class, pick);
        GridView grid = picker.findViewById(R.id.picker_select_grid_view);
        tap(grid, animation);
        // Picking the GIF is refused with a warning dialog, which is dismissed before the PNG is
        // picked.
        assertTrue(dialogShows("gif의 파일의 형식은 등록하실 수 없습니다."));
        latestDialog().findViewById(R.id.custom_dialog_warning_single_btn).performClick();
        tap(grid, photo);
        // The picker's text button confirms the selection.
        click(picker, R.id.picker_select_text);
        returnTo(chat, pick, picker);
        waitFor(() -> messages(chat).getCount() == 1);
        View sent = row(messages(chat), 0);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.chat_me_image_layout).getVisibility());
        // The sent row shows an image and hides the video view, so the PNG went out as a picture.
        assertEquals(View.GONE, sent.findViewById(R.id.chat_me_image_video).getVisibility());
        String fileName = ((ChatListResponse.ChatList) messages(chat).getAdapter().getItem(0)).Message.fileName;
        // The uploaded file is fetched back from the share server and must contain the PNG
        // signature text.
        assertTrue(Browser.fetch("https://share.townhero.co.kr/files/" + memNo(ari) + "/chat/" + fileName, null).contains("PNG"));
        sent.findViewById(R.id.chat_me_image_layout).performClick();
        Intent gallery = nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the stored file as a list whose first item is named "chat/" plus
        // the uploaded file name.
        assertEquals("chat/" + fileName, ((ArrayList<ImageItem>) gallery.getSerializableExtra("image")).get(0).fileName);

        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category,
        // so the capture intent resolves in Robolectric's package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takesPictures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takesPictures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, takesPictures);
        Intent capture = plus(chat, R.id.popup_window_chat_camera_layout);
        // the camera app saves where the app asked: the provider's "townhero" root is <external storage>/TownHero
        String shot = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().replace("/townhero/", "TownHero/");
        // REPLACE_EXISTING lets the copy overwrite a file that may already be at the output path.
        java.nio.file.Files.copy(galleryPhoto("shot.png", Color.BLUE).toPath(), new File(Environment.getExternalStorageDirectory(), shot).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The result carries no data intent, so the chat has to take the picture from the output
        // Uri it asked for.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> messages(chat).getCount() == 2);
        assertEquals(View.VISIBLE, row(messages(chat), 1).findViewById(R.id.chat_me_image_layout).getVisibility());
    }

    private Account seller;
    private Account buyer;
    private String talentNo;

    /** A seller (identity checked) with a talent of two options, logged in on the phone, and a buyer (identity checked). */
    private void sellerAndBuyer() throws Exception {
        seller = signUp("Sena");
        verify(seller);
        logIn(seller);
        // The talent gets two price options, 20000 and 35000, which the payment request screen
        // offers in its price spinner.
        talentNo = registerTalent("집 청소", 20000, 35000);
        buyer = signUp("Bomi");
        verify(buyer);
    }

    /** The logged-in seller asks the buyer to pay the price for the talent, with PaymentRequestActivity's call. */
    private void requestPayment(int price) throws Exception {
        BaseRequest r = new BaseRequest();
        r.type = "POST";
        r.url = "api/Chat/" + memNo(buyer) + "/2001";
        r.cmd = "api/Chat/%s/2001";
        // Builds the card's JSON with the seller's member number, the talent and one option with
        // an empty description and image; only the price varies between calls.
        r.jsonData = "{\"memNo\":\"" + memNo(seller) + "\",\"talentNo\":\"" + talentNo + "\",\"subject\":\"옵션1\",\"priceName\":\"옵션1\","
                + "\"priceCont\":\"\",\"price\":\"" + price + "\",\"buyCnt\":\"1\",\"workDay\":\"1일\",\"imgFileName\":\"\"}";
        assertEquals("success", send(r).Result.get("code").getAsString());
    }

    /** The card button of the row at the position; a confirm question answered yes. */
    private static void answer(ChatDetailActivity chat, int position, int button, String question) {
        row(messages(chat), position).findViewById(button).performClick();
        assertTrue(dialogShows(question));
        // The right button of the confirm dialog answers yes; idle then runs the work that answer
        // posts.
        latestDialog().findViewById(R.id.custom_dialog_warning_right_btn).performClick();
        idle();
    }

    private static String title(ChatDetailActivity chat, int position, int title) {
        return text(row(messages(chat), position), title);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The send button shows the check's warning; the user closes it. */
    private static void refused(PaymentRequestActivity req, String msg) {
        click(req, R.id.payment_request_send_btn);
        assertTrue(dialogShows(msg));
        // The single-button dialog is dismissed so the next check can be tried.
        latestDialog().findViewById(R.id.custom_dialog_warning_single_btn).performClick();
    }

    @Test
    public void aSellerSendsAPaymentRequestCardAndItsChecksRefuseMistakes() throws Exception {
        sellerAndBuyer();
        ChatDetailActivity chat = chatFromProfile(buyer);
        Intent started = plus(chat, R.id.popup_window_chat_payment_layout);
        leave(chat);
        PaymentRequestActivity req = launch(PaymentRequestActivity.class, started);
        // Sending before any talent is chosen is refused first.
        refused(req, app.getString(R.string.talent_unselected_msg));
        // Waits until the seller's one talent has loaded into the spinner.
        waitFor(() -> ((android.widget.AutoCompleteTextView) req.findViewById(R.id.payment_request_talent_spinner)).getAdapter().getCount() == 1);
        TalentTest.pick(req, R.id.payment_request_talent_spinner, 0);
        // The price field follows the chosen option and is formatted with thousands separators and
        // 원: 20000 shows as "20,000원", and switching to the second option shows "35,000원".
        assertEquals("20,000원", text(req, R.id.payment_request_work_price));
        TalentTest.pick(req, R.id.payment_request_price_spinner, 1);
        assertEquals("35,000원", text(req, R.id.payment_request_work_price));
        type(req, R.id.payment_request_price_title, "");
        refused(req, "가격명을 입력해 주세요.");
        type(req, R.id.payment_request_price_title, "대청소");
        type(req, R.id.payment_request_price_amount, "");
        refused(req, "가격을 입력해 주세요.");
        type(req, R.id.payment_request_price_amount, "4999");
        // 4999 is refused as below the minimum payment; 30000 passes.
        refused(req, app.getString(R.string.min_payment_msg));
        type(req, R.id.payment_request_price_amount, "30000");
        type(req, R.id.payment_request_price_work, "");
        refused(req, "작업일(기간)을 입력해 주세요.");
        type(req, R.id.payment_request_price_work, "2일");
        click(req, R.id.payment_request_send_btn);
        // The request screen finishes itself once the send succeeds.
        waitFor(req::isFinishing);
        returnTo(chat, started, req);
        assertEquals(1, messages(chat).getCount());
        assertEquals("결제를 요청하였습니다.", title(chat, 0, R.id.chat_me_transaction_msg_title));
        // The card shows the amount typed, 30,000원, rather than the option's 35,000.
        assertEquals("30,000원", title(chat, 0, R.id.chat_me_product_price));
        assertEquals("철회하기", title(chat, 0, R.id.chat_me_transaction_left_btn));
    }

    @Test
    public void theBuyerPaysOrRefusesPaymentRequestsAndTheSellerWithdrawsOne() throws Exception {
        sellerAndBuyer();
        // Three requests become messages 0, 1 and 2 of the room, priced 30000, 40000 and 50000.
        for (int price : new int[]{30000, 40000, 50000}) requestPayment(price);
        MainActivity main = switchTo(buyer);
        ChatDetailActivity chat = openRoom(main, 1, 0);
        assertEquals("판매자가 결제를 요청하였습니다.", title(chat, 0, R.id.chat_you_transaction_msg_title));
        answer(chat, 0, R.id.chat_you_transaction_right_btn, "결제하시겠습니까?");
        Intent started = nextStarted();
        TalentBuyItem item = (TalentBuyItem) started.getSerializableExtra("buy");
        assertEquals("2002", item.code);
        // Paying from the first card hands the payment screen a buy item with code "2002" and that
        // card's price.
        assertEquals(30000, item.price);
        PaymentActivity payment = pay(started, "1");
        returnTo(chat, started, payment);
        // Paying adds a completion message after the three requests, at position 3.
        waitFor(() -> messages(chat).getCount() == 4);
        assertEquals("결제를 완료하였습니다.", title(chat, 3, R.id.chat_me_transaction_msg_title));
        returnTo(chat, started, pay(started, "1"));   // a paid request can't be paid again
        // The count stays at four, so the second payment added no message.
        assertEquals(4, messages(chat).getCount());
        answer(chat, 1, R.id.chat_you_transaction_left_btn, "거절하시겠습니까?");
        waitFor(() -> messages(chat).getCount() == 5);
        // Refusing the second card adds a refusal message at position 4.
        assertEquals("결제를 거절하였습니다.", title(chat, 4, R.id.chat_me_transaction_msg_title));
        close(chat, main);

        ChatDetailActivity sellers = openRoom(switchTo(seller), 1, 0);
        // The seller sees the buyer's completion and refusal as the partner's messages.
        assertEquals("상대방이 결제를 완료하였습니다.", title(sellers, 3, R.id.chat_you_transaction_msg_title));
        assertEquals("상대방이 결제를 거절하였습니다.", title(sellers, 4, R.id.chat_you_transaction_msg_title));
        // The seller withdraws the third request, the only one still open, which adds message 5.
        answer(sellers, 2, R.id.chat_me_transaction_left_btn, "결제 요청을 철회하시겠습니까?");
        waitFor(() -> messages(sellers).getCount() == 6);
        assertEquals("결제 요청 철회 처리되었습니다.", title(sellers, 5, R.id.chat_me_transaction_msg_title));
    }

    @Test
    public void tradeCardsMoveAPurchaseToCompletionAndTheLastOpensTheReview() throws Exception {
        sellerAndBuyer();
        switchTo(buyer);
        String buyNo = buy(talentNo);
        MainActivity main = switchTo(seller);
        ChatDetailActivity chat = openRoom(main, 1, 0);
        // Buying the talent puts a purchase card into the seller's room as its first message.
        assertEquals(app.getString(R.string.you_talent_buy_msg), title(chat, 0, R.id.chat_you_transaction_msg_title));
        row(messages(chat), 0).findViewById(R.id.chat_you_transaction_left_btn).performClick();
        Intent detail = nextStarted();
        assertEquals(TalentBuyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(buyNo, detail.getStringExtra("buyNo"));
        // The card's left button opens the purchase detail for this buyNo with type "sale".
        assertEquals("sale", detail.getStringExtra("type"));
        // The right button sends a request to confirm the purchase, added as message 1.
        answer(chat, 0, R.id.chat_you_transaction_right_btn, "구매 확정 요청을 하시겠습니까?");
        waitFor(() -> messages(chat).getCount() == 2);
        assertEquals("구매 확정을 요청하였습니다.", title(chat, 1, R.id.chat_me_transaction_msg_title));
        close(chat, main);

        ChatDetailActivity buyers = openRoom(switchTo(buyer), 1, 0);
        assertEquals("판매자가 구매 확정을 요청하였습니다.", title(buyers, 1, R.id.chat_you_transaction_msg_title));
        // The buyer accepts that request, which adds a completion card at position 2 with its
        // review section shown.
        answer(buyers, 1, R.id.chat_you_transaction_right_btn, "구매 확정 요청을 수락하시겠습니까?");
        waitFor(() -> messages(buyers).getCount() == 3);
        View done = row(messages(buyers), 2);
        assertEquals("거래가 완료되었습니다.", text(done, R.id.chat_me_transaction_msg_title));
        assertEquals(View.VISIBLE, done.findViewById(R.id.chat_me_complete_layout).getVisibility());

        done.findViewById(R.id.chat_me_complete_start_btn).performClick();
        Intent review = nextStarted();
        assertEquals(MarkWriteActivity.class.getName(), review.getComponent().getClassName());
        RatingItem rating = (RatingItem) review.getSerializableExtra("rating");
        // The buyer reviews the seller, so isSeller is false, the target is the seller as the
        // talent's owner ("1"), and the subject is the talent's title.
        assertFalse(rating.isSeller);
        assertEquals(buyNo, rating.buyNo);
        assertEquals(talentNo, rating.talentNo);
        assertEquals(memNo(seller), rating.memNoTarget);
        assertEquals("1", rating.isTargetTalentOwner);
        assertEquals("집 청소", rating.subject);

        leave(buyers);
        MarkWriteActivity write = launch(MarkWriteActivity.class, review);
        ((ScaleRatingBar) write.findViewById(R.id.mark_write_rating_bar)).setRating(4);
        ((EditText) write.findViewById(R.id.mark_write_edit)).setText("정말 친절하고 꼼꼼해요.");
        click(write, R.id.mark_write_btn);
        // Submitting asks for confirmation; the right button answers yes.
        latestDialog().findViewById(R.id.custom_dialog_warning_right_btn).performClick();
        idle();
        waitFor(write::isFinishing);
        returnTo(buyers, review, write);
        // After the review is saved, the completion card's end text shows the review's text.
        waitFor(() -> "정말 친절하고 꼼꼼해요.".equals(text(row(messages(buyers), 2), R.id.chat_me_complete_end_text)));
    }
}
