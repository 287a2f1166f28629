/*
 * Shows a full-screen translucent dialog with three tappable share rows and a close button. Each
 * of them is wired to a click listener the caller supplies. The constructor only stores the four
 * listeners. onCreate later dims the screen, inflates the share layout and hands off to
 * initLayout, which attaches the stored listeners and the app typeface. The static closeDialog
 * helper dismisses an instance and returns null, so the caller can clear its own reference in one
 * assignment.
 */
package com.pm5.townhero.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;

public class CustomDialogShare extends Dialog
{
    /**
     * These listener fields are read only in initLayout, so a listener passed as null leaves that
     * row or button with no click handler.
     */
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mCenterClickListener;
    private View.OnClickListener mRightClickListener;
    private View.OnClickListener mCloseClickListener;

    public CustomDialogShare(Context context,
            View.OnClickListener leftListener,
            View.OnClickListener centerListener,
            View.OnClickListener rightListener,
            View.OnClickListener closeListener)
    {
        // Dialog 배경을 투명 처리 해준다.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mLeftClickListener = leftListener;
        mCenterClickListener = centerListener;
        mRightClickListener = rightListener;
        mCloseClickListener = closeListener;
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

        // The dimAmount below only takes effect because FLAG_DIM_BEHIND is set here; 0.8 on the
        // 0-to-1 scale leaves the screen behind mostly dark.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        layoutParams.dimAmount = 0.8f;

        getWindow().setAttributes(layoutParams);

        // The content view must be set before initLayout, because findViewById searches this
        // layout and would return null otherwise, failing at the first setOnClickListener.
        setContentView(R.layout.dialog_custom_share);

        initLayout();
    }

    /**
     * 각 위젯들을 setting한다.
     *
     */
    private void initLayout()
    {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.custom_dialog_share_kakao_layout);
        leftLayout.setOnClickListener(mLeftClickListener);

        TextView leftText = (TextView) findViewById(R.id.custom_dialog_share_kakao);
        leftText.setTypeface(CommonUtils.getAppTypeface(getContext()));

        LinearLayout centerLayout = (LinearLayout) findViewById(R.id.custom_dialog_share_sms_layout);
        centerLayout.setOnClickListener(mCenterClickListener);

        TextView centerText = (TextView) findViewById(R.id.custom_dialog_share_sms);
        centerText.setTypeface(CommonUtils.getAppTypeface(getContext()));

        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.custom_dialog_share_facebook_layout);
        rightLayout.setOnClickListener(mRightClickListener);

        TextView rightText = (TextView) findViewById(R.id.custom_dialog_share_facebook);
        rightText.setTypeface(CommonUtils.getAppTypeface(getContext()));

        Button closeBtn = (Button) findViewById(R.id.custom_dialog_share_btn);
        closeBtn.setOnClickListener(mCloseClickListener);
        closeBtn.setTypeface(CommonUtils.getAppTypeface(getContext()));
    }

    /**
     * Returns null in every case. A null input passes straight through, and a non-null one is
     * dismissed if showing and then the local copy is cleared. Callers therefore write field =
     * closeDialog(field) to drop their reference.
     */
    public static CustomDialogShare closeDialog(CustomDialogShare mShareDialog)
    {
        if(mShareDialog != null)
        {
            if(mShareDialog.isShowing())
            {
                mShareDialog.dismiss();
            }
            mShareDialog = null;
        }

        return mShareDialog;
    }
}
