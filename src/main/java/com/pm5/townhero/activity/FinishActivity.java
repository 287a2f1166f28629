/*
 * Shows a completion screen whose texts, layout and button actions all come from a FinishItem
 * passed in the intent. onCreate stores that item in finishItem, and clearBadgeCount then fills
 * the views from it. Both buttons share one listener, which branches first on the button and then
 * on finishItem.type. Some branches hand "left" or "right" back to the caller as an activity
 * result; others restart MainActivity as a fresh task. The back key is swallowed, so the screen
 * closes only through these button branches.
 */
package com.pm5.townhero.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.FinishItem;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

//가입 또는 등록 완료 후 나타나는 화면
public class FinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // The intent must carry a FinishItem under "finish". It is read before clearBadgeCount
        // because every view and both click branches dereference finishItem.
        finishItem = (FinishItem) getIntent().getSerializableExtra("finish");
        clearBadgeCount();      //나타나는 화면 설정
    }

    //전달받은 데이터에 따라 화면 정의, 구성을 생성,
    // xml의 버튼에 클릭 이벤트 생성
    //동작, 버튼1과 버튼2로 동작
    private void clearBadgeCount() {
        // The action bar title lives inside the included layout, so the lookup goes through that
        // include's view first.
        TextView actionbar_title = findViewById(R.id.finish_include).findViewById(R.id.include_actionbar_title);
        actionbar_title.setTypeface(CommonUtils.getAppTypeface((Context) this));
        actionbar_title.setText(finishItem.actionbar);

        //select layout
        LinearLayout basic_layout = findViewById(R.id.finish_basic_layout);
        LinearLayout volunteer_layout = findViewById(R.id.finish_volunteer_layout);

        // Only "Volunteer_Insert" gets the volunteer layout with sub texts and an image. Every
        // other type, including "Join", shows just a title and message in the basic layout. type
        // must not be null here.
        if(finishItem.type.equals("Volunteer_Insert")){    //volunteer
            basic_layout.setVisibility(View.GONE);
            volunteer_layout.setVisibility(View.VISIBLE);

            TextView main_title = findViewById(R.id.finish_volunteer_main_title);
            main_title.setTypeface(CommonUtils.getAppTypeface((Context) this));
            main_title.setText(finishItem.mainTitle);

            TextView main_msg = findViewById(R.id.finish_volunteer_main_msg);
            main_msg.setText(finishItem.mainMsg);

            TextView sub_title = findViewById(R.id.finish_volunteer_sub_title);
            sub_title.setTypeface(CommonUtils.getAppTypeface((Context) this));
            sub_title.setText(finishItem.subTitle);

            ImageView volunteer_image = findViewById(R.id.finish_volunteer_image);
            // An empty or null path shows the local no-image drawable directly. Otherwise the
            // remote path is loaded, with the same drawable as placeholder while it loads.
            if(TextUtils.isEmpty(finishItem.path)){
                GlideUtils.loadResourceImage(this, R.drawable.no_img_list2, volunteer_image);
            }else{
                GlideUtils.loadImageWithPlaceholder(this, finishItem.path, R.drawable.no_img_list2, volunteer_image);
            }

            TextView sub_msg = findViewById(R.id.finish_volunteer_sub_msg);
            sub_msg.setText(finishItem.subMsg);

        }else{  //other types
            basic_layout.setVisibility(View.VISIBLE);
            volunteer_layout.setVisibility(View.GONE);

            TextView title = findViewById(R.id.add_finish_title_text);
            title.setTypeface(CommonUtils.getAppTypeface((Context) this));
            title.setText(finishItem.mainTitle);

            TextView message = findViewById(R.id.add_finish_message_text);
            message.setText(finishItem.mainMsg);

        }

        // Both buttons get the same listener, which tells them apart by view id. They are set up
        // after either layout branch because they are shared by both.
        Button left_btn = findViewById(R.id.add_finish_left_btn);
        left_btn.setTypeface(CommonUtils.getAppTypeface((Context) this));
        left_btn.setOnClickListener(buttonClickListener);
        left_btn.setText(finishItem.leftBtn);

        Button right_btn = findViewById(R.id.join_finish_right_btn);
        right_btn.setTypeface(CommonUtils.getAppTypeface((Context) this));
        right_btn.setOnClickListener(buttonClickListener);
        right_btn.setText(finishItem.rightBtn);
    }

    //돌아갈때
    private void finishWithResult(String type){
        // The result intent carries only which button was chosen, keyed by the string resource
        // finish, for example "left" for the left button on a "Join" screen.
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.finish), type);
        setResult(RESULT_OK, intent);
        finish();
    }

    //뒤로가기 무시
    @Override
    public void onBackPressed() {
    }

    /**
     * Dispatches on the tapped button, then on finishItem.type. Types not listed in a branch fall
     * to default, and the tap does nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.add_finish_left_btn:
                    // The left button has the same outcome for all six known types: it returns
                    // RESULT_OK with "left" to the calling screen.
                    switch (finishItem.type){
                        case "Join":
                        case "Volunteer_Insert":
                        case "Talent_Insert":
                        case "Talent_Update":
                        case "Help_Insert":
                        case "Help_Update":
                            finishWithResult("left");
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.join_finish_right_btn:
                    switch (finishItem.type){
                        // Only "Join" answers the caller with "right". The other types instead
                        // open MainActivity.
                        case "Join":
                            finishWithResult("right");
                            break;
                        case "Volunteer_Insert":
                            Intent intent = new Intent(FinishActivity.this, MainActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes every activity in the
                            // current task, so MainActivity becomes the only screen left. The
                            // extra tells it which kind of item was just saved.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(getString(R.string.finish), "Volunteer_Insert");
                            startActivity(intent);
                            finish();
                            break;
                        case "Talent_Insert":
                        case "Talent_Update":
                            Intent talent_intent = new Intent(FinishActivity.this, MainActivity.class);
                            talent_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Both talent types send "Talent_Update", so MainActivity cannot tell
                            // an insert from an update here.
                            talent_intent.putExtra(getString(R.string.finish), "Talent_Update");
                            startActivity(talent_intent);
                            finish();
                            break;
                        case "Help_Insert":
                        case "Help_Update":
                            Intent help_intent = new Intent(FinishActivity.this, MainActivity.class);
                            help_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Both help types send "Help_Insert", the reverse of the talent case
                            // above.
                            help_intent.putExtra(getString(R.string.finish), "Help_Insert");
                            startActivity(help_intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Set once in onCreate and read by clearBadgeCount and the click listener.
     */
    private FinishItem finishItem;
}
