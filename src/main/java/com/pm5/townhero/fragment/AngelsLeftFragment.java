/*
 * Shows two lists of angel records: the top, collapsible list is filled from
 * "api/Angel/GuardianAngels/0" and the bottom list from "api/Angel/GuardianAngels/1". Every call
 * goes through the shared RequestManager, and results return to responseListener, which picks a
 * branch by response.X_HERO; each case string is the cmd value the matching request set. Row
 * clicks open a profile, or confirm and then send a cancel, delete or on/off request, whose
 * success reloads a list or flips a flag in memory. The listener is registered in onCreate and the
 * views are bound in onActivityCreated, both before onResume calls refresh().
 */
package com.pm5.townhero.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.GuardianBookedAdapter;
import com.pm5.townhero.adapter.GuardianRequestAdapter;
import com.pm5.townhero.activity.AngelsAddActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.UserProfileActivity;
import com.pm5.townhero.custom.CustomListView;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.GuardianAngelsResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

public class AngelsLeftFragment extends Fragment {
    /**
     * Tag for every Logger call here, taken from the runtime class's simple name.
     */
    private String logTag = getClass().getSimpleName();

    // Request 정보를 담은 List
    private ArrayList<GuardianAngelsResponse.Request> topAngels = new ArrayList<>();
    /**
     * Both lists are handed to the adapters in initViews, so they are cleared and refilled in
     * place, never replaced, and the row positions stored in view tags index into them.
     */
    private ArrayList<GuardianAngelsResponse.Request> bottomAngels = new ArrayList<>();
    /**
     * Becomes true after the first refresh in onResume; until then setUserVisibleHint sends
     * nothing, so the first load happens only once.
     */
    private boolean loaded = false;

    // view
    private TextView countText;
    /**
     * These views are bound in initViews and stay null until onActivityCreated has run.
     */
    private ImageView upDownImage;
    private RelativeLayout topListLayout;
    private ListView topListView;
    private LinearLayout noAngelLayout;
    private CustomListView bottomListView;

    // adapter
    private GuardianRequestAdapter topAdapter;
    private GuardianBookedAdapter bottomAdapter;

    /**
     * Row whose on/off toggle was last tapped; the "api/Angel/%s/%s" response flips this object's
     * isNowAngel, so it must be set before that request is sent.
     */
    private GuardianAngelsResponse.Request selectedAngel;

    /**
     * Row position comes from the clicked view's tag, which must hold an Integer; a null tag fails
     * on unboxing.
     */
    private View.OnClickListener topItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = (int) v.getTag();
            final GuardianAngelsResponse.Request angel = topAngels.get(position);

