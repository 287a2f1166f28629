/*
 * Shows two server-backed lists, incoming guardian requests on top and accepted friends below, and
 * acts on their rows. The fragment registers one response listener with the shared RequestManager,
 * sends GET, PUT and DELETE requests, and handles each reply by matching response.X_HERO against
 * the cmd it gave the request. List replies clear and refill the adapters' backing lists and
 * update the count, the no-friend layout and the MainActivity badge. Action replies (accept,
 * refuse, delete, position) either show the server's message on failure or reload lists or open
 * the map. Fetching starts in onResume or setUserVisibleHint, and only after the views exist.
 */
package com.pm5.townhero.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.activity.AngelsMapActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.activity.UserProfileActivity;
import com.pm5.townhero.adapter.GuardianAcceptAdapter;
import com.pm5.townhero.adapter.GuardianLocatedAdapter;
import com.pm5.townhero.custom.CustomListView;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.AngelsReceiveResponse;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.FriendPositionRespone;
import com.pm5.townhero.model.response.GuardianAngelsResponse;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;

//
//  수호천사 Right: 내가 지켜주는 친구
//  위: 나에게 온 수호천사 요청 (수락 / 거절), 아래: 내가 지켜주는 친구 (위치 보기 / 삭제)
//
public class AngelsRightFragment extends Fragment {
    private String logTag = getClass().getSimpleName();

    // Request 정보를 담은 List
    private ArrayList<GuardianAngelsResponse.Request> topRequests = new ArrayList<>();
    /**
     * Like topRequests, this list is handed to its adapter in initViews and afterwards only
     * cleared and refilled, so the adapter keeps the same object and notifyDataSetChanged is
     * enough to redraw it.
     */
    private ArrayList<GuardianAngelsResponse.Request> bottomFriends = new ArrayList<>();
    /**
     * Set true only after onResume has sent a refresh; setUserVisibleHint checks it so no reply
     * can reach adapters that initViews has not created yet.
     */
    private boolean loaded = false;

    // view
    private TextView countText;
    /**
     * Hidden in initViews and shown only when the friends reply fails or brings an empty list.
     */
    private LinearLayout noFriendLayout;

    // adapter
    private GuardianAcceptAdapter topAdapter;
    private GuardianLocatedAdapter bottomAdapter;

    // 위치를 요청한 친구
    private String positionMemNo;

    /**
     * One listener serves the body, accept and refuse views of every request row: the view id
     * picks the action and the tag picks the row in topRequests.
     */
    private View.OnClickListener topItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The adapter sets each clicked view's tag to the row position as an Integer.
            int position = (int) v.getTag();
            final GuardianAngelsResponse.Request request = topRequests.get(position);

