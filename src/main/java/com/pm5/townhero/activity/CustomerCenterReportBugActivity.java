/*
 * Collects a suggestion made of an email address, a description and picked images or videos,
 * checks it, and posts it as a multipart request to the suggestion endpoint. The image button, the
 * submit button and the back arrow all go through one click listener. selectedImages is the shared
 * state: the thumbnail adapter reads it, the picker receives it, and picker results and remove
 * taps change it, each change followed by notifyDataSetChanged. The reply reaches responseListener
 * only between onResume and onPause, because the listener is registered with the MultiPartClient
 * singleton only for that span.
 */
package com.pm5.townhero.activity;

import android.app.Activity;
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
import com.pm5.townhero.callback.SpacingDecoration;
import com.pm5.townhero.custom.CustomDialogMessage;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.CustomerCenterRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.picker.PickerActivity;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class CustomerCenterReportBugActivity extends BaseActivity {
    private EditText emailInput;
    private EditText contentInput;
    private DragImageAdapter imageAdapter;
    /**
     * The same list instance backs the thumbnail adapter and is sent to the picker; a
     * CopyOnWriteArrayList is Serializable, so putExtra can store it as one extra.
     */
    private CopyOnWriteArrayList<MediaItem> selectedImages = new CopyOnWriteArrayList<>();
    /**
     * Kept so that a later reply, or the dialog's own button, can close it through closeDialog.
     */
    private CustomDialogMessage dialog;

    /******************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_center_reportbug);
        // Has to run after setContentView, because every view lookup in it targets that layout.
        clearBadgeCount();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Only a resumed screen receives replies, and the progress bar opened by submitReport is
        // closed only inside that listener.
        MultiPartClient.getInstance(this).addListener(responseListener);
    }

    @Override
    protected void onPause(){
        // Undoes the registration from onResume, so the singleton client stops calling back into
        // this screen once it leaves the foreground.
        MultiPartClient.getInstance(this).removeListener(responseListener);
        super.onPause();
    }

    /******************************************************************************************/

    private void clearBadgeCount(){
        View includeView = findViewById(R.id.include_actionbar);
        TextView title = (TextView) includeView.findViewById(R.id.include_actionbar_title);
        title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        title.setText("버그신고");

        ImageView backBtn = (ImageView) findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setOnClickListener(clickListener);
        backBtn.setVisibility(View.VISIBLE);

        emailInput = (EditText)findViewById(R.id.activity_customer_center_reportbug_email);
        LoginBasicData data = AppPreferences.loadLoginBasic(this);
        // A stored login id fills the email field; with an empty id the field is left for the user
        // to type.
        if(!TextUtils.isEmpty(data.id)){
            emailInput.setText(data.id);
        }

        contentInput = (EditText)findViewById(R.id.activity_customer_center_reportbug_content);

        TextView subTitle = (TextView)findViewById(R.id.activity_customer_center_reportbug_sub_title);
        subTitle.setTypeface(CommonUtils.getAppTypeface((Context) this));

        RelativeLayout imageButton = (RelativeLayout)findViewById(R.id.activity_customer_center_reportbug_image_btn);
        imageButton.setOnClickListener(clickListener);

        RecyclerView imageRecyclerView = (RecyclerView)findViewById(R.id.activity_customer_center_reportbug_image_recycler);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built over selectedImages itself; each handler below edits that list and
        // then calls notifyDataSetChanged.
        imageAdapter = new DragImageAdapter(this, selectedImages);
        // Clicks routed here are expected to carry a MediaItem as the view tag.
        imageAdapter.setClickListener(removeImageListener);
        imageRecyclerView.setAdapter(imageAdapter);
        imageRecyclerView.addItemDecoration(new SpacingDecoration(CommonUtils.dpToPx(this, 6)));

        Button btn = (Button)findViewById(R.id.activity_customer_center_reportbug_btn);
        btn.setOnClickListener(clickListener);
        // This is the same view as btn, looked up again only to set its asset font.
        TextView btnLabel = (TextView)findViewById(R.id.activity_customer_center_reportbug_btn);
        btnLabel.setTypeface(Typeface.createFromAsset(getAssets(), "font/bmdohyeon.ttf.mp3"));
    }

    /******************************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // 2002 matches the request code used when launching PickerActivity; a cancelled picker
        // keeps the current selection.
        if(requestCode == 2002 && resultCode == RESULT_OK){
            // The result replaces the selection instead of extending it: with three items chosen
            // and two returned, two remain.
            selectedImages.clear();
            ArrayList<MediaItem> list = (ArrayList<MediaItem>)intent.getSerializableExtra("picker");
            selectedImages.addAll(list);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /******************************************************************************************/

    private View.OnClickListener removeImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Matching by path rather than by object finds the entry even when the tagged item is
            // a different instance.
            MediaItem item = (MediaItem)view.getTag();

            // Only the first match is removed, and the break ends the loop before later indices
            // shift.
            for(int i=0;i<selectedImages.size();i++){
                if(item.path.equals(selectedImages.get(i).path)){
                    selectedImages.remove(i);
                    break;
                }
            }
            imageAdapter.notifyDataSetChanged();
        }
    };

    /******************************************************************************************/

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the media button, the submit button and the back arrow, told
            // apart by view id.
            int id = v.getId();
            switch (id){
                case R.id.activity_customer_center_reportbug_image_btn:

                    // The current selection and a limit of 4 go to the picker; its answer returns
                    // through onActivityResult with code 2002.
                    Intent intent = new Intent(CustomerCenterReportBugActivity.this, PickerActivity.class);
                    intent.putExtra("picker", selectedImages);
                    intent.putExtra("count",4);
                    startActivityForResult(intent, 2002);
                    break;

                case R.id.activity_customer_center_reportbug_btn:

                    // The checks run in order and stop at the first failure, so at most one
                    // warning shows: empty email, bad email format, empty content, then no media.
                    if(TextUtils.isEmpty(emailInput.getText().toString())){
                        ShowDialog.showWarningDialog(CustomerCenterReportBugActivity.this, "이메일을 입력해주세요.");
                    }
                    else if(!Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$").matcher(emailInput.getText().toString()).matches()){
                        ShowDialog.showWarningDialog(CustomerCenterReportBugActivity.this, "Email형식으로 입력하세요");
                    }
                    else if(TextUtils.isEmpty(contentInput.getText().toString())){
                        ShowDialog.showWarningDialog(CustomerCenterReportBugActivity.this, "내용을 입력해주세요.");
                    }
                    else if(selectedImages.size() == 0){
                        ShowDialog.showWarningDialog(CustomerCenterReportBugActivity.this, "이미지 또는 동영상을 추가해주세요.");
                    }
                    else {
                        submitReport();
                    }

                    break;

                case R.id.include_actionbar_right_back_btn:

                    // The back arrow reports RESULT_CANCELED, the same as the system back key.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    /******************************************************************************************/

    private void submitReport(){
        // The progress bar stays visible until responseListener runs, which closes it on every
        // reply.
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "POST";
        request.url = String.format("api/Report/bug");

        // set form value
        CustomerCenterRequest submitObj = new CustomerCenterRequest();
        submitObj.contents = contentInput.getText().toString();
        submitObj.email = emailInput.getText().toString();

        // set image list
        ArrayList<CustomerCenterRequest.Gallery> list = new ArrayList<>();
        if(selectedImages.size() > 0){
            for(int i=0;i<selectedImages.size();i++){
                // Each MediaItem becomes a Gallery entry that carries only its path and type, kept
                // in selection order.
                MediaItem item = selectedImages.get(i);
                CustomerCenterRequest.Gallery gallery = new CustomerCenterRequest.Gallery();
                gallery.path = item.path;
                gallery.type = item.type;
                list.add(gallery);
            }
        }
        submitObj.gallery = list;

        // The outcome is delivered to responseListener rather than returned here.
        MultiPartClient.getInstance(this).execute2(request, submitObj);
    }

    private MultiPartClient.ResponseListener responseListener = new MultiPartClient.ResponseListener() {
        @Override
        public void onResponse(int responseCode, BaseResponse response) {
            ShowDialog.closeProgressbar();

            // Any status other than 200 shows the http_error text and leaves the form filled, so
            // the user can try again.
            if(responseCode != 200) {
                ShowDialog.showWarningDialog(CustomerCenterReportBugActivity.this, getString(R.string.http_error));
                return;
            }

            Gson gson = new Gson();
            // Result is mapped onto DefaultResponse; only a code of exactly "failed" counts as
            // failure, so any other code falls through to the success dialog.
            DefaultResponse result = gson.fromJson(response.Result, DefaultResponse.class);
            if(result.code.equals("failed")){
                ShowDialog.showWarningDialog(CustomerCenterReportBugActivity.this, "버그 접수에 실패하였습니다.");
                return;
            }

            // Any dialog left from an earlier reply is passed to closeDialog before the field is
            // pointed at the new one.
            dialog = CustomDialogMessage.closeDialog(dialog);
            dialog = new CustomDialogMessage(CustomerCenterReportBugActivity.this,
                    "버그 접수가 완료되었습니다.",
                    "버그 접수가 완료되었습니다.",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the success dialog is the only path that returns
                            // RESULT_OK to the caller.
                            dialog = CustomDialogMessage.closeDialog(dialog);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
            dialog.show();
        }
    };

    /******************************************************************************************/

    @Override
    public void onBackPressed() {
        // super is not called, so back only reports a cancel and finishes.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
