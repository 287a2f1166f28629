/*
 * Lets a member write a new talent post or edit an existing one, then sends it as a multipart POST
 * or PUT and shows a completion screen. A guide panel comes first until the user has tapped Next
 * once, after which the form opens directly. Category spinners read from the local category
 * database, the address comes back from a location screen, and images come back from a media
 * picker and are merged into one ordered strip that mixes server images with local files. Deleted
 * server prices and images are collected as comma-separated strings during editing and sent with
 * the update. The server's answer comes back through a listener registered for the screen's whole
 * life.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.pm5.townhero.adapter.TalentPriceAdapter;
import com.pm5.townhero.callback.ItemTouchCallback;
import com.pm5.townhero.callback.SpacingDecoration;
import com.pm5.townhero.custom.CustomListView;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.model.internal.CategoryItem;
import com.pm5.townhero.model.internal.FinishItem;
import com.pm5.townhero.model.internal.GeoCoderItem;
import com.pm5.townhero.model.internal.TalentInputPrice;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.TalentAddRequest;
import com.pm5.townhero.model.request.TalentUpdateRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.TalentDetailResponse;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.picker.PickerActivity;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Request codes used with startActivityForResult: 2000 for the location screen, 2002 for the media
 * picker and 2004 for the completion screen; onActivityResult switches on the same numbers.
 */
public class TalentInputActivity extends BaseActivity {
    private String logTag = getClass().getSimpleName();

    /**
     * Null means a new post and non-null means edit mode; this choice decides the title and button
     * labels, the image check in submit, POST versus PUT, and the completion texts.
     */
    private TalentDetailResponse.TalentDetail talentDetail;

    private TextView titleText;
    private ScrollView scrollView;
    private LinearLayout guideLayout, writeLayout;
    private BetterSpinner firstSpinner, secondSpinner;
    /**
     * Set only by a spinner item click or by the number match in bindData, and sent as cateNo1 and
     * cateNo2; they stay null if bindData finds no matching number.
     */
    private String firstCateNo, secondCateNo;
    /**
     * Must hold the same entries as secondCategories in the same order, because a click position
     * in the second spinner is used as an index into secondCategories.
     */
    private ArrayAdapter<String> secondAdapter;
    private TextView basicAddressText;
    private EditText detailAddressEdit;
    /**
     * Not typed by the user; it comes only from the location screen's result or from the post
     * being edited, as does latLng.
     */
    private String oldAddress;
    private String latLng;
    private EditText titleEdit, contentEdit;
    private DragImageAdapter imageAdapter;
    private EditText priceNameEdit, paymentEdit, priceContentEdit, workEdit;
    /**
     * Holds only the extra price options; the first option always lives in the four edit fields
     * above. Up to four extras are allowed, so five options in total.
     */
    private ArrayList<TalentInputPrice> prices = new ArrayList<>();
    private TalentPriceAdapter priceAdapter;
    private CustomListView priceListView;
    private RadioGroup taxGroup;
    private RadioButton taxFirstBtn, taxSecondBtn;
    private EditText asRefundEdit, tagEdit;
    private Button submitBtn;

    /**
     * Filled once by loadFirstCategories, so position i in the first spinner is
     * firstCategories.get(i).
     */
    private ArrayList<CategoryItem> firstCategories = new ArrayList<>();
    private ArrayList<CategoryItem> secondCategories = new ArrayList<>();
    /**
     * What the image strip shows, in display order: server images (hidden set to true) and local
     * picks (with a path). A copy-on-write list lets the loops below remove entries while
     * iterating without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<MediaItem> imageItems = new CopyOnWriteArrayList<>();
    /**
     * Server images not yet deleted; its size caps how many files the picker may return.
     */
    private ArrayList<MediaItem> existingImages = new ArrayList<>();

    /**
     * The list last returned by the picker, pending flags included; it is sent back to the picker
     * on the next launch and is searched by path on submit to get each local file's path and type.
     */
    private ArrayList<MediaItem> pickedImages = new ArrayList<>();

    /**
     * 1 when the first tax radio button is checked and 0 for the second; sent as isTaxBill.
     */
    private int taxBillType = 0;

