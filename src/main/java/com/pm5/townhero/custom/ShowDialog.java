/*
 * Keeps one static reference per kind of dialog and offers static methods that show or close them
 * from any activity. Most show methods first pass the current instance through the matching
 * closeDialog helper and store its null result, so a new dialog replaces the previous one of that
 * kind instead of stacking on it. The version-check dialog instead refuses to open while one is
 * stored. Button handlers close dialogs through these same fields, so they act on whatever
 * instance a field holds at click time.
 */
package com.pm5.townhero.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.activity.CredentialsActivity;
import com.pm5.townhero.activity.JoinActivity;
import com.pm5.townhero.activity.LoginActivity;
import com.pm5.townhero.activity.MainActivity;
import com.pm5.townhero.fragment.HomeFragment;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;

import java.text.SimpleDateFormat;

public class ShowDialog {
    /**
     * Shared by the warning, login, GPS, confirm, report and delete dialogs, so showing any of
     * them closes whichever one is open.
     */
    private static CustomDialogWarning mWarningDialog;
    /**
     * Kept apart from mWarningDialog so other warnings never close the update prompt and
     * duplicates can be refused.
     */
    private static CustomDialogWarning mAppVersionCheckDialog;
    private static CustomDialogInvite mInviteDialog;
    private static CustomDialogWithdraw mWithdrawDialog;
    private static CustomDialogPopup mPopupDialog;
    private static CustomProgressbar mProgressbar;

