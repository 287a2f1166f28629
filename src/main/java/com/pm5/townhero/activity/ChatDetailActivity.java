/*
 * Runs one chat room with another member, who is identified by the memNo extra and optionally by
 * an existing session ID. On first resume it fetches the history, then keeps chatList, the list
 * ChatListAdapter draws, current from three sources: responses to its own REST requests, upload
 * results from MultiPartClient, and chat pushes delivered through FCMMsgService. Sent text is
 * added locally at once with its send timestamp, and later matched to the server reply to fill in
 * date and message ID. Unread message IDs collect in readMsgId and go out as one read receipt,
 * which clears the string when the server accepts it. Transaction rows offer buttons that either
 * open other screens or, after a confirm dialog, post a follow-up code for that message.
 */
package com.pm5.townhero.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.ChatListAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.listener.FcmDataCallback;
import com.pm5.townhero.fcm.FCMMsgService;
import com.pm5.townhero.model.internal.FcmData;
import com.pm5.townhero.model.internal.ImageItem;
import com.pm5.townhero.model.internal.RatingItem;
import com.pm5.townhero.model.internal.TalentBuyItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.ChatFileMessageRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.ChatFileResponse;
import com.pm5.townhero.model.response.ChatListResponse;
import com.pm5.townhero.model.response.ChatReadResponse;
import com.pm5.townhero.model.response.ChatSendResponse;
import com.pm5.townhero.model.response.PaymentRequestResponse;
import com.pm5.townhero.model.response.PaymentStateChangeResponse;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.picker.PickerSelectActivity;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * The request, upload and push listeners are kept in fields so that onDestroy can remove the same
 * instances that onCreate registered.
 */
public class ChatDetailActivity extends BaseActivity
{
	private String logTag = getClass().getSimpleName();

	/**
	 * Handed to setSoftKeyboardHeight each time the keyboard appears.
	 */
	private LinearLayout topLayout;

	private TextView titleView;

	private RelativeLayout topBanner;

	private ListView listView;

	private EditText editText;

	private Button sendButton;

	/**
	 * This is the same list object the adapter holds, so it is cleared and refilled, never
	 * reassigned. Rows run oldest first: older pages are inserted at index 0 and new rows are
	 * appended. Every change must be followed by notifyDataSetChanged, called directly or through
	 * handler message 1004, before the list redraws.
	 */
	private ArrayList<ChatListResponse.ChatList> chatList;

	private ChatListAdapter adapter;

	/**
	 * A blank panel under the input row. It is sized to the keyboard height and shown while the
	 * popup is open with the keyboard hidden, so the input row sits above the popup instead of
	 * under it.
	 */
	private View itemLayout;

	/**
	 * Null until first shown, and null again after dismissPopupWindow. Other paths only dismiss it
	 * and keep the reference, so checks test isShowing as well as null.
	 */
	private PopupWindow popupWindow;

	/**
	 * Set just before the camera starts with request 2015. onActivityResult uploads from this
	 * field, not from the result intent.
	 */
	private String cameraFilePath;

	/**
	 * Comma-separated message IDs waiting for a read receipt, for example "4,7,8"; empty means
	 * none are pending. collectUnreadIds appends to it, pushes overwrite it with a single ID, and
	 * it is emptied only when a 1003 response succeeds.
	 */
	private String readMsgId = "";

	/**
	 * Lets onResume load the history only once. Later resumes, such as returning from the picker,
	 * keep the current list and rely on pushes and explicit refreshes.
	 */
	private boolean firstResume = true;

	/**
	 * Keeps the scroll listener to one older-page request at a time. Only the older-page response
	 * handler resets it, and only after a result that is not "failed"; until then the scroll
	 * listener sends nothing.
	 */
	private boolean loadingPrevious = false;

	// Intent data
	private String memNo;
	/**
	 * May be empty when the screen opens. The first history response fills it, and the push
	 * handler compares each push against it to decide whether the push belongs to this room.
	 */
	private String sessionId;
	/**
	 * Used as the screen title. If no nickname was passed in, it is taken from MatchUser in the
	 * first history response.
	 */
	private String nickName;

