/*
 * Shows a list of RatingBuy entries from the api/Report/review/buy endpoint. Each row either
 * offers a button to review the talent owner or shows the review already written and any reply to
 * it. The list loads once, on the first onResume, by sending a GET request through the shared
 * RequestManager. The response returns through responseCallback, which is registered only between
 * onResume and onPause. It refills ratingBuys, the same list the adapter reads, and refreshes the
 * adapter. A row's button builds a RatingItem from that entry and opens MarkWriteActivity.
 */
package com.pm5.townhero.testFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.activity.MarkWriteActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.RatingItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.RatingBuyResponse;
import com.pm5.townhero.model.response.RatingBuyResponse.RatingBuy;
import com.pm5.townhero.model.response.RatingBuyResponse.Review;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

public class TestRatingBuyFragment extends Fragment {

    private String tag = this.getClass().getSimpleName();
    private LinearLayout noDataLayout;
    private RatingBuyAdapter adapter;
    /**
     * Shared with the adapter by reference, so the callback's clear and addAll followed by
     * notifyDataSetChanged is what changes the visible rows.
     */
    private ArrayList<RatingBuy> ratingBuys = new ArrayList<RatingBuy>();
    /**
     * True until the first onResume; clearing it there means later resumes, such as coming back
     * from MarkWriteActivity, do not reload the list.
     */
    private boolean isNeed=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating_buy, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity because the fragment's layout is attached by
        // now; doing it before onResume means adapter and noDataLayout exist before any response
        // can reach responseCallback.
        setupListView();
    }

    @Override
    public void onResume() {
        Logger.logInfo(tag, 1, "onResume");
        super.onResume();
        // Added on every resume and removed in onPause, so this fragment only receives responses
        // while it is resumed.
        RequestManager.getInstance(getContext()).addListener(responseCallback);
        if(isNeed){
            isNeed=false;
            loadRatingBuys();
        }
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseCallback);
        Logger.logInfo(tag, 1, "onPause");
        super.onPause();
    }

    private void setupListView(){
        adapter = new RatingBuyAdapter(getContext(), ratingBuys);
        adapter.setClickListener(buttonClickListener);
        ListView listView = (ListView)getActivity().findViewById(R.id.rating_buy_list_view);
        listView.setAdapter(adapter);
        noDataLayout = (LinearLayout)getActivity().findViewById(R.id.fragment_rating_buy_no_layout);
        // Hidden until a response with code failed shows that there is nothing to list.
        noDataLayout.setVisibility(View.GONE);
    }

    public void loadRatingBuys() {
        // The progress dialog opened here is closed at the start of responseCallback, whatever the
        // status.
        ShowDialog.showProgressbar(getActivity());
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Report/review/buy";
        // This cmd string is the value responseCallback compares with result.X_HERO to recognise
        // this response among others passing through the same RequestManager.
        request.cmd = "api/Report/review/buy";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private RequestManager.ResponseListener responseCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse result) {
            ShowDialog.closeProgressbar();
            // Only status 200 is handled; any other status only closes the progress dialog and
            // leaves the list as it was.
            switch (status) {
                case 200:
                    // An outdated app version stops here with a dialog, before the body is parsed
                    // or the list is touched.
                    if (CommonUtils.isVersionOutdated(getActivity(), result.version.android)) {
                        ShowDialog.showVersionCheckDialog(getActivity());
                        return;
                    }
                    Gson gson = new Gson();
                    String tag = result.X_HERO;
                    switch (tag) {
                        case "api/Report/review/buy":
                            RatingBuyResponse ratingBuyResponse = gson.fromJson(result.Result, RatingBuyResponse.class);
                            // Cleared before both branches so that a failed response also removes
                            // rows left from an earlier load.
                            ratingBuys.clear();
                            // A code of failed is treated as no data: the now empty list and the
                            // no-data layout are shown.
                            if (ratingBuyResponse.code.equals("failed")) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                                ratingBuys.addAll(ratingBuyResponse.data);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                    break;
            }
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position set in getView, so it indexes ratingBuys directly;
            // the Integer tag is unboxed by the cast.
            int position = (int)v.getTag();
            RatingBuy ratingBuy = ratingBuys.get(position);
            RatingItem ratingItem = new RatingItem();
            // The item describes a review by the buyer of the talent owner: the target member is
            // the talent's owner and isTargetTalentOwner is "1", the same value getView uses to
            // decide a row is already reviewed.
            ratingItem.isSeller = false;
            ratingItem.talentNo = ratingBuy.Talent.talentNo;
            ratingItem.buyNo = ratingBuy.buyNo;
            ratingItem.memNoTarget = ratingBuy.Talent.memNo;
            ratingItem.isTargetTalentOwner = "1"; // 1 = 판매자
            ratingItem.imgFileName = ratingBuy.Talent.imgFileName;
            ratingItem.subject = ratingBuy.Talent.subject;
            // Prefills the review that has this target so the editor can show it; if several
            // match, the last one wins, and with no match the review fields keep their defaults.
            for (Review review : ratingBuy.Review) {
                if (review.isTargetTalentOwner.equals(ratingItem.isTargetTalentOwner)) {
                    ratingItem.reviewNo = review.reviewNo;
                    ratingItem.reviewPoint = review.reviewPoint;
                    ratingItem.review = review.review;
                }
            }
            // The first-review button and the edit button open the same editor with the same
            // RatingItem.
            switch (v.getId()) {
                case R.id.adapter_rating_buy_comment_btn:
                case R.id.adapter_rating_buy_default_btn:
                    Intent intent = new Intent(getActivity(), MarkWriteActivity.class);
                    intent.putExtra("rating", ratingItem);
                    // Started from the activity rather than the fragment, so request code 2025
                    // returns to the activity's onActivityResult.
                    getActivity().startActivityForResult(intent, 2025);
                    break;
            }
        }
    };

    /**
     * Row adapter over the list it is given; it keeps that list reference, and each row's button
     * click goes to the listener set through setClickListener.
     */
    private class RatingBuyAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<RatingBuy> buys;
        private LayoutInflater inflater;
        private View.OnClickListener clickListener;
        private ViewHolder holder;

        public RatingBuyAdapter(Context context, ArrayList<RatingBuy> buys) {
            this.context = context;
            this.buys = buys;
            this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.buys.size();
        }

        @Override
        public Object getItem(int position) {
            return this.buys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row positions double as item ids.
            return position;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views cached in a ViewHolder stored as the view's tag;
            // a recycled row reuses that holder, so each branch below must set every visibility
            // the row relies on.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_buy_rating, parent, false);
                holder = new ViewHolder();
                holder.defaultLayout = (LinearLayout)convertView.findViewById(R.id.adapter_rating_buy_default_layout);
                holder.defaultImage = (ImageView)convertView.findViewById(R.id.adapter_rating_buy_default_image);
                holder.defaultTitle = (TextView)convertView.findViewById(R.id.adapter_rating_buy_default_title);
                holder.defaultButton = (Button)convertView.findViewById(R.id.adapter_rating_buy_default_btn);
                holder.commentReplyLayout = (LinearLayout)convertView.findViewById(R.id.adapter_rating_buy_comment_reply_layout);
                holder.commentLayout = (LinearLayout)convertView.findViewById(R.id.adapter_rating_buy_comment_layout);
                holder.commentImage = (ImageView)convertView.findViewById(R.id.adapter_rating_buy_comment_image);
                holder.commentRatingBar = (ScaleRatingBar)convertView.findViewById(R.id.adapter_rating_buy_comment_rating_bar);
                holder.commentText = (TextView)convertView.findViewById(R.id.adapter_rating_buy_comment_text);
                holder.commentDate = (TextView)convertView.findViewById(R.id.adapter_rating_buy_comment_date);
                holder.commentButton = (Button)convertView.findViewById(R.id.adapter_rating_buy_comment_btn);
                holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.adapter_rating_buy_reply_layout);
                holder.replyImage = (ImageView)convertView.findViewById(R.id.adapter_rating_buy_reply_image);
                holder.replyName = (TextView)convertView.findViewById(R.id.adapter_rating_buy_reply_name);
                holder.replyDate = (TextView)convertView.findViewById(R.id.adapter_rating_buy_reply_date);
                holder.replyRatingBar = (ScaleRatingBar)convertView.findViewById(R.id.adapter_rating_buy_reply_rating_bar);
                holder.replyText = (TextView)convertView.findViewById(R.id.adapter_rating_buy_reply_text);
                holder.underline = (ImageView)convertView.findViewById(R.id.adapter_rating_buy_underline);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            RatingBuy buy = buys.get(position);
            boolean isWriteRating = false;
            // A row counts as reviewed when any of its reviews has target "1", whatever its other
            // reviews hold.
            for (Review review : buy.Review) {
                if (review.isTargetTalentOwner.equals("1")) {
                    /* 판매자에게 이용 후기 남겨놓음 */
                    isWriteRating = true;
                    break;
                }
            }
            if (isWriteRating) {
                /* 후기 작성 완료 */
                holder.defaultLayout.setVisibility(View.GONE);
                holder.commentReplyLayout.setVisibility(View.VISIBLE);
                holder.commentLayout.setVisibility(View.VISIBLE);
                // The reply starts hidden so a recycled row does not keep another entry's reply;
                // any review whose target is not "1" makes it visible below. Example: targets "1"
                // and "0" show both comment and reply, while "1" alone shows only the comment.
                holder.replyLayout.setVisibility(View.GONE);
                for (Review review : buy.Review) {
                    if (review.isTargetTalentOwner.equals("1")) {
                        /* 구매자가 작성한 후기 */
                        if (TextUtils.isEmpty(buy.Talent.imgFileName)) {
                            GlideUtils.loadResourceImage(context, R.drawable.no_img_list, holder.commentImage);
                        } else {
                            String url = CommonUtils.getShareUrl(buy.Talent.memNo, buy.Talent.imgFileName);
                            GlideUtils.loadImageWithPlaceholder(context, url, R.drawable.no_img_list, holder.commentImage);
                        }
                        holder.commentRatingBar.setRating(CommonUtils.parseHalfValue(review.reviewPoint));
                        holder.commentText.setText(review.review);
                        holder.commentDate.setText(CommonUtils.convertDateFormat(review.regDate, "yyyy.MM.dd HH.mm"));
                        holder.commentButton.setOnClickListener(clickListener);
                        // The position tag lets buttonClickListener find this entry in ratingBuys.
                        holder.commentButton.setTag(position);
                    } else {
                        /* 판매자가 작성한 답글 */
                        holder.replyLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(buy.Talent.MemInfo.picture)) {
                            GlideUtils.loadDefaultProfileImage(context, holder.replyImage);
                        } else {
                            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(buy.Talent.memNo, buy.Talent.MemInfo.picture), holder.replyImage);
                        }
                        holder.replyName.setText(buy.Talent.MemInfo.nickName);
                        holder.replyDate.setText(CommonUtils.convertDateFormat(review.regDate, "yyyy.MM.dd HH.mm"));
                        holder.replyRatingBar.setRating(CommonUtils.parseHalfValue(review.reviewPoint));
                        holder.replyText.setText(review.review);
                    }
                }
            } else {
                /* 아직 작성 안함 */
                // 이미지, 제목, 버튼
                holder.defaultLayout.setVisibility(View.VISIBLE);
                holder.commentReplyLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(buy.Talent.imgFileName)) {
                    GlideUtils.loadResourceImage(context, R.drawable.no_img_list, holder.defaultImage);
                } else {
                    String url = CommonUtils.getShareUrl(buy.Talent.memNo, buy.Talent.imgFileName);
                    GlideUtils.loadImageWithPlaceholder(context, url, R.drawable.no_img_list, holder.defaultImage);
                }
                holder.defaultTitle.setText(buy.Talent.subject);
                holder.defaultButton.setOnClickListener(clickListener);
                // Same listener and position tag as the comment button, so both routes build the
                // RatingItem the same way.
                holder.defaultButton.setTag(position);
            }
            // Separator on every row but the last: with three rows, positions 0 and 1 show it and
            // position 2 hides it.
            if (position < buys.size() - 1) {
                holder.underline.setVisibility(View.VISIBLE);
            } else {
                holder.underline.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches a row's views once per inflation so getView skips findViewById on recycled rows.
         */
        private class ViewHolder {
            LinearLayout defaultLayout;
            ImageView defaultImage;
            TextView defaultTitle;
            Button defaultButton;
            LinearLayout commentReplyLayout;
            LinearLayout commentLayout;
            ImageView commentImage;
            ScaleRatingBar commentRatingBar;
            TextView commentText;
            TextView commentDate;
            Button commentButton;
            LinearLayout replyLayout;
            ImageView replyImage;
            TextView replyName;
            TextView replyDate;
            ScaleRatingBar replyRatingBar;
            TextView replyText;
            ImageView underline;
        }
    }
}
