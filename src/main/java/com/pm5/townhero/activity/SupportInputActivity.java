/*
 * Collects a help request from the user and sends it to the server, either as a new request or as
 * an edit of an existing one passed in the "update" extra. Setup runs in order: initViews wires
 * every view and loads the first-level categories, then bindExistingData fills the form from that
 * existing record and reads the categories just loaded. Category, location, image, deadline and
 * tag inputs are kept in fields, and submit checks them before building a POST or PUT for
 * MultiPartClient. The reply arrives on responseListener, which opens a finish screen, and that
 * screen's result closes this activity.
 */
package com.pm5.townhero.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.pm5.townhero.R;
import com.pm5.townhero.adapter.DragImageAdapter;
import com.pm5.townhero.callback.ItemTouchCallback;
import com.pm5.townhero.callback.SpacingDecoration;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.database.CategoryDatabaseHelper;
import com.pm5.townhero.model.internal.CategoryItem;
import com.pm5.townhero.model.internal.FinishItem;
import com.pm5.townhero.model.internal.GeoCoderItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.HelpAddRequest;
import com.pm5.townhero.model.request.HelpUpdateRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.model.response.DefaultResponse;
import com.pm5.townhero.model.response.HelpDetailResponse;
import com.pm5.townhero.network.MultiPartClient;
import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.picker.PickerActivity;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SupportInputActivity extends BaseActivity
{
    /**
     * Tag passed to Logger for the spinner and image-list log lines in this activity.
     */
    private String logTag = getClass().getSimpleName();

    private ScrollView scrollView;
    private LinearLayout guideLayout;
    private LinearLayout writeLayout;
    private TextView titleView;
    private BetterSpinner firstSpinner;
    private ArrayAdapter<String> secondAdapter;
    private BetterSpinner secondSpinner;
    /**
     * Rows behind the first spinner, filled once by loadFirstCategories; a spinner position
     * indexes this list directly.
     */
    private ArrayList<CategoryItem> cate1List = new ArrayList<>();
    /**
     * Rows behind the second spinner, replaced whenever loadSecondCategories runs, so its indexes
     * always match the adapter's current contents.
     */
    private ArrayList<CategoryItem> cate2List = new ArrayList<>();
    /**
     * Category numbers sent in the request; they are set only by a spinner pick or by matching the
     * existing record, and stay null otherwise.
     */
    private String cate1No;
    private String cate2No;
    private TextView basicLocationText;
    private EditText detailLocationEdit;
    /**
     * Old-form address and coordinates come only from the location screen's result or from the
     * existing record; they are never typed by the user.
     */
    private String oldAddress;
    private String latLng;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * Everything the image strip shows, in display order: server images have hidden set and no
     * path, while picked local images have a path. A copy-on-write list is used because loops in
     * this class remove entries while iterating it, which the snapshot iterator allows.
     */
    private CopyOnWriteArrayList<MediaItem> images = new CopyOnWriteArrayList<>();
    private DragImageAdapter imageAdapter;
    private EditText dateEdit;

    /**
     * Deadline parts stored as unpadded decimal strings with a 1-based month, for example month
     * "3" and minute "5"; submit pads them to two digits.
     */
    private String limitYear;
    private String limitMonth;
    private String limitDay;
    private String limitHour;
    private String limitMinute;

    private EditText tagEdit;

    private RelativeLayout publishDateLayout;
    private TextView publishDateText;
    private RelativeLayout publishTimeLayout;
    private TextView publishTimeText;

    private Button nextButton;

    /**
     * Any non-null value makes finishWithResult return the root flag to the caller.
     */
    private String rootFlag;
    /**
     * Null means a new request; otherwise it holds the record being edited and switches the title,
     * the button text, the endpoint and the finish screen.
     */
    private HelpDetailResponse.HelpDetail helpDetail;
    /**
     * Server images the user has not removed; its size lowers the number the picker may still add.
     */
    private ArrayList<MediaItem> savedImages = new ArrayList<>();
    /**
     * The picker's last returned list; in register mode these paths and types become the uploaded
     * gallery.
     */
    private ArrayList<MediaItem> pickerList = new ArrayList<>();
    /**
     * Rebuilt on each update submit as "imgNo:position:isStandby" entries joined by commas.
     */
    private StringBuilder rearrangedImgs = new StringBuilder();
    /**
     * Grows by one "imgNo:isStandby" entry, comma separated, each time a server image is removed,
     * and is never cleared, so it covers every removal since the screen opened.
     */
    private StringBuilder deletedImgNos = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_input);
        // Both extras are read before setup, because bindExistingData relies on helpDetail and
        // finishWithResult on rootFlag.
        rootFlag = getIntent().getStringExtra(getString(R.string.root));
        helpDetail = (HelpDetailResponse.HelpDetail) getIntent().getSerializableExtra("update");
        // Must run first: it creates the adapters and fills cate1List, which the lookups in
        // bindExistingData depend on.
        initViews();
        bindExistingData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The listener is attached only from resume to pause, so replies are handled here only
        // while this screen is in the foreground.
        MultiPartClient.getInstance(SupportInputActivity.this).addListener(responseListener);
    }

    @Override
    protected void onPause()
    {
        MultiPartClient.getInstance(SupportInputActivity.this).removeListener(responseListener);
        super.onPause();
    }

    /**
     * Finds each view, applies the app typeface to labels and buttons, and points every clickable
     * view at the shared clickListener, which switches on the view id.
     */
    private void initViews()
    {
        View includeActionbar = findViewById(R.id.help_input_include);
        titleView = (TextView)includeActionbar.findViewById(R.id.include_actionbar_title);
        titleView.setText(getString(R.string.help_request_register));
        titleView.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        ImageView close = (ImageView)includeActionbar.findViewById(R.id.include_actionbar_right_back_btn);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(clickListener);

        scrollView = (ScrollView)findViewById(R.id.help_input_scroll_view);

        guideLayout = (LinearLayout)findViewById(R.id.help_input_guide_layout);
        // The guide panel starts visible and the form hidden; bindExistingData reverses this once
        // the guide has been acknowledged.
        guideLayout.setVisibility(View.VISIBLE);
        Button next = (Button)findViewById(R.id.help_input_next);
        next.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        next.setOnClickListener(clickListener);

        writeLayout = (LinearLayout)findViewById(R.id.help_input_write_layout);
        writeLayout.setOnClickListener(clickListener);
        writeLayout.setVisibility(View.GONE);

        TextView category = (TextView)findViewById(R.id.help_input_category_text);
        category.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        firstSpinner = (BetterSpinner)findViewById(R.id.help_input_first_spinner);
        // The first adapter is built from loadFirstCategories, which also fills cate1List as a
        // side effect.
        ArrayAdapter<String> firstAdapter = new ArrayAdapter<>(SupportInputActivity.this, android.R.layout.simple_dropdown_item_1line, loadFirstCategories());
        firstSpinner.setAdapter(firstAdapter);
        firstSpinner.setOnItemClickListener(firstSpinnerItemListener);

        secondSpinner = (BetterSpinner)findViewById(R.id.help_input_second_spinner);
        // Starts empty; it is filled only after a first category is chosen or an existing record
        // is bound.
        secondAdapter = new ArrayAdapter<>(SupportInputActivity.this, android.R.layout.simple_dropdown_item_1line);
        secondSpinner.setAdapter(secondAdapter);
        // A tap on the second spinner only warns when no first category has been chosen yet; the
        // drop-down itself is still handled by the spinner.
        secondSpinner.setOnClickListener(secondSpinnerClickListener);
        secondSpinner.setOnItemClickListener(secondSpinnerItemListener);

        TextView location = (TextView)findViewById(R.id.help_input_location_text);
        location.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        basicLocationText = (TextView)findViewById(R.id.help_input_location_basic_text);
        ImageView locationBtn = (ImageView)findViewById(R.id.help_input_location_btn);
        locationBtn.setOnClickListener(clickListener);
        detailLocationEdit = (EditText)findViewById(R.id.help_input_location_detail_text);

        TextView titleText = (TextView)findViewById(R.id.help_input_title);
        titleText.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        titleEdit = (EditText)findViewById(R.id.help_input_title_edit);

        TextView content = (TextView)findViewById(R.id.help_input_content_text);
        content.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        contentEdit = (EditText)findViewById(R.id.help_input_content_edit);

        TextView image = (TextView)findViewById(R.id.help_input_image_text);
        image.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        RelativeLayout imageSelect = (RelativeLayout)findViewById(R.id.help_input_image_btn);
        imageSelect.setOnClickListener(clickListener);
        RecyclerView imageRecycler = (RecyclerView)findViewById(R.id.help_input_image_recycler);
        imageRecycler.setLayoutManager(new LinearLayoutManager(SupportInputActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter receives the images list itself, so removals and additions made here show
        // after notifyDataSetChanged, and update positions follow this list's order.
        imageAdapter = new DragImageAdapter(SupportInputActivity.this, images);
        imageAdapter.setClickListener(imageRemoveListener);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.addItemDecoration(new SpacingDecoration(CommonUtils.dpToPx(SupportInputActivity.this, 6)));
        // Attaching the touch helper lets the user drag items in the horizontal strip through
        // ItemTouchCallback.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(imageAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(imageRecycler);

        TextView date = (TextView)findViewById(R.id.help_input_date_text);
        date.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        dateEdit = (EditText)findViewById(R.id.help_input_date_edit);

        TextView tagText = (TextView)findViewById(R.id.help_input_tag_text);
        tagText.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        tagEdit = (EditText)findViewById(R.id.help_input_tag_edit);

        TextView publishDateTextView = (TextView)findViewById(R.id.help_input_publish_date_text);
        publishDateTextView.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
        publishDateLayout = (RelativeLayout)findViewById(R.id.help_input_publish_date_layout);
        publishDateLayout.setOnClickListener(clickListener);
        publishDateText = (TextView)findViewById(R.id.help_input_publish_date);
        publishTimeLayout = (RelativeLayout)findViewById(R.id.help_input_publish_time_layout);
        publishTimeLayout.setOnClickListener(clickListener);
        publishTimeText = (TextView)findViewById(R.id.help_input_publish_time);

        nextButton = (Button)findViewById(R.id.help_input_next_btn);
        nextButton.setOnClickListener(clickListener);
        nextButton.setTypeface(CommonUtils.getAppTypeface((Context) SupportInputActivity.this));
    }

    /**
     * Skips the guide if it was acknowledged earlier, then, in edit mode, copies every field of
     * helpDetail into the form and the state fields.
     */
    private void bindExistingData()
    {
        if (AppPreferences.loadRescueRequestLook(SupportInputActivity.this))
        {
            guideLayout.setVisibility(View.GONE);
            writeLayout.setVisibility(View.VISIBLE);
        }

        if (helpDetail != null)
        {
            titleView.setText(getString(R.string.help_request_update));

            firstSpinner.setText(helpDetail.cate1Name);
            // Finds the stored number by comparing cateNo1 with each row; if nothing matches,
            // cate1No stays null even though the spinner shows the name.
            for (int i = 0; i < cate1List.size(); i++)
            {
                if (cate1List.get(i).cate1No.equals(helpDetail.cateNo1))
                {
                    cate1No = cate1List.get(i).cate1No;
                    break;
                }
            }

            // Loading the sub-categories for the stored first category also refills cate2List,
            // which the loop below searches for cate2No.
            secondAdapter.addAll(loadSecondCategories(Integer.parseInt(helpDetail.cateNo1)));
            secondAdapter.notifyDataSetChanged();
            secondSpinner.setText(helpDetail.cate2Name);
            for (int i = 0; i < cate2List.size(); i++)
            {
                if (cate2List.get(i).cate2No.equals(helpDetail.cateNo2))
                {
                    cate2No = cate2List.get(i).cate2No;
                    break;
                }
            }

            oldAddress = helpDetail.addressOld;
            basicLocationText.setText(helpDetail.addressNew);
            detailLocationEdit.setText(helpDetail.addressAdd);
            latLng = helpDetail.latLng;

            titleEdit.setText(helpDetail.subject);
            contentEdit.setText(helpDetail.contents);
            // Each existing image becomes a hidden MediaItem: extraTwo holds the image number,
            // extraThree the thumbnail file name and extraFour the standby flag. Removal and the
            // update request later read these fields.
            for (int i = 0; i < helpDetail.HelpReqImgs.size(); i++)
            {
                MediaItem imageItem = new MediaItem();
                imageItem.extraOne = helpDetail.memNo;
                imageItem.extraTwo = helpDetail.HelpReqImgs.get(i).imgNo;
                imageItem.extraThree = helpDetail.HelpReqImgs.get(i).fileName_thumb;
                imageItem.extraFour = helpDetail.HelpReqImgs.get(i).isStandby;
                imageItem.hidden = true;
                images.add(imageItem);
                savedImages.add(imageItem);
            }

            dateEdit.setText(helpDetail.doTime);

            // Splits the ISO-style deadline into the same unpadded strings the pickers produce;
            // for example 09:05 becomes hour "9" and minute "5".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try
            {
                Date date = format.parse(helpDetail.limitDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                limitYear = String.valueOf(calendar.get(Calendar.YEAR));
                // Calendar months are 0-based, so 1 is added to keep limitMonth 1-based like the
                // date picker callback does.
                limitMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                limitDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                limitHour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                limitMinute = String.valueOf(calendar.get(Calendar.MINUTE));

                publishDateText.setText(limitYear + "." + limitMonth + "." + limitDay);
                publishDateText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                publishTimeText.setText(limitHour + ":" + limitMinute);
                publishTimeText.setTextColor(getResources().getColor(R.color.black_38_38_38));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            tagEdit.setText(helpDetail.tags);

            nextButton.setText(R.string.update);
        }
    }

    /**
     * Choosing a first category clears the second spinner's text, reloads its options for that
     * category, and records the chosen cate1No; position indexes cate1List because both lists come
     * from the same rows in the same order.
     */
    private AdapterView.OnItemClickListener firstSpinnerItemListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Logger.logInfo(logTag, 0, "mFirstSpinnerItemClickListener " + position);

            secondSpinner.setText("");
            secondAdapter.clear();
            secondAdapter.addAll(loadSecondCategories(Integer.parseInt(cate1List.get(position).cate1No)));
            secondAdapter.notifyDataSetChanged();

            cate1No = cate1List.get(position).cate1No;
        }
    };

    private View.OnClickListener secondSpinnerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (TextUtils.isEmpty(firstSpinner.getText().toString()))
            {
                ShowDialog.showWarningDialog(SupportInputActivity.this, "1차 카테고리를 선택해주세요.");
            }
        }
    };

    /**
     * Records the second category number; position indexes cate2List, which the last
     * loadSecondCategories call filled in adapter order.
     */
    private AdapterView.OnItemClickListener secondSpinnerItemListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Logger.logInfo(logTag, 0, "mSecondSpinnerItemClickListener " + position);

            cate2No = cate2List.get(position).cate2No;
        }
    };

    /**
     * Runs when the remove control on a strip item is tapped; the item is read from the view's tag
     * and dropped from the list that will feed the request before it leaves the strip.
     */
    private View.OnClickListener imageRemoveListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            MediaItem selected = (MediaItem) v.getTag();

            // A picked image leaves pickerList, matched by path, so it is not uploaded; a server
            // image is recorded for deletion instead.
            if (!selected.hidden)
            {
                for (int i = 0; i < pickerList.size(); i++)
                {
                    if (selected.path.equals(pickerList.get(i).path))
                    {
                        pickerList.remove(i);
                        break;
                    }
                }
            }
            else
            {
                // A comma goes in only between entries, so two removals give "12:N,15:Y" style
                // text with no leading comma.
                if (deletedImgNos.toString().length() > 0)
                {
                    deletedImgNos.append(",");
                }
                deletedImgNos.append(selected.extraTwo).append(":").append(selected.extraFour);
                // Shrinking savedImages raises the picker allowance: with 3 saved images the
                // picker gets 5, and after one removal it gets 6.
                savedImages.remove(selected);
            }

            // Picked images match on path, server images on thumbnail name; only the first match
            // is removed, and removing during the loop is allowed by the copy-on-write list.
            for (MediaItem item : images)
            {
                if ((!selected.hidden && !TextUtils.isEmpty(item.path) && selected.path.equals(item.path))
                        || (selected.hidden && !TextUtils.isEmpty(item.extraThree) && selected.extraThree.equals(item.extraThree)))
                {
                    images.remove(item);
                    break;
                }
            }
            imageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * One handler for every clickable view set up in initViews, chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.include_actionbar_right_back_btn:
                    finishWithResult();
                    break;
                case R.id.help_input_next:
                    // Saving the flag makes bindExistingData skip the guide the next time this
                    // screen opens.
                    AppPreferences.saveRescueRequestLook(SupportInputActivity.this, true);
                    guideLayout.setVisibility(View.GONE);
                    writeLayout.setVisibility(View.VISIBLE);
                    // Scrolls back to the top so the form starts at its first field after the
                    // guide panel is hidden.
                    scrollView.scrollTo(0, 0);
                    break;
                case R.id.help_input_next_btn:
                    submit();
                    break;
                case R.id.help_input_write_layout:
                    CommonUtils.hideKeyboard(SupportInputActivity.this);
                    break;
                case R.id.help_input_location_btn:
                    Intent locationIntent = new Intent(SupportInputActivity.this, CurrentGpsActivity.class);
                    locationIntent.putExtra("type", 1);
                    // Request code 2000 sends the reply to the location branch of
                    // onActivityResult.
                    startActivityForResult(locationIntent, 2000);
                    break;
                case R.id.help_input_image_btn:
                    Intent pickerIntent = new Intent(SupportInputActivity.this, PickerActivity.class);
                    // Every item handed back to the picker is flagged pending; onActivityResult
                    // uses that flag to tell which returned items were already listed.
                    for (MediaItem round : pickerList)
                    {
                        round.pending = true;
                    }
                    pickerIntent.putExtra("picker", pickerList);
                    // The picker may add at most 8 minus the server images still kept, and the
                    // result returns under request code 2002.
                    pickerIntent.putExtra("count", 8 - savedImages.size());
                    startActivityForResult(pickerIntent, 2002);
                    break;
                case R.id.help_input_publish_date_layout:
                    showDatePicker();
                    break;
                case R.id.help_input_publish_time_layout:
                    showTimePicker();
                    break;
            }
        }
    };

    /**
     * Routes results by request code: 2000 is the location screen, 2002 the image picker and 2004
     * the finish screen; a result other than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 2000:
                if (resultCode == RESULT_OK)
                {
                    // Shows the new-form address, and keeps the old-form address and coordinates
                    // for the request.
                    GeoCoderItem geoCoderItem = (GeoCoderItem) data.getSerializableExtra("address");
                    basicLocationText.setText(geoCoderItem.newAddress);
                    oldAddress = geoCoderItem.oldAddress;
                    latLng = data.getStringExtra("latLng");
                }
                break;
            case 2002:
                if (resultCode == RESULT_OK)
                {
                    // Splits the returned list by the pending flag: flagged items land in
                    // selected, all others in deselected.
                    ArrayList<MediaItem> list = (ArrayList<MediaItem>) data.getSerializableExtra("picker");

                    ArrayList<MediaItem> selected = new ArrayList<>();
                    ArrayList<MediaItem> deselected = new ArrayList<>();
                    if (list.size() > 0)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            if (list.get(i).pending)
                            {
                                selected.add(list.get(i));
                            }
                            else
                            {
                                deselected.add(list.get(i));
                            }
                        }
                    }

                    // Drops picked entries (those with a path) whose path is not among the flagged
                    // items; server entries have no path and always stay. The copy-on-write list
                    // allows removing inside this loop.
                    for (MediaItem item : images)
                    {
                        boolean flag = false;
                        for (int j = 0; j < selected.size(); j++)
                        {
                            if (!TextUtils.isEmpty(item.path) && item.path.equals(selected.get(j).path))
                            {
                                flag = true;
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(item.path) && !flag)
                        {
                            images.remove(item);
                        }
                    }

                    // Each unflagged item is appended as a fresh MediaItem carrying only its path,
                    // so it shows after the images already in the strip.
                    for (int i = 0; i < deselected.size(); i++)
                    {
                        MediaItem item = new MediaItem();
                        item.path = deselected.get(i).path;
                        images.add(item);
                    }

                    // pickerList becomes the full returned list, flagged and unflagged, and is
                    // what the next picker launch and submit use.
                    pickerList.clear();
                    pickerList.addAll(list);
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            case 2004:
                if (resultCode == RESULT_OK)
                {
                    // Passes the finish screen's "finish" value up to this activity's caller and
                    // closes, so the caller sees RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("finish", data.getStringExtra("finish"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Validates the form in a fixed order, showing one warning and stopping at the first failure,
     * then sends a POST for a new request or a PUT for the record in helpDetail. A progress bar is
     * shown before sending and is closed by responseListener.
     */
    private void submit()
    {
        StringBuilder tags = new StringBuilder();

        if (TextUtils.isEmpty(firstSpinner.getText().toString()) || TextUtils.isEmpty(secondSpinner.getText().toString()))
        {
            ShowDialog.showWarningDialog(SupportInputActivity.this, getString(R.string.category_input_msg));
            return;
        }
        if (TextUtils.isEmpty(basicLocationText.getText().toString()))
        {
            ShowDialog.showWarningDialog(SupportInputActivity.this, getString(R.string.location_info_input_msg));
            return;
        }
        if (TextUtils.isEmpty(titleEdit.getText().toString()))
        {
            ShowDialog.showWarningDialog(SupportInputActivity.this, getString(R.string.title_input_msg));
            return;
        }
        if (TextUtils.isEmpty(contentEdit.getText().toString()))
        {
            ShowDialog.showWarningDialog(SupportInputActivity.this, getString(R.string.help_volunteer_content_input_msg));
            return;
        }
        if (TextUtils.isEmpty(dateEdit.getText().toString()))
        {
        	ShowDialog.showWarningDialog(SupportInputActivity.this, getString(R.string.help_time_input_msg));
        	return;
		}
        // All five deadline parts are needed; the date and time pickers set them separately, so
        // either dialog may still be unused.
        if (TextUtils.isEmpty(limitYear) || TextUtils.isEmpty(limitMonth) || TextUtils.isEmpty(limitDay) || TextUtils.isEmpty(limitHour) || TextUtils.isEmpty(limitMinute))
        {
            ShowDialog.showWarningDialog(SupportInputActivity.this, getString(R.string.upload_date_input_msg));
            return;
        }
        // A deadline year above 2078 is rejected with its own message.
        if (Integer.parseInt(limitYear) > 2078)
        {
            ShowDialog.showWarningDialog(SupportInputActivity.this, getString(R.string.max_date_input_msg));
            return;
        }

        // Pads each part to two digits to fit "yyyy.MM.dd HH:mm"; for example month "3" and minute
        // "5" become "03" and "05".
        StringBuilder upload = new StringBuilder();
        upload.append(limitYear).append(".");
        if (limitMonth.length() == 1)
        {
            upload.append("0");
        }
        upload.append(limitMonth).append(".");
        if (limitDay.length() == 1)
        {
            upload.append("0");
        }
        upload.append(limitDay).append(" ");
        if (limitHour.length() == 1)
        {
            upload.append("0");
        }
        upload.append(limitHour).append(":");
        if (limitMinute.length() == 1)
        {
            upload.append("0");
        }
        upload.append(limitMinute);

        Date systemDate = new Date();
        Calendar systemCalendar = Calendar.getInstance();
        systemCalendar.setTime(systemDate);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        try
        {
            Date date = format.parse(upload.toString());
            // A deadline equal to or earlier than the current moment is rejected, so it has to be
            // strictly in the future.
            if (date.compareTo(new Date(System.currentTimeMillis())) <= 0)
            {
                ShowDialog.showWarningDialog(SupportInputActivity.this, getString(R.string.upload_date_after_input_msg));
                return;
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(tagEdit.getText().toString()))
        {
            // Splitting on single spaces leaves empty pieces where spaces repeat; those are
            // skipped, so "a  b" counts as 2 tags and is sent as "a b " with a trailing space.
            String[] splits = tagEdit.getText().toString().split(" ");
            int length = 0;
            for (String split : splits)
            {
                if (!TextUtils.isEmpty(split))
                {
                    length++;
                    tags.append(split).append(" ");
                }
            }
            // More than 10 non-empty words blocks the submit.
            if (length > 10)
            {
                ShowDialog.showWarningDialog(SupportInputActivity.this, getString(R.string.max_tag_input_msg));
                return;
            }
        }

        // Shown before sending; responseListener closes it when a reply arrives, whatever the
        // outcome.
        ShowDialog.showProgressbar(this);

        // register
        if (helpDetail == null)
        {
            BaseRequest request = new BaseRequest();
            request.type = "POST";
            request.url = "api/HelpReq";

            HelpAddRequest request2 = new HelpAddRequest();
            request2.cateNo1 = cate1No;
            request2.cateNo2 = cate2No;
            request2.addressOld = oldAddress;
            request2.addressNew = basicLocationText.getText().toString();
            request2.addressAdd = detailLocationEdit.getText().toString();
            request2.latLng = latLng;
            request2.subject = titleEdit.getText().toString();
            request2.contents = contentEdit.getText().toString();
            request2.doTime = dateEdit.getText().toString();
            request2.tags = tags.toString();

            // Same padding as the check above, but with dashes between the date parts, which gives
            // the format the server receives.
            StringBuilder append = new StringBuilder();
            append.append(limitYear).append("-");
            if (limitMonth.length() == 1)
            {
                append.append("0");
            }
            append.append(limitMonth).append("-");
            if (limitDay.length() == 1)
            {
                append.append("0");
            }
            append.append(limitDay).append(" ");
            if (limitHour.length() == 1)
            {
                append.append("0");
            }
            append.append(limitHour).append(":");
            if (limitMinute.length() == 1)
            {
                append.append("0");
            }
            append.append(limitMinute);
            request2.limitDate = append.toString();

            // A new request uploads the picker's files in pickerList order, each with its path and
            // type; gallery stays unset when nothing was picked.
            ArrayList<HelpAddRequest.Gallery> galleries = new ArrayList<>();
            if (pickerList.size() > 0)
            {
                for (int i = 0; i < pickerList.size(); i++)
                {
                    MediaItem item = pickerList.get(i);
                    HelpAddRequest.Gallery gallery = new HelpAddRequest.Gallery();
                    gallery.path = item.path;
                    gallery.type = item.type;
                    galleries.add(gallery);
                    Logger.logInfo(logTag, 0, "mPickerList <" + i + "> " + item.path);
                }
                request2.gallery = galleries;
            }
            MultiPartClient.getInstance(SupportInputActivity.this).execute2(request, request2);
        }
        // update
        else
        {
            BaseRequest request = new BaseRequest();
            request.type = "PUT";
            // The record number goes into the path, and the PUT body below carries the edited
            // fields and the image changes.
            request.url = String.format("api/HelpReq/%s", helpDetail.helpReqNo);

            HelpUpdateRequest request2 = new HelpUpdateRequest();
            request2.cateNo1 = cate1No;
            request2.cateNo2 = cate2No;
            request2.addressOld = oldAddress;
            request2.addressNew = basicLocationText.getText().toString();
            request2.addressAdd = detailLocationEdit.getText().toString();
            request2.latLng = latLng;
            request2.subject = titleEdit.getText().toString();
            request2.contents = contentEdit.getText().toString();
            request2.doTime = dateEdit.getText().toString();
            request2.tags = tags.toString();
            StringBuilder append = new StringBuilder();
            append.append(limitYear).append("-");
            if (limitMonth.length() == 1)
            {
                append.append("0");
            }
            append.append(limitMonth).append("-");
            if (limitDay.length() == 1)
            {
                append.append("0");
            }
            append.append(limitDay).append(" ");
            if (limitHour.length() == 1)
            {
                append.append("0");
            }
            append.append(limitHour).append(":");
            if (limitMinute.length() == 1)
            {
                append.append("0");
            }
            append.append(limitMinute);
            request2.limitDate = append.toString();
            
            // Walks the strip in its current order so each image's index i is its final position,
            // shared by new files and kept server images.
            ArrayList<HelpUpdateRequest.Gallery> galleries = new ArrayList<>();
            rearrangedImgs.setLength(0);
            if (images.size() > 0)
            {
                for (int i = 0; i < images.size(); i++)
                {
                    MediaItem image = images.get(i);
                    if (!image.hidden)
                    {
                        for (int j = 0; j < pickerList.size(); j++)
                        {
                            // A new file is included only if its path is also in pickerList, and
                            // the type is taken from that entry.
                            if (image.path.equals(pickerList.get(j).path))
                            {
                                HelpUpdateRequest.Gallery gallery = new HelpUpdateRequest.Gallery();
                                gallery.path = pickerList.get(j).path;
                                gallery.type = pickerList.get(j).type;
                                // The index marks the file's position; for example, with saved A,
                                // new B and saved C, B gets "File_1" and the kept images give
                                // "A:0:…,C:2:…".
                                gallery.sequence = "File_" + i;

                                galleries.add(gallery);
                                break;
                            }
                        }
                    }
                    else
                    {
                        if (rearrangedImgs.toString().length() > 0)
                        {
                            rearrangedImgs.append(",");
                        }
                        rearrangedImgs.append(image.extraTwo).append(":").append(i).append(":").append(image.extraFour);
                    }

                }
                request2.gallery = galleries;
            }
            // Both strings are always set, and are empty when nothing was kept or deleted.
            request2.RearrangedImgs = rearrangedImgs.toString();
            request2.DeletedTalentImgNos = deletedImgNos.toString();
            MultiPartClient.getInstance(SupportInputActivity.this).execute2(request, request2);
        }
    }

    /**
     * Handles replies to the requests sent by submit while the listener is registered between
     * onResume and onPause.
     */
    private MultiPartClient.ResponseListener responseListener = new MultiPartClient.ResponseListener()
    {
        @Override
        public void onResponse(int httpCode, BaseResponse response)
        {
            ShowDialog.closeProgressbar();

            // Any status other than 200 only shows a toast, and the form stays as it is so the
            // user can retry.
            if (httpCode != 200)
            {
                CommonUtils.showToast(SupportInputActivity.this, getString(R.string.http_error));
                return;
            }
            Gson gson = new Gson();
            // The body is the JSON in response.Result; a code of "failed" shows the server's
            // message, and any other code counts as success.
            DefaultResponse response2 = gson.fromJson(response.Result, DefaultResponse.class);

            if (response2.code.equals("failed"))
            {
                ShowDialog.showWarningDialog(SupportInputActivity.this, response2.msg);
            }
            else
            {
                Intent intent = new Intent(SupportInputActivity.this, FinishActivity.class);
                FinishItem item = new FinishItem();

                // The finish screen's type, texts and buttons depend on whether a request was
                // registered or updated.
                if (helpDetail == null)
                {
                    item.type = "Help_Insert";
                    item.actionbar = getString(R.string.help_request_register);
                    item.mainTitle = getString(R.string.help_request_register_msg);
                    item.mainMsg = getString(R.string.help_request_register_explain_msg);
                    item.leftBtn = getString(R.string.help_request_register);
                    item.rightBtn = getString(R.string.help_request_look);
                }
                else
                {
                    item.type = "Help_Update";
                    item.actionbar = getString(R.string.help_request_update);
                    item.mainTitle = getString(R.string.help_request_update_msg);
                    item.mainMsg = getString(R.string.help_request_update_explain_msg);
                    item.leftBtn = getString(R.string.close);
                    item.rightBtn = getString(R.string.help_request_look);
                }

                intent.putExtra(getString(R.string.finish), item);
                // Request code 2004 makes the finish screen's OK result pass up and close this
                // activity in onActivityResult.
                startActivityForResult(intent, 2004);
            }
        }
    };

    /**
     * Appends every first-level category from the local database to cate1List and returns the
     * names in the same order, so a spinner position maps to a row; it is called once, during
     * initViews.
     */
    private List<String> loadFirstCategories()
    {
        cate1List.addAll(CategoryDatabaseHelper.getInstance(SupportInputActivity.this).getCategories());
        List<String> cate1NameList = new ArrayList<>();
        for (int i = 0; i < cate1List.size(); i++)
        {
            cate1NameList.add(cate1List.get(i).cate1Name);
        }
        return cate1NameList;
    }

    /**
     * Replaces cate2List with the sub-categories of cateNo1 and returns their names in the same
     * order, which keeps spinner positions aligned with its rows.
     */
    private List<String> loadSecondCategories(int cateNo1)
    {
        if (cate2List.size() > 0)
        {
            cate2List.clear();
        }
        cate2List.addAll(CategoryDatabaseHelper.getInstance(SupportInputActivity.this).getSubCategories(cateNo1));
        List<String> cate2NameList = new ArrayList<>();
        for (int i = 0; i < cate2List.size(); i++)
        {
            cate2NameList.add(cate2List.get(i).cate2Name);
        }
        return cate2NameList;
    }

    private void showDatePicker()
    {
        // Starts at today's date unless a deadline date was already chosen or bound from the
        // record.
        Date systemDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(systemDate);

        DatePickerDialog dialog;
        // limitMonth is stored 1-based, the dialog expects a 0-based month
        dialog = new DatePickerDialog(SupportInputActivity.this, R.style.PickerBlueGreen, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // Shows the date unpadded with a 1-based month and stores the same values in the
                // limit fields read by submit.
                publishDateText.setText(year + "." + (monthOfYear + 1) + "." + dayOfMonth);
                publishDateText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                limitYear = String.valueOf(year);
                limitMonth = String.valueOf(monthOfYear + 1);
                limitDay = String.valueOf(dayOfMonth);
            }
        }, TextUtils.isEmpty(limitYear) ? calendar.get(Calendar.YEAR) : Integer.parseInt(limitYear), TextUtils.isEmpty(limitMonth) ? calendar.get(Calendar.MONTH) : Integer.parseInt(limitMonth) - 1, TextUtils.isEmpty(limitDay) ? calendar.get(Calendar.DAY_OF_MONTH) : Integer.parseInt(limitDay));
        dialog.show();
    }

    private void showTimePicker()
    {
        // Starts at the current time unless an hour and minute were already chosen or bound.
        Date systemDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(systemDate);

        TimePickerDialog dialog;
        dialog = new TimePickerDialog(SupportInputActivity.this, R.style.PickerBlueGreen, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                // Shows the time unpadded, so 9 hours and 5 minutes appear as "9:5"; submit pads
                // the stored values later. The final dialog argument selects 24-hour input.
                publishTimeText.setText(hourOfDay + ":" + minute);
                publishTimeText.setTextColor(getResources().getColor(R.color.black_38_38_38));
                limitHour = String.valueOf(hourOfDay);
                limitMinute = String.valueOf(minute);
            }
        }, TextUtils.isEmpty(limitHour) ? calendar.get(Calendar.HOUR_OF_DAY) : Integer.parseInt(limitHour), TextUtils.isEmpty(limitMinute) ? calendar.get(Calendar.MINUTE) : Integer.parseInt(limitMinute), true);
        dialog.show();
    }

    /**
     * Back goes through finishWithResult so the caller gets the same cancelled result as the close
     * button.
     */
    @Override
    public void onBackPressed()
    {
        finishWithResult();
    }

    /**
     * Always finishes with RESULT_CANCELED; when a root value came in, the result also carries
     * root set to true.
     */
    private void finishWithResult()
    {
        if (rootFlag != null)
        {
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.root), true);
            setResult(RESULT_CANCELED, intent);
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