    /**
     * This default close action clears mWarningDialog, not the dialog the clicked view belongs to.
     * It should only be attached to the dialog stored in that field.
     */
    private static View.OnClickListener mOnCancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
        }
    };

    public static void showWarningDialog(final Activity activity, String warningMsg)
    {
        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
        mWarningDialog = new CustomDialogWarning(activity, warningMsg, mOnCancelClickListener);
        mWarningDialog.show();
    }

    public static void showWarningDialog(final Activity activity, String warningMsg, View.OnClickListener listener)
    {
        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
        mWarningDialog = new CustomDialogWarning(activity, warningMsg, listener);
        mWarningDialog.show();
    }

    public static void showWarningDialog(final Activity activity, String warningMsg, View.OnClickListener listener, String left, String right)
    {
        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
        // mOnCancelClickListener goes into the left (confirm) slot and the caller's listener into
        // the right one. The left button, labelled left, therefore closes the dialog and the right
        // one runs the action. There are two buttons only if listener is non-null.
        mWarningDialog = new CustomDialogWarning(activity, warningMsg, mOnCancelClickListener, listener, left, right);
        mWarningDialog.show();
    }

    public static void showVersionCheckDialog(final Activity activity)
    {
        // Returns while a version dialog is stored. The field is cleared only by that dialog's own
        // buttons, and setCancelable(false) below stops the back key from dismissing it while the
        // field still points at it.
        if(mAppVersionCheckDialog != null)
        {
            return;
        }
        mAppVersionCheckDialog = new CustomDialogWarning(activity,
                "업데이트가 필요합니다. 플레이 스토어로 이동 하시겠습니까?",
        new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mAppVersionCheckDialog = CustomDialogWarning.closeDialog(mAppVersionCheckDialog);
                // The left button closes the prompt and then ends the process with status 1.
                System.exit(1);
            }
        },
        new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mAppVersionCheckDialog = CustomDialogWarning.closeDialog(mAppVersionCheckDialog);
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                marketLaunch.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                activity.startActivityForResult(marketLaunch, 2028);
            }
        },
        "종료", "이동");
        mAppVersionCheckDialog.setCancelable(false);
        mAppVersionCheckDialog.show();
    }

    public static void showLoginDialog(final Activity activity, String warningMsg)
    {
        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
        mWarningDialog = new CustomDialogWarning(activity, warningMsg, mOnCancelClickListener,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("type", "search");
                        // The login screen gets a type extra of search and is started with request
                        // code 2001.
                        activity.startActivityForResult(intent, 2001);
                    }
                }, "닫기", "로그인");
        mWarningDialog.show();
    }

    public static void showGPSDialog(final Activity activity)
    {
        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
        mWarningDialog = new CustomDialogWarning(activity, "GPS를 켜야 내 위치를 가져올 수 있습니다.",
                new View.OnClickListener()
                {
                @Override
                public void onClick(View v)
                    {
                        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
                        // The single button closes the dialog and also finishes the calling
                        // activity.
                        activity.finish();
                    }
                });
        mWarningDialog.show();
    }

    public static void showConfirmDialog(final Activity activity, String warningMsg)
    {
        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
        mWarningDialog = new CustomDialogWarning(activity, warningMsg, mOnCancelClickListener,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
                        Intent intent = new Intent(activity, CredentialsActivity.class);
                        activity.startActivity(intent);
                    }
                }, "닫기", "인증하기");
        mWarningDialog.show();
    }

    public static void showReportDialog(Activity activity, String dateStr)
    {
        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
        // dateStr is reformatted by CommonUtils.formatDate to the yyyy.MM.dd pattern before being
        // placed in the message.
        mWarningDialog = new CustomDialogWarning(activity, "경고 누적으로 인하여 "+ CommonUtils.formatDate(dateStr, "yyyy.MM.dd") +"까지 이용이 제한되어있습니다.", mOnCancelClickListener);
        mWarningDialog.show();
    }

    public static void showDeleteDialog(Activity activity, String warningMsg, View.OnClickListener cofirmClickListener)
    {
        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
        mWarningDialog = new CustomDialogWarning(activity, warningMsg, cofirmClickListener);
        // The caller's listener replaces the default close and back is disabled, so that listener
        // must close the dialog, for example through closeWarningDialog.
        mWarningDialog.setCancelable(false);
        mWarningDialog.show();
    }

    public static void closeWarningDialog()
    {
        mWarningDialog = CustomDialogWarning.closeDialog(mWarningDialog);
    }

    public static void showInviteDialog(final Activity activity, final String name, final String info)
    {
        mInviteDialog = CustomDialogInvite.closeDialog(mInviteDialog);
        mInviteDialog = new CustomDialogInvite(activity, name, info,
        new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // activity is cast to MainActivity, so this must be called from one. A click
                // starts the join screen with the name for request code 2005, sets initDone and
                // asks the Home fragment, if found, to show its popup.
                Intent intent = new Intent(activity, JoinActivity.class);
                intent.putExtra("name", name);
                activity.startActivityForResult(intent, 2005);
                ((MainActivity)activity).initDone = true;
                Fragment fragment = ((MainActivity)activity).getSupportFragmentManager().findFragmentByTag("Home");
                if(fragment != null) {
                    ((HomeFragment)fragment).showPopup();
                }

            }
        });
        // Cancelling runs the same initDone and Home popup step, so that step happens on both the
        // click path and the cancel path.
        mInviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.cancel();

                ((MainActivity)activity).initDone = true;
                Fragment fragment = ((MainActivity)activity).getSupportFragmentManager().findFragmentByTag("Home");
                if(fragment != null) {
                    ((HomeFragment)fragment).showPopup();
                }
            }
        });
        mInviteDialog.show();
    }

    public static void closeInviteDialog()
    {
        mInviteDialog = CustomDialogInvite.closeDialog(mInviteDialog);
    }

    public static void showWithdrawDialog(final Activity activity, View.OnClickListener listener)
    {
        mWithdrawDialog = CustomDialogWithdraw.closeDialog(mWithdrawDialog);
        mWithdrawDialog = new CustomDialogWithdraw(activity,
        new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The left button cancels the dialog but leaves mWithdrawDialog set. The next show
                // or closeWithdrawDialog passes it through closeDialog, which skips dismiss when
                // it is not showing.
                mWithdrawDialog.cancel();
            }
        },
        listener);
        mWithdrawDialog.show();
    }

    public static void closeWithdrawDialog()
    {
        mWithdrawDialog = CustomDialogWithdraw.closeDialog(mWithdrawDialog);
    }

    public static void showPopupDialog(final Activity activity, String imgPath, View.OnClickListener listener)
    {
        mPopupDialog = CustomDialogPopup.closeDialog(mPopupDialog);
        mPopupDialog = new CustomDialogPopup(activity, imgPath,
                listener,
                new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mPopupDialog.cancel();
                try
                {
                    // This listener cancels the popup and stores the date from
                    // CommonUtils.getNtpTime as yyyy-MM-dd through AppPreferences. Any failure is
                    // printed, and the popup stays closed.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    AppPreferences.savePopUpPlay(activity, dateFormat.format(CommonUtils.getNtpTime()));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        },
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mPopupDialog.cancel();
                }
            });
        mPopupDialog.show();
    }

    public static void closePopupDialog()
    {
        mPopupDialog = CustomDialogPopup.closeDialog(mPopupDialog);
    }

    public static void showProgressbar(Activity activity)
    {
        // Closes any existing progress dialog first, so at most one is tracked at a time.
        mProgressbar = CustomProgressbar.setProgressClose(mProgressbar);
        mProgressbar = new CustomProgressbar(activity);
        mProgressbar.show();
    }

    public static boolean isProgressbarShowing()
    {
        // True only when a progress dialog exists and is currently on screen; a null field gives
        // false.
        if(mProgressbar != null && mProgressbar.isShowing())
        {
            return true;
        }

        return false;
    }

    public static void closeProgressbarTimer()
    {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The delay is GlobalApplication.unusedCounter milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Reads mProgressbar when the delay ends, so it closes whichever progress dialog
                // is stored then, including one shown after this timer was posted.
                mProgressbar = CustomProgressbar.setProgressClose(mProgressbar);
            }
        }, GlobalApplication.unusedCounter);
    }

    public static void closeProgressbarTimer(int time)
    {
        Handler handler = new Handler();
        // Same as the version without arguments, with the delay given in milliseconds.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mProgressbar = CustomProgressbar.setProgressClose(mProgressbar);
            }
        }, time);
    }

    public static void closeProgressbar()
    {
        // Closes now without waiting; a timer posted earlier still runs later and just finds the
        // field null.
        mProgressbar = CustomProgressbar.setProgressClose(mProgressbar);
    }
}
