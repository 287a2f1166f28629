/*
 * Lets a member apply to a help request as a volunteer, or edit an existing application, by
 * filling a form and sending it as a multipart request. onCreate reads the intent extras, and
 * bindData prefills the form from a passed talent detail for an update or from the help request
 * for a new application. When only a talent number is given, onResume fetches that talent once.
 * Location comes from a map picker screen or from live LocationManager fixes, and images come from
 * a picker screen merged into a drag-sortable list. submitForm validates the fields, then posts or
 * puts the form. Network callbacks are registered only between onResume and onPause, and a
 * successful submit opens a finish screen whose OK result closes this activity.
 */
package com.pm5.townhero.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.DragImageAdapter;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.FinishItem;
import com.pm5.townhero.model.internal.GeoCoderItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.VolunteerRequest;
import com.pm5.townhero.model.request.VolunteerUpdateRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.HelpDetailResponse;
import com.pm5.townhero.model.response.TalentDetailResponse;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.network.RequestManager;
import com.pm5.townhero.picker.PickerActivity;
import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.callback.ItemTouchCallback;
import com.pm5.townhero.callback.SpacingDecoration;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.pm5.townhero.utils.AppPreferences;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class VolunteerRegisterActivity extends BaseActivity {

    /**
     * Simple class name, used as the tag for Logger calls.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * Help request being answered; submitForm reads it for the POST url, and submitCallback for
     * the finish screen when isUpdate is false.
     */
    private HelpDetailResponse.HelpDetail helpDetail;
    /**
     * Application being edited, either passed in the intent or filled by talentDetailCallback;
     * priceItemClickListener indexes its TalentPrices list.
     */
    private TalentDetailResponse.TalentDetail talentDetail;
    /**
     * Chooses POST with VolunteerRequest or PUT with VolunteerUpdateRequest in submitForm, and
     * also the finish screen wording; taken from the boolean "type" extra, false when absent.
     */
    private boolean isUpdate;
    /**
     * When non-empty, onResume loads the talent with this number through requestTalentDetail, and
     * bindData skips filling from the help request.
     */
    private String talentNo;

    private TextView titleText;
    private ScrollView scrollView;
    private LinearLayout registerLayout;
    private BetterSpinner firstSpinner, secondSpinner;

    /**
     * Category numbers sent with the form; they are copied from the help request or talent detail
     * and are not changed by picking in the spinners.
     */
    private String firstCategoryNo, secondCategoryNo;

    private EditText basicAddressEdit;
    private EditText detailAddressEdit;
    private EditText titleEdit;
    private EditText contentEdit;

    private LinearLayout priceLayout;
    private BetterSpinner priceSpinner;
    private EditText priceNameEdit;
    private EditText paymentEdit;
    private EditText priceContentEdit;
    private EditText workDayEdit;

    private RadioGroup taxRadioGroup;
    private RadioButton firstRadio, secondRadio;
    private EditText refundEdit;
    private EditText tagEdit;
    private Button inputButton;

    private DragImageAdapter imageAdapter;
    private ArrayAdapter<String> priceNameAdapter;

    /**
     * Images shown by the adapter, in display order, mixing server images (hidden true, no path)
     * and local picks (path set). The copy-on-write list lets the deletion and picker handlers
     * remove items while iterating it with for-each without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<MediaItem> imageItems = new CopyOnWriteArrayList<>();
    /**
     * Server images still kept; its size caps how many more images the picker may return, out of
     * eight.
     */
    private ArrayList<MediaItem> existingImages = new ArrayList<>();
    /**
     * Local files chosen in the picker, passed back to it on the next launch and used in
     * submitForm to look up each displayed local image's path and type.
     */
    private ArrayList<MediaItem> pickedImages = new ArrayList<>();

    /**
     * Reverse-geocoded or picked address; at submit only oldAddress is read from here, since
     * addressNew comes from the edit text.
     */
    private GeoCoderItem geoAddress = new GeoCoderItem();
    /**
     * Coordinates as "latitude,longitude" text sent with the form.
     */
    private String latLng;

    /**
     * 1 for the first radio button, 0 for the second; sent as isTaxBill text.
     */
    private int taxBillType = 1;
    /**
     * Rebuilt on each submit as comma-separated imgNo:index:isStandby entries for the kept server
     * images.
     */
    private StringBuilder imageOrder = new StringBuilder();
    /**
     * Comma-separated imgNo:isStandby entries for server images the user removed; nothing here
     * clears it, so every deletion made during the screen's life is sent with an update.
     */
    private StringBuilder deletedImages = new StringBuilder();

    /**
     * Makes onResume request the talent detail only on the first resume, not again on each return
     * from a picker screen.
     */
    private boolean pendingLoad = true;

    private LocationManager locationManager;
    /**
     * Receives the location timeout posted in requestLocation. If no usable fix cancels message
     * 1009 within ten seconds, the spinner is closed and a warning dialog is shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1009:
                    ShowDialog.closeProgressbar();
                    ShowDialog.showWarningDialog(VolunteerRegisterActivity.this, "위치 정보를 가져오지 못했습니다.");
                    break;
            }
        }
    };

    /**
     * Fills the price fields from the chosen plan. position indexes talentDetail.TalentPrices
     * directly, which works because talentDetailCallback adds the plan names to the adapter in
     * that list's order.
     */
    private AdapterView.OnItemClickListener priceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TalentDetailResponse.TalentPrice priceItem = talentDetail.TalentPrices.get(position);

            priceNameEdit.setText(priceItem.priceName);
            paymentEdit.setText(priceItem.price);
            priceContentEdit.setText(priceItem.priceCont);
            workDayEdit.setText(priceItem.workDay);
        }
    };

    /**
     * Removes one image from the strip; the clicked view's tag is the MediaItem. A local pick is
     * matched by path and dropped from pickedImages. A server image is recorded as imgNo:isStandby
     * in deletedImages and leaves existingImages, which frees a picker slot.
     */
    private View.OnClickListener imageDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MediaItem image = (MediaItem) v.getTag();

            // hidden marks an image already on the server; false means a file picked on this
            // device.
            if (!image.hidden) {
                for (int i = 0; i < pickedImages.size(); i++) {
                    if (image.path.equals(pickedImages.get(i).path)) {
                        pickedImages.remove(i);
                        break;
                    }
                }
            } else {
                // A comma goes before every entry except the first, so deleting imgNo 12 and then
                // 15, each with isStandby s, gives "12:s,15:s".
                if (deletedImages.toString().length() > 0)
                    deletedImages.append(",");

                deletedImages.append(image.extraTwo).append(":").append(image.extraFour);
                existingImages.remove(image);
            }

            // Second pass drops the same image from the displayed list, matching server images by
            // thumbnail name and local ones by path. Entries with an empty key are skipped, and
            // only the first match is removed.
            for (MediaItem item : imageItems) {
                if (image.hidden) {
                    if (!TextUtils.isEmpty(item.extraThree)) {
                        if (image.extraThree.equals(item.extraThree)) {
                            imageItems.remove(item);
                            break;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(item.path)) {
                        if (image.path.equals(item.path)) {
                            imageItems.remove(item);
                            break;
                        }
                    }
                }
            }

            imageAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the form background dismisses the keyboard.
                case R.id.volunteer_register_layout:
                    CommonUtils.hideKeyboard(VolunteerRegisterActivity.this);
                    break;

                case R.id.volunteer_register_location_btn:
                    // Opens the map picker; its result arrives as request 2000 with an address and
                    // a latLng.
                    Intent intent = new Intent(VolunteerRegisterActivity.this, CurrentGpsActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 2000);
                    break;

                case R.id.volunteer_register_image_btn:
                    Intent imageIntent = new Intent(VolunteerRegisterActivity.this, PickerActivity.class);
                    // Flags the earlier picks as pending so onActivityResult can tell them apart
                    // from images newly chosen in this visit.
                    for (MediaItem item : pickedImages)
                        item.pending = true;

                    imageIntent.putExtra("picker", pickedImages);
                    // Remaining slots out of eight: with 3 server images kept, the picker may
                    // return up to 5 local images.
                    imageIntent.putExtra("count", 8 - existingImages.size());
                    startActivityForResult(imageIntent, 2002);
                    break;

                case R.id.volunteer_register_input_btn:
                    submitForm();
                    break;

                case R.id.include_actionbar_right_back_btn:
                    onBackPressed();
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener taxCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.volunteer_register_radio_first_btn:
                    taxBillType = 1;
                    break;

                case R.id.volunteer_register_radio_second_btn:
                    taxBillType = 0;
                    break;
            }
        }
    };

    /**
     * Handles the talent detail load. The response is routed by X_HERO, which matches the cmd set
     * in requestTalentDetail. A non-200 result only closes the spinner, and an outdated app
     * version shows the update dialog and ignores the data.
     */
    private RequestManager.ResponseListener talentDetailCallback = new RequestManager.ResponseListener() {
        @Override
        public void onResponse(int ret, BaseResponse response) {
            if (ret != HttpURLConnection.HTTP_OK) {
                ShowDialog.closeProgressbar();
                return;
            }

            if (CommonUtils.isVersionOutdated(VolunteerRegisterActivity.this, response.version.android)) {
                ShowDialog.showVersionCheckDialog(VolunteerRegisterActivity.this);
                return;
            }

            Gson gson = new Gson();
            switch (response.X_HERO) {
                case "api/Talent/%s":
                    ShowDialog.closeProgressbar();

                    TalentDetailResponse talentDetailResponse = gson.fromJson(response.Result, TalentDetailResponse.class);

                    // A failed code leaves the form empty and the price section hidden.
                    if (talentDetailResponse.code.equals("failed"))
                        return;

                    talentDetail = talentDetailResponse.data;

                    firstSpinner.setText(talentDetail.cate1Name);
                    firstCategoryNo = talentDetail.cateNo1;

                    secondSpinner.setText(talentDetail.cate2Name);
                    secondCategoryNo = talentDetail.cateNo2;

                    geoAddress.oldAddress = talentDetail.addressOld;
                    basicAddressEdit.setText(talentDetail.addressNew);

                    detailAddressEdit.setText(talentDetail.addressAdd);
                    latLng = talentDetail.latLng;

                    titleEdit.setText(talentDetail.subject);
                    contentEdit.setText(talentDetail.contents);

                    // Server images become hidden items holding imgNo, thumbnail and isStandby,
                    // and each is added to both the display list and existingImages.
                    for (int i = 0; i < talentDetail.TalentImgs.size(); i++) {
                        MediaItem imageItem = new MediaItem();
                        imageItem.extraOne = talentDetail.memNo;
                        imageItem.extraTwo = talentDetail.TalentImgs.get(i).imgNo;
                        imageItem.extraThree = talentDetail.TalentImgs.get(i).fileName_thumb;
                        imageItem.extraFour = talentDetail.TalentImgs.get(i).isStandby;
                        imageItem.hidden = true;
                        imageItems.add(imageItem);
                        existingImages.add(imageItem);
                    }
                    imageAdapter.notifyDataSetChanged();

                    // Unlike bindData, this path fills the price section from the TalentPrices
                    // list and shows the plan spinner, with the first plan preselected.
                    priceLayout.setVisibility(View.VISIBLE);
                    ArrayList<String> priceNameList = new ArrayList<>();
                    for (int i = 0; i < talentDetail.TalentPrices.size(); i++)
                        priceNameList.add(talentDetail.TalentPrices.get(i).priceName);

                    priceNameAdapter.addAll(priceNameList);
                    priceNameAdapter.notifyDataSetChanged();
                    priceSpinner.setText(talentDetail.TalentPrices.get(0).priceName);

                    priceNameEdit.setText(talentDetail.TalentPrices.get(0).priceName);
                    paymentEdit.setText(talentDetail.TalentPrices.get(0).price);
                    priceContentEdit.setText(talentDetail.TalentPrices.get(0).priceCont);
                    workDayEdit.setText(talentDetail.TalentPrices.get(0).workDay);

                    // taxBillType is assigned directly as well as through the radio listener, so
                    // it follows the loaded isTaxBill: "1" picks the first button, and any other
                    // value picks the second.
                    taxRadioGroup.clearCheck();
                    if (talentDetail.isTaxBill.equals("1")) {
                        taxBillType = 1;
                        taxRadioGroup.check(R.id.volunteer_register_radio_first_btn);
                    } else {
                        taxBillType = 0;
                        taxRadioGroup.check(R.id.volunteer_register_radio_second_btn);
                    }

                    refundEdit.setText(talentDetail.asRefund);
                    tagEdit.setText(talentDetail.tags);
                    break;
            }
        }
    };

    /**
     * Result of the multipart submit. The spinner is closed first on every outcome. HTTP errors
     * and a failed code show a warning and keep the form; success opens the finish screen as
     * request 2004.
     */
    private MultiPartClient.ResponseListener submitCallback = new MultiPartClient.ResponseListener() {
        @Override
        public void onResponse(int ret, BaseResponse response) {
            ShowDialog.closeProgressbar();

            if (ret != HttpURLConnection.HTTP_OK) {
                ShowDialog.showWarningDialog(
                        VolunteerRegisterActivity.this, getString(R.string.http_error));
                return;
            }

            Gson gson = new Gson();
            DefaultResponse defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);
            if (defaultResponse.code.equals("failed")) {
                ShowDialog.showWarningDialog(VolunteerRegisterActivity.this, defaultResponse.msg);
                return;
            }

            Intent intent = new Intent(VolunteerRegisterActivity.this, FinishActivity.class);
            FinishItem item = new FinishItem();

            // A new application describes the help request, and an update describes the talent. In
            // both cases the image is the share URL of the first thumbnail, or empty text when
            // there are no images.
            if (!isUpdate) {
                item.type = "Volunteer_Insert";
                item.actionbar = getString(R.string.finish_volunteer);
                item.mainTitle = getString(R.string.finish_volunteer_main_title);
                item.subTitle = getString(R.string.finish_volunteer_sub_title);
                item.subMsg = helpDetail.subject;
                item.path = helpDetail.HelpReqImgs.size() == 0 ? "" : CommonUtils.getShareUrl(
                        helpDetail.memNo, helpDetail.HelpReqImgs.get(0).fileName_thumb);
                item.leftBtn = getString(R.string.close);
                item.rightBtn = getString(R.string.finish_volunteer_btn);
            } else {
                item.type = "Volunteer_Insert";
                item.actionbar = getString(R.string.volunteer_update);
                item.mainTitle = getString(R.string.volunteer_update_msg);
                item.subTitle = getString(R.string.finish_volunteer_sub_title);
                item.subMsg = talentDetail.subject;
                item.path = talentDetail.TalentImgs.size() == 0 ? "" : CommonUtils.getShareUrl(
                        talentDetail.memNo, talentDetail.TalentImgs.get(0).fileName_thumb);
                item.leftBtn = getString(R.string.close);
                item.rightBtn = getString(R.string.finish_volunteer_btn);
            }
            intent.putExtra("finish", item);

            startActivityForResult(intent, 2004);
        }
    };

    /**
     * Receives fixes from both the network and GPS providers registered in requestLocation; the
     * first fix with non-zero latitude and longitude is used.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double curLatitude = location.getLatitude();
            double curLongitude = location.getLongitude();

            Logger.logInfo(logTag, 0, "latitude : " + curLatitude + ", longitude : " + curLongitude);

            // A zero coordinate counts as no fix yet, so the spinner and the timeout stay until a
            // usable update arrives or message 1009 fires.
            if (curLatitude == 0.0 || curLongitude == 0.0)
                return;

            ShowDialog.closeProgressbar();
            // Stops both providers and cancels the pending timeout, so only one fix fills the form
            // and the warning is not shown afterwards.
            locationManager.removeUpdates(locationListener);
            handler.removeMessages(1009);

            AppPreferences.saveGps(VolunteerRegisterActivity.this, curLatitude, curLongitude);

            // Reverse-geocoding replaces geoAddress as a whole. The new address goes into the edit
            // text, and the old one is read at submit.
            geoAddress = CommonUtils.getAddressFromLocation(
                    VolunteerRegisterActivity.this, curLatitude, curLongitude);
            basicAddressEdit.setText(geoAddress.newAddress);

            // For example, 37.5 and 127.0 become "37.5,127.0".
            latLng = String.valueOf(curLatitude) + "," + String.valueOf(curLongitude);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_register);

        // Extras: talentNo to load a talent by number, helpData for a new application, and
        // talentData plus the boolean "type" for an update.
        talentNo = getIntent().getStringExtra("talentNo");
        helpDetail = (HelpDetailResponse.HelpDetail) getIntent().getSerializableExtra("helpData");
        talentDetail = (TalentDetailResponse.TalentDetail) getIntent().getSerializableExtra("talentData");
        isUpdate = getIntent().getBooleanExtra("type", false);

        // Views must be bound before bindData writes into them.
        clearBadgeCount();
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Callbacks are added here and removed in onPause, so responses are handled only while the
        // screen is in front.
        RequestManager.getInstance(this).addListener(talentDetailCallback);
        MultiPartClient.getInstance(this).addListener(submitCallback);

        // Runs after the listener above is added, so the reply is not missed.
        if (pendingLoad && !TextUtils.isEmpty(talentNo)) {
            pendingLoad = false;
            requestTalentDetail();
        }
    }

    @Override
    protected void onPause() {
        RequestManager.getInstance(this).removeListener(talentDetailCallback);
        MultiPartClient.getInstance(this).removeListener(submitCallback);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // locationManager is set only once requestLocation has run, hence the null check. Removing
        // the timeout message keeps the handler from showing a dialog after the screen is gone.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        handler.removeMessages(1009);

        super.onDestroy();
    }

    /**
     * Finds and wires every view on the form: the action bar title and back button, typefaces,
     * spinners, image strip, price section, tax radios and submit button.
     */
    private void clearBadgeCount() {
        View includeLayout = findViewById(R.id.volunteer_register_include);

        // Stored in the titleText field, which bindData later changes for updates; the local
        // titleText further down only shadows it inside this method.
        titleText = (TextView) includeLayout.findViewById(R.id.include_actionbar_title);
        titleText.setText(R.string.volunteer_info);
        titleText.setTypeface(CommonUtils.getAppTypeface(this));

        ImageView backBtn = (ImageView) includeLayout.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(clickListener);

        scrollView = (ScrollView) findViewById(R.id.volunteer_register_scroll_view);

        registerLayout = (LinearLayout) findViewById(R.id.volunteer_register_layout);
        registerLayout.setOnClickListener(clickListener);

        TextView categoryText = (TextView) findViewById(R.id.volunteer_register_category_text);
        categoryText.setTypeface(CommonUtils.getAppTypeface(this));

        firstSpinner = (BetterSpinner) findViewById(R.id.volunteer_register_first_spinner);
        // The category spinners get adapters with no items here, so they only show the text set by
        // bindData or by the detail callback.
        firstSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line));

        secondSpinner = (BetterSpinner) findViewById(R.id.volunteer_register_second_spinner);
        secondSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line));

        TextView locationText = (TextView) findViewById(R.id.volunteer_register_location_text);
        locationText.setTypeface(CommonUtils.getAppTypeface(this));

        basicAddressEdit = (EditText) findViewById(R.id.volunteer_register_location_basic_text);

        ImageView locationBtn = (ImageView) findViewById(R.id.volunteer_register_location_btn);
        locationBtn.setOnClickListener(clickListener);

        detailAddressEdit = (EditText) findViewById(R.id.volunteer_register_location_detail_text);

        TextView titleText = (TextView) findViewById(R.id.volunteer_register_title);
        titleText.setTypeface(CommonUtils.getAppTypeface(this));

        titleEdit = (EditText) findViewById(R.id.volunteer_register_title_edit);

        TextView contentText = (TextView) findViewById(R.id.volunteer_register_content_text);
        contentText.setTypeface(CommonUtils.getAppTypeface(this));

        contentEdit = (EditText) findViewById(R.id.volunteer_register_content_edit);

        TextView imageText = (TextView) findViewById(R.id.volunteer_register_image_text);
        imageText.setTypeface(CommonUtils.getAppTypeface(this));

        RelativeLayout imageBtn = (RelativeLayout) findViewById(R.id.volunteer_register_image_btn);
        imageBtn.setOnClickListener(clickListener);

        RecyclerView imageRecycler = (RecyclerView) findViewById(R.id.volunteer_register_image_recycler);
        imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built over imageItems itself, so every change to that list is followed by
        // notifyDataSetChanged.
        imageAdapter = new DragImageAdapter(this, imageItems);
        imageAdapter.setClickListener(imageDeleteListener);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.addItemDecoration(new SpacingDecoration(CommonUtils.dpToPx(this, 6)));

        // Dragging reorders the shared list, and submitForm reads image positions from that order.
        ItemTouchCallback callback = new ItemTouchCallback(imageAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(imageRecycler);

        TextView priceText = (TextView) findViewById(R.id.volunteer_register_price_text);
        priceText.setTypeface(CommonUtils.getAppTypeface(this));

        priceLayout = (LinearLayout) findViewById(R.id.volunteer_register_price_layout);
        // Hidden until a talent with price plans is loaded.
        priceLayout.setVisibility(View.GONE);

        priceSpinner = (BetterSpinner) findViewById(R.id.volunteer_register_price_spinner);
        priceNameAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        priceSpinner.setAdapter(priceNameAdapter);
        priceSpinner.setOnItemClickListener(priceItemClickListener);

        priceNameEdit = (EditText) findViewById(R.id.volunteer_register_price_name_edit);
        paymentEdit = (EditText) findViewById(R.id.volunteer_register_price_payment_edit);
        priceContentEdit = (EditText) findViewById(R.id.volunteer_register_price_content_edit);
        workDayEdit = (EditText) findViewById(R.id.volunteer_register_price_work_edit);

        TextView taxText = (TextView) findViewById(R.id.volunteer_register_tax);
        taxText.setTypeface(CommonUtils.getAppTypeface(this));

        taxRadioGroup = (RadioGroup) findViewById(R.id.volunteer_register_radio_group);
        // Keeps taxBillType in step with the checked button.
        taxRadioGroup.setOnCheckedChangeListener(taxCheckedListener);
        firstRadio = (RadioButton) findViewById(R.id.volunteer_register_radio_first_btn);
        secondRadio = (RadioButton) findViewById(R.id.volunteer_register_radio_second_btn);

        TextView refundText = (TextView) findViewById(R.id.volunteer_register_as_text);
        refundText.setTypeface(CommonUtils.getAppTypeface(this));

        refundEdit = (EditText) findViewById(R.id.volunteer_register_as_edit);

        TextView tagText = (TextView) findViewById(R.id.volunteer_register_tag_text);
        tagText.setTypeface(CommonUtils.getAppTypeface(this));

        tagEdit = (EditText) findViewById(R.id.volunteer_register_tag_edit);

        inputButton = (Button) findViewById(R.id.volunteer_register_input_btn);
        inputButton.setOnClickListener(clickListener);
        inputButton.setTypeface(CommonUtils.getAppTypeface(this));
    }

    /**
     *  의뢰에 의한 등록, 업데이트 화면 데이터 바인딩
     */
    private void bindData() {
        // A passed talent detail comes first. Fields are filled from it, including the flat price
        // fields rather than the TalentPrices list, and the submit button reads as update.
        if (talentDetail != null) {
            titleText.setText(getString(R.string.help_volunteer_info_update));

            firstSpinner.setText(talentDetail.cate1Name);
            firstCategoryNo = talentDetail.cateNo1;

            secondSpinner.setText(talentDetail.cate2Name);
            secondCategoryNo = talentDetail.cateNo2;

            geoAddress.newAddress = talentDetail.addressNew;
            geoAddress.oldAddress = talentDetail.addressOld;
            basicAddressEdit.setText(talentDetail.addressNew);

            detailAddressEdit.setText(talentDetail.addressAdd);
            latLng = talentDetail.latLng;

            titleEdit.setText(talentDetail.subject);
            contentEdit.setText(talentDetail.contents);

            for (int i = 0; i < talentDetail.TalentImgs.size(); i++) {
                MediaItem imageItem = new MediaItem();
                imageItem.extraOne = talentDetail.memNo;
                imageItem.extraTwo = talentDetail.TalentImgs.get(i).imgNo;
                imageItem.extraThree = talentDetail.TalentImgs.get(i).fileName_thumb;
                imageItem.extraFour = talentDetail.TalentImgs.get(i).isStandby;
                imageItem.hidden = true;
                imageItems.add(imageItem);
                existingImages.add(imageItem);
            }
            imageAdapter.notifyDataSetChanged();

            priceNameEdit.setText(talentDetail.priceName);
            paymentEdit.setText(talentDetail.price);
            priceContentEdit.setText(talentDetail.priceCont);
            workDayEdit.setText(talentDetail.workDay);

            taxRadioGroup.clearCheck();
            if (talentDetail.isTaxBill.equals("1")) {
                taxBillType = 1;
                taxRadioGroup.check(R.id.volunteer_register_radio_first_btn);
            } else {
                taxBillType = 0;
                taxRadioGroup.check(R.id.volunteer_register_radio_second_btn);
            }

            refundEdit.setText(talentDetail.asRefund);
            tagEdit.setText(talentDetail.tags);

            inputButton.setText(R.string.update);

        } else if (TextUtils.isEmpty(talentNo)) {
            // New application from a help request: categories and price are copied from it,
            // location is taken live, and the title and body are built from templates.
            firstSpinner.setText(helpDetail.cate1Name);
            firstCategoryNo = helpDetail.cateNo1;

            secondSpinner.setText(helpDetail.cate2Name);
            secondCategoryNo = helpDetail.cateNo2;

            requestLocation();

            titleEdit.setText(String.format(getString(R.string.volunteer_service_msg),
                    AppPreferences.loadLoginBasic(this).nickName));

            // Body layout: the volunteer list heading, blank lines, a divider, the help list
            // heading, and then the help request's own contents.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(R.string.star_volunteer_list)).append("\n");
            stringBuilder.append("\n\n\n").append(getString(R.string.differentiate_line));
            stringBuilder.append("\n").append(getString(R.string.star_volunteer_help_list));
            stringBuilder.append("\n").append(helpDetail.contents);

            contentEdit.setText(stringBuilder);
            priceNameEdit.setText(getString(R.string.request_price));
            paymentEdit.setText(helpDetail.price);
            workDayEdit.setText(getString(R.string.request_price_match_msg));

            priceContentEdit.setText(getString(R.string.request_time_match_msg));
        }

        Logger.logInfo(logTag, 0, "memType : " + AppPreferences.loadConfirm(this).memType);
        // For memType "P" the tax choice is locked at whatever value bindData set, which defaults
        // to 1.
        if (AppPreferences.loadConfirm(this).memType.equals("P")) {
            firstRadio.setEnabled(false);
            secondRadio.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by the request codes used to launch the location picker (2000), the image
        // picker (2002) and the finish screen (2004).
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_OK) {
                    GeoCoderItem selectedAddress = (GeoCoderItem) data.getSerializableExtra("address");
                    geoAddress.newAddress = selectedAddress.newAddress;
                    geoAddress.oldAddress = selectedAddress.oldAddress;
                    basicAddressEdit.setText(geoAddress.newAddress);

                    latLng = data.getStringExtra("latLng");
                }
                break;

            case 2002:
                if (resultCode == RESULT_OK) {
                    // The picker returns the full selection. Items still flagged pending were kept
                    // from earlier picks and go to removeList; unflagged ones are new and go to
                    // addList.
                    ArrayList<MediaItem> imagePathItems = (ArrayList<MediaItem>) data.getSerializableExtra("picker");
                    ArrayList<MediaItem> removeList = new ArrayList<>();
                    ArrayList<MediaItem> addList = new ArrayList<>();
                    boolean isReallyRemove = true;

                    if (imagePathItems.size() > 0) {
                        for (int i = 0; i < imagePathItems.size(); i++) {
                            if (imagePathItems.get(i).pending)
                                removeList.add(imagePathItems.get(i));
                            else
                                addList.add(imagePathItems.get(i));
                        }
                    }

                    // Local entries whose path is not in removeList were unselected in the picker
                    // and are dropped, while server entries have no path and are kept. For
                    // example, with earlier picks A and B, and the picker returning A pending and
                    // a new C: A stays, B is removed and C is appended. With an empty removeList
                    // every local entry is dropped.
                    for (MediaItem item : imageItems) {
                        isReallyRemove = true;

                        for (int i = 0; i < removeList.size(); i++) {
                            if (TextUtils.isEmpty(item.path))
                                continue;

                            if (item.path.equals(removeList.get(i).path)) {
                                isReallyRemove = false;
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(item.path) && isReallyRemove)
                            imageItems.remove(item);
                    }

                    // Each new pick gets a fresh item carrying only the path, so hidden is false
                    // and it is treated as local.
                    for (int i = 0; i < addList.size(); i++) {
                        MediaItem item = new MediaItem();
                        item.path = addList.get(i).path;
                        imageItems.add(item);
                    }

                    // The picker's list becomes the source for the next picker launch and for the
                    // lookups in submitForm.
                    pickedImages.clear();
                    pickedImages.addAll(imagePathItems);
                    imageAdapter.notifyDataSetChanged();
                }
                break;

            case 2004:
                // Passes the finish screen's "finish" value up to the caller and closes this
                // screen.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("finish", data.getStringExtra("finish"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first empty or invalid one with a warning. It
     * then builds and sends the multipart request, and the reply arrives in submitCallback.
     */
    private void submitForm() {
        if (TextUtils.isEmpty(basicAddressEdit.getText().toString())) {
            ShowDialog.showWarningDialog(this, getString(R.string.location_info_input_msg));
            return;
        }

        if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            ShowDialog.showWarningDialog(this, getString(R.string.title_input_msg));
            return;
        }

        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            ShowDialog.showWarningDialog(this, getString(R.string.content_input_msg));
            return;
        }

        // The price section needs a name, an amount and a work day; the price description is not
        // checked.
        if (TextUtils.isEmpty(priceNameEdit.getText().toString()) ||
                TextUtils.isEmpty(paymentEdit.getText().toString()) ||
                TextUtils.isEmpty(workDayEdit.getText().toString())) {
            ShowDialog.showWarningDialog(this, getString(R.string.price_input_msg));
            return;
        }

        // Amounts under 5000 are refused unless typed exactly as "00000": "3000" warns, "00000"
        // passes and "0" warns.
        if (Integer.parseInt(paymentEdit.getText().toString()) < 5000 &&
                !paymentEdit.getText().toString().equals("00000")) {
            ShowDialog.showWarningDialog(this, getString(R.string.min_payment_msg));
            return;
        }

        if (TextUtils.isEmpty(refundEdit.getText().toString())) {
            ShowDialog.showWarningDialog(this, getString(R.string.as_input_msg));
            return;
        }

        ShowDialog.showProgressbar(this);
        // Cleared each time so a retried submit does not append to the previous order string.
        imageOrder.setLength(0);

        if (!isUpdate) {
            BaseRequest request = new BaseRequest();
            request.type = "POST";
            // A new application is posted to the help request's number.
            request.url = String.format("api/Apply/%s", helpDetail.helpReqNo);

            VolunteerRequest requestData = new VolunteerRequest();
            requestData.cateNo1 = firstCategoryNo;
            requestData.cateNo2 = secondCategoryNo;
            requestData.addressOld = geoAddress.oldAddress;
            requestData.addressNew = basicAddressEdit.getText().toString();
            requestData.addressAdd = detailAddressEdit.getText().toString();
            requestData.latLng = latLng;
            requestData.subject = titleEdit.getText().toString();
            requestData.contents = contentEdit.getText().toString();
            requestData.price = paymentEdit.getText().toString();
            requestData.priceCont = priceContentEdit.getText().toString();
            requestData.workDay = workDayEdit.getText().toString();
            requestData.isTaxBill = String.valueOf(taxBillType);
            requestData.asRefund = refundEdit.getText().toString();
            requestData.tags = tagEdit.getText().toString();

            // Walks the images in display order. A local entry is sent as a file with sequence
            // File_i, its path and type taken from pickedImages. A server entry adds
            // imgNo:i:isStandby to imageOrder. For example, [server 12 with standby s, local X]
            // gives imageOrder "12:0:s" and file X with sequence File_1.
            ArrayList<VolunteerRequest.Gallery> galleryList = new ArrayList<>();
            if (imageItems.size() > 0) {
                for (int i = 0; i < imageItems.size(); i++) {
                    MediaItem imageItem = imageItems.get(i);
                    if (!imageItem.hidden) {
                        for (int j = 0; j < pickedImages.size(); j++) {
                            if (imageItem.path.equals(pickedImages.get(j).path)) {
                                VolunteerRequest.Gallery imageData = new VolunteerRequest.Gallery();
                                imageData.path = pickedImages.get(j).path;
                                imageData.type = pickedImages.get(j).type;
                                imageData.sequence = "File_" + i;
                                galleryList.add(imageData);
                                break;
                            }
                        }

                    } else {
                        if (imageOrder.toString().length() > 0)
                            imageOrder.append(",");

                        imageOrder.append(imageItem.extraTwo).append(":").append(i).append(":").append(imageItem.extraFour);
                    }
                }
            }

            requestData.TalentImgs = imageOrder.toString();
            requestData.gallery = galleryList;
            // TalentImgs carries the server image order, and saveAsTalent is sent as "0".
            requestData.saveAsTalent = "0";

            MultiPartClient.getInstance(this).execute2(request, requestData);

        } else {
            BaseRequest request = new BaseRequest();
            request.type = "PUT";
            // An update is put to the talent's number and, unlike the POST, also sends priceName.
            request.url = String.format("api/Apply/%s", talentDetail.talentNo);

            VolunteerUpdateRequest requestData = new VolunteerUpdateRequest();
            requestData.cateNo1 = firstCategoryNo;
            requestData.cateNo2 = secondCategoryNo;
            requestData.addressOld = geoAddress.oldAddress;
            requestData.addressNew = basicAddressEdit.getText().toString();
            requestData.addressAdd = detailAddressEdit.getText().toString();
            requestData.latLng = latLng;
            requestData.subject = titleEdit.getText().toString();
            requestData.contents = contentEdit.getText().toString();
            requestData.priceName = priceNameEdit.getText().toString();
            requestData.price = paymentEdit.getText().toString();
            requestData.priceCont = priceContentEdit.getText().toString();
            requestData.workDay = workDayEdit.getText().toString();
            requestData.isTaxBill = String.valueOf(taxBillType);
            requestData.asRefund = refundEdit.getText().toString();
            requestData.tags = tagEdit.getText().toString();

            ArrayList<VolunteerUpdateRequest.TalentGallery> pathList = new ArrayList<>();
            if (imageItems.size() > 0) {
                for (int i = 0; i < imageItems.size(); i++) {
                    MediaItem imageItem = imageItems.get(i);
                    if (!imageItem.hidden) {
                        for (int j = 0; j < pickedImages.size(); j++) {
                            if (imageItem.path.equals(pickedImages.get(j).path)) {
                                VolunteerUpdateRequest.TalentGallery imageData = new VolunteerUpdateRequest.TalentGallery();
                                imageData.path = pickedImages.get(j).path;
                                imageData.type = pickedImages.get(j).type;
                                imageData.sequence = "File_" + i;
                                pathList.add(imageData);
                                break;
                            }
                        }

                    } else {
                        if (imageOrder.toString().length() > 0)
                            imageOrder.append(",");

                        imageOrder.append(imageItem.extraTwo).append(":").append(i).append(":").append(imageItem.extraFour);
                    }
                }
            }

            // Same image walk as the POST; here the order is sent as RearrangedImgs and the
            // accumulated deletions as DeletedTalentImgNos.
            requestData.gallery = pathList;
            requestData.RearrangedImgs = imageOrder.toString();
            requestData.DeletedTalentImgNos = deletedImages.toString();

            MultiPartClient.getInstance(this).execute2(request, requestData);
        }
    }

    /**
     * cmd is the key that talentDetailCallback matches through X_HERO; the spinner shown here is
     * closed in that callback.
     */
    private void requestTalentDetail() {
        ShowDialog.showProgressbar(this);

        BaseRequest request = new BaseRequest();
        request.type = "GET";
        request.url = String.format("api/Talent/%s", talentNo);
        request.cmd = "api/Talent/%s";
        RequestManager.getInstance(this).sendRequest(request);
    }

    /**
     * Needs GPS enabled, or it shows the GPS dialog, and a granted fine or coarse location
     * permission, or it returns with no message.
     */
    private void requestLocation() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // GPS가 켜져 있는 지 확인합니다.
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnabled) {
            ShowDialog.showGPSDialog(this);
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ShowDialog.showProgressbar(this);

        // Ten-second timeout, cancelled by the first usable fix in locationListener or by
        // onDestroy.
        handler.sendEmptyMessageDelayed(1009, 10000L);

        // 수동으로 위치 구하기
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        // Together with the network provider above, GPS reports with zero minimum time and
        // distance, so whichever gives a usable fix first fills the address.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    /**
     * Back always reports cancel to the caller, so only the finish-screen path returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
