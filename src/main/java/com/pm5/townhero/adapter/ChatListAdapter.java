/*
 * Binds a chat conversation into list rows: each item of the supplied list becomes one row that
 * shows either the signed-in member's half or the other member's half of a single layout. The half
 * is chosen by comparing the item's memNo with the memNo of the stored login. getView inflates the
 * row layout once per recycled view, caches its children in a ViewHolder kept as the view's tag,
 * then rebinds the current item. Binding covers the date label, an optional media thumbnail, an
 * optional transaction card driven by the item's code, and the message text. The caller supplies
 * the other member's profile, the point policy and one click listener through setters, and each
 * view that gets that listener is also tagged with its row position.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.response.ChatListResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

/**
 * Rows are recycled, so every branch of getView must set the visibility and text of each view it
 * relies on. Any view a branch leaves untouched keeps whatever the item that last used the same
 * row view put there.
 */
public class ChatListAdapter extends BaseAdapter {
	
	/** Variables ========================================== */
	private Context context;
	/**
	 * Obtained in the constructor from the context's layout inflater service and used only by
	 * getView to inflate new rows.
	 */
	private LayoutInflater inflater;
	private String className = this.getClass().getSimpleName();

	/**
	 * Profile of the other chat member. getView reads its picture and nickName only for rows whose
	 * memNo differs from the signed-in member's, so it has to be set before such rows are bound.
	 */
	private ChatListResponse.MatchUser matchUser;
	/**
	 * Read only for rows with code 3006 and an empty reviewNo. Its pointReviewPosting and
	 * pointReview strings are spliced into the completion text, and their lengths also size the
	 * coloured spans.
	 */
	private ChatListResponse.PointPolicy pointPolicy;
	/**
	 * The constructor stores the caller's list reference instead of a copy, so whatever the caller
	 * adds or removes is exactly what getCount and getView see next. getView also reads the
	 * element at position + 1 of this list.
	 */
	private ArrayList<ChatListResponse.ChatList> chatList;

	/**
	 * A single listener serves every clickable part of every row. Each view that receives it is
	 * also tagged with its row position, so a handler can find the item by reading the tag back
	 * and calling getItem.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Pattern used both for the visible labels and for deciding whether two neighbouring messages
	 * share a time. Because it stops at minutes, two messages sent within the same minute compare
	 * as equal.
	 */
	private String dateFormat = "yy.MM.dd HH:mm";
	
	/**
	 * Holder of the row currently being bound. getView overwrites it on every call, so it refers
	 * to the right row only within a single getView call.
	 */
	private ViewHolder holder;
	