    /**
     * Entries of the form priceNo:isStandby joined by commas, for example "31:0,32:1". It grows
     * for the screen's whole life and is never reset, so every deletion made before a retried
     * submit is still sent.
     */
    private StringBuilder deletedPriceNos = new StringBuilder();
    /**
     * Rebuilt from scratch on each submit, so a second attempt does not repeat entries.
     */
    private StringBuilder rearrangedImgs = new StringBuilder();
    /**
     * Entries of the form imgNo:isStandby joined by commas, gathered as the user deletes server
     * images.
     */
    private StringBuilder deletedImgNos = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_talent_register);

        // The caller passes the post to edit under the "update" key; without it the screen creates
        // a new post.
        talentDetail = (TalentDetailResponse.TalentDetail) getIntent().getSerializableExtra("update");

        // initView must run first: bindData writes into the views it finds, and the first category
        // match in bindData depends on firstCategories, which initView fills.
        initView();
        bindData();

        // The listener stays until the screen is destroyed, so a submit's answer that arrives
        // while the user is away is still handled.
        MultiPartClient.getInstance(this).addListener(responseListener);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate, so no answer is delivered to a destroyed
        // screen.
        MultiPartClient.getInstance(this).removeListener(responseListener);

        super.onDestroy();
    }

    /**
     * Finds each view, sets the app typeface on labels, and wires the shared listeners. It starts
     * with the guide shown and the form hidden; bindData may swap them.
     */
    private void initView() {
        View includeView = findViewById(R.id.talent_register_include);
        titleText = (TextView) includeView.findViewById(R.id.include_actionbar_title);
        titleText.setTypeface(CommonUtils.getAppTypeface((Context) this));
        titleText.setText(getString(R.string.talent_register));

        ImageView backBtn = (ImageView) includeView.findViewById(R.id.include_actionbar_right_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(clickListener);

        scrollView = (ScrollView) findViewById(R.id.talent_add_scroll_view);

        guideLayout = (LinearLayout) findViewById(R.id.talent_input_guide_layout);
        guideLayout.setVisibility(View.VISIBLE);
        Button nextBtn = (Button) findViewById(R.id.talent_input_next);
        nextBtn.setTypeface(CommonUtils.getAppTypeface((Context) this));
        nextBtn.setOnClickListener(clickListener);

        writeLayout = (LinearLayout) findViewById(R.id.talent_input_write_layout);
        writeLayout.setOnClickListener(clickListener);
        writeLayout.setVisibility(View.GONE);

        TextView categoryText = (TextView) findViewById(R.id.talent_add_category_text);
        categoryText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        firstSpinner = (BetterSpinner) findViewById(R.id.talent_add_first_spinner);
        // loadFirstCategories also fills firstCategories, which keeps spinner positions and list
        // indexes aligned.
        ArrayAdapter<String> firstAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, loadFirstCategories());
        firstSpinner.setAdapter(firstAdapter);
        firstSpinner.setOnItemClickListener(firstSpinnerItemListener);

        secondSpinner = (BetterSpinner) findViewById(R.id.talent_add_second_spinner);
        // Starts empty; it is filled when a first category is chosen, or by bindData in edit mode.
        secondAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line);
        secondSpinner.setAdapter(secondAdapter);
        // This click listener only shows a warning when no first category has been chosen yet.
        secondSpinner.setOnClickListener(secondSpinnerClickListener);
        secondSpinner.setOnItemClickListener(secondSpinnerItemListener);

        TextView locationText = (TextView) findViewById(R.id.talent_add_location_text);
        locationText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        basicAddressText = (TextView) findViewById(R.id.talent_add_location_basic_text);

        ImageView locationBtn = (ImageView) findViewById(R.id.talent_add_location_btn);
        locationBtn.setOnClickListener(clickListener);

        detailAddressEdit = (EditText) findViewById(R.id.talent_add_location_detail_text);

        TextView titleText = (TextView) findViewById(R.id.talent_add_title);
        titleText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        titleEdit = (EditText) findViewById(R.id.talent_add_title_edit);

        TextView contentText = (TextView) findViewById(R.id.talent_add_content_text);
        contentText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        contentEdit = (EditText) findViewById(R.id.talent_add_content_edit);

        TextView imageText = (TextView) findViewById(R.id.talent_add_image_text);
        imageText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        RelativeLayout imageBtn = (RelativeLayout) findViewById(R.id.talent_add_image_btn);
        imageBtn.setOnClickListener(clickListener);

        RecyclerView imageRecycler = (RecyclerView) findViewById(R.id.talent_add_image_recycler);
        imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The adapter is given the same imageItems list, so each change made here to that list is
        // followed by notifyDataSetChanged.
        imageAdapter = new DragImageAdapter(this, imageItems);
        imageAdapter.setClickListener(imageDeleteListener);
        imageRecycler.setAdapter(imageAdapter);

        SpacingDecoration decoration = new SpacingDecoration(CommonUtils.dpToPx(this, 6));
        imageRecycler.addItemDecoration(decoration);

        // Dragging through this helper lets the user reorder the strip; submit reads imageItems in
        // whatever order it holds at that moment.
        ItemTouchCallback touchCallback = new ItemTouchCallback(imageAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(imageRecycler);

        TextView priceText = (TextView) findViewById(R.id.talent_add_price_text);
        priceText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        priceNameEdit = (EditText) findViewById(R.id.talent_add_price_name_edit);
        paymentEdit = (EditText) findViewById(R.id.talent_add_price_payment_edit);
        priceContentEdit = (EditText) findViewById(R.id.talent_add_price_content_edit);
        workEdit = (EditText) findViewById(R.id.talent_add_price_work_edit);

        priceListView = (CustomListView) findViewById(R.id.talent_add_price_list_view);
        priceListView.setExpanded(true);

        // The adapter shares the prices list, so adding or removing here and then notifying
        // updates the rows.
        priceAdapter = new TalentPriceAdapter(this, prices);
        priceAdapter.setClickListener(priceDeleteListener);
        priceListView.setAdapter(priceAdapter);

        Button priceBtn = (Button) findViewById(R.id.talent_add_price_btn);
        priceBtn.setOnClickListener(clickListener);
        priceBtn.setTypeface(CommonUtils.getAppTypeface((Context) this));

        TextView taxText = (TextView) findViewById(R.id.talent_add_tax);
        taxText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        taxGroup = (RadioGroup) findViewById(R.id.talent_add_radio_group);
        taxGroup.setOnCheckedChangeListener(taxChangeListener);

        taxFirstBtn = (RadioButton) findViewById(R.id.talent_add_radio_first_btn);
        taxSecondBtn = (RadioButton) findViewById(R.id.talent_add_radio_second_btn);

        TextView asRefundText = (TextView) findViewById(R.id.talent_add_as_text);
        asRefundText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        asRefundEdit = (EditText) findViewById(R.id.talent_add_as_edit);

        TextView tagText = (TextView) findViewById(R.id.talent_add_tag_text);
        tagText.setTypeface(CommonUtils.getAppTypeface((Context) this));

        tagEdit = (EditText) findViewById(R.id.talent_add_tag_edit);

        submitBtn = (Button) findViewById(R.id.talent_input_btn);
        submitBtn.setOnClickListener(clickListener);
        submitBtn.setTypeface(CommonUtils.getAppTypeface((Context) this));
    }

    /**
     * Picks guide or form, and in edit mode copies every field of the post into the form and
     * lists. The member-type check at the end runs in both modes.
     */
    private void bindData() {

        // 처음 게시물 등록 시 가이드 화면 노출
        if (AppPreferences.loadSupernaturalPowersLook(this)) {
            guideLayout.setVisibility(View.GONE);
            writeLayout.setVisibility(View.VISIBLE);
        }

        if (talentDetail != null) {
            titleText.setText(R.string.supernatural_powers_update);
            guideLayout.setVisibility(View.GONE);
            writeLayout.setVisibility(View.VISIBLE);

            // Setting the text does not fire the item listener, so firstCateNo has to be found by
            // matching the stored number.
            firstSpinner.setText(talentDetail.cate1Name);
            for (int i = 0; i < firstCategories.size(); i++) {
                if (firstCategories.get(i).cate1No.equals(talentDetail.cateNo1)) {
                    firstCateNo = firstCategories.get(i).cate1No;
                    break;
                }
            }

            // cateNo1 is parsed to an int for the sub-category lookup; the call also refills
            // secondCategories, which the loop below searches for cateNo2.
            secondAdapter.addAll(loadSecondCategories(Integer.parseInt(talentDetail.cateNo1)));
            secondAdapter.notifyDataSetChanged();

            secondSpinner.setText(talentDetail.cate2Name);
            for (int i = 0; i < secondCategories.size(); i++) {
                if (secondCategories.get(i).cate2No.equals(talentDetail.cateNo2)) {
                    secondCateNo = secondCategories.get(i).cate2No;
                    break;
                }
            }

            oldAddress = talentDetail.addressOld;
            basicAddressText.setText(talentDetail.addressNew);
            detailAddressEdit.setText(talentDetail.addressAdd);

            latLng = talentDetail.latLng;

            titleEdit.setText(talentDetail.subject);
            contentEdit.setText(talentDetail.contents);

            // Each server image becomes a MediaItem with hidden set to true: extraTwo holds the
            // image number, extraThree the thumbnail name and extraFour the standby flag. The same
            // object goes into both lists, so the delete handler can pass the object it gets from
            // the view to existingImages.remove.
            for (int i = 0; i < talentDetail.TalentImgs.size(); i++) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.extraOne = talentDetail.memNo;
                mediaItem.extraTwo = talentDetail.TalentImgs.get(i).imgNo;
                mediaItem.extraThree = talentDetail.TalentImgs.get(i).fileName_thumb;
                mediaItem.extraFour = talentDetail.TalentImgs.get(i).isStandby;
                mediaItem.hidden = true;

                imageItems.add(mediaItem);
                existingImages.add(mediaItem);
            }

            // Index 0 fills the fixed edit fields and the rest become rows flagged isServer. With
            // three server prices, for example, the first goes into the fields and the other two
            // into prices.
            for (int i = 0; i < talentDetail.TalentPrices.size(); i++) {

                if (i == 0) {
                    priceNameEdit.setText(talentDetail.TalentPrices.get(i).priceName);
                    paymentEdit.setText(talentDetail.TalentPrices.get(i).price);
                    priceContentEdit.setText(talentDetail.TalentPrices.get(i).priceCont);
                    workEdit.setText(talentDetail.TalentPrices.get(i).workDay);
                } else {
                    TalentInputPrice item = new TalentInputPrice();
                    item.number = talentDetail.TalentPrices.get(i).priceNo;
                    item.name = talentDetail.TalentPrices.get(i).priceName;
                    item.payment = talentDetail.TalentPrices.get(i).price;
                    item.content = talentDetail.TalentPrices.get(i).priceCont;
                    item.work = talentDetail.TalentPrices.get(i).workDay;
                    item.isStandby = talentDetail.TalentPrices.get(i).isStandby;
                    item.isServer = true;

                    prices.add(item);
                }
            }

            priceAdapter.notifyDataSetChanged();

            // Checking a button fires taxChangeListener, which sets taxBillType to the same value
            // as the line before it.
            taxGroup.clearCheck();
            if (talentDetail.isTaxBill.equals("1")) {
                taxBillType = 1;
                taxGroup.check(R.id.talent_add_radio_first_btn);
            } else {
                taxBillType = 0;
                taxGroup.check(R.id.talent_add_radio_second_btn);
            }

            asRefundEdit.setText(talentDetail.asRefund);
            tagEdit.setText(talentDetail.tags);

            submitBtn.setText(R.string.update);
        }

        Logger.logInfo(logTag, 0, "memType : " + AppPreferences.loadConfirm(this).memType);
        // For memType "P" both tax buttons are disabled, so taxBillType keeps its current value, 0
        // for a new post.
        if (AppPreferences.loadConfirm(this).memType.equals("P")) {
            taxFirstBtn.setEnabled(false);
            taxSecondBtn.setEnabled(false);
        }
    }

    /**
     * Clears the second spinner text, reloads its list for the chosen parent and records that
     * parent's number; arg2 indexes firstCategories.
     */
    private AdapterView.OnItemClickListener firstSpinnerItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Logger.logInfo(logTag, 0, "mFirstSpinnerItemClickListener " + arg2);
            secondSpinner.setText("");
            secondAdapter.clear();
            secondAdapter.addAll(loadSecondCategories(Integer.parseInt(firstCategories.get(arg2).cate1No)));
            secondAdapter.notifyDataSetChanged();
            firstCateNo = firstCategories.get(arg2).cate1No;
        }
    };

    private View.OnClickListener secondSpinnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(firstSpinner.getText().toString())) {
                ShowDialog.showWarningDialog(TalentInputActivity.this, "1차 카테고리를 선택해주세요.");
            }
        }
    };

    /**
     * arg2 is valid for secondCategories because secondAdapter was filled from the same reload.
     */
    private AdapterView.OnItemClickListener secondSpinnerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Logger.logInfo(logTag, 0, "mSecondSpinnerItemClickListener " + arg2);
            secondCateNo = secondCategories.get(arg2).cate2No;
            Logger.logInfo(logTag, 0, "mSecondSpinnerItemClickListener " + secondCategories.get(arg2).cate2No);
        }
    };

    /**
     * Reads the row's tag as its index in prices. Rows that came from the server are also recorded
     * for deletion; new rows are simply dropped.
     */
    private View.OnClickListener priceDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            TalentInputPrice item = prices.get(position);

            if (item.isServer) {
                if (deletedPriceNos.toString().length() > 0) {
                    deletedPriceNos.append(",");
                }
                // For a server price number 31 with standby flag 0, this appends "31:0", preceded
                // by a comma if there are earlier entries.
                deletedPriceNos.append(item.number).append(":").append(item.isStandby);
            }
            prices.remove(item);
            priceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The view's tag holds the MediaItem itself.
     */
    private View.OnClickListener imageDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MediaItem item = (MediaItem) v.getTag();

            // A local pick is removed from pickedImages by path, so it is not offered or uploaded
            // again; a server image is recorded for deletion instead and no longer counts against
            // the picker's limit.
            if (!item.hidden) {
                for (int i = 0; i < pickedImages.size(); i++) {
                    if (item.path.equals(pickedImages.get(i).path)) {
                        pickedImages.remove(i);
                        break;
                    }
                }
            } else {
                if (deletedImgNos.toString().length() > 0) {
                    deletedImgNos.append(",");
                }
                deletedImgNos.append(item.extraTwo).append(":").append(item.extraFour);

                existingImages.remove(item);
            }

            // Removes the first strip entry that matches, comparing thumbnail names for server
            // images and paths for local files; entries whose compared field is empty are skipped.
            for (MediaItem mediaItem : imageItems) {
                if (item.hidden) {
                    if (!TextUtils.isEmpty(mediaItem.extraThree) && item.extraThree.equals(mediaItem.extraThree)) {
                        imageItems.remove(mediaItem);
                        break;
                    }
                } else {
                    if (!TextUtils.isEmpty(mediaItem.path) && item.path.equals(mediaItem.path)) {
                        imageItems.remove(mediaItem);
                        break;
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
                case R.id.include_actionbar_right_back_btn:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

                case R.id.talent_input_next:
                    AppPreferences.saveSupernaturalPowersLook(TalentInputActivity.this, true);
                    guideLayout.setVisibility(View.GONE);
                    writeLayout.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, 0);
                    break;

                // Every previously picked item is flagged pending before launch, and on return the
                // flag is what separates those items from new picks. The limit is 8 minus the
                // server images still kept, so 3 kept images allow 5.
                case R.id.talent_add_image_btn:
                    Intent intent = new Intent(TalentInputActivity.this, PickerActivity.class);
                    for (MediaItem item : pickedImages) {
                        item.pending = true;
                    }
                    intent.putExtra("picker", pickedImages);
                    intent.putExtra("count", 8 - existingImages.size());
                    startActivityForResult(intent, 2002);
                    break;

                case R.id.talent_add_location_btn:
                    Intent addressIntent = new Intent(TalentInputActivity.this, CurrentGpsActivity.class);
                    addressIntent.putExtra("type", 1);
                    startActivityForResult(addressIntent, 2000);
                    break;

                // Four extra rows plus the fixed first option make the five the warning mentions.
                case R.id.talent_add_price_btn:
                    if (prices.size() < 4) {
                        TalentInputPrice item = new TalentInputPrice();
                        prices.add(item);
                        priceAdapter.notifyDataSetChanged();
                    } else {
                        ShowDialog.showWarningDialog(TalentInputActivity.this, "가격 옵션은 최대 5개까지 생성 가능합니다.");
                    }
                    break;

                case R.id.talent_input_btn:
                    submit();
                    break;

                // Tapping the form's background hides the soft keyboard.
                case R.id.talent_input_write_layout:
                    CommonUtils.hideKeyboard(TalentInputActivity.this);
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener taxChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.talent_add_radio_first_btn:
                    taxBillType = 1;
                    break;

                case R.id.talent_add_radio_second_btn:
                    taxBillType = 0;
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // address chosen in CurrentGpsActivity
            case 2000:
                if (resultCode == RESULT_OK) {
                    // The new-style address is shown and the old-style one is kept for the
                    // request; latLng arrives as a separate string extra.
                    GeoCoderItem itemData = (GeoCoderItem) data.getSerializableExtra("address");
                    oldAddress = itemData.oldAddress;

                    basicAddressText.setText(itemData.newAddress);

                    latLng = data.getStringExtra("latLng");
                }
                break;

            // media chosen in PickerActivity
            case 2002:
                if (resultCode == RESULT_OK) {
                    // Items still flagged pending were picked before and kept; items without the
                    // flag are new picks.
                    ArrayList<MediaItem> pickerList = (ArrayList<MediaItem>) data.getSerializableExtra("picker");

                    ArrayList<MediaItem> pickedList = new ArrayList<>();
                    ArrayList<MediaItem> notPickedList = new ArrayList<>();

                    if (pickerList.size() > 0) {
                        for (int i = 0; i < pickerList.size(); i++) {
                            if (pickerList.get(i).pending) {
                                pickedList.add(pickerList.get(i));
                            } else {
                                notPickedList.add(pickerList.get(i));
                            }
                        }
                    }

                    // Drops local entries whose path is not among the kept picks; server entries
                    // have no path and stay. For example, if a and b were picked before and the
                    // picker returns a pending plus a new c, then b leaves the strip, c is
                    // appended, and pickedImages becomes [a, c].
                    for (MediaItem item : imageItems) {
                        boolean isContain = false;
                        for (int i = 0; i < pickedList.size(); i++) {
                            if (!TextUtils.isEmpty(item.path) && item.path.equals(pickedList.get(i).path)) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(item.path) && !isContain) {
                            imageItems.remove(item);
                        }
                    }

                    // New picks are added as fresh MediaItems carrying only the path and type, so
                    // they are never hidden.
                    for (int i = 0; i < notPickedList.size(); i++) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.path = notPickedList.get(i).path;
                        mediaItem.type = notPickedList.get(i).type;

                        imageItems.add(mediaItem);
                    }

                    // The whole returned list is kept, so the next launch shows both kept and new
                    // picks as already chosen.
                    pickedImages.clear();
                    pickedImages.addAll(pickerList);

                    imageAdapter.notifyDataSetChanged();
                }
                break;

            // returned from FinishActivity
            case 2004:
                // Passes the completion screen's "finish" value back to this screen's caller and
                // closes.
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
     * 수퍼파워 첫 카테고리
     */
    private List<String> loadFirstCategories() {
        firstCategories.addAll(CategoryDatabaseHelper.getInstance(this).getCategories());

        List<String> spinnerItems = new ArrayList<>();
        for (int i = 0; i < firstCategories.size(); i++) {
            spinnerItems.add(firstCategories.get(i).cate1Name);
        }

        return spinnerItems;
    }

    /**
     * 수퍼파워 두번째 카테고리
     */
    private List<String> loadSecondCategories(int categoryPos) {
        if (secondCategories.size() > 0) {
            secondCategories.clear();
        }

        secondCategories.addAll(CategoryDatabaseHelper.getInstance(this).getSubCategories(categoryPos));

        List<String> spinnerItems = new ArrayList<>();
        for (int i = 0; i < secondCategories.size(); i++) {
            spinnerItems.add(secondCategories.get(i).cate2Name);
        }

        return spinnerItems;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with a warning. If all pass,
     * it shows a progress dialog and sends either the create or the update request; the answer
     * arrives in responseListener.
     */
    private void submit() {
        StringBuilder tags = new StringBuilder();
        if (TextUtils.isEmpty(firstSpinner.getText().toString()) || TextUtils.isEmpty(secondSpinner.getText().toString())) {
            ShowDialog.showWarningDialog(this, "카테고리를 선택해주세요.");
        } else if (TextUtils.isEmpty(basicAddressText.getText().toString())) {
            ShowDialog.showWarningDialog(this, "위치 정보를 입력해주세요.");
        } else if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            ShowDialog.showWarningDialog(this, "제목을 입력해주세요.");
        } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            ShowDialog.showWarningDialog(this, "설명을 입력해주세요.");
        } else if (talentDetail == null && pickedImages.size() == 0) {
            ShowDialog.showWarningDialog(this, "이미지 또는 동영상을 추가해주세요.");
        } else if (talentDetail != null && imageItems.size() == 0) {
            ShowDialog.showWarningDialog(this, "이미지 또는 동영상을 추가해주세요.");
        } else if (TextUtils.isEmpty(priceNameEdit.getText().toString()) || TextUtils.isEmpty(paymentEdit.getText().toString()) || TextUtils.isEmpty(workEdit.getText().toString())) {
            ShowDialog.showWarningDialog(this, "가격 정보를 입력해주세요.");
        } else if (Integer.parseInt(paymentEdit.getText().toString()) < 5000) {
            ShowDialog.showWarningDialog(this, getString(R.string.min_payment_msg));
        } else {
            // validation
            if (prices.size() > 0) {
                boolean isAble = true;
                Logger.logInfo(logTag, 0, "size : " + prices.size());
                for (int i = 0; i < prices.size(); i++) {
                    Logger.logInfo(logTag, 0, "position : " + i);
                    TalentInputPrice item = prices.get(i);
                    if (TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.payment) || TextUtils.isEmpty(item.work)) {
                        Logger.logInfo(logTag, 0, "name : " + item.name + ", payment : " + item.payment + ", content : " + item.content + ", work : " + item.work);
                        ShowDialog.showWarningDialog(this, "가격 정보를 입력해주세요.");
                        isAble = false;
                        break;
                    } else if (Integer.parseInt(item.payment) < 5000) {
                        ShowDialog.showWarningDialog(this, getString(R.string.min_payment_msg));
                        isAble = false;
                        break;
                    }
                }
                if (!isAble) {
                    return;
                }
            }

            if (asRefundEdit.getText().toString().length() == 0) {
                ShowDialog.showWarningDialog(this, "A/S 환불을 입력해주세요.");
                return;
            }

            // Splits on single spaces and skips empty pieces from repeated spaces, so "a  b"
            // counts 2 tags and builds "a b " with a trailing space. More than 10 tags stops the
            // submit.
            if (!TextUtils.isEmpty(tagEdit.getText().toString())) {
                String[] tagName = tagEdit.getText().toString().split(" ");
                int size = 0;
                for (String name : tagName) {
                    if (!TextUtils.isEmpty(name)) {
                        size++;
                        tags.append(name).append(" ");
                    }
                }

                if (size > 10) {
                    ShowDialog.showWarningDialog(TalentInputActivity.this, "태그는 최대 10개까지 입력이 가능합니다.");
                    return;
                }
            }

            // Closed again in responseListener when the answer arrives.
            ShowDialog.showProgressbar(this);
            if (talentDetail == null) {
                BaseRequest request = new BaseRequest();
                request.type = "POST";
                request.url = "api/Talent";

                TalentAddRequest talentAddRequest = new TalentAddRequest();
                talentAddRequest.cateNo1 = firstCateNo;
                talentAddRequest.cateNo2 = secondCateNo;
                talentAddRequest.addressNew = basicAddressText.getText().toString();
                talentAddRequest.addressOld = oldAddress;
                talentAddRequest.addressAdd = detailAddressEdit.getText().toString();
                talentAddRequest.latLng = latLng;
                talentAddRequest.subject = titleEdit.getText().toString();
                talentAddRequest.contents = contentEdit.getText().toString();

                ArrayList<TalentAddRequest.TalentPrice> priceItems = new ArrayList<>();
                // The fixed first option always goes first in the list sent.
                TalentAddRequest.TalentPrice priceItem = new TalentAddRequest.TalentPrice();
                priceItem.PriceName = priceNameEdit.getText().toString();
                priceItem.Price = paymentEdit.getText().toString();
                priceItem.PriceCont = priceContentEdit.getText().toString();
                priceItem.PriceWorkDay = workEdit.getText().toString();

                priceItems.add(priceItem);
                if (prices.size() > 0) {
                    for (int i = 0; i < prices.size(); i++) {
                        TalentInputPrice price = prices.get(i);

                        TalentAddRequest.TalentPrice item = new TalentAddRequest.TalentPrice();
                        item.PriceName = price.name;
                        item.Price = price.payment;
                        item.PriceCont = price.content;
                        item.PriceWorkDay = price.work;

                        priceItems.add(item);
                    }
                }

                talentAddRequest.price = priceItems;
                // Counts the first option plus the extras; two extras give "3".
                talentAddRequest.price_cnt = String.valueOf(priceItems.size());
                talentAddRequest.isTaxBill = String.valueOf(taxBillType);
                talentAddRequest.asRefund = asRefundEdit.getText().toString();
                // Sends the rebuilt, space-normalized tag string.
                talentAddRequest.tags = tags.toString();

                ArrayList<TalentAddRequest.TalentGallery> galleryItems = new ArrayList<>();
                // The files go out in the order shown, which the user may have changed by dragging.
                if (imageItems.size() > 0) {
                    for (int i = 0; i < imageItems.size(); i++) {
                        MediaItem mediaItem = imageItems.get(i);

                        TalentAddRequest.TalentGallery item = new TalentAddRequest.TalentGallery();
                        item.path = mediaItem.path;
                        item.type = mediaItem.type;

                        galleryItems.add(item);

                        Logger.logInfo(logTag, 0, "mPickerList <" + i + "> " + mediaItem.path);
                    }
                }
                talentAddRequest.gallery = galleryItems;

                MultiPartClient.getInstance(this).execute2(request, talentAddRequest);
            } else {
                BaseRequest request = new BaseRequest();
                request.type = "PUT";
                request.url = String.format("api/Talent/%s", talentDetail.talentNo);

                TalentUpdateRequest talentUpdateRequest = new TalentUpdateRequest();
                talentUpdateRequest.cateNo1 = firstCateNo;
                talentUpdateRequest.cateNo2 = secondCateNo;
                talentUpdateRequest.addressNew = basicAddressText.getText().toString();
                talentUpdateRequest.addressOld = oldAddress;
                talentUpdateRequest.addressAdd = detailAddressEdit.getText().toString();
                talentUpdateRequest.latLng = latLng;
                talentUpdateRequest.subject = titleEdit.getText().toString();
                talentUpdateRequest.contents = contentEdit.getText().toString();

                ArrayList<TalentUpdateRequest.TalentPrice> priceItems = new ArrayList<>();
                TalentUpdateRequest.TalentPrice priceItem = new TalentUpdateRequest.TalentPrice();
                // The first option reuses the number and standby flag of the post's first server
                // price, so edit mode expects the post to have at least one price.
                priceItem.PriceNo = talentDetail.TalentPrices.get(0).priceNo;
                priceItem.PriceName = priceNameEdit.getText().toString();
                priceItem.Price = paymentEdit.getText().toString();
                priceItem.PriceCont = priceContentEdit.getText().toString();
                priceItem.PriceWorkDay = workEdit.getText().toString();
                priceItem.PriceIsStandby = talentDetail.TalentPrices.get(0).isStandby;

                priceItems.add(0, priceItem);
                if (prices.size() > 0) {
                    for (int i = 0; i < prices.size(); i++) {
                        TalentInputPrice price = prices.get(i);

                        TalentUpdateRequest.TalentPrice item = new TalentUpdateRequest.TalentPrice();
                        // Rows added during this edit carry "0" for both number and standby flag;
                        // server rows keep their own.
                        if (price.isServer) {
                            item.PriceNo = price.number;
                            item.PriceIsStandby = price.isStandby;
                        } else {
                            item.PriceNo = "0";
                            item.PriceIsStandby = "0";
                        }
                        item.PriceName = price.name;
                        item.Price = price.payment;
                        item.PriceCont = price.content;
                        item.PriceWorkDay = price.work;

                        priceItems.add(item);
                    }
                }

                talentUpdateRequest.price_cnt = String.valueOf(priceItems.size());
                talentUpdateRequest.DeletedTalentPriceNos = deletedPriceNos.toString();
                talentUpdateRequest.price = priceItems;
                talentUpdateRequest.isTaxBill = String.valueOf(taxBillType);
                talentUpdateRequest.asRefund = asRefundEdit.getText().toString();
                // Sends the field's raw text, not the rebuilt tag string.
                talentUpdateRequest.tags = tagEdit.getText().toString();

                ArrayList<TalentUpdateRequest.TalentGallery> galleryItems = new ArrayList<>();
                rearrangedImgs.setLength(0);
                if (imageItems.size() > 0) {
                    for (int i = 0; i < imageItems.size(); i++) {
                        MediaItem mediaItem = imageItems.get(i);

                        // Local entries are matched to pickedImages by path and tagged "File_"
                        // plus their strip position. Server entries go into rearrangedImgs as
                        // imgNo:position:isStandby. For a strip of [server 7, local a.jpg, server
                        // 9] this gives one file tagged File_1 and "7:0:s,9:2:t", where s and t
                        // are those images' flags.
                        if (!mediaItem.hidden) {
                            for (int j = 0; j < pickedImages.size(); j++) {
                                if (mediaItem.path.equals(pickedImages.get(j).path)) {
                                    TalentUpdateRequest.TalentGallery item = new TalentUpdateRequest.TalentGallery();
                                    item.path = pickedImages.get(j).path;
                                    item.type = pickedImages.get(j).type;
                                    item.sequence = "File_" + i;

                                    galleryItems.add(item);
                                    break;
                                }
                            }
                        } else {
                            if (rearrangedImgs.toString().length() > 0) {
                                rearrangedImgs.append(",");
                            }
                            rearrangedImgs.append(mediaItem.extraTwo).append(":").append(i).append(":").append(mediaItem.extraFour);
                        }
                    }
                }
                talentUpdateRequest.gallery = galleryItems;
                talentUpdateRequest.RearrangedImgs = rearrangedImgs.toString();

                // Carries every server image deleted since the screen opened.
                talentUpdateRequest.DeletedTalentImgNos = deletedImgNos.toString();

                MultiPartClient.getInstance(this).execute2(request, talentUpdateRequest);
            }
        }
    }

    private MultiPartClient.ResponseListener responseListener = new MultiPartClient.ResponseListener() {
        @Override
        public void onResponse(int statusCode, BaseResponse response) {
            // The progress dialog is closed for every status, before the result is looked at.
            ShowDialog.closeProgressbar();

            if (statusCode == HttpURLConnection.HTTP_OK) {

                Gson gson = new Gson();
                DefaultResponse defaultResponse = gson.fromJson(response.Result, DefaultResponse.class);

                // A 200 reply can still report failure in its body; its msg is then shown and the
                // form stays open.
                if (defaultResponse.code.equals("failed")) {
                    ShowDialog.showWarningDialog(TalentInputActivity.this, defaultResponse.msg);
                } else {
                    // Create and update differ only in the FinishItem type and texts; both open
                    // the completion screen with request code 2004.
                    Intent intent = new Intent(TalentInputActivity.this, FinishActivity.class);
                    FinishItem data = new FinishItem();
                    if (talentDetail == null) {
                        data.type = "Talent_Insert";
                        data.actionbar = getString(R.string.talent_register);
                        data.mainTitle = getString(R.string.talent_register_complete);
                        data.mainMsg = getString(R.string.talent_register_msg);
                        data.leftBtn = getString(R.string.talent_register);
                        data.rightBtn = getString(R.string.talent_register_look);
                    } else {
                        data.type = "Talent_Update";
                        data.actionbar = getString(R.string.talent_update);
                        data.mainTitle = getString(R.string.talent_update_complete);
                        data.mainMsg = getString(R.string.talent_update_msg);
                        data.leftBtn = getString(R.string.close);
                        data.rightBtn = getString(R.string.talent_register_look);
                    }
                    intent.putExtra("finish", data);
                    startActivityForResult(intent, 2004);
                }
            } else {
                // Any status other than 200 shows the generic HTTP error text.
                ShowDialog.showWarningDialog(TalentInputActivity.this, getString(R.string.http_error));
            }
        }
    };

    /**
     * Hardware back acts like the action-bar back button and returns RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
