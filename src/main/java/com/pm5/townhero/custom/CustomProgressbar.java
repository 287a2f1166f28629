/*
 * Provides a non-cancelable loading dialog that plays a frame animation over a lightly dimmed
 * screen, plus static helpers to close it or replace it. setProgressbarShow closes the passed
 * dialog before creating and showing a fresh one and returns that new instance. setProgressClose
 * returns null, so the caller keeps whichever result it gets.
 */
package com.pm5.townhero.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pm5.townhero.R;

public class CustomProgressbar extends Dialog
{
    public CustomProgressbar(Context context)
    {
        super(context, R.style.ProgressTheme);
        // Not cancelable, so the back key cannot dismiss it; only dismiss, for example through
        // setProgressClose, removes it.
        setCancelable(false);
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

        layoutParams.dimAmount = 0.3f;

        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.include_progress);

        ImageView mImageProgress = (ImageView) findViewById(R.id.progress_custom);
        mImageProgress.setBackgroundResource(R.drawable.progress_custom);
        // The cast requires progress_custom to be an animation drawable. The animation is started
        // only after the layout and background have been set.
        AnimationDrawable ani = (AnimationDrawable) mImageProgress.getBackground();
        ani.start();
    }

    public static CustomProgressbar setProgressClose(CustomProgressbar mProgressbar)
    {
        if(mProgressbar != null)
        {
            try
            {
                if(mProgressbar.isShowing())
                {
                    mProgressbar.dismiss();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            mProgressbar = null;
        }

        return mProgressbar;
    }

    public static CustomProgressbar setProgressbarShow(Context context, CustomProgressbar mProgressbar)
    {
        setProgressClose(mProgressbar);

        CustomProgressbar progressbar = new CustomProgressbar(context);
        progressbar.show();

        return progressbar;
    }
}
