/*
 * A form for sending an inquiry with an email, a message and up to the 4 images passed to the
 * picker. The email field is prefilled from the saved login id. Submitting validates the fields,
 * shows a progress overlay and sends a POST through MultiPartClient. The reply comes back through
 * a listener that is attached in onResume and detached in onPause. A failure hides the overlay and
 * shows a warning. Success shows a dialog whose button sets RESULT_OK and finishes.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.DragImageAdapter;
import com.pm5.townhero.custom.CustomDialogMessage;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.decoration.SpaceItemDecoration;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.CustomerCenterRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.picker.PickerActivity;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class CustomerCenterInlnquiryActivity extends BaseActivity {
    private String logTag = this.getClass().getSimpleName();

    private RelativeLayout progressLayout;
    private EditText contentInput;
    private EditText emailInput;

    private CustomDialogMessage messageDialog;

    private DragImageAdapter imageAdapter;
    /**
     * This list is handed to DragImageAdapter, so edits here followed by notifyDataSetChanged
     * update the strip. A picker result replaces the list's contents.
     */
    private CopyOnWriteArrayList<MediaItem> images = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_center_inquiry);

        clearBadgeCount();
    }

    private void clearBadgeCount() {
        // 로딩 레이아웃
        progressLayout = (RelativeLayout) findViewById(R.id.activity_customer_center_inquiry_progress_layout);
        progressLayout.setVisibility(View.GONE);

        // ActionBar
        View actionBar = findViewById(R.id.include_actionbar);
        TextView title = (TextView) actionBar.findViewById(R.id.include_actionbar_title);
        title.setText("문의사항");
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        ImageView backBtn = (ImageView) actionBar.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(clickListener);

        contentInput = (EditText) findViewById(R.id.activity_customer_center_inquiry_content);
        emailInput = (EditText) findViewById(R.id.activity_customer_center_inquiry_email);

        LoginBasicData login = AppPreferences.loadLoginBasic(this);
        // The login id is used as the default email when one is saved.
        if (!TextUtils.isEmpty(login.id)) {
            emailInput.setText(login.id);
        }

        TextView subTitle = (TextView) findViewById(R.id.activity_customer_center_inquiry_sub_title);
        subTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        RelativeLayout imageBtn = (RelativeLayout) findViewById(R.id.activity_customer_center_inquiry_image_btn);
        imageBtn.setOnClickListener(clickListener);

        // RecyclerView
        RecyclerView imageRecycler = (RecyclerView) findViewById(R.id.activity_customer_center_inquiry_image_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(layoutManager);
        imageAdapter = new DragImageAdapter(this, images);
        imageAdapter.setClickListener(removeImageListener);
        imageRecycler.setAdapter(imageAdapter);

        // RecyclerView ItemDecoration
        SpaceItemDecoration decoration = new SpaceItemDecoration(CommonUtils.dpToPx(this, 6));
        imageRecycler.addItemDecoration(decoration);

        Button inquiry = (Button) findViewById(R.id.activity_customer_center_inquiry_btn);
        inquiry.setOnClickListener(clickListener);
        // Same view as the Button above; the cast works because Button extends TextView.
        TextView textInquiry = (TextView) findViewById(R.id.activity_customer_center_inquiry_btn);
        Typeface b_tf = Typeface.createFromAsset(getAssets(), "font/bmdohyeon.ttf.mp3");
        textInquiry.setTypeface(b_tf);
    }

    private View.OnClickListener removeImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each thumbnail's tag carries its MediaItem. Removal matches by path and stops at the
            // first match, so at most one entry goes.
            MediaItem item = (MediaItem) v.getTag();
            for (int i = 0; i < images.size(); i++) {
                MediaItem compare = images.get(i);
                if (item.path.equals(compare.path)) {
                    // Removing by index is followed right away by break, so the loop never reads
                    // past the removed slot.
                    images.remove(i);
                    break;
                }
            }
            imageAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

                case R.id.activity_customer_center_inquiry_image_btn:
                    Intent intent = new Intent(CustomerCenterInlnquiryActivity.this, PickerActivity.class);
                    // The current selection is sent to the picker together with 4 under "count".
                    intent.putExtra("picker", images);
                    intent.putExtra("count", 4);
                    // The request code 2002 is matched in onActivityResult.
                    startActivityForResult(intent, 2002);
                    break;

                case R.id.activity_customer_center_inquiry_btn:     // 문의 작성하기
                    if (TextUtils.isEmpty(emailInput.getText().toString())) {
                        ShowDialog.showWarningDialog(CustomerCenterInlnquiryActivity.this, "이메일을 입력해주세요.");
                    } else if (!Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$").matcher(emailInput.getText().toString()).matches()) {
                        ShowDialog.showWarningDialog(CustomerCenterInlnquiryActivity.this, "Email형식으로 입력하세요");
                    } else if (TextUtils.isEmpty(contentInput.getText().toString())) {
                        ShowDialog.showWarningDialog(CustomerCenterInlnquiryActivity.this, "내용을 입력해주세요.");
                    } else {
                        // The overlay stays up until a reply arrives. Error replies hide it, and
                        // success leaves it up until the activity finishes.
                        progressLayout.setVisibility(View.VISIBLE);
                        submitInquiry();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current images untouched.
        if (requestCode == 2002 && resultCode == RESULT_OK) {
            images.clear();
            images.addAll((ArrayList<MediaItem>) data.getSerializableExtra("picker"));
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(logTag, 0, "onResume");
        // Paired with removeListener in onPause, so this listener is attached only while the
        // screen is resumed.
        MultiPartClient.getInstance(this).addListener(responseListener);
    }

    private MultiPartClient.ResponseListener responseListener = new MultiPartClient.ResponseListener() {
        @Override
        public void onResponse(int cmd, BaseResponse response) {
            // Any cmd other than 200 is treated as an HTTP error, and the body is not parsed.
            if (cmd != 200) {
                progressLayout.setVisibility(View.GONE);
                ShowDialog.showWarningDialog(CustomerCenterInlnquiryActivity.this, getString(R.string.http_error));
                return;
            }
            Gson gson = new Gson();
            DefaultResponse defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);
            // Only the code "failed" counts as a rejected inquiry; any other code is treated as
            // success.
            if (defaultResponse.code.equals("failed")) {
                progressLayout.setVisibility(View.GONE);
                ShowDialog.showWarningDialog(CustomerCenterInlnquiryActivity.this, "문의 접수에 실패하였습니다.");
                return;
            }

            // Any previous dialog is passed to closeDialog and its return value stored before the
            // new one is built.
            messageDialog = CustomDialogMessage.closeDialog(messageDialog);
            messageDialog = new CustomDialogMessage(CustomerCenterInlnquiryActivity.this, "문의 접수가 완료되었습니다.", "문의 접수가 완료되었습니다.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog = CustomDialogMessage.closeDialog(messageDialog);
                    setResult(RESULT_OK);
                    finish();
                }
            });
            messageDialog.show();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        MultiPartClient.getInstance(this).removeListener(responseListener);
    }

    /**
     * The request's url and cmd both use the same endpoint string. The body carries the text
     * fields and one gallery entry per image, holding its path and type in list order. The gallery
     * is an empty list when no images are chosen.
     */
    private void submitInquiry() {
        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = String.format("api/Report/inq");
        request.cmd = String.format("api/Report/inq");

        CustomerCenterRequest body = new CustomerCenterRequest();
        body.contents = contentInput.getText().toString();
        body.email = emailInput.getText().toString();
        ArrayList<CustomerCenterRequest.Gallery> galleries = new ArrayList<>();
        if (images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                MediaItem item = images.get(i);
                CustomerCenterRequest.Gallery gallery = new CustomerCenterRequest.Gallery();
                gallery.path = item.path;
                gallery.type = item.type;
                galleries.add(gallery);
            }
        }
        body.gallery = galleries;

        // The reply for this call arrives in responseListener.
        MultiPartClient.getInstance(this).execute2(request, body);
    }
}
