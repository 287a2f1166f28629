/*
 * Shows a dimmed, title-less dialog with two tappable options and a close button. The dialog adds
 * no behavior of its own; each tap runs the listener supplied to the constructor, and closeDialog
 * dismisses a showing instance and returns null.
 */
package com.pm5.townhero.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;

public class CustomDialogImage2 extends Dialog
{
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private View.OnClickListener mCloseClickListener;

    public CustomDialogImage2(Context context, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener, View.OnClickListener closeClickListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mLeftClickListener = leftClickListener;
        mRightClickListener = rightClickListener;
        mCloseClickListener = closeClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // initLayout needs this content view in place before it can find any of the option views.
        setContentView(R.layout.dialog_custom_image2);

        initLayout();
    }

    private void initLayout()
    {
        LinearLayout picture = (LinearLayout) findViewById(R.id.custom_dialog_image_picture_layout);
        picture.setOnClickListener(mLeftClickListener);

        // Both option lookups use the picture and camera ids, so dialog_custom_image2 must define
        // them. Otherwise findViewById yields null and setOnClickListener throws.
        LinearLayout camera = (LinearLayout) findViewById(R.id.custom_dialog_image_camera_layout);
        camera.setOnClickListener(mRightClickListener);

        Button btn = (Button) findViewById(R.id.custom_dialog_image_btn);
        btn.setOnClickListener(mCloseClickListener);
        btn.setTypeface(CommonUtils.getAppTypeface(getContext()));
    }

    /**
     * Always returns null, so a caller should assign the result back to its own field.
     */
    public static CustomDialogImage2 closeDialog(CustomDialogImage2 customDialog)
    {
        CustomDialogImage2 dialog = customDialog;
        if (dialog != null)
        {
            if (dialog.isShowing())
                dialog.dismiss();

            dialog = null;
        }

        return dialog;
    }

}
