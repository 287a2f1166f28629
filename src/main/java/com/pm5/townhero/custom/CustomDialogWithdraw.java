/*
 * Shows a translucent, dimmed dialog with two buttons. Their click listeners are stored by the
 * constructor and attached in initLayout after onCreate has inflated the withdraw layout. Neither
 * button closes the dialog by itself; dismissal depends on the supplied listeners or on
 * closeDialog. closeDialog dismisses a showing instance and returns null so callers can clear
 * their field.
 */
package com.pm5.townhero.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;

public class CustomDialogWithdraw extends Dialog
{
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    public CustomDialogWithdraw(Context context,
                                View.OnClickListener leftListener,
                                View.OnClickListener rightListener)
    {
        // Dialog 배경을 투명 처리 해준다.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mLeftClickListener = leftListener;
        mRightClickListener = rightListener;
    }

    /**
     * Layout을 setting한다.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Dialog 밖의 영역을 터치 불가능하게 막는다.
        // 만약 밖의 영역 터치를 허용하려면 FLAG_NOT_TOUCH_MODAL 로 하면 된다. 단, 이 경우 바깥 영역 터치 시 Dialog 가 사라진다.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // The 0.8 dim applies only because FLAG_DIM_BEHIND is set in the line above.
        layoutParams.dimAmount = 0.8f;

        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_custom_withdraw);

        initLayout();
    }

    /**
     * 각 위젯들을 setting한다.
     */
    private void initLayout()
    {
        Button leftBtn = (Button) findViewById(R.id.custom_dialog_withdraw_left_btn);
        leftBtn.setTypeface(CommonUtils.getAppTypeface(getContext()));
        leftBtn.setOnClickListener(mLeftClickListener);

        Button rightBtn = (Button) findViewById(R.id.custom_dialog_withdraw_right_btn);
        rightBtn.setTypeface(CommonUtils.getAppTypeface(getContext()));
        rightBtn.setOnClickListener(mRightClickListener);
    }

    /**
     * Always returns null; assign it back to the caller's field so a dismissed dialog is not
     * reused.
     */
    public static CustomDialogWithdraw closeDialog(CustomDialogWithdraw mWithdrawDialog)
    {
        if(mWithdrawDialog != null)
        {
            if(mWithdrawDialog.isShowing())
            {
                mWithdrawDialog.dismiss();
            }
            mWithdrawDialog = null;
        }

        return mWithdrawDialog;
    }
}