            switch (v.getId()) {
                case R.id.guardian_angels_accept_body:
                    openUserProfile(request.memNo);

                    break;
                // The accept request is sent only from the dialog's confirm button, after the
                // dialog is closed; cancelling sends nothing.
                case R.id.guardian_angels_accept_acc_btn:
                    ShowDialog.showWarningDialog(getActivity(), request.nickName + "님의 수호천사 요청을 수락하시겠습니까?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShowDialog.closeWarningDialog();
                                    acceptRequest(request.angelNo);
                                }
                            },
                            "취소", "수락");

                    break;
                case R.id.guardian_angels_accept_del_btn:
                    ShowDialog.showWarningDialog(getActivity(), request.nickName + "님의 수호천사 요청을 거절하시겠습니까?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShowDialog.closeWarningDialog();
                                    refuseRequest(request.angelNo);
                                }
                            },
                            "취소", "거절");

                    break;
            }
        }
    };

    /**
     * Same scheme for friend rows: the body opens the profile, the image asks for the friend's
     * position, and the delete button confirms before removing.
     */
    private View.OnClickListener bottomItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = (int) v.getTag();
            final GuardianAngelsResponse.Request friend = bottomFriends.get(position);

            switch (v.getId()) {
                case R.id.guardian_angels_located_body:
                    openUserProfile(friend.memNo);

                    break;
                case R.id.adapter_guardian_angels_located_Image:
                    // The server answers failed, with its message, when the friend shares no
                    // location; otherwise the map opens.
                    requestFriendPosition(friend.memNo);

                    break;
                case R.id.adapter_guardian_angels_located_del_btn:
                    ShowDialog.showWarningDialog(getActivity(), "내가 지켜주는 친구에서 삭제하시겠습니까?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShowDialog.closeWarningDialog();
                                    deleteFriend(friend.angelNo);
                                }
                            },
                            "취소", "확인");

                    break;
            }
        }
    };

    /**
     * Every reply passes two gates first: a non-200 code shows a toast and an outdated app version
     * shows the update dialog, and either one returns before anything is parsed or any list
     * changes.
     */
    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int code, BaseResponse response) {

            // 네트웍 에러
            if (code != 200) {

                CommonUtils.showToast(getContext(), getString(R.string.http_error));
                return;
            }

            if (CommonUtils.isVersionOutdated(getActivity(), response.version.android)) {

                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            // json -> object
            Gson gson = new Gson();
            GuardianAngelsResponse guardianResponse;

            // Responses are matched by the cmd of the request that produced them. None of these
            // equals a cmd of AngelsLeftFragment, which hears the same responses.
            switch (response.X_HERO) {
                // The list is cleared before the code check, so a failed reply leaves it empty
                // with the count at "0명" and does not touch the badge. A successful reply with
                // three requests shows "3명".
                case "api/Angel/ReceiveAngels/0":

                    guardianResponse = gson.fromJson(response.Result, GuardianAngelsResponse.class);

                    topRequests.clear();

                    if (guardianResponse.code.equals("failed")) {
                        topAdapter.notifyDataSetChanged();
                        countText.setText(topRequests.size() + "명");
                        return;
                    }

                    topRequests.addAll(guardianResponse.data);

                    topAdapter.notifyDataSetChanged();

                    countText.setText(topRequests.size() + "명");

                    // 배지 처리
                    updateBadge(guardianResponse);

                    break;
                case "api/Angel/ReceiveAngels/1":

                    guardianResponse = gson.fromJson(response.Result, GuardianAngelsResponse.class);

                    bottomFriends.clear();

                    if (guardianResponse.code.equals("failed")) {

                        bottomAdapter.notifyDataSetChanged();
                        noFriendLayout.setVisibility(View.VISIBLE);

                        return;
                    }

                    // An empty list also shows the no-friend layout.
                    bottomFriends.addAll(guardianResponse.data);

                    noFriendLayout.setVisibility(bottomFriends.size() > 0 ? View.GONE : View.VISIBLE);

                    bottomAdapter.notifyDataSetChanged();

                    // 배지 처리
                    updateBadge(guardianResponse);

                    break;
                case "api/Angel/%s/receive":

                    // Accept (PUT) and refuse (DELETE) share this cmd: both reload the two lists.
                    AngelsReceiveResponse receiveResponse = gson.fromJson(response.Result, AngelsReceiveResponse.class);

                    if (receiveResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), receiveResponse.msg);
                        return;
                    }

                    refresh();

                    break;
                case "api/Angel/%sRight":

                    DefaultResponse defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);

                    if (defaultResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), defaultResponse.msg);
                        return;
                    }

                    // Removing a friend changes only the bottom list, so only that list is fetched
                    // again; the request list stays as it is.
                    requestFriends();

                    break;
                case "api/Angel/%s/FriendPosition":

                    FriendPositionRespone positionResponse = gson.fromJson(response.Result, FriendPositionRespone.class);

                    if (positionResponse.code.equals("failed")) {
                        ShowDialog.showWarningDialog(getActivity(), positionResponse.msg);
                        return;
                    }

                    // AngelsMapActivity loads the position itself from the memNo extra.
                    Intent intent = new Intent(getActivity(), AngelsMapActivity.class);
                    // The memNo comes from the field set in requestFriendPosition, not from
                    // positionResponse.
                    intent.putExtra("memNo", positionMemNo);
                    getActivity().startActivity(intent);

                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logInfo(logTag, 1, "onCreate");

        // Observer 등록
        RequestManager.getInstance(getContext()).addListener(responseListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.logInfo(logTag, 1, "onCreateView");
        return inflater.inflate(R.layout.fragment_angels_right, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews runs here rather than in onCreateView because it reads getView(), which is set
        // only after onCreateView has returned the inflated layout.
        Logger.logInfo(logTag, 1, "onActivityCreated");

        // view 초기
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This fragment must sit inside a parent fragment: getParentFragment() is dereferenced
        // below without a null check.
        Logger.logInfo(logTag, 1, "onResume");

        // 부모 프래그먼트가 숨겨진 상태면 여기서 콜 하지 않는다.
        if (getParentFragment().isHidden()) return;

        // 목록 다시 갱신
        refresh();

        // Reached only when the parent is visible; if it was hidden, the early return leaves
        // loaded false, and setUserVisibleHint will not refresh until a later onResume has run.
        loaded = true;
    }

    /**
     * The two lists are fetched independently, and their responses may arrive in either order.
     */
    public void refresh() {

        // Called from onResume, setUserVisibleHint and after an accept or refuse succeeds, so
        // every one of those paths reloads both lists.
        requestRequests();

        requestFriends();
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

        Logger.logInfo(logTag, 1, "onDestroy");
        super.onDestroy();
    }

    private void initViews() {

        // Looked up in this page's own view; the left page sits in the same activity.
        View view = getView();

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.fragment_angels_right_scroll_view);

        TextView topText = (TextView) view.findViewById(R.id.fragment_angels_right_top_text);
        topText.setTypeface(CommonUtils.getAppTypeface((Context) getActivity()));

        countText = (TextView) view.findViewById(R.id.fragment_angels_right_top_count);

        topAdapter = new GuardianAcceptAdapter(getActivity(), topRequests);
        topAdapter.setClickListener(topItemClickListener);

        CustomListView topListView = (CustomListView) view.findViewById(R.id.fragment_angels_right_top_list_view);
        topListView.setExpanded(true);
        topListView.setAdapter(topAdapter);

        TextView bottomText = (TextView) view.findViewById(R.id.fragment_angels_right_bottom_text);
        bottomText.setTypeface(CommonUtils.getAppTypeface((Context) getActivity()));

        noFriendLayout = (LinearLayout) view.findViewById(R.id.fragment_angels_right_no_layout);
        // Starts hidden so the no-friend message does not appear before the first friends reply
        // arrives.
        noFriendLayout.setVisibility(View.GONE);

        bottomAdapter = new GuardianLocatedAdapter(getActivity(), bottomFriends);
        bottomAdapter.setClickListener(bottomItemClickListener);

        CustomListView bottomListView = (CustomListView) view.findViewById(R.id.fragment_angels_right_bottom_list_view);
        bottomListView.setExpanded(true);
        bottomListView.setAdapter(bottomAdapter);

        // Starts the page at the top of the scroll view whenever the views are set up.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Both list replies call this with their own response; the badge shows when either hasAngelOn
     * or hasInvite is set. The host activity must be a MainActivity, or the cast throws
     * ClassCastException.
     */
    private void updateBadge(GuardianAngelsResponse guardianResponse) {
        if (guardianResponse.Angel.hasAngelOn || guardianResponse.Angel.hasInvite) {
            ((MainActivity) getActivity()).newAngelBadge.setVisibility(View.VISIBLE);
        } else {
            ((MainActivity) getActivity()).newAngelBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both lists' body clicks; the profile screen gets only the memNo extra.
     */
    private void openUserProfile(String memNo) {
        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
        intent.putExtra("memNo", memNo);
        getActivity().startActivity(intent);
    }

    // 나에게 온 수호천사 요청 (대기중)
    private void requestRequests() {

        // The url has no variable part, so cmd can equal it and the reply matches the exact case
        // string in responseListener; status 0 gives the pending requests, status 1 in
        // requestFriends the accepted friends.
        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Angel/ReceiveAngels/0";
        request.cmd = request.url;
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    // 내가 지켜주는 친구 (수락함)
    private void requestFriends() {

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = "api/Angel/ReceiveAngels/1";
        request.cmd = request.url;
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private void acceptRequest(String angelNo) {

        BaseRequest request = new BaseRequest();
        request.type = "PUT";
        // Only the url carries the angelNo; cmd keeps the %s placeholder so every reply matches
        // one fixed case. For angelNo "7" the url is "api/Angel/7/receive" and the cmd
        // "api/Angel/%s/receive".
        request.url = String.format("api/Angel/%s/receive", angelNo);
        request.cmd = "api/Angel/%s/receive";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private void refuseRequest(String angelNo) {

        // Differs from acceptRequest only by the DELETE method; both replies land in the same case
        // and trigger the same refresh.
        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Angel/%s/receive", angelNo);
        request.cmd = "api/Angel/%s/receive";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private void deleteFriend(String angelNo) {

        BaseRequest request = new BaseRequest();
        request.type = "DELETE";
        request.url = String.format("api/Angel/%s", angelNo);
        // The same url as the left page's delete. The "Right" suffix keeps the left page's
        // "api/Angel/%s" case from handling this reply.
        request.cmd = "api/Angel/%sRight";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    private void requestFriendPosition(String memNo) {

        // Stored before sending so the reply handler can put it into the map intent; each call
        // overwrites the value, so a reply always uses the memNo of the latest call.
        positionMemNo = memNo;

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Angel/%s/FriendPosition", memNo);
        request.cmd = "api/Angel/%s/FriendPosition";
        RequestManager.getInstance(getContext()).sendRequest(request);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Only after onResume has set up views and adapters, as in AngelsLeftFragment.
        if (isVisibleToUser && loaded) {
            refresh();
        }

        // The refresh check above runs before the framework records the new hint.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
