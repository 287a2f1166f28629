/*
 * Keeps small pieces of app state in Android SharedPreferences: location, login tokens and
 * profile, push token, list filter, account, identity confirmation, screen and keyboard sizes,
 * notification state, notice settings and several shown-once flags. Each group has its own private
 * preferences file, a save method that writes all of the group's fields through one editor and a
 * single apply, and a load method that builds a fresh object or value from the same keys, with a
 * fixed default for each missing key. The clear methods empty a whole file, so groups that share a
 * file (login token and basic profile, notification top and list, the four notice settings, the
 * two guide flags) are wiped together. Keys are string literals repeated in each save and load, so
 * a renamed key must be changed in both.
 */
package com.pm5.townhero.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pm5.townhero.model.internal.AccountItem;
import com.pm5.townhero.model.internal.ConfirmInfo;
import com.pm5.townhero.model.internal.DisplayItem;
import com.pm5.townhero.model.internal.FilterData;
import com.pm5.townhero.model.internal.LatestGps;
import com.pm5.townhero.model.internal.LoginBasicData;
import com.pm5.townhero.model.internal.PlayAngelItem;
import com.pm5.townhero.model.response.LoginOauthResponse;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds only static methods and no fields; all state lives in the named preferences files. Within
 * one process, getSharedPreferences returns the same object for the same name, so a load right
 * after a save sees the new values even before the disk write ends.
 */