	/**
	 * Created on the main thread during field setup, so it runs on the main looper. Its only case,
	 * what 1004, redraws the list; several paths post 1004 after changing chatList rather than
	 * calling the adapter themselves.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch(msg.what)
			{
				case 1004:
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Fires only when row 0 is the first visible row and its top edge is flush with the
			// list top, which means the user has scrolled to the very start.
			if(firstVisibleItem == 0)
			{
				// The child-count check also ensures chatList is not empty, which
				// requestPreviousChats needs for chatList.get(0).
				if(view.getChildCount() > 0)
				{
					View v = view.getChildAt(0);
					if(v.getTop() == 0)
					{
						// onScroll fires again and again while the list rests at the top, so the
						// flag is set before the request goes out.
						if(! loadingPrevious)
						{
							loadingPrevious = true;
							requestPreviousChats();
						}
					}
				}
			}
		}
	};

	/**
	 * Each menu entry opens another screen, and results come back to onActivityResult under the
	 * request code passed here: 2002 for both picker types, 2015 for the camera and 2006 for a
	 * payment request. The report screen is started without a result. Whichever entry is tapped,
	 * the popup and spacer close afterwards.
	 */
	private Button.OnClickListener popupClickListener = new Button.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.popup_window_chat_picture_layout:
				{
					Intent intent = new Intent(ChatDetailActivity.this, PickerSelectActivity.class);
					intent.putExtra("type", "image");
					startActivityForResult(intent, 2002);
					break;
				}
				case R.id.popup_window_chat_camera_layout:
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera starts only if an app can handle the intent and the image file
					// was created. If either step fails nothing launches, but the menu still
					// closes below.
					if (intent.resolveActivity(getPackageManager()) != null)
					{
						File photoFile = null;
						try
						{
							photoFile = CommonUtils.createImageFile("/Pictures");
						} catch (IOException e)
						{
							e.printStackTrace();
						}

						if (photoFile != null)
						{
							cameraFilePath = photoFile.getAbsolutePath();
							Logger.logInfo(logTag, 0, "File Path : " + cameraFilePath);
							Uri fileUri = CommonUtils.getFileUri(ChatDetailActivity.this, photoFile);
							// The camera writes the photo to this URI, which is why cameraFilePath
							// must be stored before launching.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
							startActivityForResult(intent, 2015);
						}
					}
					break;
				}
				case R.id.popup_window_chat_video_layout:
				{
					Intent intent = new Intent(ChatDetailActivity.this, PickerSelectActivity.class);
					intent.putExtra("type", "video");
					startActivityForResult(intent, 2002);
					break;
				}
				case R.id.popup_window_chat_payment_layout:
				{
					Intent intent = new Intent(ChatDetailActivity.this, PaymentRequestActivity.class);
					intent.putExtra("memNo", memNo);
					startActivityForResult(intent, 2006);
					break;
				}
				case R.id.popup_window_chat_report_layout:
				{
					Intent intent = new Intent(ChatDetailActivity.this, ReportActivity.class);
					intent.putExtra("memNo", memNo);
					startActivity(intent);
					break;
				}
			}

			itemLayout.setVisibility(View.GONE);
			if(popupWindow != null)
			{
				popupWindow.dismiss();
			}
		}
	};

	private View.OnTouchListener editTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Touching the input closes the popup and spacer so the keyboard can take their place.
			// Returning false lets the EditText still handle the touch itself.
			if(v.getId() == R.id.chat_detail_edit)
			{
				v.requestFocus();
				if(itemLayout.getVisibility() == View.VISIBLE)
				{
					itemLayout.setVisibility(View.GONE);
				}
				if(popupWindow != null)
				{
					popupWindow.dismiss();
				}
			}
			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.include_actionbar_left_back_btn:
					setResult(RESULT_CANCELED);
					finish();
					break;
				case R.id.chat_detail_top_btn:
					// The dismissal is saved so that clearBadgeCount hides the banner on later
					// visits.
					AppPreferences.saveChatBannerPlay(ChatDetailActivity.this, true);
					topBanner.setVisibility(View.GONE);
					break;
				case R.id.chat_detail_plus_btn:
					// With the keyboard up, the popup is toggled over the keyboard area and the
					// spacer stays hidden, because the keyboard already reserves that space.
					if(KeyboardVisibilityEvent.isKeyboardVisible(ChatDetailActivity.this)) // CASE1. Keyboard is showing
					{
						itemLayout.setVisibility(View.GONE);
						if(popupWindow != null && popupWindow.isShowing())
						{
							Logger.logInfo(logTag, 0, "mPopupWindow.getHeight() : " + popupWindow.getHeight());
							dismissPopupWindow();
						}
						else
						{
							showPopupWindow();
						}
					}
					else // CASE2. Keyboard is not appeared
					{
						// With no keyboard shown, the spacer is resized to the saved keyboard
						// height before it appears, so it matches the popup height set in
						// showPopupWindow.
						if(AppPreferences.loadSoftKeyboardHeight(ChatDetailActivity.this) != itemLayout.getHeight())
						{
							itemLayout.getLayoutParams().height = AppPreferences.loadSoftKeyboardHeight(ChatDetailActivity.this);
						}

						if(popupWindow != null && popupWindow.isShowing())
						{
							dismissPopupWindow();
							itemLayout.setVisibility(View.GONE);
						}
						else
						{
							showPopupWindow();
							itemLayout.setVisibility(View.VISIBLE);
						}
					}
					break;
				case R.id.chat_detail_send_btn:
					String text = editText.getText().toString();
					// An empty input sends nothing. The same millisecond timestamp goes to the
					// server as sendTime and is stored as this row's timeStamp. The 1001 response
					// handler uses it to find this row and fill in date and MessageID, which the
					// row lacks until then.
					if(text.length() > 0)
					{
						String stamp = String.valueOf(System.currentTimeMillis());
						sendTextMessage(text, stamp);
						editText.setText("");

						ChatListResponse.ChatList item = new ChatListResponse.ChatList();
						item.Message = new ChatListResponse.ChatListMessage();
						item.Message.message = text;
						item.code = "1001";
						item.memNo = AppPreferences.loadLogin(ChatDetailActivity.this).memNo;
						// The row stays unread until a 1003 push lists its MessageID.
						item.isRead = "0";
						item.timeStamp = stamp;
						chatList.add(item);
						handler.sendEmptyMessage(1004);
					}
					break;
			}
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The adapter tags each clickable view with its row position in chatList. The view ID
			// then tells which button on that row was pressed.
			int position = (int) v.getTag();
			final ChatListResponse.ChatList item = chatList.get(position);
			switch(v.getId())
			{
				case R.id.chat_you_profile_layout:
				{
					Intent intent = new Intent(ChatDetailActivity.this, UserProfileActivity.class);
					intent.putExtra("memNo", item.memNo);
					startActivity(intent);
					break;
				}

				case R.id.chat_me_image_layout:
				case R.id.chat_you_image_layout:
				{
					ImageItem image = new ImageItem();
					image.id = item.memNo;
					// The gallery gets a one-item list with paths under chat/. A mediaType of
					// "image" becomes I, and any other value becomes V.
					image.fileName = "chat/" + item.Message.fileName;
					image.fileName_thumb = "chat/" + item.Message.fileName_thumb;
					if (item.Message.mediaType.equals("image"))
					{
						image.imgGubun = "I";
					}
					else
					{
						image.imgGubun = "V";
					}

					ArrayList<ImageItem> images = new ArrayList<ImageItem>();
					images.add(image);

					Intent intent = new Intent(ChatDetailActivity.this, GalleryActivity.class);
					intent.putExtra("image", images);
					startActivity(intent);
					break;
				}
				case R.id.chat_you_transaction_left_btn:
				{
					// What each button does depends on item.code. Some codes open the purchase
					// detail screen as "sale" or "buy", chosen by isMemberFlagValid on the row's
					// sender and isInchatBuy. Other codes open a confirm dialog whose OK action in
					// showTransactionDialog posts the follow-up code. Codes not listed here do
					// nothing.
					if (item.code.equals("2001"))
					{
						showTransactionDialog("거절하시겠습니까?", v.getId(), item);
					}
					else if (item.code.equals("3001"))
					{
						if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, item.memNo, item.isInchatBuy))
						{
							Intent intent = new Intent(ChatDetailActivity.this, TalentBuyDetailActivity.class);
							intent.putExtra("buyNo", item.buyNo);
							intent.putExtra("type", "sale");
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(ChatDetailActivity.this, TalentBuyDetailActivity.class);
							intent.putExtra("buyNo", item.buyNo);
							intent.putExtra("type", "buy");
							startActivity(intent);
						}
					}
					else if(item.code.equals("3003")) // 철회/거절
					{
						// For 3003 and 3008, the same seller check chooses which of two confirm
						// prompts appears. Both prompts lead to the same branch in
						// showTransactionDialog, which repeats the check there.
						if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, item.memNo, item.isInchatBuy))
						{
							showTransactionDialog("구매 취소 요청을 거절하시겠습니까?", v.getId(), item);
						}
						else
						{
							showTransactionDialog("구매 취소 요청을 철회하시겠습니까?", v.getId(), item);
						}
					}
					else if(item.code.equals("3004"))
					{
						showTransactionDialog("구매 확정 요청을 하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3006"))
					{
						if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, item.memNo, item.isInchatBuy))
						{
							Intent intent = new Intent(ChatDetailActivity.this, TalentBuyDetailActivity.class);
							intent.putExtra("buyNo", item.buyNo);
							intent.putExtra("type", "sale");
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(ChatDetailActivity.this, TalentBuyDetailActivity.class);
							intent.putExtra("buyNo", item.buyNo);
							intent.putExtra("type", "buy");
							startActivity(intent);
						}
					}
					else if(item.code.equals("3008")) // 철회/거절
					{
						if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, item.memNo, item.isInchatBuy))
						{
							showTransactionDialog("구매 확정 요청을 철회하시겠습니까?", v.getId(), item);
						}
						else
						{
							showTransactionDialog("구매 확정 요청을 거절하시겠습니까?", v.getId(), item);
						}
					}
					else if(item.code.equals("3009"))
					{
						showTransactionDialog("구매 확정 요청을 하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3010"))
					{
						showTransactionDialog("구매 확정 요청을 하시겠습니까?", v.getId(), item);
					}
					break;
				}
				case R.id.chat_you_transaction_right_btn:
				{
					if(item.code.equals("2001")) // 결제하기
					{
						showTransactionDialog("결제하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3001"))
					{
						showTransactionDialog("구매 확정 요청을 하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3003"))
					{
						showTransactionDialog("구매 취소 요청을 수락하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3008"))
					{
						showTransactionDialog("구매 확정 요청을 수락하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3011"))
					{
						// Code 3011 skips the dialog and posts 3008 at once.
						sendTransactionRequest("3008", item);
					}
					break;
				}
				case R.id.chat_me_transaction_left_btn:
				{
					// Matches the partner-side left button except for code 2001. Its confirm posts
					// 2004 here, while the partner side posts 2003.
					if (item.code.equals("2001"))
					{
						showTransactionDialog("결제 요청을 철회하시겠습니까?", v.getId(), item);
					}
					else if (item.code.equals("3001"))
					{
						if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, item.memNo, item.isInchatBuy))
						{
							Intent intent = new Intent(ChatDetailActivity.this, TalentBuyDetailActivity.class);
							intent.putExtra("buyNo", item.buyNo);
							intent.putExtra("type", "sale");
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(ChatDetailActivity.this, TalentBuyDetailActivity.class);
							intent.putExtra("buyNo", item.buyNo);
							intent.putExtra("type", "buy");
							startActivity(intent);
						}
					}
					else if(item.code.equals("3003")) // 철회/거절
					{
						if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, item.memNo, item.isInchatBuy))
						{
							showTransactionDialog("구매 취소 요청을 거절하시겠습니까?", v.getId(), item);
						}
						else
						{
							showTransactionDialog("구매 취소 요청을 철회하시겠습니까?", v.getId(), item);
						}
					}
					else if(item.code.equals("3004"))
					{
						showTransactionDialog("구매 확정 요청을 하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3006"))
					{
						if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, item.memNo, item.isInchatBuy))
						{
							Intent intent = new Intent(ChatDetailActivity.this, TalentBuyDetailActivity.class);
							intent.putExtra("buyNo", item.buyNo);
							intent.putExtra("type", "sale");
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(ChatDetailActivity.this, TalentBuyDetailActivity.class);
							intent.putExtra("buyNo", item.buyNo);
							intent.putExtra("type", "buy");
							startActivity(intent);
						}
					}
					else if(item.code.equals("3008")) // 철회/거절
					{
						if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, item.memNo, item.isInchatBuy))
						{
							showTransactionDialog("구매 확정 요청을 철회하시겠습니까?", v.getId(), item);
						}
						else
						{
							showTransactionDialog("구매 확정 요청을 거절하시겠습니까?", v.getId(), item);
						}
					}
					else if(item.code.equals("3009"))
					{
						showTransactionDialog("구매 확정 요청을 하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3010"))
					{
						showTransactionDialog("구매 확정 요청을 하시겠습니까?", v.getId(), item);
					}
					break;
				}
				case R.id.chat_me_transaction_right_btn:
				{
					// Handles only 3001, 3003 and 3008. Unlike the partner-side right button, it
					// has no 2001 or 3011 case.
					if(item.code.equals("3001"))
					{
						showTransactionDialog("구매 확정 요청을 하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3003"))
					{
						showTransactionDialog("구매 취소 요청을 수락하시겠습니까?", v.getId(), item);
					}
					else if(item.code.equals("3008"))
					{
						showTransactionDialog("구매 확정 요청을 수락하시겠습니까?", v.getId(), item);
					}
					break;
				}
				case R.id.chat_me_complete_start_btn:
				case R.id.chat_you_complete_start_btn:
				case R.id.chat_me_complete_end_btn:
				case R.id.chat_you_complete_end_btn:
				{
					// All four completion buttons open the review screen with request 2025, and a
					// successful result reloads the history. The review target is always this
					// room's partner (memNo). isTargetTalentOwner is "0" when the seller check on
					// this row is true and "1" otherwise.
					RatingItem rating = new RatingItem();
					boolean isSeller = CommonUtils.isMemberFlagValid(ChatDetailActivity.this, item.memNo, item.isInchatBuy);
					rating.isSeller = isSeller;
					rating.talentNo = item.Message.talentNo;
					rating.buyNo = item.buyNo;
					rating.memNoTarget = memNo;
					rating.isTargetTalentOwner = isSeller ? "0" : "1";
					rating.imgFileName = item.Message.imgFileName;
					rating.subject = item.Message.subject;
					// Existing review fields are copied only when they are non-empty; otherwise
					// RatingItem keeps its own defaults.
					if(! TextUtils.isEmpty(item.reviewNo))
					{
						rating.reviewNo = item.reviewNo;
					}
					if(! TextUtils.isEmpty(item.reviewPoint))
					{
						rating.reviewPoint = item.reviewPoint;
					}
					if(! TextUtils.isEmpty(item.review))
					{
						rating.review = item.review;
					}

					Intent intent = new Intent(ChatDetailActivity.this, MarkWriteActivity.class);
					intent.putExtra("rating", rating);
					startActivityForResult(intent, 2025);
					break;
				}
			}
		}
	};

	private RequestManager.ResponseListener requestListener = new RequestManager.ResponseListener()
	{
		@Override
		public void onResponse(int httpCode, BaseResponse response)
		{
			// Responses with any status other than 200 are dropped without a message. Each case
			// label below is the template that the matching request method puts in cmd.
			if(httpCode != 200)
			{
				return;
			}
			// An outdated app version stops all handling and shows the version dialog instead.
			if(CommonUtils.isVersionOutdated(ChatDetailActivity.this, response.version.android))
			{
				ShowDialog.showVersionCheckDialog(ChatDetailActivity.this);
				return;
			}

			Gson gson = new Gson();
			switch(response.X_HERO)
			{
				// Both URL forms built by requestChatList arrive here, because that method sets
				// this cmd even when the URL carries no session ID. This case replaces the whole
				// list.
				case "api/Chat/%s?sessionID=%s":
				{
					ChatListResponse res = gson.fromJson(response.Result, ChatListResponse.class);
					if(res != null)
					{
						if(res.MatchUser != null)
						{
							adapter.setMatchUser(res.MatchUser);
						}
					}

					// The session ID the server assigned is kept if none was passed in, so later
					// requests and this room's pushes match it.
					if(TextUtils.isEmpty(sessionId))
					{
						sessionId = res.sessionID;
					}
					// The session ID is stored before this check, so a "failed" result still keeps
					// the ID it carried.
					if(res.code.equals("failed"))
					{
						return;
					}

					if(TextUtils.isEmpty(nickName))
					{
						nickName = res.MatchUser.nickName;
						titleView.setText(nickName);
					}

					// Unread IDs from this page are appended to any IDs still pending, then the
					// page is sorted oldest first by date.
					collectUnreadIds(res.data);
					sortChatList(res.data);

					// Clearing and refilling keeps the list object the adapter holds, so the
					// adapter sees the new rows.
					chatList.clear();
					chatList.addAll(res.data);
					adapter.setPointPolicy(res.PointPolicy);
					adapter.notifyDataSetChanged();

					Logger.logInfo(logTag, 0, "mReadMsgID : " + readMsgId);
					// Receipts go out only when at least one ID is pending.
					if(readMsgId.length() > 0) // Send read message
					{
						sendReadReceipt();
					}
				}
				break;

				case "api/Chat/%s?sessionID=%s&pageSize=%s&fromDate=%s":
				{
					ChatListResponse res = gson.fromJson(response.Result, ChatListResponse.class);
					if (res.code.equals("failed"))
					{
						return;
					}

					collectUnreadIds(res.data);
					sortChatList(res.data);

					// The older page is prepended, and setSelection(size) keeps the row the user
					// was viewing in place. For example, a 50-row page moves the former first row
					// to index 50, and the list stays on it.
					chatList.addAll(0, res.data);
					adapter.setMatchUser(res.MatchUser);
					adapter.notifyDataSetChanged();
					listView.setSelection(res.data.size());

					loadingPrevious = false;

					if(readMsgId.length() > 0) // Send read message
					{
						sendReadReceipt();
					}
				}
				break;

				case "api/Chat/%s/1001":
				{
					ChatSendResponse res = gson.fromJson(response.Result, ChatSendResponse.class);
					if(res.code.equals("failed"))
					{
						return;
					}

					// Walks from the newest row backwards and stops at the first row whose
					// timeStamp equals the echoed sendTime. An empty sendTime matches nothing, and
					// the list is only redrawn.
					for(int i = chatList.size() - 1; i >= 0; i--)
					{
						if(TextUtils.isEmpty(res.data.sendTime))
						{
							continue;
						}

						ChatListResponse.ChatList item = chatList.get(i);
						if(res.data.sendTime.equals(item.timeStamp))
						{
							item.date = res.data.date;
							item.MessageID = res.data.messageID;
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;

				case "api/Chat/%s/1003":
				{
					ChatReadResponse res = gson.fromJson(response.Result, ChatReadResponse.class);
					if (res.code.equals("failed"))
					{
						return;
					}

					// On success, pending IDs are cleared so the next receipt starts empty.
					synchronized(readMsgId)
					{
						readMsgId = "";
					}
				}
				break;

				case "api/Chat/%s/%s":
				{
					PaymentStateChangeResponse res = gson.fromJson(response.Result, PaymentStateChangeResponse.class);
					if (res.code.equals("failed"))
					{
						return;
					}

					// Every transaction post ends here. On success the whole history is reloaded
					// so each row shows its new code, rather than being patched locally.
					requestChatList();
				}
				break;
			}
		}
	};

	private MultiPartClient.ResponseListener fileListener = new MultiPartClient.ResponseListener()
	{
		@Override
		public void onResponse(int httpCode, BaseResponse response)
		{
			// The progress dialog opened in onActivityResult is closed before any check, so it
			// closes on failure too.
			ShowDialog.closeProgressbar();
			if(httpCode != 200)
			{
				ShowDialog.showWarningDialog(ChatDetailActivity.this, getString(R.string.http_error));
				return;
			}

			Gson gson = new Gson();
			ChatFileResponse res = gson.fromJson(response.Result, ChatFileResponse.class);
			if(res.code.equals("failed"))
			{
				ShowDialog.showWarningDialog(ChatDetailActivity.this, "파일 전송에 실패하였습니다.");
				return;
			}

			// The uploaded file is appended using the code, memNo and date from the server's
			// reply. It carries no MessageID, so later read pushes cannot match it until the
			// history is reloaded.
			ChatListResponse.ChatList item = new ChatListResponse.ChatList();
			item.Message = new ChatListResponse.ChatListMessage();
			item.Message.mediaType = res.data.mediaType;
			item.Message.fileName = res.data.fileName;
			item.Message.fileName_thumb = res.data.fileName_thumb;
			item.code = res.data.code;
			item.memNo = res.data.memNo;
			item.isRead = "0";
			item.date = res.data.date;
			chatList.add(item);
			adapter.notifyDataSetChanged();
		}
	};

	private FcmDataCallback fcmListener = new FcmDataCallback()
	{
		@Override
		public void onFcmData(final FcmData data)
		{
			// A push comes on the service's thread; the list is changed on the main thread only.
			if (Looper.myLooper() != Looper.getMainLooper())
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onFcmData(data);
					}
				});
				return;
			}
			if (!data.type.equals("chat"))
			{
				return;
			}

			Logger.logInfo(logTag, 0, "receive : " + data.sessionID + ", exist : " + sessionId);
			// If this screen has no session ID yet, equals fails, and every push is treated as
			// belonging to another room.
			if (data.sessionID.equals(sessionId))
			{
				switch (data.code)
				{
					case "1001": // received text message
					{
						if (adapter != null)
						{
							// A push can arrive before the history has given the adapter its
							// partner, so a partner is built from the push's own sender fields.
							if (adapter.getMatchUser() == null)
							{
								adapter.setMatchUser(createMatchUser(data));
							}
						}

						ChatListResponse.ChatList item = new ChatListResponse.ChatList();
						item.Message = new ChatListResponse.ChatListMessage();
						item.MessageID = data.messageID;
						item.code = data.code;
						item.Message.message = data.message;
						item.memNo = data.memNo;
						// Incoming rows count as read at once, and their ID is reported straight
						// away. This overwrites whatever was pending in readMsgId rather than
						// appending to it.
						item.isRead = "1";
						item.date = data.date;
						chatList.add(item);
						handler.sendEmptyMessage(1004);

						readMsgId = data.messageID;
						sendReadReceipt();
						break;
					}
					case "1002": // received file message
					{
						if (adapter != null)
						{
							if (adapter.getMatchUser() == null)
							{
								adapter.setMatchUser(createMatchUser(data));
							}
						}

						ChatListResponse.ChatList item = new ChatListResponse.ChatList();
						item.Message = new ChatListResponse.ChatListMessage();
						item.Message.mediaType = data.mediaType;
						item.Message.fileName = data.fileName;
						item.Message.fileName_thumb = data.fileName_thumb;
						item.code = data.code;
						item.memNo = data.memNo;
						item.isRead = "1";
						item.date = data.date;
						chatList.add(item);
						handler.sendEmptyMessage(1004);

						readMsgId = data.messageID;
						sendReadReceipt();
						break;
					}
					case "1003": // received read messages
					{
						// messageIDs arrives as a bracketed list; its first and last characters
						// are cut and the rest is split on commas, so "[7,9]" yields 7 and 9. No
						// spaces are trimmed. Each ID marks only the newest row with that
						// MessageID as read.
						int length = data.messageIDs.length();
						String ids[] = data.messageIDs.substring(1, length - 1).split(",");
						Logger.logInfo(logTag, 0, "ids : " + ids.length);
						for (int i = 0; i < ids.length; i++)
						{
							for (int j = chatList.size() - 1; j >= 0; j--)
							{
								ChatListResponse.ChatList item = chatList.get(j);
								if (ids[i].equals(item.MessageID))
								{
									item.isRead = "1";
									break;
								}
							}
						}
						handler.sendEmptyMessage(1004);
						break;
					}
					case "2001": // received payment request
					{
						if (adapter != null)
						{
							if (adapter.getMatchUser() == null)
							{
								adapter.setMatchUser(createMatchUser(data));
							}
						}

						// The payment card is rebuilt from push fields so the row can show its
						// buttons without a reload.
						ChatListResponse.ChatList item = new ChatListResponse.ChatList();
						item.code = "2001";
						item.memNo = data.memNo;
						item.MessageID = data.messageID;
						item.isRead = "0";
						item.date = data.date;
						item.Message = new ChatListResponse.ChatListMessage();
						item.Message.memNo = data.memNo;
						item.Message.talentNo = data.talentNo;
						item.Message.imgFileName = data.imgFileName;
						item.Message.subject = data.subject;
						item.Message.priceName = data.priceName;
						item.Message.priceCont = data.priceCont;
						item.Message.price = data.price;
						item.Message.buyCnt = data.buyCnt;
						item.Message.workDay = data.workDay;
						item.isInchatBuy = data.isInchatBuy;
						chatList.add(item);
						handler.sendEmptyMessage(1004);

						readMsgId = data.messageID;
						sendReadReceipt();
						break;
					}
					default:
					{
						// Any other code for this room triggers a full reload instead of a local
						// update.
						requestChatList();
						break;
					}
				}
			} else
			{
				// Read pushes for other rooms are ignored; every other push for another room
				// becomes a notification.
				if (data.code.equals("1003"))
				{
					return;
				}
				FCMMsgService.showChatNotification(ChatDetailActivity.this, data);
			}
		}
	};

	private KeyboardVisibilityEventListener keyboardListener = new KeyboardVisibilityEventListener()
	{
		@Override
		public void onVisibilityChanged(boolean isVisible)
		{
			Logger.logInfo(logTag, 0, "Keyboard Show : " + isVisible);
			// When the keyboard appears, topLayout goes to setSoftKeyboardHeight. When it hides,
			// an open popup closes along with its spacer, because the popup was placed over the
			// keyboard area.
			if (isVisible) // show soft keyboard
			{
				setSoftKeyboardHeight(topLayout);
			}
			else // hide soft keyboard
			{
				if (popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
					itemLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);

		// The three listeners registered here are removed in onDestroy.
		RequestManager.getInstance(this).addListener(requestListener);
		MultiPartClient.getInstance(this).addListener(fileListener);
		FCMMsgService.addListener(fcmListener);
		KeyboardVisibilityEvent.setEventListener(this, keyboardListener);

		memNo = getIntent().getStringExtra("memNo");
		sessionId = getIntent().getStringExtra("SessionID");
		nickName = getIntent().getStringExtra("nickName");
		// chatList must exist before clearBadgeCount runs, because that method hands this list to
		// the adapter.
		chatList = new ArrayList<ChatListResponse.ChatList>();

		// Update DISPLAY SIZE if not done
		if(AppPreferences.loadDisplay(this).height == 0)
		{
			CommonUtils.updateDisplaySize(this);
		}

		clearBadgeCount();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.logInfo(logTag, 0, "onResume");
		Logger.logInfo(logTag, 0, "Height: " + topLayout.getHeight());

		// The history request is sent from the first resume, after onCreate has built the adapter
		// that the response handler fills.
		if(firstResume)
		{
			firstResume = false;
			requestChatList();
		}
	}

	@Override
	protected void onPause()
	{
		Logger.logInfo(logTag, 0, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Removes the listeners so the shared clients and the push service stop calling into this
		// finished screen.
		RequestManager.getInstance(this).removeListener(requestListener);
		MultiPartClient.getInstance(this).removeListener(fileListener);
		FCMMsgService.removeListener(fcmListener);
		Logger.logInfo(logTag, 0, "onDestroy");
		super.onDestroy();
	}

	private void clearBadgeCount()
	{
		// Looks up every view, wires the click, touch and scroll listeners, applies the saved
		// banner choice and creates the adapter over chatList. It must run after chatList exists
		// and before any response redraws the list.
		topLayout = (LinearLayout) findViewById(R.id.chat_top_layout);

		View v = findViewById(R.id.chat_detail_actionbar);
		titleView = (TextView) v.findViewById(R.id.include_actionbar_title);
		titleView.setText(nickName);
		titleView.setTypeface(CommonUtils.getAppTypeface((Context) this));
		ImageView btn = (ImageView) v.findViewById(R.id.include_actionbar_left_back_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(clickListener);

		topBanner = (RelativeLayout) findViewById(R.id.chat_detail_top_banner);
		boolean isChecked = AppPreferences.loadChatBannerPlay(this);
		if(isChecked)
		{
			topBanner.setVisibility(View.GONE);
		}
		else
		{
			topBanner.setVisibility(View.VISIBLE);
		}
		ImageView topBtn = (ImageView) findViewById(R.id.chat_detail_top_btn);
		topBtn.setOnClickListener(clickListener);

		ImageView box_btn = (ImageView) findViewById(R.id.chat_detail_plus_btn);
		box_btn.setOnClickListener(clickListener);
		editText = (EditText) findViewById(R.id.chat_detail_edit);
		editText.setOnTouchListener(editTouchListener);

		sendButton = (Button) findViewById(R.id.chat_detail_send_btn);
		sendButton.setOnClickListener(clickListener);
		sendButton.setTypeface(CommonUtils.getAppTypeface((Context) this));

		listView = (ListView) findViewById(R.id.chat_detail_list_view);
		adapter = new ChatListAdapter(this, chatList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		adapter.setClickListener(itemClickListener);

		itemLayout = findViewById(R.id.chat_detail_item_layout);
		itemLayout.setVisibility(View.GONE);
		ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
		int softKBHeight = AppPreferences.loadSoftKeyboardHeight(this);
		// With no saved keyboard height, the spacer takes 40% of the display height. The integer
		// division runs first, so a 1920-pixel display gives 1920 / 100 = 19, then 19 * 40 = 760.
		if(softKBHeight == 0)
		{
			int height = AppPreferences.loadDisplay(this).height / 100 * 40;
			params.height = height;
		}
		else
		{
			params.height = softKBHeight;
		}
	}

	private void showPopupWindow()
	{
		LayoutInflater inflater = getLayoutInflater();
		// A new menu view and PopupWindow are created on every call, and the new window replaces
		// popupWindow.
		View view = inflater.inflate(R.layout.popup_window_chat, null);
		((LinearLayout)view.findViewById(R.id.popup_window_chat_picture_layout)).setOnClickListener(popupClickListener);
		((TextView)view.findViewById(R.id.popup_window_chat_picture_text)).setTypeface(CommonUtils.getAppTypeface((Context) this));
		((LinearLayout)view.findViewById(R.id.popup_window_chat_camera_layout)).setOnClickListener(popupClickListener);
		((TextView)view.findViewById(R.id.popup_window_chat_camera_text)).setTypeface(CommonUtils.getAppTypeface((Context) this));
		((LinearLayout)view.findViewById(R.id.popup_window_chat_payment_layout)).setOnClickListener(popupClickListener);
		((TextView)view.findViewById(R.id.popup_window_chat_payment_text)).setTypeface(CommonUtils.getAppTypeface((Context) this));
		((LinearLayout)view.findViewById(R.id.popup_window_chat_video_layout)).setOnClickListener(popupClickListener);
		((TextView)view.findViewById(R.id.popup_window_chat_video_text)).setTypeface(CommonUtils.getAppTypeface((Context) this));
		((LinearLayout)view.findViewById(R.id.popup_window_chat_report_layout)).setOnClickListener(popupClickListener);
		((TextView)view.findViewById(R.id.popup_window_chat_report_text)).setTypeface(CommonUtils.getAppTypeface((Context) this));

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Set popup window height.
		int height = AppPreferences.loadSoftKeyboardHeight(this);
		Logger.logInfo(logTag, 0, "savedHeight : " + height);
		// Uses the same height rule as the spacer in clearBadgeCount, so popup and spacer match.
		if(height == 0)
		{
			// If there has no saved soft keyboard height, just set it 40% of display height.
			int h = AppPreferences.loadDisplay(this).height / 100 * 40;
			popupWindow.setHeight(h);
		}
		else
		{
			popupWindow.setHeight(height);
		}

		popupWindow.setAnimationStyle(0);
		// Animation is turned off and the menu is pinned to the bottom edge, where the keyboard
		// would be.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void dismissPopupWindow()
	{
		// This path, unlike the direct dismiss calls elsewhere, also drops the reference, so the
		// next null check sees no popup.
		if(popupWindow != null)
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logInfo(logTag, 0, "requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + data);
		switch(requestCode)
		{
			// Both picker types return the chosen path and its media type under "fileName" and
			// "type".
			case 2002:
				if(resultCode == RESULT_OK)
				{
					ShowDialog.showProgressbar(this);
					sendFileMessage(data.getStringExtra("fileName"), data.getStringExtra("type"));
				}
				break;
			// Uploads the photo saved at the path stored before launch, always as an image.
			case 2015:
				if(resultCode == RESULT_OK)
				{
					ShowDialog.showProgressbar(this);
					sendFileMessage(cameraFilePath, "image");
				}
				break;
			// The payment screen (2022) and the review screen (2025) both reload the whole history
			// on success.
			case 2022:
			case 2025:
				if(resultCode == RESULT_OK)
				{
					requestChatList(); // refresh
				}
				break;
			// The payment-request screen returns the created request, which is appended as the
			// user's own 2001 row without a reload.
			case 2006:
				if(resultCode == RESULT_OK)
				{
					PaymentRequestResponse.PaymentRequest request = (PaymentRequestResponse.PaymentRequest) data.getSerializableExtra("info");
					ChatListResponse.ChatList item = new ChatListResponse.ChatList();
					item.Message = new ChatListResponse.ChatListMessage();
					item.Message.memNo = AppPreferences.loadLogin(this).memNo;
					item.Message.talentNo = request.talentNo;
					item.Message.subject = request.subject;
					item.Message.priceName = request.priceName;
					item.Message.priceCont = request.priceCont;
					item.Message.price = request.price;
					item.Message.buyCnt = request.buyCnt;
					item.Message.workDay = request.workDay;
					item.Message.imgFileName = request.imgFileName;
					item.code = "2001";
					item.MessageID = request.messageID;
					item.memNo = AppPreferences.loadLogin(this).memNo;
					item.isRead = "0";
					item.date = request.date;
					item.isInchatBuy = request.isInchatBuy;
					chatList.add(item);
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	private void requestChatList()
	{
		BaseRequest request = new BaseRequest();
		request.type = "GET";
		// Without a session ID the query part is left out, but cmd keeps the same template, so
		// both forms reach one response case.
		if(TextUtils.isEmpty(sessionId))
		{
			request.url = String.format("api/Chat/%s", memNo);
		}
		else
		{
			request.url = String.format("api/Chat/%s?sessionID=%s", memNo, sessionId);
		}

		request.cmd = "api/Chat/%s?sessionID=%s";
		RequestManager.getInstance(ChatDetailActivity.this).sendRequest(request);
	}

	private void requestPreviousChats()
	{
		BaseRequest request = new BaseRequest();
		request.type = "GET";
		// Pages back from the date of the oldest loaded row, 50 rows at a time. The caller must
		// ensure chatList has at least one row.
		request.url = String.format("api/Chat/%s?sessionID=%s&pageSize=%s&fromDate=%s", memNo, sessionId, 50, chatList.get(0).date);
		request.cmd = "api/Chat/%s?sessionID=%s&pageSize=%s&fromDate=%s";
		RequestManager.getInstance(ChatDetailActivity.this).sendRequest(request);
	}

	// code = "1001"
	private void sendTextMessage(String msg, String stamp)
	{
		BaseRequest request = new BaseRequest();
		request.type = "POST";
		request.url = String.format("api/Chat/%s/1001", memNo);
		request.cmd = "api/Chat/%s/1001";

		JSONObject json = new JSONObject();
		try
		{
			json.put("message", msg);
			// sendTime comes back in the 1001 response, where it is used to match the pending
			// local row.
			json.put("sendTime", stamp);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		request.jsonData = json.toString();
		RequestManager.getInstance(ChatDetailActivity.this).sendRequest(request);
	}

	// code = "1003"
	private void sendReadReceipt()
	{
		BaseRequest request = new BaseRequest();
		request.type = "POST";
		request.url = String.format("api/Chat/%s/1003", memNo);
		request.cmd = "api/Chat/%s/1003";

		// The body is built by hand, with readMsgId placed between brackets as it stands: IDs
		// "5,6" give {"messageIDs":[5,6]}. The string is read at send time, so callers set
		// readMsgId first.
		request.jsonData = "{" + "\"" + "messageIDs" + "\"" + ":[" + readMsgId + "]}";
		RequestManager.getInstance(ChatDetailActivity.this).sendRequest(request);
	}

	private void sendFileMessage(String path, String type)
	{
		// The upload goes through MultiPartClient, so its result reaches fileListener rather than
		// requestListener; no cmd is set.
		BaseRequest request = new BaseRequest();
		request.type = "POST";
		request.url = String.format("api/Chat/%s/1002", memNo);
		ChatFileMessageRequest data = new ChatFileMessageRequest();
		data.path = path;
		data.type = type;
		MultiPartClient.getInstance(ChatDetailActivity.this).execute2(request, data);
	}

	private void sendTransactionRequest(String code, ChatListResponse.ChatList chatItem)
	{
		BaseRequest request = new BaseRequest();
		request.type = "POST";
		// code is the new state posted for this message. The body names the message with messageID
		// and buyNo, and only code 3002 also sends the item's cancelReason.
		request.url = String.format("api/Chat/%s/%s", memNo, code);
		Logger.logInfo(logTag, 0, "URL : " + request.url);
		request.cmd = "api/Chat/%s/%s";

		JSONObject json = new JSONObject();
		try
		{
			json.put("messageID", chatItem.MessageID);
			json.put("buyNo", chatItem.buyNo);
			if(code.equals("3002")) // Cancel reason
			{
				json.put("cancelReason", chatItem.cancelReason);
			}
		}
		catch (Exception e) { e.printStackTrace(); }

		request.jsonData = json.toString();
		Logger.logInfo(logTag, 0, "DATA : " + request.jsonData);
		RequestManager.getInstance(ChatDetailActivity.this).sendRequest(request);
	}

	private ChatListResponse.MatchUser createMatchUser(FcmData data)
	{
		// Builds the partner from push fields only, for use when the adapter has no partner yet.
		ChatListResponse.MatchUser item = new ChatListResponse.MatchUser();
		item.memNo = data.memNo;
		item.nickName = data.nickName;
		item.picture = data.picture;
		return item;
	}

	private void sortChatList(ArrayList<ChatListResponse.ChatList> list)
	{
		// Sorts in place by comparing date strings, so server dates must sort correctly as text to
		// come out oldest first. Collections.sort is stable, so rows with equal dates keep their
		// server order.
		Collections.sort(list, new Comparator()
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				return compareDates((ChatListResponse.ChatList) o1, (ChatListResponse.ChatList) o2);
			}

			private int compareDates(ChatListResponse.ChatList left, ChatListResponse.ChatList right)
			{
				return left.date.compareTo(right.date);
			}
		});
	}

	private void collectUnreadIds(ArrayList<ChatListResponse.ChatList> list)
	{
		// A comma is added after any pending text and after each unread ID, then the last
		// character is cut. Pending "4" with unread rows 7 and 8 becomes "4,7,8," and is trimmed
		// to "4,7,8". Pending "4" with no unread rows becomes "4," and is trimmed back to "4".
		synchronized (readMsgId)
		{
			if (readMsgId.length() > 0)
			{
				readMsgId += ",";
			}
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).isRead.equals("0"))
				{
					readMsgId += list.get(i).MessageID + ",";
				}
			}
			if (readMsgId.length() > 0)
			{
				readMsgId = readMsgId.substring(0, readMsgId.length() - 1);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open popup and its spacer; only a second press leaves the screen.
		if(popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			itemLayout.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	private void showTransactionDialog(String msg, final int buttonId, final ChatListResponse.ChatList chatItem)
	{
		// Shows a confirm dialog with cancel and OK labels. The listener passed here closes the
		// dialog, then picks the code to post from the button ID captured here and the row's code.
		ShowDialog.showWarningDialog(ChatDetailActivity.this, msg, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShowDialog.closeWarningDialog();
				switch(buttonId)
				{
					// Left buttons on both sides map codes the same way, except for 2001: the own
					// row posts 2004 and the partner row posts 2003.
					case R.id.chat_me_transaction_left_btn: // === LEFT BUTTON BEHAVIOR PART ===
					{
						if (chatItem.code.equals("2001"))
						{
							sendTransactionRequest("2004", chatItem);
						}
						else if(chatItem.code.equals("3003")) // 철회/거절
						{
							// The seller check picks between two codes here, matching the two
							// prompts that itemClickListener showed for 3003 and 3008.
							if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, chatItem.memNo, chatItem.isInchatBuy))
							{
								sendTransactionRequest("3005", chatItem);
							}
							else
							{
								sendTransactionRequest("3004", chatItem);
							}
						}
						else if(chatItem.code.equals("3004"))
						{
							sendTransactionRequest("3008", chatItem);
						}
						else if(chatItem.code.equals("3008"))
						{
							if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, chatItem.memNo, chatItem.isInchatBuy))
							{
								sendTransactionRequest("3009", chatItem);
							}
							else
							{
								sendTransactionRequest("3010", chatItem);
							}
						}
						else if(chatItem.code.equals("3009"))
						{
							sendTransactionRequest("3008", chatItem);
						}
						else if(chatItem.code.equals("3010"))
						{
							sendTransactionRequest("3008", chatItem);
						}
						break;
					}
					case R.id.chat_you_transaction_left_btn: // === LEFT BUTTON BEHAVIOR PART ===
					{
						if(chatItem.code.equals("2001")) // 거절
						{
							sendTransactionRequest("2003", chatItem);
						}
						else if(chatItem.code.equals("3003")) // 철회/거절
						{
							if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, chatItem.memNo, chatItem.isInchatBuy))
							{
								sendTransactionRequest("3005", chatItem);
							}
							else
							{
								sendTransactionRequest("3004", chatItem);
							}
						}
						else if(chatItem.code.equals("3004"))
						{
							sendTransactionRequest("3008", chatItem);
						}
						else if(chatItem.code.equals("3008"))
						{
							if(CommonUtils.isMemberFlagValid(ChatDetailActivity.this, chatItem.memNo, chatItem.isInchatBuy))
							{
								sendTransactionRequest("3009", chatItem);
							}
							else
							{
								sendTransactionRequest("3010", chatItem);
							}
						}
						else if(chatItem.code.equals("3009"))
						{
							sendTransactionRequest("3008", chatItem);
						}
						else if(chatItem.code.equals("3010"))
						{
							sendTransactionRequest("3008", chatItem);
						}
						break;
					}

					// Both right buttons map 3001, 3003 and 3008 to the same codes. Only the
					// partner side also handles 2001 and 3011.
					case R.id.chat_me_transaction_right_btn: // === RIGHT BUTTON BEHAVIOR PART ===
					{
						if (chatItem.code.equals("3001"))
						{
							sendTransactionRequest("3008", chatItem);
						} else if (chatItem.code.equals("3003"))
						{
							sendTransactionRequest("3002", chatItem);
						} else if (chatItem.code.equals("3008"))
						{
							sendTransactionRequest("3006", chatItem);
						}

						break;
					}
					case R.id.chat_you_transaction_right_btn: // === RIGHT BUTTON BEHAVIOR PART ===
					{
						// Paying opens PaymentActivity with request 2022 instead of posting a
						// code. A successful payment result reloads the history in
						// onActivityResult.
						if(chatItem.code.equals("2001")) // 결제하기
						{
							Intent intent = new Intent(ChatDetailActivity.this, PaymentActivity.class);
							TalentBuyItem data = new TalentBuyItem();
							data.code = "2002";
							data.memNo = AppPreferences.loadLogin(ChatDetailActivity.this).memNo;
							data.talentNo = chatItem.Message.talentNo;
							data.subject = chatItem.Message.subject;
							// buyCnt and price are stored as strings on the row and parsed here. A
							// non-numeric value throws NumberFormatException and stops the payment
							// launch.
							data.buyCnt = Integer.parseInt(chatItem.Message.buyCnt);
							data.priceName = chatItem.Message.priceName;
							data.priceCont = chatItem.Message.priceCont;
							data.price = Integer.parseInt(chatItem.Message.price);
							data.workDay = chatItem.Message.workDay;
							data.messageID = chatItem.MessageID;
							intent.putExtra("buy", data);
							startActivityForResult(intent, 2022);
						}
						else if(chatItem.code.equals("3001"))
						{
							sendTransactionRequest("3008", chatItem);
						}
						else if(chatItem.code.equals("3003"))
						{
							sendTransactionRequest("3002", chatItem);
						}
						else if(chatItem.code.equals("3008"))
						{
							sendTransactionRequest("3006", chatItem);
						}
						else if(chatItem.code.equals("3011"))
						{
							sendTransactionRequest("3008", chatItem);
						}
						break;
					}
				}
			}
		}, getString(R.string.cancel), getString(R.string.ok));
	}
}
