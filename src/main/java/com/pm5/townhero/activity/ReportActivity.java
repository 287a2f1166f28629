/*
 * Lets the user write a report with a title, a body and one to four picked images or videos, then
 * sends it as a multipart POST to a path built from the "memNo" intent extra. The views are bound
 * once in clearBadgeCount, and every button tap goes through clickListener. The picker round trip
 * (request code 2002) replaces the contents of selectedImages, and that same list backs the image
 * strip's adapter. The network listener is attached only between onResume and onPause. On HTTP OK
 * with a code other than "failed", a confirmation dialog is shown, and its button finishes the
 * screen with RESULT_OK.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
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
import com.pm5.townhero.callback.SpacingDecoration;
import com.pm5.townhero.custom.CustomDialogMessage;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.TalentReportRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.picker.PickerActivity;
import com.pm5.townhero.utils.CommonUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportActivity extends BaseActivity {

    /**
     * Target passed in by the caller and formatted with %s into the POST path in submitReport.
     */
    private String memNo;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * This same list instance is handed to DragImageAdapter, so any change here only shows up
     * after notifyDataSetChanged; it is also sent to the picker as its starting selection.
     */
    private CopyOnWriteArrayList<MediaItem> selectedImages = new CopyOnWriteArrayList<>();
    private DragImageAdapter imageAdapter;

    /**
     * Kept in a field so an older dialog can be closed before a new one is made, and so the
     * dialog's own button can close it.
     */
    private CustomDialogMessage messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_report);

        memNo = getIntent().getStringExtra("memNo");

        // Must run after setContentView, because it looks up views in the inflated layout.
        clearBadgeCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so responses are handled only while this screen is
        // in the foreground.
        MultiPartClient.getInstance(this).addListener(responseListener);
    }

    @Override
    protected void onPause() {
        MultiPartClient.getInstance(this).removeListener(responseListener);
        super.onPause();
    }

    /**
     * Binds the action bar, the two text fields, the horizontal image strip and the report button,
     * and routes their taps to clickListener.
     */
    private void clearBadgeCount() {
        View include = findViewById(R.id.talent_report_include);
        TextView title = (TextView) include.findViewById(R.id.include_actionbar_title);
        title.setTypeface(CommonUtils.getAppTypeface(this));
        title.setText("신고");
        ImageView left = (ImageView) findViewById(R.id.include_actionbar_right_back_btn);
        left.setOnClickListener(clickListener);
        left.setVisibility(View.VISIBLE);

        titleEdit = (EditText) findViewById(R.id.talent_report_title_edit);
        contentEdit = (EditText) findViewById(R.id.talent_report_content_edit);

        TextView subtitle = (TextView) findViewById(R.id.talent_report_sub_title);
        subtitle.setTypeface(CommonUtils.getAppTypeface(this));
        RelativeLayout imageBtn = (RelativeLayout) findViewById(R.id.talent_report_image_btn);
        imageBtn.setOnClickListener(clickListener);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.talent_report_image_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false/*역순*/));
        imageAdapter = new DragImageAdapter(this, selectedImages);
        // The adapter uses this as its item click handler; each clicked view must carry its
        // MediaItem as its tag.
        imageAdapter.setClickListener(imageRemoveListener);
        recyclerView.setAdapter(imageAdapter);
        // Puts 6dp, converted to pixels, between thumbnails.
        recyclerView.addItemDecoration(new SpacingDecoration(CommonUtils.dpToPx(this, 6)));

        Button report = (Button) findViewById(R.id.talent_report_btn);
        report.setTypeface(CommonUtils.getAppTypeface(this));
        report.setOnClickListener(clickListener);
    }

    private View.OnClickListener imageRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MediaItem item = (MediaItem) view.getTag();
            // Removes by equality from the shared list; if the item is not there, nothing changes
            // and the refresh is harmless.
            selectedImages.remove(item);
            imageAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.include_actionbar_right_back_btn:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.talent_report_image_btn:
                    Intent picker = new Intent(ReportActivity.this, PickerActivity.class);
                    picker.putExtra("picker", selectedImages);
                    // Caps the selection at 4. The request code 2002 must match the case in
                    // onActivityResult.
                    picker.putExtra("count", 4);
                    startActivityForResult(picker, 2002);
                    break;
                case R.id.talent_report_btn:
                    // Checks run in order: title, then body, then at least one image, and the
                    // first one that fails shows its warning and stops. For example, a filled
                    // title with an empty body shows only the body warning.
                    if(TextUtils.isEmpty(titleEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(ReportActivity.this, "제목을 입력해주세요.");
                        break;
                    }
                    if(TextUtils.isEmpty(contentEdit.getText().toString())) {
                        ShowDialog.showWarningDialog(ReportActivity.this, "내용을 입력해주세요.");
                        break;
                    }
                    if(selectedImages.size() == 0) {
                        ShowDialog.showWarningDialog(ReportActivity.this, "이미지 또는 동영상을 추가해주세요.");
                        break;
                    }
                    submitReport();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2002:
                // A cancelled picker leaves the earlier selection as it was. On success, the whole
                // list is replaced, not appended to.
                if(resultCode == RESULT_OK) {
                    selectedImages.clear();
                    // Expects the result Intent to carry an ArrayList of MediaItem under the same
                    // "picker" key.
                    selectedImages.addAll((ArrayList<MediaItem>)data.getSerializableExtra("picker"));
                    imageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void submitReport() {
        // The progress bar is closed at the top of responseListener.onResponse.
        ShowDialog.showProgressbar(this);

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.type = "POST";
        baseRequest.url = String.format("api/Report/singo/%s", memNo);

        TalentReportRequest request = new TalentReportRequest();
        request.subject = titleEdit.getText().toString();
        request.contents = contentEdit.getText().toString();
        ArrayList<TalentReportRequest.Gallery> galleryList = new ArrayList<>();
        // Copies each item's path and type into Gallery entries, keeping the strip's order.
        if(selectedImages.size() > 0) {
            for (int i = 0; i < selectedImages.size(); i++) {
                MediaItem item = selectedImages.get(i);
                TalentReportRequest.Gallery gallery = new TalentReportRequest.Gallery();
                gallery.path = item.path;
                gallery.type = item.type;
                galleryList.add(gallery);
            }
        }
        request.gallery = galleryList;

        // The result comes back through responseListener, which is registered only while the
        // activity is resumed.
        MultiPartClient.getInstance(this).execute2(baseRequest, request);
    }

    private MultiPartClient.ResponseListener responseListener = new MultiPartClient.ResponseListener() {
        @Override
        public void onResponse(int httpResult, BaseResponse response) {
            // Closed before any branch, so the spinner goes away on errors too.
            ShowDialog.closeProgressbar();
            if(httpResult != HttpURLConnection.HTTP_OK) {
                ShowDialog.showWarningDialog(ReportActivity.this, getString(R.string.http_error));
                return;
            }
            Gson gson = new Gson();
            // The response body is JSON in Result; a code of "failed" shows the server's msg and
            // keeps the form open.
            DefaultResponse defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);
            if(defaultResponse.code.equals("failed")) {
                ShowDialog.showWarningDialog(ReportActivity.this, defaultResponse.msg);
                return;
            }

            // Closes any dialog still open, so two confirmation dialogs never stack.
            messageDialog = CustomDialogMessage.closeDialog(messageDialog);
            messageDialog = new CustomDialogMessage(ReportActivity.this,
                    "신고 접수가 완료되었습니다.",
                    "신고처리는 영업일 기준 1~2일 소요되며,\n신고 승인시 상대방에게 경고 처리됩니다.",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only this button returns RESULT_OK to the caller; back and the
                            // action bar button return RESULT_CANCELED.
                            messageDialog = CustomDialogMessage.closeDialog(messageDialog);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
            messageDialog.show();
        }
    };

    @Override
    public void onBackPressed() {
        // Hardware back works like the action bar back button: the screen closes with
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }
}
