/*
 * Shows reviews on the seller side for the logged-in member's talents, filtered by a spinner. On
 * the first resume it requests the member's talent list. The response fills the spinner with an
 * "all" entry followed by one entry per talent, and then requests the sell reviews for all
 * talents. Picking a spinner entry stores its position, and refreshReviews requests either one
 * talent's reviews or all of them. Each review response refills ratingSales in place, and the
 * adapter holds that same list. Row buttons carry their row position as a tag, so a click builds a
 * RatingItem from that row and opens MarkWriteActivity. The response listener is active only
 * between onResume and onPause, so responses that arrive while paused are dropped.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.pm5.townhero.model.response.RatingSaleResponse;
import com.pm5.townhero.model.response.UserTalentListResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;
import com.pm5.townhero.utils.Logger;
import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.List;

public class RatingSaleFragment extends Fragment {

    private String tag;
    /**
     * Entry 0 is the "total talent" label; entry i + 1 is the subject of talents.get(i).
     */
    private ArrayAdapter<String> spinnerAdapter;
    private ArrayList<UserTalentListResponse.UserTalent> talents;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<RatingSaleResponse.RatingSale> ratingSales;
    private RatingSaleAdapter ratingSaleAdapter;
    private LinearLayout noDataLayout;
    /**
     * Limits the talent request to the first resume of this fragment instance; later resumes keep
     * the loaded spinner data.
     */
    private boolean firstResume;
    /**
     * Spinner position: 0 means all talents, and n > 0 means talents.get(n - 1).
     */
    private int selectedPosition;

    public RatingSaleFragment() {
        this.tag = this.getClass().getSimpleName();
        this.talents = new ArrayList<>();
        this.ratingSales = new ArrayList<>();
        this.firstResume = true;
        this.selectedPosition = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_rating_sale, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through getActivity().findViewById, so this runs only after the
        // fragment's view is part of the activity's hierarchy.
        initViews();
    }

    private void initViews(){
        spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line);
        BetterSpinner spinner = (BetterSpinner) getActivity().findViewById(R.id.fragment_rating_sale_spinner);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemClickListener(onItemClickListener);

        ratingSaleAdapter = new RatingSaleAdapter(getContext(), ratingSales);
        // The click listener is set before setAdapter, so it is already in place when the first
        // rows are bound.
        ratingSaleAdapter.setClickListener(writeClickListener);
        ListView listView = (ListView) getActivity().findViewById(R.id.fragment_rating_sale_list_view);
        listView.setAdapter(ratingSaleAdapter);

        noDataLayout = (LinearLayout) getActivity().findViewById(R.id.fragment_rating_sale_no_layout);
        // Hidden until a response reports "failed".
        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        Logger.logInfo(tag, 1, "onResume");

        super.onResume();

        // Added on every resume and removed on every pause, so only a visible fragment handles
        // responses.
        RequestManager.getInstance(getContext()).addListener(responseListener);

        if (firstResume) {
            firstResume = false;
            requestTalents();
        }
    }

    @Override
    public void onPause() {
        RequestManager.getInstance(getContext()).removeListener(responseListener);

        Logger.logInfo(tag, 1, "onPause");
        super.onPause();
    }

    /**
     * Selecting spinner position 3, for example, requests reviews for talents.get(2); position 0
     * requests the unfiltered list.
     */
    public void refreshReviews() {
        if (selectedPosition > 0) {
            requestReviews(talents.get(selectedPosition - 1).talentNo);
        } else {
            requestSellReviews();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logInfo(tag, 0, "Position : " + position);

            selectedPosition = position;

            refreshReviews();
        }
    };

    private View.OnClickListener writeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer row position set in getView, and it indexes ratingSales.
            int position = (int) v.getTag();
            RatingSaleResponse.RatingSale ratingSale = ratingSales.get(position);
            RatingItem ratingItem = new RatingItem();

            ratingItem.isSeller = true;
            ratingItem.talentNo = ratingSale.Talent.talentNo;
            ratingItem.buyNo = ratingSale.buyNo;
            ratingItem.memNoTarget = ratingSale.Talent.memNo;
            // The matching loop below copies the row's review whose isTargetTalentOwner is also
            // "0". If several match, the last one wins; if none match, the review fields keep
            // their defaults.
            ratingItem.isTargetTalentOwner = "0";
            ratingItem.imgFileName = ratingSale.Talent.imgFileName;
            ratingItem.subject = ratingSale.Talent.subject;

            for (RatingBuyResponse.Review review : ratingSale.Review) {
                if (review.isTargetTalentOwner.equals(ratingItem.isTargetTalentOwner)) {
                    ratingItem.reviewNo = review.reviewNo;
                    ratingItem.reviewPoint = review.reviewPoint;
                    ratingItem.review = review.review;

                }
            }

            // Both row buttons open the same editor; clicks from any other view id do nothing.
            switch (v.getId()) {
                case R.id.adapter_rating_sale_bottom_btn:
                case R.id.adapter_rating_sale_top_btn:
                    Intent intent = new Intent(RatingSaleFragment.this.getActivity(), MarkWriteActivity.class);
                    intent.putExtra("rating", ratingItem);
                    // Launched through the host activity with request code 2025, so the result
                    // goes to the activity's onActivityResult, not to this fragment's.
                    RatingSaleFragment.this.getActivity().startActivityForResult(intent, 2025);
                    break;
            }
        }
    };

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int resultCode, BaseResponse baseResponse) {
            // Closed for every response, including failures and other commands, before the result
            // code is checked.
            ShowDialog.closeProgressbar();

            if (resultCode != 200) {
                return;
            }

            // An outdated app version stops handling here, so no list is updated until the dialog
            // is dealt with.
            if (CommonUtils.isVersionOutdated(getActivity(), baseResponse.version.android)) {
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            Gson gson = new Gson();

            // X_HERO is matched against the unformatted cmd templates set in the request methods,
            // not against the formatted URLs.
            switch (baseResponse.X_HERO) {
                case "api/Talent/hero/%s?all=true":
                    UserTalentListResponse userTalentListResponse = gson.fromJson(baseResponse.Result, UserTalentListResponse.class);

                    // talents is emptied before the result is checked, so on "failed" the spinner
                    // keeps its earlier entries while talents is empty.
                    talents.clear();
                    List<String> spinnerDataset = new ArrayList<>();

                    spinnerDataset.add(getString(R.string.total_talent));

                    // On failure the no-data layout is shown and no review request follows.
                    if (userTalentListResponse.code.equals("failed")) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        spinnerAdapter.notifyDataSetChanged();
                        return;
                    }

                    noDataLayout.setVisibility(View.GONE);
                    // 데이터 가져옴
                    talents.addAll(userTalentListResponse.data);

                    // Spinner order follows talents order, which keeps the position - 1 mapping
                    // used by refreshReviews.
                    for (int i = 0; i < talents.size(); i++) {
                        spinnerDataset.add(talents.get(i).subject);
                    }

                    spinnerAdapter.addAll(spinnerDataset);
                    spinnerAdapter.notifyDataSetChanged();

                    // Chained here so that the first review load happens only after the talent
                    // list arrives; it shows no progress bar of its own.
                    requestSellReviews();
                    break;

                // The filtered and unfiltered review responses are handled the same way.
                case "api/Report/review/sell?talentNo=%s":
                case "api/Report/review/sell":
                    RatingSaleResponse ratingSaleResponse = gson.fromJson(baseResponse.Result, RatingSaleResponse.class);

                    // Cleared before the failure check, so a "failed" response leaves an empty
                    // list behind the no-data layout.
                    ratingSales.clear();

                    if (ratingSaleResponse.code.equals("failed")) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        ratingSaleAdapter.notifyDataSetChanged();
                        return;
                    }

                    noDataLayout.setVisibility(View.GONE);
                    ratingSales.addAll(ratingSaleResponse.data);

                    ratingSaleAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void requestTalents() {
        ShowDialog.showProgressbar(getActivity());

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        // The member number comes from the saved login and is substituted into the path.
        baseRequest.url = String.format("api/Talent/hero/%s?all=true", AppPreferences.loadLogin(getContext()).memNo);
        baseRequest.cmd = "api/Talent/hero/%s?all=true";

        RequestManager.getInstance(getContext()).sendRequest(baseRequest);
    }

    /**
     * Unlike the other two request methods, this one shows no progress bar.
     */
    private void requestSellReviews() {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        baseRequest.url = "api/Report/review/sell";
        baseRequest.cmd = "api/Report/review/sell";

        RequestManager.getInstance(getContext()).sendRequest(baseRequest);
    }

    private void requestReviews(String talentNo) {
        ShowDialog.showProgressbar(getActivity());

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        baseRequest.url = String.format("api/Report/review/sell?talentNo=%s", talentNo);
        // cmd stays unformatted so that any talentNo lands on the same switch case.
        baseRequest.cmd = "api/Report/review/sell?talentNo=%s";

        RequestManager.getInstance(getContext()).sendRequest(baseRequest);
    }

    // adapter 클래스
    private class RatingSaleAdapter extends BaseAdapter {

        /**
         * Reads the list passed in by reference, so any change the fragment makes appears after
         * notifyDataSetChanged.
         */
        private Context context;
        private ArrayList<RatingSaleResponse.RatingSale> ratingSales;
        private LayoutInflater inflater;
        private View.OnClickListener clickListener;

        public RatingSaleAdapter(Context context, ArrayList<RatingSaleResponse.RatingSale> ratingSales){
            this.context = context;
            this.ratingSales = ratingSales;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return ratingSales.size();
        }

        @Override
        public Object getItem(int position) {
            return ratingSales.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RatingSaleViewHolder holder;

            // A recycled row reuses its holder, so every visibility, text and tag below must be
            // set on each call to avoid showing state from an earlier row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_sale_rating, parent, false);
                holder = new RatingSaleViewHolder();

                holder.topEmpty = (ImageView) convertView.findViewById(R.id.adapter_rating_sale_top_empty);

                holder.topLayout = (LinearLayout) convertView.findViewById(R.id.adapter_rating_sale_top_layout);
                holder.topImage = (ImageView) convertView.findViewById(R.id.adapter_rating_sale_top_image);
                holder.topName = (TextView) convertView.findViewById(R.id.adapter_rating_sale_top_name);
                holder.topDate = (TextView) convertView.findViewById(R.id.adapter_rating_sale_top_date);
                holder.topRatingBar = (ScaleRatingBar) convertView.findViewById(R.id.adapter_rating_sale_top_rating_bar);;
                holder.topText = (TextView) convertView.findViewById(R.id.adapter_rating_sale_top_text);
                holder.topWriteLayout = (LinearLayout) convertView.findViewById(R.id.adapter_rating_sale_top_write_layout);
                holder.topButton = (Button) convertView.findViewById(R.id.adapter_rating_sale_top_btn);

                holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.adapter_rating_sale_bottom_layout);
                holder.bottomImage = (ImageView) convertView.findViewById(R.id.adapter_rating_sale_bottom_image);
                holder.bottomName = (TextView) convertView.findViewById(R.id.adapter_rating_sale_bottom_name);
                holder.bottomDate = (TextView) convertView.findViewById(R.id.adapter_rating_sale_bottom_date);
                holder.bottomRatingBar = (ScaleRatingBar) convertView.findViewById(R.id.adapter_rating_sale_bottom_rating_bar);;
                holder.bottomText = (TextView) convertView.findViewById(R.id.adapter_rating_sale_bottom_text);
                holder.bottomButton = (Button) convertView.findViewById(R.id.adapter_rating_sale_bottom_btn);

                holder.underline = (ImageView) convertView.findViewById(R.id.adapter_rating_sale_underline);

                convertView.setTag(holder);
            } else {
                holder = (RatingSaleViewHolder) convertView.getTag();
            }

            RatingSaleResponse.RatingSale ratingSale = ratingSales.get(position);


            // With no reviews the loop body never runs, so the row is set back to its empty state
            // here and the button tags are set to this row's position.
            holder.topButton.setTag(position);
            holder.bottomButton.setTag(position);
            if (ratingSale.Review.isEmpty()) {
                holder.topEmpty.setVisibility(View.VISIBLE);
                holder.topLayout.setVisibility(View.INVISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
            }
            for (RatingBuyResponse.Review review : ratingSale.Review) {
                // With two or more reviews, both sections are shown and the top write area is
                // hidden. The review with isTargetTalentOwner "1" fills the top section and every
                // other review fills the bottom one, so with several non-"1" reviews the last one
                // is displayed.
                if (ratingSale.Review.size() > 1) {
                    holder.topEmpty.setVisibility(View.GONE);
                    holder.topLayout.setVisibility(View.VISIBLE);
                    holder.topWriteLayout.setVisibility(View.GONE);

                    holder.bottomLayout.setVisibility(View.VISIBLE);

                    // Only here does the bottom button get the click listener; the top button does
                    // not, even though its tag is set.
                    if (review.isTargetTalentOwner.equals("1")) {
                        if (TextUtils.isEmpty(review.MemInfo.picture)) {
                            GlideUtils.loadDefaultProfileImage(context, holder.topImage);
                        } else {
                            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(review.memNo, review.MemInfo.picture), holder.topImage);
                        }

                        holder.topName.setText(review.MemInfo.nickName);
                        holder.topDate.setText(CommonUtils.convertDateFormat(review.regDate, "yyyy.MM.dd HH.mm"));
                        holder.topRatingBar.setRating(CommonUtils.parseHalfValue(review.reviewPoint));
                        holder.topText.setText(review.review);
                    }
                    else {
                        if (TextUtils.isEmpty(review.MemInfo.picture)) {
                            GlideUtils.loadDefaultProfileImage(context, holder.bottomImage);
                        } else {
                            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(review.memNo, review.MemInfo.picture), holder.bottomImage);
                        }

                        holder.bottomName.setText(review.MemInfo.nickName);
                        holder.bottomDate.setText(CommonUtils.convertDateFormat(review.regDate, "yyyy.MM.dd HH.mm"));
                        holder.bottomRatingBar.setRating(CommonUtils.parseHalfValue(review.reviewPoint));
                        holder.bottomText.setText(review.review);

                        holder.bottomButton.setOnClickListener(clickListener);
                        holder.bottomButton.setTag(position);
                    }



                } else {
                    // 판매자
                    if (review.isTargetTalentOwner.equals("1")) {
                        // A single review with isTargetTalentOwner "1" shows only the top section,
                        // including its write area, and hooks the top button to the click
                        // listener.
                        holder.topEmpty.setVisibility(View.GONE);

                        holder.topLayout.setVisibility(View.VISIBLE);
                        holder.topWriteLayout.setVisibility(View.VISIBLE);

                        holder.bottomLayout.setVisibility(View.GONE);

                        if (TextUtils.isEmpty(review.MemInfo.picture)) {
                            GlideUtils.loadDefaultProfileImage(context, holder.topImage);
                        }
                        else {
                            GlideUtils.loadProfileImage(context, CommonUtils.getShareUrl(review.memNo, review.MemInfo.picture), holder.topImage);
                        }

                        holder.topName.setText(review.MemInfo.nickName);
                        holder.topDate.setText(CommonUtils.convertDateFormat(review.regDate, "yyyy.MM.dd HH.mm"));
                        holder.topRatingBar.setRating(CommonUtils.parseHalfValue(review.reviewPoint));
                        holder.topText.setText(review.review);

                        holder.topButton.setOnClickListener(clickListener);
                        holder.topButton.setTag(position);

                    } else {

                        // A single review with any other value shows the empty marker in place of
                        // the top section. INVISIBLE keeps the top layout's space, and the review
                        // fills the bottom section.
                        holder.topEmpty.setVisibility(View.VISIBLE);

                        holder.topLayout.setVisibility(View.INVISIBLE);
                        holder.topWriteLayout.setVisibility(View.GONE);

                        holder.bottomLayout.setVisibility(View.VISIBLE);

                        if (TextUtils.isEmpty(review.MemInfo.picture)) {
                            // In this branch a missing picture uses the no_img_list drawable
                            // instead of the default profile image.
                            GlideUtils.loadResourceImage(context, R.drawable.no_img_list, holder.bottomImage);
                        }
                        else {
                            GlideUtils.loadImageWithPlaceholder(context, CommonUtils.getShareUrl(review.memNo, review.MemInfo.picture), R.drawable.no_img_list, holder.bottomImage);
                        }

                        // Replaces any text a recycled row left in the hidden top section with
                        // blank lines.
                        holder.topText.setText("\n" + "\n");

                        holder.bottomName.setText(review.MemInfo.nickName);
                        holder.bottomDate.setText(CommonUtils.convertDateFormat(review.regDate, "yyyy.MM.dd HH.mm"));
                        holder.bottomRatingBar.setRating(CommonUtils.parseHalfValue(review.reviewPoint));
                        holder.bottomText.setText(review.review);

                        holder.bottomButton.setOnClickListener(clickListener);
                        holder.bottomButton.setTag(position);
                    }
                }
            }

            // The underline separates rows, so the last one has none; with 5 rows, positions 0 to
            // 3 show it and position 4 hides it.
            if (position < ratingSales.size() - 1) {
                holder.underline.setVisibility(View.VISIBLE);
            } else {
                holder.underline.setVisibility(View.GONE);
            }

            return convertView;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            // Must be called before the list draws, because getView attaches this listener to the
            // row buttons.
            this.clickListener = clickListener;
        }

        /**
         * Caches the row's child views in the row's tag so that findViewById runs only when a row
         * is first inflated.
         */
        private class RatingSaleViewHolder{
            ImageView topEmpty;
            LinearLayout topLayout;
            ImageView topImage;
            TextView topName;
            TextView topDate;
            ScaleRatingBar topRatingBar;
            TextView topText;
            LinearLayout topWriteLayout;
            Button topButton;
            LinearLayout bottomLayout;
            ImageView bottomImage;
            TextView bottomName;
            TextView bottomDate;
            ScaleRatingBar bottomRatingBar;
            TextView bottomText;
            Button bottomButton;
            ImageView underline;
        }
    }


}