	/** Constructor ========================================= */
	public ChatListAdapter(Context context, ArrayList<ChatListResponse.ChatList> chatList) {
		this.context = context;
		this.chatList = chatList;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// The row count is the size of the list, so the list must not be null once the adapter is
		// attached.
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw list element, so a click handler that holds a tagged position can fetch
		// the item through this method.
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the ListView offers one. It then binds the item at position into
		// either the me half or the you half of the row and hides the other half.
		View rootView = convertView;
		
		if(rootView == null) {
			// attachToRoot is false so the ListView can add the row itself. The parent is still
			// passed so the layout params of the XML root are applied.
			rootView = inflater.inflate(R.layout.adapter_chat_list, parent, false);

			// A new holder is made only for freshly inflated rows, so the lookups below run once
			// per row view rather than once per bind.
			holder = new ViewHolder();

			holder.meLayout = (LinearLayout)rootView.findViewById(R.id.chat_me_layout);
			holder.meMessageLayout = (RelativeLayout)rootView.findViewById(R.id.chat_me_message_layout);
			holder.meMessageText = (TextView)rootView.findViewById(R.id.chat_me_message_text);
			holder.meDateText = (TextView)rootView.findViewById(R.id.chat_me_date_text);
			holder.meReadCheck = (ImageView)rootView.findViewById(R.id.chat_me_read_check);
			holder.meImageLayout = (RelativeLayout)rootView.findViewById(R.id.chat_me_image_layout);
			holder.meImage = (ImageView)rootView.findViewById(R.id.chat_me_image);
			holder.meImageVideo = (ImageView)rootView.findViewById(R.id.chat_me_image_video);
			holder.meTransactionLayout = (LinearLayout)rootView.findViewById(R.id.chat_me_transaction_layout);
			holder.meProductImage = (ImageView)rootView.findViewById(R.id.chat_me_product_image);
			holder.meProductTitle = (TextView)rootView.findViewById(R.id.chat_me_product_title);
			holder.meProductPrice = (TextView)rootView.findViewById(R.id.chat_me_product_price);
			holder.meTransactionMsgTitle = (TextView)rootView.findViewById(R.id.chat_me_transaction_msg_title);
			holder.meTransactionMsgSub = (TextView)rootView.findViewById(R.id.chat_me_transaction_msg_sub);
			holder.meTransactionBtnLayout = (LinearLayout)rootView.findViewById(R.id.chat_me_transaction_btn_layout);
			holder.meTransactionLeftBtn = (Button)rootView.findViewById(R.id.chat_me_transaction_left_btn);
			// Typefaces are applied once at creation rather than on every bind, because they never
			// change and a recycled button keeps them.
			holder.meTransactionLeftBtn.setTypeface(CommonUtils.getAppTypeface(this.context));
			holder.meTransactionRightBtn = (Button)rootView.findViewById(R.id.chat_me_transaction_right_btn);
			holder.meTransactionRightBtn.setTypeface(CommonUtils.getAppTypeface(this.context));
			holder.meCompleteLayout = (LinearLayout)rootView.findViewById(R.id.chat_me_complete_layout);
			holder.meCompleteText = (TextView)rootView.findViewById(R.id.chat_me_complete_text);
			holder.meCompleteStartBtn = (Button)rootView.findViewById(R.id.chat_me_complete_start_btn);
			holder.meCompleteStartBtn.setTypeface(CommonUtils.getAppTypeface(this.context));
			holder.meCompleteEndLayout = (LinearLayout)rootView.findViewById(R.id.chat_me_complete_end_layout);
			holder.meCompleteEndRatingBar = (ScaleRatingBar)rootView.findViewById(R.id.chat_me_complete_end_rating_bar);
			holder.meCompleteEndText = (TextView)rootView.findViewById(R.id.chat_me_complete_end_text);
			holder.meCompleteEndDate = (TextView)rootView.findViewById(R.id.chat_me_complete_end_date);
			holder.meCompleteEndBtn = (Button)rootView.findViewById(R.id.chat_me_complete_end_btn);
			holder.meCompleteEndBtn.setTypeface(CommonUtils.getAppTypeface(this.context));
			
			// The other member's half is looked up from the same inflated view because both halves
			// live in one row layout.
			holder.youLayout = (LinearLayout)rootView.findViewById(R.id.chat_you_layout);
			holder.youProfileLayout = (LinearLayout)rootView.findViewById(R.id.chat_you_profile_layout);
			holder.youProfileImage = (ImageView)rootView.findViewById(R.id.chat_you_profile_image);
			holder.youNicknameText = (TextView)rootView.findViewById(R.id.chat_you_nickname_text);
			holder.youMessageLayout = (RelativeLayout)rootView.findViewById(R.id.chat_you_message_layout);
			holder.youMessageText = (TextView)rootView.findViewById(R.id.chat_you_message_text);
			holder.youDateText = (TextView)rootView.findViewById(R.id.chat_you_date_text);
			holder.youImageLayout = (RelativeLayout)rootView.findViewById(R.id.chat_you_image_layout);
			holder.youImage = (ImageView)rootView.findViewById(R.id.chat_you_image);
			holder.youImageVideo = (ImageView)rootView.findViewById(R.id.chat_you_image_video);
			holder.youTransactionLayout = (LinearLayout)rootView.findViewById(R.id.chat_you_transaction_layout);
			holder.youProductImage = (ImageView)rootView.findViewById(R.id.chat_you_product_image);
			holder.youProductTitle = (TextView)rootView.findViewById(R.id.chat_you_product_title);
			holder.youProductPrice = (TextView)rootView.findViewById(R.id.chat_you_product_price);
			holder.youTransactionMsgTitle = (TextView)rootView.findViewById(R.id.chat_you_transaction_msg_title);
			holder.youTransactionMsgSub = (TextView)rootView.findViewById(R.id.chat_you_transaction_msg_sub);
			holder.youTransactionBtnLayout = (LinearLayout)rootView.findViewById(R.id.chat_you_transaction_btn_layout);
			holder.youTransactionLeftBtn = (Button)rootView.findViewById(R.id.chat_you_transaction_left_btn);
			holder.youTransactionLeftBtn.setTypeface(CommonUtils.getAppTypeface(this.context));
			holder.youTransactionRightBtn = (Button)rootView.findViewById(R.id.chat_you_transaction_right_btn);
			holder.youTransactionRightBtn.setTypeface(CommonUtils.getAppTypeface(this.context));
			holder.youCompleteStartLayout = (LinearLayout)rootView.findViewById(R.id.chat_you_complete_start_layout);
			holder.youCompleteStartText = (TextView)rootView.findViewById(R.id.chat_you_complete_start_text);
			holder.youCompleteStartBtn = (Button)rootView.findViewById(R.id.chat_you_complete_start_btn);
			holder.youCompleteStartBtn.setTypeface(CommonUtils.getAppTypeface(this.context));
			holder.youCompleteEndLayout = (LinearLayout)rootView.findViewById(R.id.chat_you_complete_end_layout);
			holder.youCompleteEndRatingBar = (ScaleRatingBar)rootView.findViewById(R.id.chat_you_complete_end_rating_bar);
			holder.youCompleteEndText = (TextView)rootView.findViewById(R.id.chat_you_complete_end_text);
			holder.youCompleteEndDate = (TextView)rootView.findViewById(R.id.chat_you_complete_end_date);
			holder.youCompleteEndBtn = (Button)rootView.findViewById(R.id.chat_you_complete_end_btn);
			holder.youCompleteEndBtn.setTypeface(CommonUtils.getAppTypeface(this.context));
			
			// Storing the holder as the tag lets the else branch recover the cached views when
			// this view comes back as convertView.
			rootView.setTag(holder);
		}else {
			// A recycled view carries the holder that was attached to it when it was first
			// inflated.
			holder = (ViewHolder) rootView.getTag();
		}

		final ChatListResponse.ChatList data = chatList.get(position);

		// The item counts as the signed-in member's own message when its memNo equals the memNo of
		// the stored login. equals is called on data.memNo, so each item needs a non-null memNo.
		// For example, with login memNo "A", an item with memNo "A" selects the me half and an
		// item with memNo "B" selects the you half.
		if(data.memNo.equals(AppPreferences.loadLogin(this.context).memNo)) {
			holder.meLayout.setVisibility(View.VISIBLE);
			holder.youLayout.setVisibility(View.GONE);

			// 다음 메시지가 같은 작성자, 같은 시각이면 시간을 숨김
			if(TextUtils.isEmpty(data.date)) {
				// An empty date shows a fixed in-progress label instead of a time. The read mark
				// below also stays invisible for such items, because it requires a non-empty date.
				holder.meDateText.setVisibility(View.VISIBLE);
				holder.meDateText.setText("전송중");
			}else if(chatList.size() > 1 && chatList.size() - 1 != position && !TextUtils.isEmpty(chatList.get(position + 1).date)
					&& CommonUtils.convertDateFormat(chatList.get(position + 1).date, this.dateFormat)
							.compareTo(CommonUtils.convertDateFormat(data.date, this.dateFormat)) == 0
					&& chatList.get(position + 1).memNo.equals(data.memNo)) {
				// The time is hidden when all of these hold: another item follows, that next item
				// has a date, both dates format to the same minute string, and both items share
				// memNo. As a result, in a run of messages the label appears only under the last
				// one. For example, three messages from one member that format to the same minute
				// show the time only on the third.
				holder.meDateText.setVisibility(View.GONE);
			}else {
				// The time is shown for the last item of the list, when the next item has a
				// different sender or minute, and when the next item's date is empty.
				holder.meDateText.setVisibility(View.VISIBLE);
				holder.meDateText.setText(CommonUtils.convertDateFormat(data.date, this.dateFormat));
			}

			// 이미지
			if(TextUtils.isEmpty(data.Message.mediaType)) {
				// An empty mediaType means a text-only item, so the image block is hidden and the
				// text bubble is shown.
				holder.meImageLayout.setVisibility(View.GONE);
				holder.meMessageLayout.setVisibility(View.VISIBLE);
			}else {
				// Any non-empty mediaType shows the thumbnail instead of the text bubble. The
				// thumbnail path passed to getShareUrl is the sender's memNo plus "chat/" and
				// fileName_thumb, with no_img_list as the placeholder.
				holder.meImageLayout.setVisibility(View.VISIBLE);
				holder.meMessageLayout.setVisibility(View.GONE);
				GlideUtils.loadImageWithPlaceholder(this.context, CommonUtils.getShareUrl(data.memNo, "chat/" + data.Message.fileName_thumb), 
						R.drawable.no_img_list, holder.meImage);

				// The badge appears only when mediaType equals "video"; any other non-empty value
				// is shown as a still image.
				if(data.Message.mediaType.equals("video")) {
					holder.meImageVideo.setVisibility(View.VISIBLE);
				}else {
					holder.meImageVideo.setVisibility(View.GONE);
				}

				// The position tag tells the shared listener which item's media was tapped.
				holder.meImageLayout.setOnClickListener(clickListener);
				holder.meImageLayout.setTag(position);
			}

			// 거래정보
			if(TextUtils.isEmpty(data.Message.memNo)) {
				// An empty memNo inside Message means the item carries no transaction card.
				holder.meTransactionLayout.setVisibility(View.GONE);
			}else {
				holder.meTransactionLayout.setVisibility(View.VISIBLE);
				// Both completion blocks are hidden first, because only code 3006 turns one of
				// them back on and a recycled row may still show one from an earlier item.
				holder.meCompleteLayout.setVisibility(View.GONE);
				holder.meCompleteEndLayout.setVisibility(View.GONE);
				// The product image path is built from the Message's memNo and imgFileName.
				// Without a file name the placeholder drawable is loaded explicitly, so a recycled
				// row does not keep an earlier product image.
				if(!TextUtils.isEmpty(data.Message.imgFileName)) {
					GlideUtils.loadImageWithPlaceholder(this.context, CommonUtils.getShareUrl(data.Message.memNo, data.Message.imgFileName), 
							R.drawable.no_img_list, holder.meProductImage);
				}else {
					GlideUtils.loadResourceImage(this.context, R.drawable.no_img_list, holder.meProductImage);
				}
				holder.meProductTitle.setText(data.Message.subject);
				holder.meProductPrice.setText(CommonUtils.formatNumberWithUnit(data.Message.price, "원"));
				// The sub line is reset to gray on every bind, because the cancellation cases
				// switch it to red and a recycled row would otherwise stay red for other codes.
				holder.meTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.gray_167_167_167));

				// Each case sets the title, the sub line's visibility and text, and which buttons
				// appear with which labels. The default case changes none of these, so an unlisted
				// code leaves what the previous item bound in this row view.
				switch (data.code) {
				case "2001":
					// The result of isMemberFlagValid for this item's memNo and isInchatBuy picks
					// between two wordings and button sets. Most cases below branch on it the same
					// way.
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.meTransactionMsgTitle.setText("결제를 요청하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("철회하기");
						// The listener and the position tag are set together, so the shared
						// handler can map a tap on this button back to the item.
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						// The right button is hidden explicitly, because a recycled row may still
						// show it from a two-button case.
						holder.meTransactionRightBtn.setVisibility(View.GONE);
					}else {
						holder.meTransactionMsgTitle.setText("판매자가 결제를 요청하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("거절");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.meTransactionRightBtn.setText("결제");
						holder.meTransactionRightBtn.setOnClickListener(clickListener);
						holder.meTransactionRightBtn.setTag(position);
					}
					break;
				case "2002":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						// Neither branch of this code shows a sub line or buttons; only the title
						// differs.
						holder.meTransactionMsgTitle.setText("상대방이 결제를 완료하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}else {
						holder.meTransactionMsgTitle.setText("결제를 완료하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "2003":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.meTransactionMsgTitle.setText("상대방이 결제를 거절하였습니다.");
					}else {
						holder.meTransactionMsgTitle.setText("결제를 거절하였습니다.");
					}
					holder.meTransactionMsgSub.setVisibility(View.GONE);
					holder.meTransactionBtnLayout.setVisibility(View.GONE);
					break;
				case "2004":
					// This code does not consult isMemberFlagValid: it shows one fixed title and
					// no buttons.
					holder.meTransactionMsgTitle.setText("결제 요청 철회 처리되었습니다.");
					holder.meTransactionMsgSub.setVisibility(View.GONE);
					holder.meTransactionBtnLayout.setVisibility(View.GONE);
					break;

				case "3001":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						// Titles for this code come from string resources rather than literals.
						// Both branches show the formatted purchaseDate in the sub line, and only
						// the first adds a right-hand button.
						holder.meTransactionMsgTitle.setText(this.context.getString(R.string.you_talent_buy_msg));
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.meTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("보기");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.meTransactionRightBtn.setText("구매 확정 요청");
						holder.meTransactionRightBtn.setOnClickListener(clickListener);
						holder.meTransactionRightBtn.setTag(position);
					}else {
						holder.meTransactionMsgTitle.setText(this.context.getString(R.string.talent_buy_msg));
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.meTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("보기");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.GONE);
					}
					break;
				case "3002":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.meTransactionMsgTitle.setText("상대방이 구매를 취소하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						// The reason is appended to a fixed label. A null cancelReason is
						// concatenated as the text null, following Java string concatenation.
						holder.meTransactionMsgSub.setText("사유 : " + data.cancelReason);
						// This red colour is undone on the next bind by the gray reset before the
						// switch.
						holder.meTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}else {
						holder.meTransactionMsgTitle.setText("구매를 취소하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.meTransactionMsgSub.setText("사유 : " + data.cancelReason);
						holder.meTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3003":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.meTransactionMsgTitle.setText("상대방이 구매 취소를 요청하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.meTransactionMsgSub.setText("사유 : " + data.cancelReason);
						holder.meTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						// Both branches of this code show the reason in red. The first offers two
						// buttons and the second only the left one.
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("거절");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.meTransactionRightBtn.setText("수락");
						holder.meTransactionRightBtn.setOnClickListener(clickListener);
						holder.meTransactionRightBtn.setTag(position);
					}else {
						holder.meTransactionMsgTitle.setText("구매 취소를 요청하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.meTransactionMsgSub.setText("사유 : " + data.cancelReason);
						holder.meTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("철회");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.GONE);
					}
					break;
				case "3004":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.meTransactionMsgTitle.setText("상대방이 구매 취소 요청을 철회하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("구매 확정 요청");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.GONE);
					}else {
						holder.meTransactionMsgTitle.setText("구매 취소 요청을 철회하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3005":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.meTransactionMsgTitle.setText("구매 취소 요청을 거절하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}else {
						holder.meTransactionMsgTitle.setText("구매 취소 요청이 거절되었습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3006":
					// Completion code: a fixed title and no transaction buttons, followed by one
					// of the two completion blocks depending on whether a review exists.
					holder.meTransactionMsgTitle.setText("거래가 완료되었습니다.");
					holder.meTransactionMsgSub.setVisibility(View.GONE);
					holder.meTransactionBtnLayout.setVisibility(View.GONE);
					
					// An empty reviewNo shows the invitation block with its start button. A
					// non-empty reviewNo shows the stored review with its rating, text and date.
					if(TextUtils.isEmpty(data.reviewNo)) {
						holder.meCompleteLayout.setVisibility(View.VISIBLE);
						// pointPolicy must be set before this row is bound. A posting value equal
						// to "0" selects the second string resource and skips the colour spans
						// entirely.
						if(pointPolicy.pointReviewPosting.equals("0")) {
							String text = this.context.getString(R.string.chat_complete_text2);
							// The role-word swap replaces one three-character word with another
							// three-character word, so the text length, and with it every later
							// span offset, stays the same.
							if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy))
								text = text.replace("판매자", "구매자");

							holder.meCompleteText.setText(text);
						}else {
							String text = this.context.getString(R.string.chat_complete_text);
							if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy))
								text = text.replace("판매자", "구매자");

							// The literal substrings "100" and "3000" in the resource text are
							// replaced with the policy values, and String.replace changes every
							// occurrence. Any value whose length differs from the substring it
							// replaces shifts the text, which is why the offsets below add the
							// values' lengths.
							text = text.replace("100", pointPolicy.pointReviewPosting)
										.replace("3000", pointPolicy.pointReview);
							
							SpannableStringBuilder span = new SpannableStringBuilder(text);
							// The first span starts at the fixed offset 41 and ends 7 characters
							// plus the length of the posting value later. For example,
							// pointReviewPosting "50" colours the range 41 to 50, with the end
							// exclusive.
							span.setSpan(new ForegroundColorSpan(this.context.getResources()
									.getColor(R.color.blue_green_0_124_132)),
										41, 41 + 7 + pointPolicy.pointReviewPosting.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The second span starts at 86 plus the posting value's length and
							// ends at 86 plus 9 plus the review value's length. For example,
							// posting "50" and review "1000" give the range 88 to 99. setSpan
							// throws IndexOutOfBoundsException if either bound lies past the text
							// length or the end falls before the start.
							span.setSpan(new ForegroundColorSpan(this.context.getResources()
									.getColor(R.color.blue_green_0_124_132)),
										86 + pointPolicy.pointReviewPosting.length(),
										86 + 9 + pointPolicy.pointReview.length(), 
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							// The builder itself is set so the spans survive; setting its plain
							// string would drop the colouring.
							holder.meCompleteText.setText(span);
						}

						// Tag and listener for the start button are set only on this path, because
						// the block holding the button stays hidden on every other path.
						holder.meCompleteStartBtn.setTag(position);
						holder.meCompleteStartBtn.setOnClickListener(clickListener);
					}else {
						holder.meCompleteEndLayout.setVisibility(View.VISIBLE);
						// reviewPoint arrives as a string and is converted by parseHalfValue
						// before it reaches the rating bar.
						holder.meCompleteEndRatingBar.setRating(CommonUtils.parseHalfValue(data.reviewPoint));
						holder.meCompleteEndText.setText(data.review);
						// The review block shows regDate, not date or purchaseDate, in the same
						// minute-precision pattern.
						holder.meCompleteEndDate.setText(CommonUtils.convertDateFormat(data.regDate, this.dateFormat));
						
						holder.meCompleteEndBtn.setTag(position);
						holder.meCompleteEndBtn.setOnClickListener(clickListener);
					}
					break;

				case "3008":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.meTransactionMsgTitle.setText("구매 확정을 요청하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						// The sub line passes the formatted purchaseDate, the number 7 and the
						// same pattern to addDaysFormatted. Both branches compute the same label
						// and differ only in title and buttons.
						holder.meTransactionMsgSub.setText("자동 구매 확정일 : " 
								+ CommonUtils.addDaysFormatted(CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat),
										7, this.dateFormat));
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("철회");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.GONE);
					} else {
						holder.meTransactionMsgTitle.setText("판매자가 구매 확정을 요청하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.meTransactionMsgSub.setText("자동 구매 확정일 : " 
								+ CommonUtils.addDaysFormatted(CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat),
										7, this.dateFormat));
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("거절");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.meTransactionRightBtn.setText("수락");
						holder.meTransactionRightBtn.setOnClickListener(clickListener);
						holder.meTransactionRightBtn.setTag(position);

					}
					break;
				case "3009":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						// The first branch keeps only a relabelled left button, while the second
						// hides the whole button row.
						holder.meTransactionMsgTitle.setText("구매확정요청을 철회하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("구매 확정 요청");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.GONE);
					} else {
						holder.meTransactionMsgTitle.setText("판매자가 구매확정요청을 철회하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3010":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						// Both branches show the purchase date, and only the first shows a button.
						holder.meTransactionMsgTitle.setText("상대방이 구매확정요청을 거절하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.meTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("구매 확정 요청");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.GONE);
					}else {
						holder.meTransactionMsgTitle.setText("구매확정요청을 거절하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.meTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3011":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						// The first branch repeats the sub line and both buttons of code 3001's
						// first branch, but with a literal title. The second branch shows neither
						// a sub line nor buttons.
						holder.meTransactionMsgTitle.setText("상대방이 추가로 구매하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.meTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.meTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.meTransactionLeftBtn.setText("보기");
						holder.meTransactionLeftBtn.setOnClickListener(clickListener);
						holder.meTransactionLeftBtn.setTag(position);
						holder.meTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.meTransactionRightBtn.setText("구매 확정 요청");
						holder.meTransactionRightBtn.setOnClickListener(clickListener);
						holder.meTransactionRightBtn.setTag(position);
					}else {
						holder.meTransactionMsgTitle.setText("재능을 추가로 구매하였습니다.");
						holder.meTransactionMsgSub.setVisibility(View.GONE);
						holder.meTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}

			// 텍스트
			if(TextUtils.isEmpty(data.Message.message)) {
				// The text view is hidden when the message is empty, so a recycled row does not
				// show the previous item's text.
				holder.meMessageText.setVisibility(View.GONE);
			}else {
				holder.meMessageText.setVisibility(View.VISIBLE);
				holder.meMessageText.setText(data.Message.message);
			}

			// The unread mark is shown only for dated items whose isRead is not "1". isRead must
			// be non-null whenever date is non-empty, because equals is called on it.
			if(!TextUtils.isEmpty(data.date) && !data.isRead.equals("1")) {
				holder.meReadCheck.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE rather than GONE keeps the mark's space reserved in the layout.
				holder.meReadCheck.setVisibility(View.INVISIBLE);
			}
		}else {
			// Other member's message: the me half is hidden, and the you half carries the profile,
			// the nickname and the same blocks as the me half.
			holder.meLayout.setVisibility(View.GONE);
			holder.youLayout.setVisibility(View.VISIBLE);

			// A tap on the profile goes to the shared listener with the row position as tag.
			holder.youProfileLayout.setOnClickListener(clickListener);
			holder.youProfileLayout.setTag(position);
			// The picture path combines the item's memNo, which in this branch belongs to the
			// other member, with matchUser.picture. Without a picture, the default profile image
			// is loaded.
			if(matchUser != null && !TextUtils.isEmpty(matchUser.picture)) {
				GlideUtils.loadProfileImage(this.context, CommonUtils.getShareUrl(data.memNo, matchUser.picture), 
						holder.youProfileImage);
			}else {
				GlideUtils.loadDefaultProfileImage(this.context, holder.youProfileImage);
			}

			holder.youProfileImage.setVisibility(View.VISIBLE);
			// The nickname is read from matchUser, so setMatchUser must have been called before
			// any row of the other member is bound.
			holder.youNicknameText.setText(matchUser.nickName);

			// 다음 메시지가 같은 작성자, 같은 시각이면 시간을 숨김
			if(chatList.size() > 1 && chatList.size() - 1 != position && !TextUtils.isEmpty(chatList.get(position + 1).date)
					&& CommonUtils.convertDateFormat(chatList.get(position + 1).date, this.dateFormat)
							.compareTo(CommonUtils.convertDateFormat(data.date, this.dateFormat)) == 0
					&& chatList.get(position + 1).memNo.equals(data.memNo)) {
				// The hiding rule is the same as for the me half, but there is no placeholder for
				// an empty date; the date is formatted as it is.
				holder.youDateText.setVisibility(View.GONE);
			}else {
				holder.youDateText.setVisibility(View.VISIBLE);
				holder.youDateText.setText(CommonUtils.convertDateFormat(data.date, this.dateFormat));
			}

			// 이미지
			if(TextUtils.isEmpty(data.Message.mediaType)) {
				holder.youImageLayout.setVisibility(View.GONE);
				holder.youMessageLayout.setVisibility(View.VISIBLE);
			}else {
				// The thumbnail path again uses data.memNo, which here belongs to the other
				// member.
				holder.youImageLayout.setVisibility(View.VISIBLE);
				holder.youMessageLayout.setVisibility(View.GONE);
				GlideUtils.loadImageWithPlaceholder(this.context, CommonUtils.getShareUrl(data.memNo, "chat/" + data.Message.fileName_thumb), 
						R.drawable.no_img_list, holder.youImage);

				if(data.Message.mediaType.equals("video")) {
					holder.youImageVideo.setVisibility(View.VISIBLE);
				}else {
					holder.youImageVideo.setVisibility(View.GONE);
				}

				holder.youImageLayout.setOnClickListener(clickListener);
				holder.youImageLayout.setTag(position);
			}

			// 거래정보
			if(TextUtils.isEmpty(data.Message.memNo)) {
				holder.youTransactionLayout.setVisibility(View.GONE);
			}else {
				// This is the same card as the me half's, with the completion blocks reset first
				// for the same recycling reason.
				holder.youTransactionLayout.setVisibility(View.VISIBLE);
				holder.youCompleteStartLayout.setVisibility(View.GONE);
				holder.youCompleteEndLayout.setVisibility(View.GONE);
				
				// The image choice matches the me half, with the condition written inverted.
				if(TextUtils.isEmpty(data.Message.imgFileName)) {
					GlideUtils.loadResourceImage(this.context, R.drawable.no_img_list, holder.youProductImage);
				}else {
					GlideUtils.loadImageWithPlaceholder(this.context, CommonUtils.getShareUrl(data.Message.memNo, data.Message.imgFileName), 
							R.drawable.no_img_list, holder.youProductImage);
				}
				holder.youProductTitle.setText(data.Message.subject);
				holder.youProductPrice.setText(CommonUtils.formatNumberWithUnit(data.Message.price, "원"));
				// The sub line is reset to gray here as well; only the red cases below change it.
				holder.youTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.gray_167_167_167));

				// Cases and button sets follow the me half's switch. One difference: in code 3005
				// this half also shows cancelReason in red, without the reason label.
				switch (data.code) {
				case "2001":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("결제를 요청하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.GONE);
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("철회하기");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.GONE);
					}else {
						holder.youTransactionMsgTitle.setText("판매자가 결제를 요청하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.GONE);
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("거절");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.youTransactionRightBtn.setText("결제");
						holder.youTransactionRightBtn.setOnClickListener(clickListener);
						holder.youTransactionRightBtn.setTag(position);
					}
					break;
				case "2002":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("상대방이 결제를 완료하였습니다.");
					}else {
						holder.youTransactionMsgTitle.setText("결제를 완료하였습니다.");
					}
					holder.youTransactionMsgSub.setVisibility(View.GONE);
					holder.youTransactionBtnLayout.setVisibility(View.GONE);
					break;
				case "2003":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("상대방이 결제를 거절하였습니다.");
					}else {
						holder.youTransactionMsgTitle.setText("결제를 거절하였습니다.");
					}
					holder.youTransactionMsgSub.setVisibility(View.GONE);
					holder.youTransactionBtnLayout.setVisibility(View.GONE);
					break;
				case "2004":
					holder.youTransactionMsgTitle.setText("결제 요청 철회 처리되었습니다.");
					holder.youTransactionMsgSub.setVisibility(View.GONE);
					holder.youTransactionBtnLayout.setVisibility(View.GONE);
					break;

				case "3001":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText(this.context.getString(R.string.you_talent_buy_msg));
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("보기");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.youTransactionRightBtn.setText("구매 확정 요청");
						holder.youTransactionRightBtn.setOnClickListener(clickListener);
						holder.youTransactionRightBtn.setTag(position);
					}else {
						holder.youTransactionMsgTitle.setText(this.context.getString(R.string.talent_buy_msg));
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("보기");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.GONE);
					}
					break;
				case "3002":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("상대방이 구매를 취소하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("사유 : " + data.cancelReason);
						holder.youTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						holder.youTransactionBtnLayout.setVisibility(View.GONE);
					}else {
						holder.youTransactionMsgTitle.setText("구매를 취소하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("사유 : " + data.cancelReason);
						holder.youTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						holder.youTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3003":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("상대방이 구매 취소를 요청하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("사유 : " + data.cancelReason);
						holder.youTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("거절");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.youTransactionRightBtn.setText("수락");
						holder.youTransactionRightBtn.setOnClickListener(clickListener);
						holder.youTransactionRightBtn.setTag(position);
					}else {
						holder.youTransactionMsgTitle.setText("구매 취소를 요청하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("사유 : " + data.cancelReason);
						holder.youTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("철회");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.GONE);
					}
					break;
				case "3004":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("상대방이 구매 취소 요청을 철회하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.GONE);
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("구매 확정 요청");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.GONE);
					}else {
						holder.youTransactionMsgTitle.setText("구매 취소 요청을 철회하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.GONE);
						holder.youTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3005":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("구매 취소 요청을 거절하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText(data.cancelReason);
						holder.youTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						holder.youTransactionBtnLayout.setVisibility(View.GONE);
					}else {
						holder.youTransactionMsgTitle.setText("구매 취소 요청이 거절되었습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText(data.cancelReason);
						holder.youTransactionMsgSub.setTextColor(this.context.getResources().getColor(R.color.red_212_26_49));
						holder.youTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3006":
					holder.youTransactionMsgTitle.setText("거래가 완료되었습니다.");
					holder.youTransactionMsgSub.setVisibility(View.GONE);
					holder.youTransactionBtnLayout.setVisibility(View.GONE);

					// Completion handling matches the me half, using the you start and end blocks.
					if(TextUtils.isEmpty(data.reviewNo)) {
						holder.youCompleteStartLayout.setVisibility(View.VISIBLE);
						if(pointPolicy.pointReviewPosting.equals("0")) {
							String text = this.context.getString(R.string.chat_complete_text2);
							if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy))
								text = text.replace("판매자", "구매자");
							
							holder.youCompleteStartText.setText(text);
						}else {
							String text = this.context.getString(R.string.chat_complete_text);
							if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy))
								text = text.replace("판매자", "구매자");
							
							text = text.replace("100", pointPolicy.pointReviewPosting)
									.replace("3000", pointPolicy.pointReview);
							
							SpannableStringBuilder span = new SpannableStringBuilder(text);
							// The offsets are the same fixed numbers as in the me half, so both
							// copies must change together if the resource text changes.
							span.setSpan(new ForegroundColorSpan(this.context.getResources()
									.getColor(R.color.blue_green_0_124_132)),
										41, 41 + 7 + pointPolicy.pointReviewPosting.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							span.setSpan(new ForegroundColorSpan(this.context.getResources()
									.getColor(R.color.blue_green_0_124_132)),
										86 + pointPolicy.pointReviewPosting.length(),
										86 + 9 + pointPolicy.pointReview.length(), 
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							holder.youCompleteStartText.setText(span);
						}

						holder.youCompleteStartBtn.setTag(position);
						holder.youCompleteStartBtn.setOnClickListener(clickListener);
					}else {
						holder.youCompleteEndLayout.setVisibility(View.VISIBLE);
						// The rating comes from the same parseHalfValue conversion as the me half.
						holder.youCompleteEndRatingBar.setRating(CommonUtils.parseHalfValue(data.reviewPoint));
						holder.youCompleteEndText.setText(data.review);
						holder.youCompleteEndDate.setText(CommonUtils.convertDateFormat(data.regDate, this.dateFormat));

						holder.youCompleteEndBtn.setTag(position);
						holder.youCompleteEndBtn.setOnClickListener(clickListener);
					}
					break;

				case "3008":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("구매 확정을 요청하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("자동 구매 확정일 : " 
								+ CommonUtils.addDaysFormatted(CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat),
										7, this.dateFormat));
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("철회");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.GONE);
					} else {
						holder.youTransactionMsgTitle.setText("판매자가 구매 확정을 요청하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("자동 구매 확정일 : " 
								+ CommonUtils.addDaysFormatted(CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat),
										7, this.dateFormat));
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("거절");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.youTransactionRightBtn.setText("수락");
						holder.youTransactionRightBtn.setOnClickListener(clickListener);
						holder.youTransactionRightBtn.setTag(position);

					}
					break;
				case "3009":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("구매확정요청을 철회하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.GONE);
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("구매 확정 요청");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.GONE);
					} else {
						holder.youTransactionMsgTitle.setText("판매자가 구매확정요청을 철회하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.GONE);
						holder.youTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3010":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("상대방이 구매확정요청을 거절하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("구매 확정 요청");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.GONE);
					}else {
						holder.youTransactionMsgTitle.setText("구매확정요청을 거절하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.youTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				case "3011":
					if(CommonUtils.isMemberFlagValid(this.context, data.memNo, data.isInchatBuy)) {
						holder.youTransactionMsgTitle.setText("상대방이 추가로 구매하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.VISIBLE);
						holder.youTransactionMsgSub.setText("결제일 : " 
								+ CommonUtils.convertDateFormat(data.purchaseDate, this.dateFormat));
						holder.youTransactionBtnLayout.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setVisibility(View.VISIBLE);
						holder.youTransactionLeftBtn.setText("보기");
						holder.youTransactionLeftBtn.setOnClickListener(clickListener);
						holder.youTransactionLeftBtn.setTag(position);
						holder.youTransactionRightBtn.setVisibility(View.VISIBLE);
						holder.youTransactionRightBtn.setText("구매 확정 요청");
						holder.youTransactionRightBtn.setOnClickListener(clickListener);
						holder.youTransactionRightBtn.setTag(position);
					}else {
						holder.youTransactionMsgTitle.setText("재능을 추가로 구매하였습니다.");
						holder.youTransactionMsgSub.setVisibility(View.GONE);
						holder.youTransactionBtnLayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}

			// 텍스트
			if(TextUtils.isEmpty(data.Message.message)) {
				// Text is bound last and hidden when empty. Unlike the me half, this half has no
				// read mark to update.
				holder.youMessageText.setVisibility(View.GONE);
			}else {
				holder.youMessageText.setVisibility(View.VISIBLE);
				holder.youMessageText.setText(data.Message.message);
			}
		}
		
		// When a recycled view was passed in, that same view is returned, rebound to the new item.
		return rootView;
	}

	/** Private ============================================ */
	private class ViewHolder {
		/**
		 * Signed-in member's half: outer layout, text bubble, date label and read mark.
		 */
		LinearLayout meLayout;
		RelativeLayout meMessageLayout;
		TextView meMessageText;
		TextView meDateText;
		ImageView meReadCheck;
		
		/**
		 * Media block. Taps are caught on its layout, and the video badge sits over the thumbnail
		 * image.
		 */
		RelativeLayout meImageLayout;
		ImageView meImage;
		ImageView meImageVideo;
		
		/**
		 * Transaction card for the me half. Its two buttons are shown, hidden and relabelled per
		 * code.
		 */
		LinearLayout meTransactionLayout;
		ImageView meProductImage;
		TextView meProductTitle;
		TextView meProductPrice;
		TextView meTransactionMsgTitle;
		TextView meTransactionMsgSub;
		LinearLayout meTransactionBtnLayout;
		Button meTransactionLeftBtn;
		Button meTransactionRightBtn;
		
		/**
		 * Shown for code 3006 when the item has no reviewNo.
		 */
		LinearLayout meCompleteLayout;
		TextView meCompleteText;
		Button meCompleteStartBtn;
		
		/**
		 * Shown for code 3006 when the item has a reviewNo; it holds the rating, the review text
		 * and regDate.
		 */
		LinearLayout meCompleteEndLayout;
		ScaleRatingBar meCompleteEndRatingBar;
		TextView meCompleteEndText;
		TextView meCompleteEndDate;
		Button meCompleteEndBtn;
		
		/**
		 * Other member's half. Unlike the me half, it has profile and nickname views and no read
		 * mark.
		 */
		LinearLayout youLayout;
		LinearLayout youProfileLayout;
		ImageView youProfileImage;
		TextView youNicknameText;
		
		RelativeLayout youMessageLayout;
		TextView youMessageText;
		
		TextView youDateText;

		RelativeLayout youImageLayout;
		ImageView youImage;
		ImageView youImageVideo;

		/**
		 * Transaction card for the you half, bound by the second switch with the same per-code
		 * rules.
		 */
		LinearLayout youTransactionLayout;
		ImageView youProductImage;
		TextView youProductTitle;
		TextView youProductPrice;
		TextView youTransactionMsgTitle;
		TextView youTransactionMsgSub;
		LinearLayout youTransactionBtnLayout;
		Button youTransactionLeftBtn;
		Button youTransactionRightBtn;
		
		/**
		 * Shown for code 3006 when the item has no reviewNo.
		 */
		LinearLayout youCompleteStartLayout;
		TextView youCompleteStartText;
		Button youCompleteStartBtn;
		
		/**
		 * Shown for code 3006 when the item has a reviewNo.
		 */
		LinearLayout youCompleteEndLayout;
		ScaleRatingBar youCompleteEndRatingBar;
		TextView youCompleteEndText;
		TextView youCompleteEndDate;
		Button youCompleteEndBtn;
	}

	/** Getter & Setter ==================================== */
	public void setMatchUser(ChatListResponse.MatchUser matchUser) {
		// Only rows bound after this call see the new profile, because getView reads the field at
		// bind time.
		this.matchUser = matchUser;
	}

	public ChatListResponse.MatchUser getMatchUser() {
		return matchUser;
	}
	
	public void setPointPolicy(ChatListResponse.PointPolicy pointPolicy) {
		// Must be called before any row with code 3006 and no review is bound.
		this.pointPolicy = pointPolicy;
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		// The listener is attached inside getView, so rows bound before this call keep the earlier
		// value until they are bound again.
		this.clickListener = clickListener;
	}
}
