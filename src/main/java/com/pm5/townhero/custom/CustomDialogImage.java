/*
 * Shows a dimmed, title-less dialog with three tappable options and a close button, each wired to
 * one of the four listeners passed to the constructor. The dialog neither acts on a tap nor
 * dismisses itself; all of that is left to the caller's listeners. closeDialog dismisses a showing
 * instance and returns null.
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

public class CustomDialogImage extends Dialog
{
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mCenterClickListener;
    private View.OnClickListener mRightClickListener;
    private View.OnClickListener mCloseClickListener;

    public CustomDialogImage(Context context, View.OnClickListener leftClickListener, View.OnClickListener centerClickListener, View.OnClickListener rightClickListener, View.OnClickListener closeClickListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mLeftClickListener = leftClickListener;
        mCenterClickListener = centerClickListener;
        mRightClickListener = rightClickListener;
        mCloseClickListener = closeClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The new window attributes dim whatever is behind the dialog, at 80 percent.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_custom_image);

        initLayout();
    }

    private void initLayout()
    {
        // The pairing is fixed: left listener to the picture option, center to the camera option,
        // right to the garbage option, and close to the button.
        LinearLayout picture = (LinearLayout) findViewById(R.id.custom_dialog_image_picture_layout);
        picture.setOnClickListener(mLeftClickListener);

        LinearLayout camera = (LinearLayout) findViewById(R.id.custom_dialog_image_camera_layout);
        camera.setOnClickListener(mCenterClickListener);

        LinearLayout garbage = (LinearLayout) findViewById(R.id.custom_dialog_image_garbage_layout);
        garbage.setOnClickListener(mRightClickListener);

        Button btn = (Button) findViewById(R.id.custom_dialog_image_btn);
        btn.setOnClickListener(mCloseClickListener);
        btn.setTypeface(CommonUtils.getAppTypeface(getContext()));
    }

    /**
     * Dismisses only when showing, so a dialog that was never shown is just dropped. The return
     * value is always null.
     */
    public static CustomDialogImage closeDialog(CustomDialogImage customDialog)
    {
        CustomDialogImage dialog = customDialog;
        if (dialog != null)
        {
            if (dialog.isShowing())
                dialog.dismiss();

            dialog = null;
        }

        return dialog;
    }

}
