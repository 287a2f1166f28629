package com.pm5.townhero.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.model.internal.DisplayItem;
import com.pm5.townhero.model.internal.GeoCoderItem;
import com.pm5.townhero.model.internal.UrlSchemeItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class CommonUtils {

    private static String logTag = "Common";

    static String getLogTag() {
        return logTag;
    }

    /**
     * 현재 디바이스에 설치된 앱의 버전 이름을 반환합니다.
     * @param context 호출한 화면의 context
     * @return 현재 버전 이름
     */
    public static String getAppVersionName(Context context) {
        String strVersionName = null;
        try {
            strVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strVersionName;
    }

    /**
     * 앱의 키 해쉬를 반환합니다.
     * @param context 호출한 화면의 context
     * @return 키해쉬 값
     */
    public static String getKeyHash(Context context) {
        PackageInfo packageInfo = com.kakao.util.helper.Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        // Only the first signature is used. The result is its "SHA" digest in Base64 with NO_WRAP,
        // so it comes out as one line. Returns null when there is no package info or no digest
        // could be made.
        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                // 다음 서명으로 넘어갑니다.
            }
        }

        return null;
    }

    /**
     * toast메세지를 띄웁니다.
     * @param context 호출한 화면의 context
     * @param message 출력할 메세지
     */
    public static void showToast(Context context, String message) {
        // One shared Toast is reused, so a rapid second call replaces the text instead of queuing
        // another toast. The context from the first call stays inside it.
        if (GlobalApplication.toast == null)
            GlobalApplication.toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        else
            GlobalApplication.toast.setText(message);
        GlobalApplication.toast.show();
    }

    /**
     * 이미지, 동영상 공유에 필요한 공유url을 반환합니다.
     * @param targetField 공유할 글이 작성된 게시판의 영문 이름.
     * @param targetIdx 공유할 대상의 인덱스 번호
     * @return 공유할 url
     */
    public static String getShareUrl(String targetField, String targetIdx) {
        return "https://share.townhero.co.kr/files/" + targetField + "/" + targetIdx;
    }

    /**
     * dp를 pixel값으로 변환합니다.
     * @param context 호출한 화면의 context
     * @param dp 변환할 dp
     * @return 변환된 pixel값
     */
    public static int dpToPx(Context context, int dp) {

        // The result is truncated, not rounded: 3 dp at density 2.625 gives 7.875, which becomes 7
        // px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return px;
    }

    /**
     * 주어진 좌표를 사용해 주소를 반환합니다.
     * @param context 호출한 화면의 context
     * @param latitude 위도
     * @param longitude 경도
     */
    public static GeoCoderItem getAddressFromLocation(Context context, double latitude, double longitude) {

        GeoCoderItem geoCoderItem = new GeoCoderItem();
        Geocoder geocoder = new Geocoder(context, Locale.KOREA);

        if (geocoder != null) {
            try {
                // Asks for up to 4 candidates. When the list is null or empty, the returned item
                // keeps its default fields.
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 4);
                ArrayList<String> validAddressList = new ArrayList<>();

                if (addressList != null && addressList.size() > 0) {

                    String city = "";
                    String gun = "";
                    String dong_myun = "";

                    for (int q = 0; q < addressList.size(); q++) {

                        Logger.logInfo(logTag, 0, "Address <" + q + "> : " + addressList.get(q).toString());

                        // The country prefix is removed so the remaining tokens start at the
                        // province or city level.
                        String beforeAddress = addressList.get(q).getAddressLine(0).replace("대한민국 ", "");

                        String[] sep = beforeAddress.split(" ");
                        Logger.logInfo(logTag, 0, "Length : " + sep.length);

                        int doIndex = 0;
                        String si = null;
                        String gun_gu = null;
                        String dong_eup_myun = null;

                        // Tokens are classified by their last character. Once a "도" token is seen,
                        // "시"/"군" become gun_gu and a following "구" is appended to it. For "경기도
                        // 성남시 분당구 정자동" the result is si=경기도, gun_gu="성남시 분당구", dong=정자동.
                        for (int i = 0; i < sep.length; i++) {

                            String str = sep[i].substring(sep[i].length() - 1, sep[i].length());

                            if (str.equals("도")) {
                                si = sep[i];
                                doIndex = 1;
                            }

                            if (doIndex == 1) {
                                if (str.equals("시") || str.equals("군")) {
                                    gun_gu = sep[i];
                                } else if (str.equals("구")) {
                                    gun_gu = gun_gu + " " + sep[i];
                                }
                            } else {
                                if (str.equals("시")) {
                                    si = sep[i];
                                } else if (str.equals("군") || str.equals("구")) {
                                    gun_gu = sep[i];
                                }
                            }

                            if (str.equals("동") || str.equals("읍") || str.equals("면")) {
                                dong_eup_myun = sep[i];
                            }
                        }

                        // city/gun/dong_myun keep the last non-empty value across all candidates.
                        // They are used only as the fallback when no candidate had all three
                        // parts.
                        if (!TextUtils.isEmpty(si)) {
                            city = si;
                        }
                        if (!TextUtils.isEmpty(gun_gu)) {
                            gun = gun_gu;
                        }
                        if (!TextUtils.isEmpty(dong_eup_myun)) {
                            dong_myun = dong_eup_myun;
                        }

                        Logger.logInfo(logTag, 0, "Address : " + si + " " + gun_gu + " " + dong_eup_myun);
                        Logger.logInfo(logTag, 0, "beforeAddress : " + beforeAddress);
                        // A candidate counts only when all three levels were found.
                        if (!TextUtils.isEmpty(si) && !TextUtils.isEmpty(gun_gu) && !TextUtils.isEmpty(dong_eup_myun)) {
                            validAddressList.add(beforeAddress);
                        }

                        // A later candidate with a thoroughfare overwrites an earlier one, so the
                        // last one wins.
                        if (!TextUtils.isEmpty(addressList.get(q).getThoroughfare())) {
                            geoCoderItem.dong = addressList.get(q).getThoroughfare();
                        }
                    }

                    // Picks the longest valid address. On equal length the earlier one stays.
                    int itemIndex = 0;
                    for (int r = 1; r < validAddressList.size(); r++) {
                        if (validAddressList.get(itemIndex).length() < validAddressList.get(r).length()) {
                            itemIndex = r;
                        }
                    }

                    if (validAddressList.size() > 0) {
                        Logger.logInfo(logTag, 0, "endAddress : " + validAddressList.get(itemIndex));
                        geoCoderItem.newAddress = validAddressList.get(itemIndex);
                        geoCoderItem.oldAddress = validAddressList.get(itemIndex);
                    } else {
                        // Fallback built from parts that may come from different candidates; any
                        // part never found stays "".
                        geoCoderItem.oldAddress = geoCoderItem.newAddress = city + " " + gun + " " + dong_myun;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return geoCoderItem;
    }

    /**
     * 천단위 구분기호(,)를 붙이고 단위를 추가한 문자열을 반환합니다.
     * @param number 숫자로 변환할 문자열
     * @param unit 단위
     * @return 통화형식으로 변환된 문자열
     */
    public static String formatNumberWithUnit(String number, String unit) {
        // Integer.parseInt throws on decimals, blanks or values beyond int range. Grouping follows
        // the default locale, e.g. "1234567" becomes "1,234,567".
        return NumberFormat.getInstance().format(Integer.parseInt(number)) + unit;
    }

    /**
     * 천단위 구분기호(,)를 붙인 문자열을 반환합니다.
     * @param number 숫자로 변환할 문자열
     * @return 천단위 구분기호가 붙은 문자열
     */
    public static String formatNumber(String number) {
        return NumberFormat.getInstance().format(Integer.parseInt(number));
    }

    /**
     * 비밀번호 정규화가 맞는지 체크합니다.
     * @param pwd 비밀번호 내용
     * @return 등록가능여부
     */
    public static boolean isValidPassword(String pwd) {

        boolean isValid = false;

        // Total length must be 6 to 12, with at least one digit and one ASCII letter; any other
        // characters are allowed. "abc123" passes, "abcdef" fails.
        String regEx = "^.*(?=^.{6,12}$)(?=.*\\d)(?=.*[a-zA-Z]).*$";

        if (Pattern.matches(regEx, pwd)) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * 폰에 저장하는 비밀번호 형태입니다. 비밀번호 자체는 저장하지 않습니다.
     * @param id 로그인 아이디 (salt, SNS 로그인은 빈 값)
     * @param pwd 비밀번호 내용
     * @return PBKDF2 hash (Base64)
     */
    public static String hashPassword(String id, String pwd) {
        try {
            PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), ("townhero:" + id).getBytes(StandardCharsets.UTF_8), 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 키보드를 감춥니다.
     * @param activity 호출할 화면
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            View focusView = activity.getCurrentFocus();
            if (focusView != null && mgr != null) {
                mgr.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 특정 에딧텍스트에 열린 키보드를 감춥니다.
     * @param activity 호출할 화면
     */
    public static void hideKeyboardFromView(Activity activity, EditText editText) {
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null)
            mgr.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 앱에서 사용할 폰트를 에셋에서 불러옵니다.
     * @param context 호출할 화면
     * @return 불러온 폰트
     */
    public static Typeface getAppTypeface(Context context) {

        // The asset name includes the .mp3 suffix and must match the file in assets exactly.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/bmdohyeon.ttf.mp3");

        return typeface;
    }

    /**
     * 앞에 Bearer를 붙입니다.
     * @param accessToken 전환할 엑세스토큰의 값
     * @return Bearer가 붙은 토큰내용
     */
    public static String toBearerToken(String accessToken) {
        return "Bearer " + accessToken;
    }


    /**
     * 현재 디바이스의 화면 크기를 반환합니다.
     * @param activity 호출할 화면
     * @return 디바이스 화면의 너비
     */
    public static int getScreenWidth(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * 비디오 파일의 재생시간을 반환합니다.
     * @param videoPath 재생시간을 구할 비디오의 경로값
     * @return 재생 시간
     */
    public static String getVideoDuration(String videoPath) {

        StringBuilder returnContent = new StringBuilder();

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try {


            mediaMetadataRetriever.setDataSource(videoPath);

            String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // A missing duration makes parseLong throw, which leaves the result "".
            long timeInmillisec = Long.parseLong(time);

            long duration = timeInmillisec / 1000;

            // Fractional seconds are dropped. Hours are unpadded, minutes and seconds are two
            // digits: 3725000 ms gives "1:02:05".
            long hours = duration / 3600;
            long minutes = (duration - hours * 3600) / 60;
            long seconds = duration - (hours * 3600 + minutes * 60);

            returnContent.append(hours).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnContent.toString();
    }

    /**
     * 업로드할 파일의 타입을 구합니다.
     * @param videoPath 업로드할 파일의 경로
     * @return 파일의 타입
     */
    public static String getMimeType(String videoPath) {

        String type = null;

        String extension = videoPath.substring(videoPath.lastIndexOf(".") + 1, videoPath.length()).toLowerCase();

        // png is also reported as image/jpg. Any other extension returns null. A path without a
        // dot is treated entirely as the extension.
        if (extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg")) {
            type = "image/jpg";
        } else if (extension.equals("mp4")) {
            type = "video/mp4";
        }

        return type;
    }

    /**
     * 문자열 값을 정수로 변환한 뒤 절반에 해당하는 값을 구합니다.
     * @param cnValue 변환할 값
     * @return 절반에 해당하는 값
     */
    public static Float parseHalfValue(String cnValue) {

        Double value = Double.valueOf(cnValue);

        // Truncates before halving: "5.9" becomes 5, then 2.5.
        int intValue = (int) value.doubleValue();

        Float halfValue = (float) intValue / 2;

        return halfValue;
    }

    /**
     * 뷰를 펼치는 애니메이션을 적용합니다.
     * @param v 에니메이션을 적용할 뷰
     */
    public static void expandView(final View v) {

        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetHeight = v.getMeasuredHeight();

        Logger.logInfo(logTag, 0, "targetHeight : " + targetHeight);

        // Starts at 1 px before becoming visible, so the first frame is not drawn at full height.
        v.getLayoutParams().height = 1;

        v.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                Logger.logInfo(logTag, 0, "interpolatedTime : " + interpolatedTime);

                // The last frame switches to WRAP_CONTENT so the view can still resize to later
                // content changes.
                v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);

                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // One millisecond per dp of height: 300 px at density 3 takes 100 ms.
        int duration = (int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density);

        animation.setDuration(duration);

        v.startAnimation(animation);
    }

    /**
     * 접혀있는 애니메이션을 적용합니다.
     * @param v 에니메이션을 적용할 뷰
     */
    public static void collapseView(final View v) {

        // Uses the last measured height, so the view must already have been laid out.
        final int targetHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // The last frame only hides the view; the layout height stays at its last small
                // value. expandView resets it anyway.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = targetHeight - (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        int duration = (int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density);

        animation.setDuration(duration);

        v.startAnimation(animation);
    }

    /**
     * 지정한 날짜형식을 원하는 형식의 날짜로 변환합니다.
     * @param dateStr 변환할 날짜 문자열
     * @param fmtPattern 출력을 원하는 날짜의 형식
     * @return 변환된 날짜 문자열
     */
    public static String convertDateFormat(String dateStr, String fmtPattern) {

        String fmtStr = "";

        try {

            // The input pattern is chosen from the string itself. A '.' means milliseconds; a
            // trailing Z means a zone is parsed too. Otherwise the default time zone applies. Any
            // failure returns "".
            if (dateStr.contains(".")) {
                if (dateStr.endsWith("Z")) {
                    fmtStr = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
                } else {
                    fmtStr = "yyyy-MM-dd'T'HH:mm:ss.SSS";
                }
            } else {
                fmtStr = "yyyy-MM-dd'T'HH:mm:ss";
            }

            SimpleDateFormat sdf = new SimpleDateFormat(fmtStr, Locale.getDefault());
            SimpleDateFormat finalFmt = new SimpleDateFormat(fmtPattern, Locale.getDefault());

            Date date = sdf.parse(dateStr);

            return finalFmt.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 날짜에 며칠을 더하거나 빼줘 최종 날짜를 구합니다.
     * @param originDate 전환할 날짜
     * @param resultFmtPattern 전환 후 날짜의 형식
     * @param numOfDays 더하거나 뺄 기간 ( 숫자 하나 )
     * @return 변환된 최종 날짜
     */
    public static String addDaysToDateTime(String originDate, String resultFmtPattern, int numOfDays) {
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
            // parse reads from the start and ignores trailing text, so seconds after HH:mm are
            // accepted and dropped.
            Date dateToday = formatter.parse(originDate);

            Calendar c = Calendar.getInstance();
            c.setTime(dateToday);
            c.add(Calendar.DAY_OF_MONTH, numOfDays);

            // Only ParseException is caught, so an invalid output pattern throws to the caller. A
            // negative numOfDays subtracts days, and month ends roll over.
            SimpleDateFormat sdf = new SimpleDateFormat(resultFmtPattern);

            return sdf.format(c.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * yyyy-MM-dd'T'HH:mm:ss 형식의 날짜를 Date 객체로 전환합니다.
     * @param dateTime 전환할 시간
     * @return 전환된 Date 객체
     */
    public static Date parseDateTime(String dateTime) {

        Date parsedDate = null;

        try {

            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            // Returns null on failure. Text after the seconds is ignored.
            parsedDate = s.parse(dateTime);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsedDate;
    }

    /**
     * 날짜 데이터의 형식을 지정한 형식으로 변환합니다.
     * @param dateStr 날짜 데이터
     * @param pattern 변환할 형식
     * @return 변환된 날짜
     */
    public static String formatDate(String dateStr, String pattern) {

        try {

            SimpleDateFormat factFmt = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat transFmt = new SimpleDateFormat(pattern);

            Date date = factFmt.parse(dateStr);

            return transFmt.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the other date helpers, failure here returns null rather than "".
        return null;
    }

    /**
     * 날짜를 yy-MM-dd형식으로 변환합니다.
     * @param dateStr 변환할 날짜
     * @return 변환된 날짜
     */
    public static String formatShortDate(String dateStr) {

        try {

            // Parses and formats with the same pattern, so single-digit months and days come back
            // zero-padded.
            SimpleDateFormat factFmt = new SimpleDateFormat("yy-MM-dd");
            SimpleDateFormat transFmt = new SimpleDateFormat("yy-MM-dd");

            Date date = factFmt.parse(dateStr);

            return transFmt.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 원하는 형식의 현재 날짜 문자열을 반환합니다.
     * @param fmtPattern 지정할 날짜 패턴
     * @return 현재 날짜
     */
    public static String getCurrentDate(String fmtPattern) {

        long time = System.currentTimeMillis();
        Date currentTime = new Date(time);
        SimpleDateFormat currentFmt = new SimpleDateFormat(fmtPattern);

        return currentFmt.format(currentTime);
    }


    /**
     * url에서 마지막 경로(파일 이름)를 구합니다.
     * @param url 최종 이름을 구할 url
     * @return 파일 이름만 포함된 이름
     */
    public static String getLastPathSegment(String url) {

        // split drops trailing empty pieces, so "a/b/" gives "b". A string without '/' is returned
        // whole.
        String[] arrContent = url.split("/");

        return arrContent[arrContent.length - 1];
    }


    /**
     * 특정경로에 현재 시각이 붙은 이미지 파일을 생성합니다.
     * @param saveFolder 저장할 폴더 이름
     * @return 고유한 이름을 가진 이미지 파일
     */
    public static File createImageFile(String saveFolder) throws IOException {

        // saveFolder is appended without a separator, so it needs its own leading '/' to become a
        // subfolder.
        File imageFolder = new File(Environment.getExternalStorageDirectory(), "TownHero" + saveFolder);

        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }

        //Create an image file name
        String currentDate = CommonUtils.getCurrentDate("yyyyMMdd_HHmmss");

        // Only a path is made; no file is created. Names are unique per second only, so two calls
        // in the same second return the same file.
        return new File(imageFolder, currentDate + ".jpg");
    }

    /**
     * 안드로이드 정책에 맞춰 파일의 Uri 값을 구합니다.
     * @param context 호출한 화면의 context
     * @param file 값을 구할 파일
     * @return Uri 값
     */
    public static Uri getFileUri(Context context, File file) {

        Uri saveUri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            saveUri = FileProvider.getUriForFile(context, "com.pm5.townhero.provider", file);
        } else {
            saveUri = Uri.fromFile(file);
        }

        return saveUri;
    }

    /**
     * 상태바의 높이를 구합니다.
     * @param context 호출한 화면의 context
     * @return 상태바의 높이
     */
    public static int getStatusBarHeight(Context context) {

        int result = 0;

        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        // Returns 0 when the platform has no such dimension.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * 회원번호가 현재 로그인된 사용자의 번호와 같으면서 플래그 값이 "1"이거나,
     * 다르면서 플래그 값이 "0"인 경우 true를 반환합니다.
     * @param storeMaker 비교할 회원 번호
     * @param storeMemCf 플래그 값
     * @return 조건 일치 여부
     */
    public static boolean isMemberFlagValid(Context context, String storeMaker, String storeMemCf) {

        if (storeMaker.equals(AppPreferences.loadLogin(context).memNo) && storeMemCf.equals("1")) {
            return true;
        } else if (!storeMaker.equals(AppPreferences.loadLogin(context).memNo) && storeMemCf.equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * 원하는 날짜 입력부터 며칠 후의 날짜를 구합니다.
     * @param originDate 더할 것을 입력할 원래 날짜
     * @param numOfDays 더할 일 수
     * @param fmtPattern 출력할 날짜의 형식
     * @return 최종 날짜
     */
    public static String addDaysFormatted(String originDate, int numOfDays, String fmtPattern) {

        String after = "";

        // The same pattern is used for both parsing and output. A parse failure returns "".
        SimpleDateFormat formatter = new SimpleDateFormat(fmtPattern);
        Date current;
        try {
            current = formatter.parse(originDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(current);
            cal.add(Calendar.DAY_OF_MONTH, numOfDays);
            after = formatter.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return after;
    }

    /**
     * 미디어 타입을 구합니다.
     * @param contentPath 타입을 구할 미디어의 이름(경로)
     * @return 미디어 타입
     */
    public static String getMediaTypeCode(String contentPath) {

        String mediaType = "V"; //동영상이 기본 타입

        // Not lowercased, unlike getMimeType: ".JPG" yields "V". Anything other than png/jpg/jpeg
        // is treated as video.
        String extension = contentPath.substring(contentPath.lastIndexOf(".") + 1, contentPath.length());

        if (extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg")) {
            mediaType = "I"; // 이미지 타입
        }

        return mediaType;
    }

    /**
     * 디바이스의 기기의 화면크기를 구해 전역변수에 반영합니다.
     * @param context 호출한 화면의 context
     */
    public static void updateDisplaySize(Context context) {

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // Only width and height are replaced; the other stored display fields are kept.
        DisplayItem displayItem = AppPreferences.loadDisplay(context);
        displayItem.width = size.x;
        displayItem.height = size.y;

        AppPreferences.saveDisplay(context, displayItem);
    }

    /**
     * URL 스킴을 '?' 기준으로 분리해 스킴과 파라미터 하나(memNo, type, url)를 추출합니다.
     * @param urlScheme 분리시킬 URL
     * @return URL을 분리한 값
     */
    public static UrlSchemeItem parseUrlScheme(String urlScheme) {
        String[] parts = urlScheme.split("\\?");
        String basePart = parts[0];
        UrlSchemeItem item = new UrlSchemeItem();
        item.scheme = basePart;
        // Parameters are read only when there is exactly one '?'. Only one name=value pair is
        // read, so "type=a&memNo=b" sets type to "a&memNo=b". Unknown names are ignored.
        if (parts.length == 2)
        {
            String[] paramPart = parts[1].split("=");
            String paramName = paramPart[0];
            // A parameter without '=' throws here. A value containing '=' is cut at it.
            String value = paramPart[1];
            switch (paramName)
            {
                case "type":
                    item.type = value;
                    break;
                case "memNo":
                    item.memNo = value;
                    break;
                case "url":
                    item.url = value;
                    break;
            }
        }

        // '?'가 두 번 이상 포함된 경우 세 번째 조각부터 scheme에 이어붙인다.
        if (parts.length > 2) {
            for (int j = 2; j < parts.length; j++) {
                item.scheme += parts[j];
            }
        }
        return item;
    }

    /**
     * 문자열의 앞뒤 한 글자(대괄호)를 제거하고 ", "를 기준으로 분리시킵니다.
     * @param categoryNames 분리시킬 문자열
     * @return 분리한 문자열
     */
    public static String[] splitBracketList(String categoryNames)
    {
        // "[a, b]" gives {"a", "b"}, and "[]" gives one empty string. Input shorter than 2
        // characters throws.
        return categoryNames.substring(1, categoryNames.length() - 1).split(", ");
    }

    /**
     * 서버시간을 반환합니다.(NTP 서버 사용)
     * @return NTP 시간
     */
    public static Date getNtpTime(){
        Date result = null;

        try{
            // get() blocks the caller until the network request finishes. Any failure, including a
            // null result, returns null.
            result = new NtpTask().execute().get();
            Logger.logInfo(logTag, 0, "SNTP : " + result.toString());
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    private static class NtpTask extends AsyncTask<Void, Void, Date>{

        protected Date doInBackground(Void... voids) {
            SntpClient sntpClient = new SntpClient();

            return sntpClient.requestNtpTime("kr.pool.ntp.org", 10000);
        }
    }


    /**
     * Compares only the first two dot-separated numbers; later fields are ignored. Fewer than two
     * fields or non-numeric parts throw. An empty appVersion gives false.
     */
    public static boolean isVersionOutdated(Context context, String appVersion) {
        if (TextUtils.isEmpty(appVersion))
            return false;

        String[] arrAppVersion = GlobalApplication.deviceId.split("\\.");
        String[] arrDeviceVersion = appVersion.split("\\.");

        // deviceId "1.2" with appVersion "1.3" returns true; "2.0" with "1.9" returns false.
        int majorApp = Integer.parseInt(arrAppVersion[0]);
        int majorDevice = Integer.parseInt(arrDeviceVersion[0]);
        int minorApp = Integer.parseInt(arrAppVersion[1]);
        int minorDevice = Integer.parseInt(arrDeviceVersion[1]);

        if (majorApp < majorDevice || (majorApp == majorDevice && minorApp < minorDevice))
            return true;

        return false;
    }

    public static boolean checkAuthRequired(Activity activity)
    {
        // 인증이 필요하면 안내 다이얼로그를 띄우고 true를 반환한다.
        if(AppPreferences.loadConfirm(activity).memType.equals("P"))
        {
            if(TextUtils.isEmpty(AppPreferences.loadConfirm(activity).memberInfo.realConfValue))
            {
                ShowDialog.showConfirmDialog(activity, "사용자 인증을 하신 후 이용 가능합니다. 인증하시겠습니까?");
                return true;
            }
        }
        else
        {
            // Members other than "P" also need company state "5". The first unmet requirement
            // shows its dialog and returns true.
            if(TextUtils.isEmpty(AppPreferences.loadConfirm(activity).memberInfo.realConfValue))
            {
                ShowDialog.showConfirmDialog(activity, "사용자 인증을 하신 후 이용 가능합니다. 인증하시겠습니까?");
                return true;
            }
            if(!AppPreferences.loadConfirm(activity).companyInfo.state.equals("5"))
            {
                ShowDialog.showConfirmDialog(activity, "기업 인증을 하신 후 이용 가능합니다. 인증하시겠습니까?");
                return true;
            }
        }
        return false;
    }

    /**
     * 해당 text가 1000보다 작으면 m를 붙이고 1km 이상이면 km을 붙입니다.
     * @param distanceText 적용할 text
     * @return 수정된 text
     */
    public static String formatDistance(String distanceText)
    {
        String text;

        // Truncates rather than rounds: "999.9" gives "999m", and "2999" gives "2km".
        int distanceMeter = (int) Double.valueOf(distanceText).doubleValue();

        int distanceKm = distanceMeter / 1000;
        if (distanceKm == 0)
            text = distanceMeter + "m";
        else
            text = distanceKm + "km";

        return text;
    }

    /**
     * 이미지 파일의 rotate 값을 고정시킵니다.
     * @param path 이미지 파일의 경로값
     */
    public static void fixImageOrientation(String path){

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap photo = BitmapFactory.decodeFile(path, options);

        try {
            // EXIF is read before the file is overwritten. Flip orientations are left as they are.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Logger.logInfo(logTag, 0, "orientation : " + orientation);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:  // 3
                    photo = rotateBitmap(photo, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:   // 6
                    photo = rotateBitmap(photo, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:  // 8
                    photo = rotateBitmap(photo, 270);
                    break;
            }

            // The file is rewritten as PNG under its original name even when no rotation was
            // needed. The PNG carries no EXIF orientation, so running this again does not rotate
            // twice.
            if(photo != null) {
                File file = new File(path);
                FileOutputStream fos = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 이미지 파일을 돌립니다.
     * @param bitmap 돌릴 이미지 파일
     * @param angle 돌릴 각도
     * @return 최종 이미지 파일
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle){

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new bitmap with filtering on; the input bitmap is not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String encodeUrlFileName(String url)
    {
        if(url == null)
        {
            return "";
        }

        // split drops trailing empty pieces, so a trailing '/' is lost when the URL is rebuilt.
        String[] arrParts = url.split("/");

        try {
            // Only the last segment is encoded; spaces become "%20" so the path segment stays valid.
            arrParts[arrParts.length - 1] = URLEncoder.encode(arrParts[arrParts.length - 1], "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String encodedUrl = "";

        for(int i=0; i<arrParts.length; i++)
        {
            if(i == arrParts.length - 1)
                encodedUrl += arrParts[i];
            else
                encodedUrl += arrParts[i] + "/";
        }

        return encodedUrl;
    }
}
