/*
 * Builds a translucent, dimmed warning dialog that shows one message and either a single close
 * button or a pair of labelled buttons. Which of the two appears is decided in initLayout by
 * whether a right-button listener was given. The three-argument constructor never sets one, so it
 * always gets the single button, while the six-argument form gets two buttons when its cancel
 * listener is non-null. Views exist only after onCreate has run through show(). The static
 * closeDialog dismisses an instance, tolerating errors, and returns null for the caller to store.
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

public class CustomDialogWarning extends Dialog
{
    private String mMsg;
    /**
     * The button labels are only read in dual mode; the single button keeps whatever text the
     * layout gives it.
     */
    private String mLeftText;
    private String mRightText;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    public CustomDialogWarning(Context context,
            String warningMsg,
            View.OnClickListener closeBtnListener)
    {
        // Dialog 배경을 투명 처리 해준다.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = warningMsg;
        mLeftClickListener = closeBtnListener;
    }
    public CustomDialogWarning(Context context,
            String warningMsg,
            View.OnClickListener confirmBtnListener,
            View.OnClickListener cancelBtnListener,
            String confirmBtnText,
            String cancelBtnText)
    {
        // Dialog 배경을 투명 처리 해준다.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = warningMsg;
        mLeftClickListener = confirmBtnListener;	// 왼쪽에 오는 녀석이 dual 모드일 때는 왼쪽 btn 의 이벤트 리스너가 된다. 단, single 모드일 때는 닫기 이벤트 리스너가 된다.
        mRightClickListener = cancelBtnListener;
        mLeftText = confirmBtnText;
        mRightText = cancelBtnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Dialog 밖의 영역을 터치 불가능하게 막는다.
        // 만약 밖의 영역 터치를 허용하려면 FLAG_NOT_TOUCH_MODAL 로 하면 된다. 단, 이 경우 바깥 영역 터치 시 Dialog 가 사라진다.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        layoutParams.dimAmount = 0.8f;

        getWindow().setAttributes(layoutParams);

        // setContentView must come before initLayout, since the message view and buttons are
        // looked up in this layout.
        setContentView(R.layout.dialog_custom_warning);

        initLayout();
    }

    private void initLayout()
    {
        TextView warningText = (TextView) findViewById(R.id.custom_dialog_warning_text);
        warningText.setText(mMsg);

        Button singleBtn = (Button) findViewById(R.id.custom_dialog_warning_single_btn);
        LinearLayout dualBtnLayout = (LinearLayout) findViewById(R.id.custom_dialog_warning_dual_btn_layout);
        // A null right listener selects single mode, as with the three-argument constructor. The
        // single button then shows with mLeftClickListener, and the dual row is set to GONE so it
        // takes no space.
        if(mRightClickListener == null)
        {
            singleBtn.setVisibility(View.VISIBLE);
            dualBtnLayout.setVisibility(View.GONE);

            singleBtn.setTypeface(CommonUtils.getAppTypeface(getContext()));
            singleBtn.setOnClickListener(mLeftClickListener);
        }
        else
        {
            singleBtn.setVisibility(View.GONE);
            dualBtnLayout.setVisibility(View.VISIBLE);

            Button leftBtn = (Button) findViewById(R.id.custom_dialog_warning_left_btn);
            leftBtn.setTypeface(CommonUtils.getAppTypeface(getContext()));
            leftBtn.setText(mLeftText);
            leftBtn.setOnClickListener(mLeftClickListener);

            Button rightBtn = (Button) findViewById(R.id.custom_dialog_warning_right_btn);
            rightBtn.setTypeface(CommonUtils.getAppTypeface(getContext()));
            rightBtn.setText(mRightText);

            rightBtn.setOnClickListener(mRightClickListener);
        }
    }

    /**
     * Failures from isShowing or dismiss are printed and swallowed, and the reference is still
     * cleared, so this always returns null.
     */
    public static CustomDialogWarning closeDialog(CustomDialogWarning mWarningDialog)
    {
        if(mWarningDialog != null)
        {
            try
            {
                if(mWarningDialog.isShowing())
                {
                    mWarningDialog.dismiss();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            mWarningDialog = null;
        }

        return mWarningDialog;
    }
}
