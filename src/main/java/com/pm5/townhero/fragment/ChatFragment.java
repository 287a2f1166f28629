/*
 * Shows the user's chat rooms in a list and opens a room's detail screen when one is tapped. The
 * list comes from "api/Chat/list" through the shared RequestManager, and is requested on each
 * resume while the fragment is visible or when refreshChats or reloadChats is called. The response
 * listener refills chatRooms in place; the adapter reads that same list, and the listener then
 * sets the empty layout and the host's unread-chat badge. Before the views are built, status codes
 * from two resource arrays are turned into a lookup map for the adapter.
 */
package com.pm5.townhero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.ChatRoomAdapter;
import com.pm5.townhero.activity.ChatDetailActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.ChatRoomResponse;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatFragment extends Fragment {

    private String tag = getClass().getSimpleName();


    /**
     * The same list instance goes to ChatRoomAdapter and is indexed by the click listener, so
     * after onActivityCreated it is only cleared and refilled, never reassigned.
     */
    public ArrayList<ChatRoomResponse.ChatRoom> chatRooms;
    /**
     * Keys are the integer codes written as strings, e.g. code 3 becomes key "3", each mapped to
     * the message at the same index.
     */
    private HashMap<String, String> codeMessages;
    private LinearLayout emptyLayout;
    private ChatRoomAdapter chatAdapter;


    // ======================================================================================
    // onCreate / onCreateView / onActivityCreated / onResume / onPause / onDestroy
    // ======================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo(tag, 1, "onCreate");
        // The listener stays registered from onCreate until onDestroy, which includes the time the
        // fragment is paused or hidden.
        RequestManager.getInstance(getContext()).addListener(responseListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(tag, 1, "onCreateView");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logInfo(tag, 1, "onActivityCreated");

        chatRooms = new ArrayList<>();

        // 채팅 코드 설정
        int[] code = getResources().getIntArray(R.array.chat_code_int);
        String[] msg = getResources().getStringArray(R.array.chat_code_string);
        codeMessages = new HashMap<>();
        for (int i = 0; i < code.length; i++) {
            codeMessages.put(String.valueOf(code[i]), msg[i]);
        }

        // Runs after chatRooms and codeMessages exist, because initViews hands both to the
        // adapter.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, 1, "onResume");

        // A hidden fragment sends no request here and is only refreshed through refreshChats or
        // reloadChats.
        if(isHidden())   return;

        // 채팅 리스트 갱신
        refreshChats();
    }

    /**
     * Public entry that refetches the list; it has the same effect as reloadChats.
     */
    public void refreshChats() {
        requestChatList();
    }

    @Override
    public void onPause() {
        Logger.logInfo(tag, 1, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(tag, 1, "onDestroy");
        RequestManager.getInstance(getContext()).removeListener(responseListener);
        super.onDestroy();
    }


    // ======================================================================================
    // initViews
    // ======================================================================================
    private void initViews() {
        // title 설정
        View actionbar = getActivity().findViewById(R.id.chat_actionbar);
        // Views are found through the activity, so these ids must exist in the activity's view
        // tree, which holds this fragment's inflated layout by onActivityCreated.
        TextView title = (TextView)actionbar.findViewById(R.id.include_actionbar_title);
        title.setText("채팅");
        title.setTypeface(CommonUtils.getAppTypeface(getContext()));

        // 뒤로가기 버튼 숨김
        ImageView backBtn = (ImageView) actionbar.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setVisibility(View.GONE);

        // 채팅 리스트 설정
        ListView listView = (ListView) getActivity().findViewById(R.id.chat_list_view);
        // The adapter gets chatRooms and codeMessages by reference, so later changes to chatRooms
        // appear after notifyDataSetChanged.
        chatAdapter = new ChatRoomAdapter(getActivity(), chatRooms, codeMessages);
        listView.setAdapter(chatAdapter);
        listView.setOnItemClickListener(itemClickListener);

        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.chat_no_layout);
        // Hidden until the first successful list response lets updateEmptyView decide.
        emptyLayout.setVisibility(View.GONE);
    }

    // ======================================================================================
    // onItemClickListener
    // ======================================================================================
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes chatRooms directly, which matches the rows because the adapter
            // uses the same list.
            ChatRoomResponse.ChatRoom item = chatRooms.get(position);

            Intent intent = new Intent(getActivity(), ChatDetailActivity.class);
            intent.putExtra("memNo", item.memNo);
            intent.putExtra("SessionID", item.SessionID);
            intent.putExtra("nickName", item.nickName);
            startActivity(intent);
        }
    };


    // ======================================================================================
    // 네트워크 통신
    // ======================================================================================
    private void requestChatList() {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "GET";
        // responseListener dispatches on X_HERO against this same string, so cmd and the case
        // label must stay equal.
        baseRequest.url = "api/Chat/list";
        baseRequest.cmd = "api/Chat/list";
        RequestManager.getInstance(getContext()).sendRequest(baseRequest);
    }

    private RequestManager.ResponseListener responseListener = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int status, BaseResponse baseResponse) {

            // Any non-200 status empties the rows and shows a toast, without touching the empty
            // layout.
            if(status != 200) {
                chatRooms.clear();
                chatAdapter.notifyDataSetChanged();
                CommonUtils.showToast(getContext(), getString(R.string.http_error));
                return;
            }

            //앱버전 체크
            if(CommonUtils.isVersionOutdated(getActivity(),baseResponse.version.android)){
                ShowDialog.showVersionCheckDialog(getActivity());
                return;
            }

            Gson gson = new Gson();

            switch (baseResponse.X_HERO) {
                case "api/Chat/list": {
                    ChatRoomResponse response = gson.fromJson(baseResponse.Result, ChatRoomResponse.class);
                    // The list is cleared before either branch, so rooms from an earlier response
                    // never remain.
                    chatRooms.clear();

                    if (response.code.equals("failed")) {
                        chatAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    } else {
                        chatRooms.addAll(response.data);

                        chatAdapter.notifyDataSetChanged();
                        // hasUnreadChat arrives as a numeric string: "2" shows the host's badge
                        // and "0" hides it. The cast requires the host to be MainActivity.
                        if( Integer.parseInt(response.hasUnreadChat) > 0 ) {
                            ((MainActivity)getActivity()).newChatBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((MainActivity)getActivity()).newChatBadge.setVisibility(View.GONE);
                        }
                        updateEmptyView();
                    }
                } break;
            }
        }
    };

    public void reloadChats(){
            requestChatList();
    }

    private void updateEmptyView() {
        // The empty layout is shown only when chatRooms has no entries.
        if(chatRooms.size() > 0)    emptyLayout.setVisibility(View.GONE);
        else                        emptyLayout.setVisibility(View.VISIBLE);
    }
}
