/*
 * Lets the user pick one talent option from a drop-down, adjust a quantity and see the total
 * price, and leaves the left and right buttons to the caller. Choosing an entry builds a new
 * TalentBuyItem with a count of 1 and shows the product row. The minus, plus and delete controls
 * then edit or drop that single item, and each edit re-renders through setBuyItemSetting. The
 * caller reads the result through getBuyItem, which is null until an option is chosen and again
 * after delete.
 */
package com.pm5.townhero.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.TalentBuyItem;
import com.pm5.townhero.model.response.TalentOptionsResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;

public class CustomDialogMoreBuyTalent extends Dialog
{
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    private ArrayList<TalentOptionsResponse.TalentOption> mDataList;

    private BetterSpinner mSpinner;

    /**
     * Created at construction but run only on a drop-down tap, by which time initLayout has set
     * mSpinner and mProductLayout.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            mSpinner.setText("");
            mProductLayout.setVisibility(View.VISIBLE);

            // The position indexes mDataList directly. This works because initLayout fills the
            // adapter from mDataList in the same order.
            TalentOptionsResponse.TalentOption item = mDataList.get(position);

            // A new item replaces any earlier one, so a second choice resets the count to 1 rather
            // than adding a line.
            mBuyItem = new TalentBuyItem();
            mBuyItem.priceName = item.priceName;
            mBuyItem.buyCnt = 1;
            // price must be a plain integer string. "15000" parses, while "15,000" or null makes
            // Integer.parseInt throw.
            mBuyItem.price = Integer.parseInt(item.price);
            mBuyItem.memNo = AppPreferences.loadLogin(getContext()).memNo;
            mBuyItem.priceCont = item.priceCont;
            mBuyItem.workDay = item.workDay;
            mBuyItem.code = "3011";

            setBuyItemSetting();
        }
    };

    private LinearLayout mProductLayout;
    private TextView mProductTitle;
    private TextView mProductCount;
    private TextView mProductPrice;

    private TalentBuyItem mBuyItem;

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.custom_dialog_more_buy_product_minus:
                    // The count never drops below 1; at 1 a minus tap only re-renders.
                    if (mBuyItem.buyCnt > 1)
                        mBuyItem.buyCnt -= 1;
                    setBuyItemSetting();
                    break;

                case R.id.custom_dialog_more_buy_product_plus:
                    mBuyItem.buyCnt += 1;
                    setBuyItemSetting();
                    break;

                case R.id.custom_dialog_more_buy_product_del:
                    mProductLayout.setVisibility(View.GONE);
                    // The row is hidden but not re-rendered; the next drop-down choice rebuilds
                    // the item and refreshes the row.
                    mBuyItem = null;
                    break;
            }
        }
    };

    /**
     * The list reference is stored as given, so changes the caller makes before onCreate show up
     * in the drop-down.
     */
    public CustomDialogMoreBuyTalent(Context context, ArrayList<TalentOptionsResponse.TalentOption> list, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDataList = list;
        mLeftClickListener = leftClickListener;
        mRightClickListener = rightClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_custom_more_buy_talent);

        initLayout();
    }

    private void initLayout()
    {
        TextView text1 = (TextView) findViewById(R.id.custom_dialog_more_buy_text);
        text1.setTypeface(CommonUtils.getAppTypeface(getContext()));

        mSpinner = (BetterSpinner) findViewById(R.id.custom_dialog_more_buy_spinner);

        // mDataList must be non-null here, since the for-each loop throws on null. An empty list
        // just gives an empty drop-down.
        ArrayList<String> list = new ArrayList<>();
        for (TalentOptionsResponse.TalentOption item : mDataList)
            list.add(item.priceName);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, list);

        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemClickListener(mOnItemClickListener);

        mProductLayout = (LinearLayout) findViewById(R.id.custom_dialog_more_buy_product_layout);
        // Stays hidden until the first option is chosen.
        mProductLayout.setVisibility(View.GONE);

        mProductTitle = (TextView) findViewById(R.id.custom_dialog_more_buy_product_title);

        ImageView productMinus = (ImageView) findViewById(R.id.custom_dialog_more_buy_product_minus);
        productMinus.setOnClickListener(mOnClickListener);

        mProductCount = (TextView) findViewById(R.id.custom_dialog_more_buy_product_count);

        ImageView productPlus = (ImageView) findViewById(R.id.custom_dialog_more_buy_product_plus);
        productPlus.setOnClickListener(mOnClickListener);

        mProductPrice = (TextView) findViewById(R.id.custom_dialog_more_buy_product_price);

        ImageView productDel = (ImageView) findViewById(R.id.custom_dialog_more_buy_product_del);
        productDel.setOnClickListener(mOnClickListener);

        Button btnLeft = (Button) findViewById(R.id.custom_dialog_more_buy_left_btn);
        btnLeft.setTypeface(CommonUtils.getAppTypeface(getContext()));
        btnLeft.setOnClickListener(mLeftClickListener);

        Button btnRight = (Button) findViewById(R.id.custom_dialog_more_buy_right_btn);
        btnRight.setTypeface(CommonUtils.getAppTypeface(getContext()));
        btnRight.setOnClickListener(mRightClickListener);
    }

    private void setBuyItemSetting()
    {
        mProductTitle.setText(mBuyItem.priceName);
        mProductCount.setText(String.valueOf(mBuyItem.buyCnt));
        // The total is price × count in int arithmetic before formatting. For example, 15000 × 3 =
        // 45000 is passed as "45000" with an empty unit, and products past 2,147,483,647 wrap
        // around.
        mProductPrice.setText(CommonUtils.formatNumberWithUnit(String.valueOf(mBuyItem.price * mBuyItem.buyCnt), ""));
    }

    public TalentBuyItem getBuyItem()
    {
        return mBuyItem;
    }

    public static CustomDialogMoreBuyTalent closeDialog(CustomDialogMoreBuyTalent customDialog)
    {
        CustomDialogMoreBuyTalent dialog = customDialog;
        if (dialog != null)
        {
            if (dialog.isShowing())
                dialog.dismiss();

            dialog = null;
        }

        return dialog;
    }
}
