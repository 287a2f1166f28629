/*
 * Shows a dimmed invite dialog that names the inviter in its first title. It builds a second
 * message from a string resource, with the point amount substituted and bolded. The message
 * appears only when the formatted amount is not "0". For "0" the message stays hidden and the
 * button gets a fixed label instead. closeDialog dismisses inside a try, so a failing dismiss is
 * only printed.
 */
package com.pm5.townhero.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;

public class CustomDialogInvite extends Dialog
{
    private String mText;
    private String mPoint;
    private View.OnClickListener mOnClickListener;

    public CustomDialogInvite(Context context, String text, String point, View.OnClickListener onClickListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mText = text;
        mPoint = point;
        mOnClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_custom_invite);

        initLayout();
    }

    private void initLayout()
    {
        TextView title1 = (TextView) findViewById(R.id.custom_dialog_invite_first_title);
        title1.setTypeface(CommonUtils.getAppTypeface(getContext()));
        title1.setText("'" + mText + "' 님이");

        TextView title2 = (TextView) findViewById(R.id.custom_dialog_invite_second_title);
        title2.setTypeface(CommonUtils.getAppTypeface(getContext()));

        String original = getContext().getString(R.string.friend_invite_msg2);
        String inviteText = CommonUtils.formatNumber(mPoint);
        // Only the literal "5,000" in the resource text is swapped. If the resource lacks exactly
        // that text, the amount never appears.
        String replaceText = original.replace("5,000", inviteText);
        // Bold the point amount inside the invite message
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(replaceText);
        // The bold span always starts at index 23 and runs 5 + inviteText.length() characters. For
        // an inviteText of "3,000" it covers 23 to 33, and the replaced text must reach that end
        // or setSpan throws.
        strBuilder.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 23, 23 + 5 + inviteText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView text = (TextView) findViewById(R.id.custom_dialog_invite_msg);
        text.setVisibility(View.GONE);
        text.setText(strBuilder);

        Button btn = (Button) findViewById(R.id.custom_dialog_invite_btn);
        btn.setTypeface(CommonUtils.getAppTypeface(getContext()));
        btn.setOnClickListener(mOnClickListener);

        // Both checks compare the formatted text, so they depend on CommonUtils.formatNumber
        // returning exactly "0" for a zero amount.
        if (!inviteText.equals("0"))
            text.setVisibility(View.VISIBLE);

        if (inviteText.equals("0"))
            btn.setText("가입하기");
    }

    public static CustomDialogInvite closeDialog(CustomDialogInvite customDialog)
    {
        CustomDialogInvite dialog = customDialog;
        if (dialog != null)
        {
            try
            {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Reached even when dismiss threw, so the method still returns null.
            dialog = null;
        }

        return dialog;
    }
}
