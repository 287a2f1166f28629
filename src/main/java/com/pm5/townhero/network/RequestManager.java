/*
 * Sends HTTPS requests to one fixed base URL on a background AsyncTask and hands each reply to
 * every registered listener. Callers fill a BaseRequest and call sendRequest, then doRequest sets
 * the method, headers and body on a worker thread and reads back the status and text.
 * onPostExecute parses the text into a BaseResponse on the main thread and passes it with the
 * status to notifyListeners. Listeners are not tied to a request, so each one sees every reply and
 * must pick out its own, as the fragments do with result.X_HERO. One shared instance and a static
 * context hold this state.
 */
package com.pm5.townhero.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pm5.townhero.GlobalApplication;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class RequestManager {
    private static final String TAG = "a";
    /**
     * Written by the constructor and read in doRequest to load the stored GPS position and login
     * token.
     */
    private static Context appContext;
    private ArrayList<ResponseListener> listeners;

    private static RequestManager instance;

    public RequestManager(Context context) {
        RequestManager.appContext = context;
        this.listeners = new ArrayList<>();
    }

    /**
     * The instance is built only on the first call, so only the first context passed in is kept,
     * and the contexts from later calls are ignored.
     */
    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public void sendRequest(BaseRequest request) {
        try {
            Logger.logInfo(TAG, 0, "sendRequest start");
            // Each call makes a new task, because an AsyncTask can run only once.
            RequestTask task = new RequestTask();
            task.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyListeners(int statusCode, BaseResponse result) {
        // Iterates over a copy taken without the lock, so a listener may add or remove a listener
        // inside onResponse.
        for(ResponseListener listener : new ArrayList<>(listeners)) {
            listener.onResponse(statusCode, result);
        }
    }

    public void addListener(ResponseListener listener) {
        synchronized (listeners) {
            // Duplicates are not checked, so a listener added twice is called twice for each
            // reply.
            listeners.add(listener);
        }
    }

    public void removeListener(ResponseListener listener) {
        synchronized (listeners) {
            if(listeners.contains(listener)) {
                // Only one occurrence is removed, and a listener that is not present is ignored.
                listeners.remove(listener);
            }
        }
    }

    private class RequestTask extends AsyncTask<BaseRequest, Integer, ResponseData> {
        @Override
        protected ResponseData doInBackground(BaseRequest... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(ResponseData s) {
            // onPostExecute runs on the main thread, so listeners may touch views directly.
            handleResult(s);
        }

        protected ResponseData doRequest(BaseRequest... params) {
            ResponseData response = new ResponseData();

            // Only the first request is used, even if more are passed.
            BaseRequest data = params[0];
            Logger.logInfo(TAG, 0, "Request : " + data.cmd);

            HttpsURLConnection urlConnection = null;
            try {
                StringBuffer sb = new StringBuffer();
                String customUrl = "https://api.service.example/" + data.url;
                Logger.logInfo(TAG, 0, "customUrl : " + customUrl);
                URL url = new URL(customUrl);

                urlConnection = (HttpsURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);

                // request type 설정
                urlConnection.setRequestMethod(data.type);
                if (data.type.equals("POST")) {
                    urlConnection.setDoOutput(true);
                }

                // request content type 설정
                if (!TextUtils.isEmpty(data.jsonData)) {
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                } else {
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }

                // request hero cmd 설정
                urlConnection.setRequestProperty("x-hero", data.cmd);
                // lat,lng 설정
                urlConnection.setRequestProperty("x-latlng", AppPreferences.loadGps(appContext).latitude + "," + AppPreferences.loadGps(appContext).longitude);
                // access_token 설정
                String token = AppPreferences.loadLogin(appContext).access_token;
                // Without a stored token the request goes out with no Authorization header.
                if (!TextUtils.isEmpty(token)) {
                    urlConnection.setRequestProperty("Authorization", CommonUtils.toBearerToken(token));
                }

                // data의 종류에 따라 outputstream 설정
                if (!TextUtils.isEmpty(data.jsonData)) {
                    byte[] bytes = data.jsonData.getBytes("UTF-8");
                    // The length counts UTF-8 bytes, not characters, so a body of "한" declares 3.
                    urlConnection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(bytes);
                    os.close();
                } else if (!TextUtils.isEmpty(data.data)) {
                    byte[] bytes = data.data.getBytes("UTF-8");
                    urlConnection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(bytes);
                    os.close();
                }

                // 응답 코드
                response.statusCode = urlConnection.getResponseCode();
                InputStream in;
                // For example, a 404 reads the error stream, so the server's error body still
                // reaches listeners along with its status.
                if (response.statusCode < 400) {
                    in = urlConnection.getInputStream();
                } else {
                    in = urlConnection.getErrorStream();
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                    // Lines are joined with '\r', so the original line breaks become whitespace
                    // that Gson skips.
                    sb.append('\r');
                }
                br.close();

                // 응답 내용
                response.body = sb.toString();
            } catch (Exception e) {
                // On failure, body stays null and statusCode keeps whatever was set, which is 0 if
                // the failure came before the response code was read.
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        protected void handleResult(ResponseData data) {
            // AsyncTask's own onPostExecute does nothing, so this call has no effect on the
            // result.
            super.onPostExecute(data);

            Logger.logInfo(TAG, 0, "Result : " + data.body);

            try {
                Gson gson = new Gson();
                // With a null body, fromJson returns null and reading result.version throws, so
                // the catch below turns a failed request into status 999.
                BaseResponse result = gson.fromJson(data.body, BaseResponse.class);
                GlobalApplication.pushToken = result.version.android;
                notifyListeners(data.statusCode, result);
            } catch (Exception e) {
                e.printStackTrace();
                // Listeners get 999 with a null result, and the fragments stop at their status !=
                // 200 check before reading it.
                notifyListeners(999, null);
            }
        }
    }

    private class ResponseData {
        /**
         * Stays 0 when no response code could be read.
         */
        private int statusCode;
        private String body;
    }

    /**
     * Invoked on the main thread for every completed request, whoever sent it.
     */
    public interface ResponseListener {
        void onResponse(int statusCode, BaseResponse result);
    }
}
