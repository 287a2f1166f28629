/*
 * Shows a dimmed message dialog with up to three text lines and one button. The three constructors
 * fill different subsets: top, middle and bottom with a confirm listener; top and bottom only; or
 * middle only with a left and a right listener. Fields left out stay null. initLayout, run from
 * onCreate, hides the middle line when it is empty and otherwise colors it. The single button gets
 * the left listener.
 */
package com.pm5.townhero.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

public class CustomDialogMessage extends Dialog
{
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = this.getClass().getSimpleName();

    private String mTopMsg;
    private String mMiddleMsg;
    private String mBottomMsg;

    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    public CustomDialogMessage(Context context, String topMsg, String middleMsg, String bottomMsg, View.OnClickListener confirmListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mTopMsg = topMsg;
        mMiddleMsg = middleMsg;
        mBottomMsg = bottomMsg;
        mLeftClickListener = confirmListener;
    }

    /**
     * mMiddleMsg stays null here, so initLayout hides the middle line.
     */
    public CustomDialogMessage(Context context, String topMsg, String bottomMsg, View.OnClickListener confirmListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mTopMsg = topMsg;
        mBottomMsg = bottomMsg;
        mLeftClickListener = confirmListener;
    }

    public CustomDialogMessage(Context context, String middleMsg, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMiddleMsg = middleMsg;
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

        setContentView(R.layout.dialog_custom_message);

        initLayout();
    }

    private void initLayout()
    {
        TextView title = (TextView) findViewById(R.id.custom_dialog_message_top_text);
        title.setText(mTopMsg);

        TextView text = (TextView) findViewById(R.id.custom_dialog_message_middle_text);
        // TextUtils.isEmpty treats null and "" alike, so both constructors that omit the middle
        // text land here. The app typeface goes on the title only in this branch.
        if (TextUtils.isEmpty(mMiddleMsg))
        {
            text.setVisibility(View.GONE);
            title.setTypeface(CommonUtils.getAppTypeface(getContext()));
        }
        else
        {
            Logger.logInfo(TAG, 0, "mMiddleMsg : " + mMiddleMsg);

            SpannableStringBuilder strBuilder = new SpannableStringBuilder(mMiddleMsg);
            // When the text contains the character 로, the last character is left out of the color
            // span. For a 4-character message that span is 0 to 3, coloring the first three
            // characters.
            if (mMiddleMsg.contains("로"))
                strBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.blue_green_0_103_110)), 0, mMiddleMsg.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                strBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.blue_green_0_103_110)), 0, mMiddleMsg.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            text.setText(strBuilder);
        }

        TextView bottomText = (TextView) findViewById(R.id.custom_dialog_message_bottom_text);
        bottomText.setText(mBottomMsg);

        Button btn = (Button) findViewById(R.id.custom_dialog_message_btn);
        btn.setTypeface(CommonUtils.getAppTypeface(getContext()));

        // With a null left listener this code sets no handler, so a tap on the button does nothing
        // here.
        if (mLeftClickListener != null)
            btn.setOnClickListener(mLeftClickListener);
    }

    /**
     * Always returns null, whether or not a dialog was passed in.
     */
    public static CustomDialogMessage closeDialog(CustomDialogMessage customDialog)
    {
        CustomDialogMessage dialog = customDialog;
        if (dialog != null)
        {
            if (dialog.isShowing())
                dialog.dismiss();

            dialog = null;
        }

        return dialog;
    }
}