public class AppPreferences {
    // GPS
    public static void saveGps(Context context, double latitude, double longitude) {
        SharedPreferences pref = context.getSharedPreferences("GPS", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("GPS_Latitude", String.valueOf(latitude));
        editor.putString("GPS_Longitude", String.valueOf(longitude));
        // apply updates the in-memory values at once and writes the file in the background,
        // reporting no success or failure to the caller.
        editor.apply();
    }

    /**
     * Always returns a new LatestGps object, never null. Within this class only saveGps writes
     * these keys, so the stored text is a number that Double.valueOf can parse.
     */
    public static LatestGps loadGps(Context context) {
        SharedPreferences pref = context.getSharedPreferences("GPS", Activity.MODE_PRIVATE);
        LatestGps mData = new LatestGps();
        String latitude = pref.getString("GPS_Latitude", null);
        String longitude = pref.getString("GPS_Longitude", null);
        // A missing value becomes 0, so a caller cannot tell "never saved" from a saved position
        // of 0,0.
        mData.latitude = latitude == null ? 0 : Double.valueOf(latitude);
        mData.longitude = latitude == null ? 0 : Double.valueOf(longitude);
        return mData;
    }

    // Login
    public static void saveLogin(Context context, LoginOauthResponse data) {
        SharedPreferences pref = context.getSharedPreferences("Login", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Login_Access_Token", data.access_token);
        editor.putString("Login_Token_Type", data.token_type);
        editor.putString("Login_Expires_In", data.expires_in);
        editor.putString("Login_Member_Id", data.memNo);
        editor.putString("Login_Capital_Token", data.capital_token_type);
        editor.putString("Login_Api_Type", data.api_type);
        editor.apply();
    }

    /**
     * Always returns a new object; each field is null if it was never saved, was saved as null, or
     * was removed by clearLogin.
     */
    public static LoginOauthResponse loadLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Login", Activity.MODE_PRIVATE);
        LoginOauthResponse mData = new LoginOauthResponse();
        mData.access_token = pref.getString("Login_Access_Token", null);
        mData.token_type = pref.getString("Login_Token_Type", null);
        mData.expires_in = pref.getString("Login_Expires_In", null);
        mData.memNo = pref.getString("Login_Member_Id", null);
        mData.capital_token_type = pref.getString("Login_Capital_Token", null);
        mData.api_type = pref.getString("Login_Api_Type", null);
        return mData;
    }

    /**
     * Shares the "Login" file with the token fields, and the Login_Basic_ prefix keeps the two key
     * sets apart. As in saveLogin, a null field removes its key.
     */
    public static void saveLoginBasic(Context context, LoginBasicData data) {
        SharedPreferences pref = context.getSharedPreferences("Login", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Login_Basic_Nickname", data.nickName);
        editor.putString("Login_Basic_Path", data.profileName);
        editor.putString("Login_Basic_Id", data.id);
        editor.putString("Login_Basic_Password", data.pw);
        editor.putString("Login_Basic_TYPE", data.thirdPartyProvider);
        editor.apply();
    }

    /**
     * Returns a new object whose fields are null when absent, so callers must null-check before
     * use.
     */
    public static LoginBasicData loadLoginBasic(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Login", Activity.MODE_PRIVATE);
        LoginBasicData mData = new LoginBasicData();
        mData.nickName = pref.getString("Login_Basic_Nickname", null);
        mData.profileName = pref.getString("Login_Basic_Path", null);
        mData.id = pref.getString("Login_Basic_Id", null);
        mData.pw = pref.getString("Login_Basic_Password", null);
        mData.thirdPartyProvider = pref.getString("Login_Basic_TYPE", null);
        return mData;
    }

    /**
     * Empties the whole "Login" file, so both the token fields from saveLogin and the profile
     * fields from saveLoginBasic are removed.
     */
    public static void clearLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Login", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    // FCM
    public static void saveFcmToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences("FCM", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("FCM_Token", token);
        editor.apply();
    }

    public static String loadFcmToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences("FCM", Activity.MODE_PRIVATE);
        return pref.getString("FCM_Token", null);
    }

    // 필터 데이터
    public static void saveFilter(Context context, FilterData data) {
        SharedPreferences pref = context.getSharedPreferences("Filter", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Filter_Sort", data.sort);
        editor.putString("Filter_Tax", data.tax);
        editor.putString("Filter_Cate", data.cate);
        editor.apply();
    }

    /**
     * Missing keys fall back to sort "distance", tax "0" and an empty category, so the returned
     * fields are non-null when nothing was saved.
     */
    public static FilterData loadFilter(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Filter", Activity.MODE_PRIVATE);
        FilterData mData = new FilterData();
        mData.sort = pref.getString("Filter_Sort", "distance");
        mData.tax = pref.getString("Filter_Tax", "0");
        mData.cate = pref.getString("Filter_Cate", "");
        return mData;
    }

    /**
     * After this call loadFilter returns only the defaults above.
     */
    public static void clearFilter(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Filter", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    // Account
    public static void saveAccount(Context context, AccountItem data) {
        SharedPreferences pref = context.getSharedPreferences("Account", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Account_Id", data.accBankNo);
        editor.putString("ACCOUNT_Number", data.accNo);
        editor.putString("Account_Owner", data.accOwner);
        editor.apply();
    }

    /**
     * Returns a new AccountItem whose fields are null when nothing has been saved or after
     * clearAccount.
     */
    public static AccountItem loadAccount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Account", Activity.MODE_PRIVATE);
        AccountItem mData = new AccountItem();
        mData.accBankNo = pref.getString("Account_Id", null);
        mData.accNo = pref.getString("ACCOUNT_Number", null);
        mData.accOwner = pref.getString("Account_Owner", null);
        return mData;
    }

    public static void clearAccount(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Account", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    // Confirm
    public static void saveConfirm(Context context, ConfirmInfo.Confirm data) {
        SharedPreferences pref = context.getSharedPreferences("Confirm", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("confirm_individual_name", data.memberInfo.name);
        editor.putString("confirm_individual_mobileNo", data.memberInfo.mobileNo);
        editor.putString("confirm_individual_realConfValue", data.memberInfo.realConfValue);
        editor.putString("confirm_individual_realConfDate", data.memberInfo.realConfDate);
        editor.putString("confirm_individual_memType", data.memType);

        // When company data is present, all 21 company fields are written. Otherwise the same 21
        // keys are removed, so a company record from an earlier save does not outlive a later save
        // without one.
        if (data.companyInfo != null) {
            editor.putString("confirm_company_comBusiType", data.companyInfo.comBusiType);
            editor.putString("confirm_company_ceoName", data.companyInfo.ceoName);
            editor.putString("confirm_company_uptae", data.companyInfo.uptae);
            editor.putString("confirm_company_upjong", data.companyInfo.upjong);
            editor.putString("confirm_company_comAddress", data.companyInfo.comAddress);
            editor.putString("confirm_company_accBankNo", data.companyInfo.accBankNo);
            editor.putString("confirm_company_accNo", data.companyInfo.accNo);
            editor.putString("confirm_company_accOwner", data.companyInfo.accOwner);
            editor.putString("confirm_company_damdangName", data.companyInfo.damdangName);
            editor.putString("confirm_company_damdangEmail", data.companyInfo.damdangEmail);
            editor.putString("confirm_company_comLiceCopy", data.companyInfo.comLiceCopy);
            editor.putString("confirm_company_comAccCopy", data.companyInfo.comAccCopy);
            editor.putString("confirm_company_state", data.companyInfo.state);
            editor.putString("confirm_company_apprReqDate", data.companyInfo.apprReqDate);
            editor.putString("confirm_company_apprDoneDate", data.companyInfo.apprDoneDate);
            editor.putString("confirm_company_rejectReason", data.companyInfo.rejectReason);
            editor.putString("confirm_company_rejectReasonAdd", data.companyInfo.rejectReasonAdd);
            editor.putString("confirm_company_damdangTel", data.companyInfo.damdangTel);
            editor.putString("confirm_company_comFormType", data.companyInfo.comFormType);
            editor.putString("confirm_company_comName", data.companyInfo.comName);
            editor.putString("confirm_company_businessNo", data.companyInfo.businessNo);
        } else {
            // Only the company keys are removed here, so the individual fields put above in the
            // same editor are kept.
            editor.remove("confirm_company_comBusiType");
            editor.remove("confirm_company_ceoName");
            editor.remove("confirm_company_uptae");
            editor.remove("confirm_company_upjong");
            editor.remove("confirm_company_comAddress");
            editor.remove("confirm_company_accBankNo");
            editor.remove("confirm_company_accNo");
            editor.remove("confirm_company_accOwner");
            editor.remove("confirm_company_damdangName");
            editor.remove("confirm_company_damdangEmail");
            editor.remove("confirm_company_comLiceCopy");
            editor.remove("confirm_company_comAccCopy");
            editor.remove("confirm_company_state");
            editor.remove("confirm_company_apprReqDate");
            editor.remove("confirm_company_apprDoneDate");
            editor.remove("confirm_company_rejectReason");
            editor.remove("confirm_company_rejectReasonAdd");
            editor.remove("confirm_company_damdangTel");
            editor.remove("confirm_company_comFormType");
            editor.remove("confirm_company_comName");
            editor.remove("confirm_company_businessNo");
        }
        // This single apply commits the puts and removes together as one batch.
        editor.apply();
    }

    /**
     * memberInfo is always created and filled, with null for missing fields; memType defaults to
     * "P" when it was never saved.
     */
    public static ConfirmInfo.Confirm loadConfirm(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Confirm", Activity.MODE_PRIVATE);
        ConfirmInfo.Confirm data = new ConfirmInfo.Confirm();
        data.memberInfo = new ConfirmInfo.Individual();
        data.memberInfo.name = pref.getString("confirm_individual_name", null);
        data.memberInfo.mobileNo = pref.getString("confirm_individual_mobileNo", null);
        data.memberInfo.realConfValue = pref.getString("confirm_individual_realConfValue", null);
        data.memberInfo.realConfDate = pref.getString("confirm_individual_realConfDate", null);
        data.memType = pref.getString("confirm_individual_memType", "P");

        // businessNo decides whether companyInfo is rebuilt. If it was saved as null (key removed)
        // or as "", TextUtils.isEmpty is true and companyInfo is not assigned here, even if other
        // company keys exist. For example, a company saved with businessNo "" comes back with no
        // company data.
        String businessNo = pref.getString("confirm_company_businessNo", null);
        if (!TextUtils.isEmpty(businessNo)) {
            data.companyInfo = new ConfirmInfo.Company();
            data.companyInfo.comBusiType = pref.getString("confirm_company_comBusiType", null);
            data.companyInfo.ceoName = pref.getString("confirm_company_ceoName", null);
            data.companyInfo.uptae = pref.getString("confirm_company_uptae", null);
            data.companyInfo.upjong = pref.getString("confirm_company_upjong", null);
            data.companyInfo.comAddress = pref.getString("confirm_company_comAddress", null);
            data.companyInfo.accBankNo = pref.getString("confirm_company_accBankNo", null);
            data.companyInfo.accNo = pref.getString("confirm_company_accNo", null);
            data.companyInfo.accOwner = pref.getString("confirm_company_accOwner", null);
            data.companyInfo.damdangName = pref.getString("confirm_company_damdangName", null);
            data.companyInfo.damdangEmail = pref.getString("confirm_company_damdangEmail", null);
            data.companyInfo.comLiceCopy = pref.getString("confirm_company_comLiceCopy", null);
            data.companyInfo.comAccCopy = pref.getString("confirm_company_comAccCopy", null);
            data.companyInfo.state = pref.getString("confirm_company_state", null);
            data.companyInfo.apprReqDate = pref.getString("confirm_company_apprReqDate", null);
            data.companyInfo.apprDoneDate = pref.getString("confirm_company_apprDoneDate", null);
            data.companyInfo.rejectReason = pref.getString("confirm_company_rejectReason", null);
            data.companyInfo.rejectReasonAdd = pref.getString("confirm_company_rejectReasonAdd", null);
            data.companyInfo.damdangTel = pref.getString("confirm_company_damdangTel", null);
            data.companyInfo.comFormType = pref.getString("confirm_company_comFormType", null);
            data.companyInfo.comName = pref.getString("confirm_company_comName", null);
            data.companyInfo.businessNo = pref.getString("confirm_company_businessNo", null);
        }
        return data;
    }

    /**
     * Removes both individual and company keys, so the next loadConfirm gives null member fields
     * and memType "P".
     */
    public static void clearConfirm(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Confirm", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    // Display
    public static void saveDisplay(Context context, DisplayItem data) {
        SharedPreferences pref = context.getSharedPreferences("Display", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Display_Width", data.width);
        editor.putInt("Display_Height", data.height);
        editor.apply();
    }

    /**
     * Returns 0 for a dimension that was never saved, so callers should treat 0 as unknown.
     */
    public static DisplayItem loadDisplay(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Display", Activity.MODE_PRIVATE);
        DisplayItem mData = new DisplayItem();
        mData.width = pref.getInt("Display_Width", 0);
        mData.height = pref.getInt("Display_Height", 0);
        return mData;
    }

    // Keyboard
    public static void saveSoftKeyboardHeight(Context context, int height) {
        SharedPreferences pref = context.getSharedPreferences("SoftKeyboard", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SoftKeyboard_Height", height);
        editor.apply();
    }

    /**
     * Returns 0 when no height has been saved or after clearSoftKeyboard.
     */
    public static int loadSoftKeyboardHeight(Context context) {
        SharedPreferences pref = context.getSharedPreferences("SoftKeyboard", Activity.MODE_PRIVATE);
        return pref.getInt("SoftKeyboard_Height", 0);
    }

    public static void clearSoftKeyboard(Context context) {
        SharedPreferences pref = context.getSharedPreferences("SoftKeyboard", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    // Notification
    public static void saveNotificationTop(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Notification_Top", data);
        editor.apply();
    }

    /**
     * Defaults to the string "0", not null, when nothing has been saved.
     */
    public static String loadNotificationTop(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
        return pref.getString("Notification_Top", "0");
    }

    /**
     * data must not be null. Removing spaces and square brackets turns list text in the form that
     * ArrayList.toString produces, such as "[12, 34]", into "12,34". Any space or bracket inside
     * an item is also removed.
     */
    public static void saveNotificationList(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Notification_List", data.replace(" ", "").replace("[", "").replace("]", ""));
        editor.apply();
    }

    /**
     * An empty stored value gives an empty list, because "".split(",") would give a one-element
     * list holding "". Otherwise the stored text is split on commas; for example, "12,34" gives
     * ["12", "34"], and split drops trailing empty pieces, so "12,34," gives the same result. The
     * returned ArrayList is a new, modifiable copy.
     */
    public static ArrayList<String> loadNotificationList(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
        String data = pref.getString("Notification_List", "");
        return data.length() > 0 ? new ArrayList<>(Arrays.asList(data.split(","))) : new ArrayList<>();
    }

    /**
     * Clears both Notification_Top and Notification_List, so loads then return "0" and an empty
     * list.
     */
    public static void clearNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    // 알림 설정
    public static void saveNoticeString(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences("Notice_Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Notice_Settings_String", data);
        editor.apply();
    }

    public static String loadNoticeString(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Notice_Settings", Activity.MODE_PRIVATE);
        return pref.getString("Notice_Settings_String", null);
    }

    /**
     * A null value removes the key, so loadNoticeTalent returns null again.
     */
    public static void saveNoticeTalent(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences("Notice_Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Notice_Settings_Talent", data);
        editor.apply();
    }

    public static String loadNoticeTalent(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Notice_Settings", Activity.MODE_PRIVATE);
        return pref.getString("Notice_Settings_Talent", null);
    }

    /**
     * Uses the Notice_Settings_Help key in the shared notice file.
     */
    public static void saveNoticeHelp(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences("Notice_Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Notice_Settings_Help", data);
        editor.apply();
    }

    public static String loadNoticeHelp(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Notice_Settings", Activity.MODE_PRIVATE);
        return pref.getString("Notice_Settings_Help", null);
    }

    /**
     * Uses the Notice_Settings_Topic key in the shared notice file.
     */
    public static void saveNoticeTopic(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences("Notice_Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Notice_Settings_Topic", data);
        editor.apply();
    }

    public static String loadNoticeTopic(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Notice_Settings", Activity.MODE_PRIVATE);
        return pref.getString("Notice_Settings_Topic", null);
    }

    /**
     * Removes all four notice settings at once.
     */
    public static void clearNotice(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Notice_Settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    // 가이드
    public static void saveSupernaturalPowersLook(Context context, boolean data) {
        SharedPreferences pref = context.getSharedPreferences("Guide", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("supernatural_powers_look", data);
        editor.apply();
    }

    public static boolean loadSupernaturalPowersLook(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Guide", Activity.MODE_PRIVATE);
        return pref.getBoolean("supernatural_powers_look", false);
    }

    /**
     * Uses its own key in the "Guide" file, separate from the other guide flag.
     */
    public static void saveRescueRequestLook(Context context, boolean data) {
        SharedPreferences pref = context.getSharedPreferences("Guide", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("rescue_request_look", data);
        editor.apply();
    }

    public static boolean loadRescueRequestLook(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Guide", Activity.MODE_PRIVATE);
        return pref.getBoolean("rescue_request_look", false);
    }

    /**
     * Resets both guide flags, so their loads return false again.
     */
    public static void clearGuide(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Guide", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    // Angel
    public static void saveAngel(Context context, PlayAngelItem data) {
        SharedPreferences pref = context.getSharedPreferences("Angel", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Angel_MemNo", data.memNo);
        editor.putString("Angel_Memo", data.memo);
        editor.apply();
    }

    /**
     * Returns a new PlayAngelItem whose fields are null when absent.
     */
    public static PlayAngelItem loadAngel(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Angel", Activity.MODE_PRIVATE);
        PlayAngelItem mData = new PlayAngelItem();
        mData.memNo = pref.getString("Angel_MemNo", null);
        mData.memo = pref.getString("Angel_Memo", null);
        return mData;
    }

    /**
     * Empties the "Angel" file, leaving both fields null on the next load.
     */
    public static void clearAngel(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Angel", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    // 팝업 노출 체크
    public static void savePopUpPlay(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences("PopUp", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("PopUp_Play", data);
        editor.apply();
    }

    public static String loadPopUpPlay(Context context) {
        SharedPreferences pref = context.getSharedPreferences("PopUp", Activity.MODE_PRIVATE);
        return pref.getString("PopUp_Play", null);
    }

    // 인트로 기본 안내 체크
    public static void saveIntroBasicPlay(Context context, boolean data) {
        SharedPreferences pref = context.getSharedPreferences("Intro_Basic", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Intro_Basic_Play", data);
        editor.apply();
    }

    public static boolean loadIntroBasicPlay(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Intro_Basic", Activity.MODE_PRIVATE);
        return pref.getBoolean("Intro_Basic_Play", false);
    }

    // 검색 가이드 체크
    public static void saveSearchTutorialPlay(Context context, boolean data) {
        SharedPreferences pref = context.getSharedPreferences("Search_Tutorial", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Search_Tutorial_Play", data);
        editor.apply();
    }

    public static boolean loadSearchTutorialPlay(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Search_Tutorial", Activity.MODE_PRIVATE);
        return pref.getBoolean("Search_Tutorial_Play", false);
    }

    // 채팅방 배너 체크
    public static void saveChatBannerPlay(Context context, boolean data) {
        SharedPreferences pref = context.getSharedPreferences("Chat_Banner", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Chat_Banner_Play", data);
        editor.apply();
    }

    public static boolean loadChatBannerPlay(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Chat_Banner", Activity.MODE_PRIVATE);
        return pref.getBoolean("Chat_Banner_Play", false);
    }
}