            switch (v.getId()) {
                case R.id.guardian_angels_request_body:
                    openUserProfile(angel.memNo);

                    break;
                case R.id.adapter_guardian_angels_request_delbtn:
                    // The confirm callback closes the dialog before sending the cancel request,
                    // and the response branch then reloads only the top list.
                    ShowDialog.showWarningDialog(getActivity(), "정말 수호천사 요청을 취소하시겠습니까?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShowDialog.closeWarningDialog();
                                    cancelBooking(angel.angelNo);
                                }
                            },
                            "닫기", "취소");

                    break;
            }
        }
    };

    /**
     * Same tag-to-position lookup as the top listener, but against bottomAngels, with a third case
     * for the on/off toggle.
     */
    private View.OnClickListener bottomItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final GuardianAngelsResponse.Request booked;
            int position = (int) v.getTag();

            switch (v.getId()) {
                case R.id.guardian_angels_booked_body:
                    booked = bottomAngels.get(position);
                    openUserProfile(booked.memNo);

                    break;
                case R.id.adapter_angels_left_bottom_del:
                    final GuardianAngelsResponse.Request angel = bottomAngels.get(position);
                    // Confirming sends a DELETE for this angelNo; a successful reply reloads the
                    // bottom list.
                    ShowDialog.showWarningDialog(getActivity(), "나의 수호천사에서 삭제하시겠습니까?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShowDialog.closeWarningDialog();
                                    deleteAngel(angel.angelNo);
                                }
                            },
                            "취소", "확인");

                    break;
                // The tapped row is kept in selectedAngel so its flag can be flipped once the
                // server agrees, instead of reloading the list.
                case R.id.guardian_angels_booked_isNowAngel_on:

                    // 선택한 수호천사
                    selectedAngel = bottomAngels.get(position);

                    // Sends the opposite of the current state: for isNowAngel "1" it sends "off",
                    // and for any other value, e.g. "0", it sends "on".
                    if (selectedAngel.isNowAngel.equals("1")) {
                        updateNowAngel(selectedAngel.angelNo, "off");
                    } else {
                        updateNowAngel(selectedAngel.angelNo, "on");
                    }
                    break;

            }
        }
    };

    /**
     * Serves both the header row that expands or collapses the top list and the button that opens
     * AngelsAddActivity.
     */
    private View.OnClickListener addButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.fragment_angels_left_top_btn:
                    // A GONE list is expanded and the arrow image is marked selected; any other
                    // visibility collapses it and clears the selection.
                    if (topListLayout.getVisibility() == View.GONE) {
                        upDownImage.setSelected(true);
                        CommonUtils.expandView(topListLayout);
                    } else {
                        upDownImage.setSelected(false);
                        CommonUtils.collapseView(topListLayout);
                    }

                    break;
                case R.id.fragment_angels_left_add_btn:
                    Intent intent = new Intent(getActivity(), AngelsAddActivity.class);
                    getActivity().startActivity(intent);

                    break;
            }
        }
    };

    /**
     * Non-200 codes show a toast and stop, and an outdated app version shows the version dialog
     * and stops; only after both checks is response.Result parsed as JSON for the matching case.
     */
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int code, BaseResponse response) {

            // 네트웍 에러
            if (code != 200) {

                CommonUtils.showToast(getContext(), getString(R.string.http_error));
                return;
            }

            // response.version must be present here, because the check reads its android field
            // before any case is chosen.
            if (CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {

                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            // json -> object
            Gson gson = new Gson();
            GuardianAngelsResponse guardianResponse;
            DefaultResponse defaultResponse;

            // The toggle, cancel and delete cases use the unformatted patterns, because those
            // requests put the pattern in cmd and the real angelNo only in url; keys that match no
            // case are ignored.
            switch (response.X_HERO) {
                case "api/Angel/GuardianAngels/0":

                    guardianResponse = gson.fromJson(response.Result, GuardianAngelsResponse.class);

                    // Cleared before the failed check so that a failed reply leaves an empty,
                    // collapsed list with the count reading "0명".
                    topAngels.clear();

                    if (guardianResponse.code.equals("failed")) {
                        topAdapter.notifyDataSetChanged();
                        // The top ListView's height is set from its rows, so it has to be measured
                        // again after every data change.
                        setListViewHeight(topListView);
                        countText.setText(topAngels.size() + "명");
                        upDownImage.setSelected(false);
                        topListLayout.setVisibility(View.GONE);
                        return;
                    }

                    // data and the Angel flags are read only when the code is not "failed"; the
                    // badge update that follows casts the host to MainActivity.
                    topAngels.addAll(guardianResponse.data);

                    topAdapter.notifyDataSetChanged();

                    // The count is the list size plus the "명" suffix, e.g. 3 entries give "3명".
                    countText.setText(topAngels.size() + "명");

                    setListViewHeight(topListView);

                    // 배지 처리
                    if (guardianResponse.Angel.hasAngelOn || guardianResponse.Angel.hasInvite) {
                        ((MainActivity) getActivity()).newAngelBadge.setVisibility(View.VISIBLE);
                    } else {
                        ((MainActivity) getActivity()).newAngelBadge.setVisibility(View.GONE);
                    }

                    break;
                case "api/Angel/GuardianAngels/1":

                    guardianResponse = gson.fromJson(response.Result, GuardianAngelsResponse.class);

                    bottomAngels.clear();

                    // A failed reply empties the bottom list and shows the no-angel layout
                    // instead.
                    if (guardianResponse.code.equals("failed")) {

                        bottomAdapter.notifyDataSetChanged();
                        noAngelLayout.setVisibility(View.VISIBLE);

                        return;
                    }

                    // The empty-state layout is hidden whenever the server returns data.
                    noAngelLayout.setVisibility(View.GONE);

                    bottomAngels.addAll(guardianResponse.data);

                    bottomAdapter.notifyDataSetChanged();

                    // 배지 처리
                    if (guardianResponse.Angel.hasAngelOn || guardianResponse.Angel.hasInvite) {
                        ((MainActivity) getActivity()).newAngelBadge.setVisibility(View.VISIBLE);
                    } else {
                        ((MainActivity) getActivity()).newAngelBadge.setVisibility(View.GONE);
                    }

                    break;
                case "api/Angel/%s/%s":

                    defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);

                    if (defaultResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), defaultResponse.msg);
                        return;
                    }

                    // The flag is flipped in memory, "1" to "0" and anything else to "1", to match
                    // the on/off state the server just accepted.
                    if (selectedAngel.isNowAngel.equals("1")) {
                        selectedAngel.isNowAngel = "0";
                    } else {
                        selectedAngel.isNowAngel = "1";
                    }

                    bottomAdapter.notifyDataSetChanged();

                    break;
                case "api/Angel/%s?cancel=true":

                    defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);

                    if (defaultResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), defaultResponse.msg);
                        return;
                    }

                    // Only the top list is reloaded after a cancel.
                    requestTopAngels();

                    break;
                case "api/Angel/%s":

                    defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);

                    if (defaultResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), defaultResponse.msg);
                        return;
                    }

                    // Only the bottom list is reloaded after a delete.
                    requestBookedAngels();

                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here pairs with removal in onDestroy, so the listener stays attached for
        // the fragment's whole life, across view recreation.
        super.onCreate(savedInstanceState);

        Logger.logInfo(logTag, 1, "onCreate");

        // Observer 등록
        RequestManager.getInstance(getContext()).addListener(responseListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.logInfo(logTag, 1, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_angels_left, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews looks views up through getActivity(), so it runs only once the activity exists
        // and this fragment's layout is in its hierarchy.
        super.onActivityCreated(savedInstanceState);

        Logger.logInfo(logTag, 1, "onActivityCreated");

        // view 초기
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getParentFragment() must be non-null here, so this fragment only works when nested in
        // another fragment.
        Logger.logInfo(logTag, 1, "onResume");

        // 부모 프래그먼트가 숨겨진 상태면 여기서 콜 하지 않는다.
        if (getParentFragment().isHidden()) return;

        // 목록 다시 갱신
        refresh();

        loaded = true;
    }

    /**
     * Sends both list requests at once; their replies can arrive in either order, because each
     * updates only its own list.
     */
    public void refresh() {

        requestTopAngels();

        requestBookedAngels();
    }

    @Override
    public void onPause() {

        Logger.logInfo(logTag, 1, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Observer 삭제
        RequestManager.getInstance(getContext()).removeListener(responseListener);

        // The response listener has already been removed above, so replies that arrive after this
        // point are not handled here.
        Logger.logInfo(logTag, 1, "onDestroy");
        super.onDestroy();
    }

    /**
     * Binds views, adapters and click handlers; the top list and the empty-state layout start
     * hidden until the first replies arrive.
     */
    private void initViews() {

        Button addButton = (Button) getActivity().findViewById(R.id.fragment_angels_left_add_btn);
        addButton.setOnClickListener(addButtonClickListener);
        addButton.setTypeface(CommonUtils.getAppTypeface((Context) getActivity()));

        ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.fragment_angels_left_scroll_view);

        LinearLayout topBtn = (LinearLayout) getActivity().findViewById(R.id.fragment_angels_left_top_btn);
        topBtn.setOnClickListener(addButtonClickListener);

        TextView topText = (TextView) getActivity().findViewById(R.id.fragment_angels_left_top_text);
        topText.setTypeface(CommonUtils.getAppTypeface((Context) getActivity()));

        countText = (TextView) getActivity().findViewById(R.id.fragment_angels_left_top_count);

        upDownImage = (ImageView) getActivity().findViewById(R.id.fragment_angels_left_up_down_image);

        topListLayout = (RelativeLayout) getActivity().findViewById(R.id.fragment_angels_left_top_list_layout);
        topListLayout.setVisibility(View.GONE);

        topAdapter = new GuardianRequestAdapter(getActivity(), topAngels);
        topAdapter.setClickListener(topItemClickListener);

        topListView = (ListView) getActivity().findViewById(R.id.fragment_angels_left_top_list_view);
        topListView.setAdapter(topAdapter);

        noAngelLayout = (LinearLayout) getActivity().findViewById(R.id.fragment_angel_left_no_layout);
        noAngelLayout.setVisibility(View.GONE);

        bottomAdapter = new GuardianBookedAdapter(getActivity(), bottomAngels);
        bottomAdapter.setClickListener(bottomItemClickListener);

        bottomListView = (CustomListView) getActivity().findViewById(R.id.fragment_angels_left_bottom_list_view);
        // The bottom list sits inside the ScrollView alongside the top list.
        bottomListView.setExpanded(true);
        bottomListView.setAdapter(bottomAdapter);

        // Scrolls back to the top after binding, so the header row is visible first.
        scrollView.smoothScrollTo(0, 0);
    }

    private void openUserProfile(String memNo) {
        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
        intent.putExtra("memNo", memNo);
        getActivity().startActivity(intent);
    }

    /**
     * Gives a ListView the full height of its rows plus dividers. For example, 3 rows of 100px
     * with a 2px divider give 300 + 2 × 2 = 304px, and an empty adapter gives 0.
     */
    public static void setListViewHeight(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;

        int totalHeight = 0;
        int numberOfItems = listAdapter.getCount();

        for (int i = 0; i < numberOfItems; i++) {
            // Passing a null convertView makes the adapter build a fresh row for each position,
            // and measure(0, 0) measures it with no size limit.
            View item = listAdapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Math.max keeps the divider count at zero when there are no items, instead of letting it
        // go to -1.
        layoutParams.height = totalHeight + (listView.getDividerHeight() * Math.max(0, numberOfItems - 1));

        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }

    /**
     * cmd equals url, so the reply key is exactly the URL string the switch matches on.
     */
    private void requestTopAngels() {

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Angel/GuardianAngels/0";
        request.cmd = request.url;
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private void requestBookedAngels() {

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Angel/GuardianAngels/1";
        request.cmd = request.url;
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    /**
     * url carries the formatted angelNo and on_off, e.g. "api/Angel/12/on", while cmd keeps the
     * raw pattern so the reply reaches its switch case.
     */
    private void updateNowAngel(String angelNo, String on_off) {

        BaseRequest request = new BaseRequest();
        request.type = "PUT";
        request.url = String.format("api/Angel/%s/%s", angelNo, on_off);
        request.cmd = "api/Angel/%s/%s";
        RequestManager.getInstance(getActivity()).sendRequest(request);
    }

    /**
     * The DELETE carries cancel=true, which keeps its cmd key apart from the plain delete in
     * deleteAngel.
     */
    private void cancelBooking(String angelNo) {

        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Angel/%s?cancel=true", angelNo);
        request.cmd = "api/Angel/%s?cancel=true";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private void deleteAngel(String angelNo) {

        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Angel/%s", angelNo);
        request.cmd = "api/Angel/%s";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    /**
     * Counts bottom entries whose isNowAngel is "1", e.g. "1","0","1" gives 2; an empty list
     * returns -1 instead, so callers can tell "no angels" from "none active".
     */
    public int countNowAngels() {
        int nowAngelCount = 0;

        for (GuardianAngelsResponse.Request request : bottomAngels) {
            if (request.isNowAngel.equals("1")) nowAngelCount++;
        }

        if (bottomAngels.size() == 0) return -1;

        return nowAngelCount;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Reloads both lists each time the fragment becomes visible after the first load; before
        // that, onResume does the loading.
        if (isVisibleToUser && loaded) {
            requestTopAngels();
            requestBookedAngels();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }
}
