/*
 * Shows a one-button confirmation dialog on a translucent, title-less theme with the screen behind
 * it dimmed. The message and the button's click handler come from the constructor and are bound in
 * initLayout when onCreate runs. closeDialog dismisses a showing instance and hands back null for
 * the caller to store.
 */
package com.pm5.townhero.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;

public class CustomDialogConfirm extends Dialog
{
    private String mText;
    private View.OnClickListener mOnClickListener;

    public CustomDialogConfirm(Context context, String text, View.OnClickListener onClickListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mText = text;
        mOnClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A new LayoutParams replaces the window's attributes, turning on the dim-behind flag at
        // 80 percent.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_custom_confirm);

        // Must follow setContentView, because initLayout finds its views in that layout.
        initLayout();
    }

    private void initLayout()
    {
        TextView title = (TextView) findViewById(R.id.custom_dialog_confirm_title);
        title.setTypeface(CommonUtils.getAppTypeface(getContext()));

        TextView text = (TextView) findViewById(R.id.custom_dialog_confirm_text);
        text.setText(mText);

        Button btn = (Button) findViewById(R.id.custom_dialog_confirm_btn);
        btn.setTypeface(CommonUtils.getAppTypeface(getContext()));
        btn.setOnClickListener(mOnClickListener);
    }

    /**
     * Returns null for both null and non-null input, so a caller can assign the result back to
     * drop its reference.
     */
    public static CustomDialogConfirm closeDialog(CustomDialogConfirm customDialog)
    {
        CustomDialogConfirm dialog = customDialog;
        if (dialog != null)
        {
            if (dialog.isShowing())
                dialog.dismiss();

            dialog = null;
        }

        return dialog;
    }
}
