/*
 * Builds a toast with a custom view each time showToast runs. It inflates the layout and applies
 * the app typeface. It then picks the success or the cancel background and texts from one boolean,
 * and show() sets placement, duration and view.
 */
package com.pm5.townhero.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.CommonUtils;

public class CustomToast extends Toast
{
    /**
     * Stored from the constructor; showToast uses it to get the inflater and the typeface.
     */
    private Context ctx;

    /**
     * Toast 의 context 를 받아와서 Toast 를 띄워줄 때 사용한다.
     * @param context
     */
    public CustomToast(Context context)
    {
        super(context);
        ctx = context;
    }

    /**
     * Toast 를 보인다.
     * @param showTime Toast 를 보여줄 시간(Toast.LENGTH_SHORT/ Toast.LENGTH_LONG)
     * @param newOrCancel true면 새로등록 false면 삭제
     */
    public void showToast(int showTime, boolean newOrCancel)
    {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.custom_toast_zzim, null);
        LinearLayout bgLayout = (LinearLayout) toastView.findViewById(R.id.custom_toast_layout);
        TextView title = (TextView) toastView.findViewById(R.id.custom_toast_title);
        title.setTypeface(CommonUtils.getAppTypeface(ctx));
        TextView message = (TextView) toastView.findViewById(R.id.custom_toast_message);
        message.setTypeface(CommonUtils.getAppTypeface(ctx));
        // true gives the blue-green background with the success texts; false gives the black
        // background with the cancellation texts.
        if(newOrCancel) {
            bgLayout.setBackgroundResource(R.drawable.background_circle_blue_green);
            title.setText("찜하기 성공");
            message.setText("마이페이지 > 찜내역 에서\n확인하실 수 있습니다.");
        } else {
            bgLayout.setBackgroundResource(R.drawable.background_circle_black);
            title.setText("찜취소");
            message.setText("마이페이지 > 찜내역 에서\n삭제되었습니다.");
        }

        show(this, toastView, showTime);
    }

    private void show(Toast toast, View view, int showTime)
    {
        // Gravity.FILL with zero offsets stretches the toast to cover the screen in both
        // directions.
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setDuration(showTime);
        toast.setView(view);
        toast.show();
    }
}
