/*
 * Shows a dimmed popup whose image is fetched from a share URL built from the given image name.
 * Its left and right buttons stay hidden until that image loads. Taps on the image and on each
 * button run the caller's listeners. initLayout starts the load with mListener, whose success
 * callback reveals the button row; on failure the row stays hidden. closeDialog dismisses inside a
 * try and always returns null.
 */
package com.pm5.townhero.custom;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

public class CustomDialogPopup extends Dialog
{
    private String mImageName;
    private View.OnClickListener mImageClickListener;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    /**
     * Shared between initLayout, which hides it, and mListener, which shows it.
     */
    private LinearLayout mBtnLayout;

    public CustomDialogPopup(Context context, String imageName, View.OnClickListener imageClickListener,
                             View.OnClickListener leftClickListener, View.OnClickListener rightClickListener)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mImageName = imageName;
        mImageClickListener = imageClickListener;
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

        setContentView(R.layout.dialog_custom_popup);

        initLayout();
    }

    private void initLayout()
    {
        ImageView image = (ImageView) findViewById(R.id.custom_dialog_popup_image);
        image.setOnClickListener(mImageClickListener);

        mBtnLayout = (LinearLayout) findViewById(R.id.custom_dialog_popup_btn_layout);
        // Looked up and hidden before the load starts, because the success callback may run during
        // the load call itself and needs this field set.
        mBtnLayout.setVisibility(View.GONE);

        // The image name is percent-encoded before it goes into the share URL, so spaces and
        // non-ASCII characters are escaped. mListener is a field initializer, so it is already set
        // when onCreate runs this. An image already in memory calls it during this load.
        GlideUtils.loadImageWithOptions(getContext(), mListener, CommonUtils.getShareUrl("system", Uri.encode(mImageName, "UTF-8")), image);

        Button left_btn = (Button) findViewById(R.id.custom_dialog_popup_left_btn);
        left_btn.setOnClickListener(mLeftClickListener);
        left_btn.setTypeface(CommonUtils.getAppTypeface(getContext()));

        Button right_btn = (Button) findViewById(R.id.custom_dialog_popup_right_btn);
        right_btn.setOnClickListener(mRightClickListener);
        right_btn.setTypeface(CommonUtils.getAppTypeface(getContext()));
    }

    // Buttons are shown only once the popup image has loaded
    private RequestListener mListener = new RequestListener()
    {

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
        {
            mBtnLayout.setVisibility(View.VISIBLE);
            // Returning false lets Glide go on to put the image into the target as usual.
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
        {
            // Returning false keeps Glide's normal failure handling. Nothing here reveals the
            // buttons, so after a failed load the left and right buttons never appear.
            return false;
        }
    };

    public static CustomDialogPopup closeDialog(CustomDialogPopup customDialog)
    {
        CustomDialogPopup dialog = customDialog;
        if (dialog != null)
        {
            // Any exception from isShowing or dismiss is printed and swallowed, so the method
            // still returns null.
            try
            {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            dialog = null;
        }

        return dialog;
    }
}
