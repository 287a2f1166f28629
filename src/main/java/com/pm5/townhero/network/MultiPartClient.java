/*
 * Uploads form fields and files to the server as multipart/form-data requests off the main thread,
 * then hands the parsed reply to registered listeners. A caller passes execute2 a request
 * descriptor (URL path, HTTP method, command header) and a typed payload object. MultiPartTask
 * picks the builder method that matches the payload's runtime type. That builder flattens the
 * payload into an ordered list of MultiPartItem, and upload streams the list over HTTPS and
 * returns the status and body. Back on the main thread the body is parsed as BaseResponse and
 * passed to every listener in the instance's shared list, whichever call produced it.
 */
package com.pm5.townhero.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pm5.townhero.model.internal.MultiPartItem;
import com.pm5.townhero.model.request.BaseRequest;
import com.pm5.townhero.model.request.ChatFileMessageRequest;
import com.pm5.townhero.model.request.CompanyConfirmRequest;
import com.pm5.townhero.model.request.CustomerCenterRequest;
import com.pm5.townhero.model.request.HelpAddRequest;
import com.pm5.townhero.model.request.HelpUpdateRequest;
import com.pm5.townhero.model.request.MemberRegisterRequest;
import com.pm5.townhero.model.request.TalentAddRequest;
import com.pm5.townhero.model.request.TalentReportRequest;
import com.pm5.townhero.model.request.TalentUpdateRequest;
import com.pm5.townhero.model.request.VolunteerRequest;
import com.pm5.townhero.model.request.VolunteerUpdateRequest;
import com.pm5.townhero.model.response.BaseResponse;
import com.pm5.townhero.utils.AppPreferences;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * MultiPart POST用Client
 */
public class MultiPartClient
{
    /**
     * Callback for finished uploads. Every listener registered on an instance receives the result
     * of every task that instance runs, so an implementation cannot tell from the call alone which
     * upload a reply belongs to.
     */
    public interface ResponseListener
    {
        /**
         * レスポンスを受け取る
         * @param statusCode    ステータスコード
         * @param response      レスポンスオブジェクト
         */
        public void onResponse(int statusCode, BaseResponse response);
    }

    /**
     * Shared client created on the first getInstance call. It keeps the Context from that first
     * call for as long as it lives.
     */
    private static MultiPartClient instance;
    /**
     * Read by upload to load the stored GPS position and login token for the request headers.
     */
    private Context context;
    /**
     * Changed only under its own monitor in addListener and removeListener, and read through a
     * copy in notifyListeners.
     */
    private ArrayList<ResponseListener> listeners;

    /**
     * The constructor is public, so separate instances can exist. Each has its own listener list
     * and hears only the tasks started on it.
     */
    public MultiPartClient(Context context) {
        this.context = context;
        this.listeners = new ArrayList<ResponseListener>();
    }

    /**
     * Lazily creates the single shared instance. A later call with a different Context returns the
     * existing instance unchanged and ignores the new Context.
     */
    public static MultiPartClient getInstance(Context context) {
        if (instance == null) {
            instance = new MultiPartClient(context);
        }
        return instance;
    }

    /**
     * Starts a new MultiPartTask per call, with the descriptor as params[0] and the typed payload
     * as params[1]. The result arrives later through the listeners, not as a return value. An
     * exception while starting the task is printed and dropped, so no listener hears about that
     * call.
     */
    public void execute2(BaseRequest request, Object object) {

        try {
            MultiPartTask multiPartTask = new MultiPartTask();
            multiPartTask.execute(request, object);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the outcome from the background thread to onPostExecute. statusCode stays 0 and body
     * stays null until upload reaches the lines that set them. A connection failure therefore
     * shows up as status 0 with a null body.
     */
    private class MultiPartResult {
        private int statusCode;
        private String body;
    }

    /**
     * Blocks the calling thread until the whole body is sent and the reply is read, which is why
     * only doInBackground calls it. Each item becomes one part opened by a boundary line: text
     * parts carry a value, and file parts stream the file's bytes. A closing boundary ends the
     * body. Any exception is printed and the partly filled result is returned, and the finally
     * block disconnects whenever a connection was opened.
     */
    public MultiPartResult upload(BaseRequest request, ArrayList<MultiPartItem> multipartList) {

        MultiPartResult result = new MultiPartResult();

        HttpsURLConnection urlConnection = null;

        String Tag="HttpMultiPartClient";

        DataOutputStream request_out = null;

        String twoHyphens = "--";
        // Made from the current time so each request gets its own boundary. The same string must
        // appear in the Content-type header and in every delimiter line, or the server cannot
        // split the parts.
        String boundary =  "-------------" + System.currentTimeMillis() ;
        // Multipart framing uses CRLF line breaks, so a bare newline would break the part headers.
        String lineEnd = "\r\n";

        int bytesRead, bufferSize;
        byte[] buffer;
        // Caps each file read. For a 2500-byte file the copy loop reads 1024, then 1024, then 452
        // bytes.
        int maxBufferSize = 1024;

        try
        {

            // request.url is appended to a base that already ends in a slash, so the path is
            // expected without a leading one.
            URL url = new URL("https://api.service.example/" + request.url);

            urlConnection = (HttpsURLConnection) url.openConnection();

            // OUTPUT AND INPUT
            urlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or the connection will not
            // provide a body stream.
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);

            // timeout
            urlConnection.setReadTimeout(40 * 1000);
            // Connecting may take up to 20 seconds and each read may wait up to 40 seconds. A
            // timeout throws into the catch block below and leaves the result incomplete.
            urlConnection.setConnectTimeout(20 * 1000);

            // Stream Binary Data
            urlConnection.setChunkedStreamingMode(1024);

            // Methode GET POST PUT DELETE ...
            urlConnection.setRequestMethod(request.type);

            // 언어
            urlConnection.setRequestProperty("Accept-Language", "ko-KR");

            // hero 헤더
            if(!TextUtils.isEmpty(request.cmd))  {
                // The x-hero header is added only when cmd is neither null nor empty.
                urlConnection.setRequestProperty("x-hero", request.cmd );
            }

            // gps
            urlConnection.setRequestProperty("x-latlng", AppPreferences.loadGps(context).latitude + "," + AppPreferences.loadGps(context).longitude);

            // HEAD
            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            // The token is converted to bearer form once to test it and once to send it. When that
            // form is empty, no Authorization header is sent.
            if (!TextUtils.isEmpty(CommonUtils.toBearerToken(AppPreferences.loadLogin(context).access_token))) {
                urlConnection.setRequestProperty("Authorization", CommonUtils.toBearerToken(AppPreferences.loadLogin(context).access_token));
            }

            // Boundary
            urlConnection.setRequestProperty("Content-type", "multipart/form-data;boundary=" + boundary);

            // Opening the output stream starts the request, so every setRequestProperty and
            // streaming-mode call above has to come before this line.
            request_out = new DataOutputStream(urlConnection.getOutputStream());

            // Parts are written in list order, so the builder methods decide the order of fields
            // on the wire.
            for (int i = 0; i < multipartList.size(); i++) {
                MultiPartItem part = multipartList.get(i);
                Logger.logInfo(Tag, 0, "part.mName  : " + part.name + "  part.mFilePath  : " + part.filePath);

                // A null filePath marks a text part, whose form field name is part.name. A file
                // part instead uses part.value as its field name and ignores part.name.
                if (part.filePath == null) {
                    // part.mFilePath is null, its a String
                    request_out.writeBytes(twoHyphens + boundary + lineEnd);
                    // writeBytes keeps only the low byte of each char, so field names written this
                    // way need to be ASCII.
                    request_out.writeBytes("Content-Disposition: form-data; name=\"" + part.name + "\"" + lineEnd);
                    request_out.writeBytes(lineEnd);
                    // Unlike the header lines, the value is encoded as UTF-8, so non-ASCII text is
                    // sent intact.
                    request_out.write(part.value.getBytes("utf-8"));

                    // CRLF ending the value, before the next boundary line.
                    request_out.writeBytes(lineEnd);

                } else {
                    // part.mFilePath is NOT null, its a File

                    // Rotation
                    CommonUtils.fixImageOrientation(part.filePath);

                    // The path is also used below to pick the Content-Type and the filename sent
                    // in the part header.
                    File sourceFile = new File(part.filePath);

                    // The file is opened before this part's header is written. A missing file
                    // throws here and ends the upload through the outer catch without writing a
                    // header for this part.
                    FileInputStream fileInputStream  = new FileInputStream(sourceFile);
                    // The inner try exists only so the file stream is closed even when writing to
                    // the connection fails.
                    try {

                    request_out.writeBytes(twoHyphens + boundary + lineEnd);
                    // The field name comes from part.value. That is a gallery type or sequence
                    // from the builders, or LiceCopy or AccCopy from companyConfirmParts.
                    request_out.writeBytes("Content-Disposition: form-data; name=\"" + part.value + "\"; filename=\"");
                    // The file name is written as UTF-8 bytes, so writeBytes does not cut
                    // non-ASCII names down to their low bytes.
                    request_out.write(sourceFile.getName().getBytes("utf-8"));
                    request_out.writeBytes("\"" + lineEnd);
                    // The MIME type is derived from the file path, not from the file contents.
                    request_out.writeBytes("Content-Type: " + CommonUtils.getMimeType(part.filePath) + lineEnd);
                    // An empty line ends the part headers; the raw file bytes follow.
                    request_out.writeBytes(lineEnd);

                    // create a buffer of maximum size
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    // The buffer is sized once from the first available count, at most 1024 bytes.
                    // A file under 1024 bytes gets a buffer of exactly its size.
                    buffer = new byte[bufferSize];

                    // read file and write it into form...
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    // Copies until a read returns 0 or -1. When available reports nothing left,
                    // the next read asks for 0 bytes, returns 0 and ends the loop.
                    while (bytesRead > 0)
                    {
                        request_out.flush();
                        // Only the bytes actually read are written, so a short last read of 452
                        // bytes does not send stale buffer contents.
                        request_out.write(buffer, 0, bytesRead);
                        bufferSize = Math.min(fileInputStream.available(), maxBufferSize);

                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }


                    } finally {
                    // close the streams
                    fileInputStream.close();
                    }

                    // CRLF closing the file data before the next boundary line.
                    request_out.writeBytes(lineEnd);
                }
            }


            // multipart form data necesssary after file data...
            request_out.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // The closing delimiter written just above is the boundary followed by two hyphens.
            // This flush pushes the last chunk before the reply is requested.
            request_out.flush();


            // Reading the status waits for the server's reply. A failure here leaves statusCode at
            // 0.
            result.statusCode = urlConnection.getResponseCode();

            Logger.logInfo(Tag, 0, "Response status: " + urlConnection.getResponseCode());

            // read the response
            InputStreamReader in;

            // Statuses below 400, 201 included, are read from the input stream. Error statuses are
            // read from the error stream.
            if (urlConnection.getResponseCode() < 400) {
                in = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
            } else {
                in = new InputStreamReader(urlConnection.getErrorStream(), "UTF-8");
            }

            // The reply is read as UTF-8 regardless of any charset the server declares.
            BufferedReader reader = new BufferedReader(in);
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine drops line breaks, so a multi-line body is joined without separators. JSON
            // still parses, because line breaks there can only be whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            // Closing the reader also closes the underlying stream before disconnect runs in
            // finally.
            reader.close();

            // body is set only after the whole reply is read, so a failure during reading leaves
            // it null even though statusCode may already hold a real status.
            result.body = sb.toString();

            Logger.logInfo(Tag, 0, "Response string: " + result.body);

        }

        catch (Exception ex)
        {
            // Every failure in the steps above ends here and is only printed. The caller sees it
            // as status 0, or as a real status with a null body.
            ex.printStackTrace();
        }
        finally
        {
            if (urlConnection != null) {
                // Releases the connection whether the upload succeeded or failed.
                urlConnection.disconnect();
            }
        }

        // The result is returned even after an exception, with whatever fields were set before the
        // failure.
        return result;
    }

    /**
     * Runs on the main thread. It iterates over a copy taken without the lock that add and remove
     * use, so a listener may add or remove a listener inside onResponse.
     */
    private void notifyListeners(int statusCode, BaseResponse response) {
        // Every listener receives the same response object and status.
        for (ResponseListener listener : new ArrayList<>(this.listeners)) {
            listener.onResponse(statusCode, response);
        }
    }

    /**
     * The list allows duplicates, so a listener added twice is called twice for each result.
     */
    public void addListener(ResponseListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener. A listener that is not registered is ignored.
     */
    public void removeListener(ResponseListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }
    }

    /**
     * params[0] must be a BaseRequest and params[1] the typed payload. The upload runs in
     * doInBackground on a worker thread, and the listeners run in onPostExecute on the main
     * thread.
     */
    public class MultiPartTask extends AsyncTask<Object, Void, MultiPartResult>
    {
        /**
         * Picks the builder by the payload's runtime type, testing the types in the order below,
         * so the first match wins. A payload of none of these types leaves list2 null.
         */
        protected MultiPartResult runRequest(Object... params) {
            Logger.logInfo("HttpMultiPartClient", 0, "HttpMultiPartTask Start!!!!!!!!!!");

            // Request
            BaseRequest request = (BaseRequest)params[0];

            // Cast to BaseRequest is unchecked, so params[0] of another type throws
            // ClassCastException on the worker thread.
            Object object = params[1];
            ArrayList<MultiPartItem> list2 = null;
            if (object instanceof TalentAddRequest) {
                list2 = talentAddParts((TalentAddRequest) object);
            } else if (object instanceof TalentReportRequest) {
                list2 = talentReportParts((TalentReportRequest) object);
            } else if (object instanceof MemberRegisterRequest) {
                list2 = memberRegisterParts((MemberRegisterRequest) object);
            } else if (object instanceof ChatFileMessageRequest) {
                list2 = chatFileParts((ChatFileMessageRequest) object);
            } else if (object instanceof TalentUpdateRequest) {
                list2 = talentUpdateParts((TalentUpdateRequest) object);
            } else if(object instanceof CompanyConfirmRequest) {
                list2 = companyConfirmParts((CompanyConfirmRequest)object);
            } else if(object instanceof HelpAddRequest) {
                list2 = helpAddParts((HelpAddRequest)object);
            } else if(object instanceof VolunteerRequest) {
                list2 = volunteerParts((VolunteerRequest)object);
            } else if(object instanceof HelpUpdateRequest) {
                list2 = helpUpdateParts((HelpUpdateRequest)object);
            } else if(object instanceof VolunteerUpdateRequest) {
                list2 = volunteerUpdateParts((VolunteerUpdateRequest)object);
            } else if(object instanceof CustomerCenterRequest) {
                list2 = customerCenterParts((CustomerCenterRequest)object);
            }


            // 서버와 MultiPart통신
            return upload(request, list2);
        }

        @Override
        protected MultiPartResult doInBackground(Object... params) {
            // Delegates to runRequest so the request logic sits in a plain method apart from the
            // AsyncTask callback.
            return runRequest(params);
        }

        /**
         * Parses the body as BaseResponse with a new Gson. Malformed JSON replaces the status with
         * 999 and leaves the response null, so listeners can tell a parse failure from an HTTP
         * error.
         */
        protected void handleResult(MultiPartResult result) {
            super.onPostExecute(result);

            Logger.logInfo("HttpMultiPartClient", 0, "Result : " + result.body);
            BaseResponse response = null;
            try {
                response = new Gson().fromJson(result.body, BaseResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // 999 lies outside the range of HTTP status codes, so it cannot be confused with a
                // real server status.
                result.statusCode = 999;
            }
            // Called whether or not parsing succeeded, so listeners also hear about failed
            // uploads.
            notifyListeners(result.statusCode, response);
        }

        @Override
        protected void onPostExecute(MultiPartResult result) {
            // onPostExecute runs on the main thread, so the listeners are notified there.
            handleResult(result);
        }
    }

    /**
     * Flattens a new-talent payload. Optional text fields are added only when non-null, while
     * asRefund and tags are always added with an empty default. Each price row becomes four
     * indexed fields, and each gallery image becomes a file part named by its type. With two
     * prices the fields run PriceName0, Price0, PriceCont0, PriceWorkDay0, then the same four
     * ending in 1.
     */
    public ArrayList<MultiPartItem> talentAddParts(TalentAddRequest request)
    {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        if (request.cateNo1 != null) {
            part = new MultiPartItem();
            part.name = "cateNo1";
            part.value = request.cateNo1;
            list.add(part);
        }
        if (request.cateNo2 != null) {
            part = new MultiPartItem();
            part.name = "cateNo2";
            part.value = request.cateNo2;
            list.add(part);
        }
        if (request.latLng != null) {
            part = new MultiPartItem();
            part.name = "latLng";
            part.value = request.latLng;
            list.add(part);
        }
        if (request.addressNew != null) {
            part = new MultiPartItem();
            part.name = "addressNew";
            part.value = request.addressNew;
            list.add(part);
        }
        if (request.addressOld != null) {
            part = new MultiPartItem();
            part.name = "addressOld";
            part.value = request.addressOld;
            list.add(part);
        }
        if (request.addressAdd != null) {
            part = new MultiPartItem();
            part.name = "addressAdd";
            part.value = request.addressAdd;
            list.add(part);
        }
        if (request.subject != null) {
            part = new MultiPartItem();
            part.name = "subject";
            part.value = request.subject;
            list.add(part);
        }
        if (request.contents != null) {
            part = new MultiPartItem();
            part.name = "contents";
            part.value = request.contents;
            list.add(part);
        }
        if (request.isTaxBill != null) {
            part = new MultiPartItem();
            part.name = "isTaxBill";
            part.value = request.isTaxBill;
            list.add(part);
        }
        if (request.price_cnt != null) {
            part = new MultiPartItem();
            part.name = "price_cnt";
            part.value = request.price_cnt;
            list.add(part);
        }

        part = new MultiPartItem();
        part.name = "asRefund";
        // Always present, with "" in place of null, so the server receives the field even when it
        // is unset.
        part.value = request.asRefund == null ? "" : request.asRefund;
        list.add(part);

        part = new MultiPartItem();
        part.name = "tags";
        part.value = request.tags == null ? "" : request.tags;
        list.add(part);


        // The index suffix keeps rows apart, because every row would otherwise reuse the same
        // field names.
        if(request.price != null && request.price.size() > 0)
        {
            for(int i = 0; i < request.price.size(); i++)
            {
                part = new MultiPartItem();
                part.name = "PriceName" + i;
                // PriceName, Price and PriceWorkDay are copied as they are, while PriceCont alone
                // gets an empty default.
                part.value = request.price.get(i).PriceName;
                list.add(part);

                part = new MultiPartItem();
                part.name = "Price" + i;
                part.value = request.price.get(i).Price;
                list.add(part);

                part = new MultiPartItem();
                part.name = "PriceCont" + i;
                part.value = request.price.get(i).PriceCont == null ? "" : request.price.get(i).PriceCont;
                list.add(part);

                part = new MultiPartItem();
                part.name = "PriceWorkDay" + i;
                part.value = request.price.get(i).PriceWorkDay;
                list.add(part);

            }
        }

        if (request.gallery != null) {
            for (int i = 0; i < request.gallery.size(); i++) {
                part = new MultiPartItem();
                // filePath marks this as a file part, and name stays unset because upload takes
                // the field name from value.
                part.filePath = request.gallery.get(i).path;
                part.value = request.gallery.get(i).type;
                list.add(part);

            }
        }

        return list;
    }

    /**
     * Builds subject and contents when non-null, plus one file part per gallery image named by its
     * type.
     */
    public ArrayList<MultiPartItem> talentReportParts(TalentReportRequest request) {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        if (request.subject != null) {
            part = new MultiPartItem();
            part.name = "subject";
            part.value = request.subject;
            list.add(part);
        }
        if (request.contents != null) {
            part = new MultiPartItem();
            part.name = "contents";
            part.value = request.contents;
            list.add(part);
        }
        if (request.gallery != null) {
            for (int i = 0; i < request.gallery.size(); i++) {
                part = new MultiPartItem();
                part.filePath = request.gallery.get(i).path;
                part.value = request.gallery.get(i).type;
                list.add(part);
            }
        }
        return list;
    }

    /**
     * Flattens a sign-up payload, adding each field only when non-null, except joinRouteEtc. That
     * field is always added, with "" for null or empty.
     */
    public ArrayList<MultiPartItem> memberRegisterParts(MemberRegisterRequest request) {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        if (request.email != null) {
            part = new MultiPartItem();
            part.name = "email";
            part.value = request.email;
            list.add(part);
        }
        if (request.nickName != null) {
            part = new MultiPartItem();
            part.name = "nickName";
            part.value = request.nickName;
            list.add(part);
        }
        if (request.pw != null) {
            part = new MultiPartItem();
            part.name = "pw";
            part.value = request.pw;
            list.add(part);
        }
        if (request.mobileNo != null) {
            part = new MultiPartItem();
            part.name = "mobileNo";
            part.value = request.mobileNo;
            list.add(part);
        }
        if (request.memType != null) {
            part = new MultiPartItem();
            part.name = "memType";
            part.value = request.memType;
            list.add(part);
        }
        if (request.mobileType != null) {
            part = new MultiPartItem();
            part.name = "mobileType";
            part.value = request.mobileType;
            list.add(part);
        }
        if (request.memNoFriend != null) {
            part = new MultiPartItem();
            part.name = "memNoFriend";
            part.value = request.memNoFriend;
            list.add(part);
        }
        if (request.comFormType != null) {
            part = new MultiPartItem();
            part.name = "comFormType";
            part.value = request.comFormType;
            list.add(part);
        }
        if (request.comName != null) {
            part = new MultiPartItem();
            part.name = "comName";
            part.value = request.comName;
            list.add(part);
        }
        if (request.businessNo != null) {
            part = new MultiPartItem();
            part.name = "businessNo";
            part.value = request.businessNo;
            list.add(part);
        }
        if (request.joinRoute != null) {
            part = new MultiPartItem();
            part.name = "joinRoute";
            part.value = request.joinRoute;
            list.add(part);
        }

        part = new MultiPartItem();
        part.name = "joinRouteEtc";
        // TextUtils.isEmpty treats null and "" alike, so both become "".
        part.value = TextUtils.isEmpty(request.joinRouteEtc) ? "" : request.joinRouteEtc;
        list.add(part);

        if (request.thirdPartyProvider != null) {
            part = new MultiPartItem();
            part.name = "thirdPartyProvider";
            part.value = request.thirdPartyProvider;
            list.add(part);
        }
        if (request.thirdPartyUID != null) {
            part = new MultiPartItem();
            part.name = "thirdPartyUID";
            part.value = request.thirdPartyUID;
            list.add(part);
        }
        return list;
    }

    /**
     * Builds exactly one file part: the file at request.path, sent under the field name in
     * request.type, with no text fields.
     */
    public ArrayList<MultiPartItem> chatFileParts(ChatFileMessageRequest request) {

        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        part = new MultiPartItem();
        part.filePath = request.path;
        part.value = request.type;
        list.add(part);

        return list;
    }

    /**
     * Like talentAddParts, but each price row carries six fields, for example PriceNo0,
     * PriceName0, Price0, PriceCont0, PriceWorkDay0 and PriceIsStandby0. Gallery file parts are
     * named by sequence instead of type. DeletedTalentPriceNos, RearrangedImgs and
     * DeletedTalentImgNos are added only when non-empty.
     */
    public ArrayList<MultiPartItem> talentUpdateParts(TalentUpdateRequest request)
    {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        if (request.cateNo1 != null) {
            part = new MultiPartItem();
            part.name = "cateNo1";
            part.value = request.cateNo1;
            list.add(part);
        }
        if (request.cateNo2 != null) {
            part = new MultiPartItem();
            part.name = "cateNo2";
            part.value = request.cateNo2;
            list.add(part);
        }
        if (request.latLng != null) {
            part = new MultiPartItem();
            part.name = "latLng";
            part.value = request.latLng;
            list.add(part);
        }
        if (request.addressNew != null) {
            part = new MultiPartItem();
            part.name = "addressNew";
            part.value = request.addressNew;
            list.add(part);
        }
        if (request.addressOld != null) {
            part = new MultiPartItem();
            part.name = "addressOld";
            part.value = request.addressOld;
            list.add(part);
        }
        if (request.addressAdd != null) {
            part = new MultiPartItem();
            part.name = "addressAdd";
            part.value = request.addressAdd;
            list.add(part);
        }
        if (request.subject != null) {
            part = new MultiPartItem();
            part.name = "subject";
            part.value = request.subject;
            list.add(part);
        }
        if (request.contents != null) {
            part = new MultiPartItem();
            part.name = "contents";
            part.value = request.contents;
            list.add(part);
        }
        if (request.isTaxBill != null) {
            part = new MultiPartItem();
            part.name = "isTaxBill";
            part.value = request.isTaxBill;
            list.add(part);
        }
        if (request.price_cnt != null) {
            part = new MultiPartItem();
            part.name = "price_cnt";
            part.value = request.price_cnt;
            list.add(part);
        }

        part = new MultiPartItem();
        part.name = "asRefund";
        // Here an empty string and null both become "", whereas talentAddParts only replaces null.
        part.value   = TextUtils.isEmpty(request.asRefund) ? "" : request.asRefund;
        list.add(part);

        part = new MultiPartItem();
        part.name = "tags";
        part.value = TextUtils.isEmpty(request.tags) ? "" : request.tags;
        list.add(part);


        if(request.price != null && request.price.size() > 0)
        {
            for(int i = 0; i < request.price.size(); i++) {

                part = new MultiPartItem();
                part.name = "PriceNo" + i;
                part.value = request.price.get(i).PriceNo;
                list.add(part);

                part = new MultiPartItem();
                part.name = "PriceName" + i;
                part.value = request.price.get(i).PriceName;
                list.add(part);

                part = new MultiPartItem();
                part.name = "Price" + i;
                part.value = request.price.get(i).Price;
                list.add(part);

                part = new MultiPartItem();
                part.name = "PriceCont" + i;
                part.value = request.price.get(i).PriceCont == null ? "" : request.price.get(i).PriceCont;
                list.add(part);

                part = new MultiPartItem();
                part.name = "PriceWorkDay" + i;
                part.value = request.price.get(i).PriceWorkDay;
                list.add(part);

                part = new MultiPartItem();
                part.name = "PriceIsStandby" + i;
                part.value = request.price.get(i).PriceIsStandby;
                list.add(part);

            }
        }

        // Left out entirely when empty, so an update that deletes no prices sends no such field.
        if(!TextUtils.isEmpty(request.DeletedTalentPriceNos)) {
            part = new MultiPartItem();
            part.name = "DeletedTalentPriceNos";
            part.value = request.DeletedTalentPriceNos;
            list.add(part);
        }

        if (request.gallery != null) {
            for (int i = 0; i < request.gallery.size(); i++) {
                part = new MultiPartItem();
                part.filePath = request.gallery.get(i).path;
                // The field name is the image's sequence here, not its type as in talentAddParts.
                part.value = request.gallery.get(i).sequence;
                list.add(part);
            }
        }


        // Sent after the gallery parts, and only when non-empty.
        if(!TextUtils.isEmpty(request.RearrangedImgs)) {
            part = new MultiPartItem();
            part.name = "RearrangedImgs";
            part.value = request.RearrangedImgs;
            list.add(part);
        }


        if(!TextUtils.isEmpty(request.DeletedTalentImgNos)) {
            part = new MultiPartItem();
            part.name = "DeletedTalentImgNos";
            part.value = request.DeletedTalentImgNos;
            list.add(part);
        }

        return list;
    }

    /**
     * memType and isNameCheck are added first. When memType equals "P", the list ends there and no
     * company fields or document files are sent. Otherwise each non-null company field follows,
     * then up to two file parts named LiceCopy and AccCopy when their paths are non-empty.
     */
    public ArrayList<MultiPartItem> companyConfirmParts(CompanyConfirmRequest request)
    {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        if(request.memType != null)
        {
            part = new MultiPartItem();
            part.name = "memType";
            part.value = request.memType;
            list.add(part);
        }

        if(request.isNameCheck != null)
        {
            part = new MultiPartItem();
            part.name = "isNameCheck";
            part.value = request.isNameCheck;
            list.add(part);
        }

        // A null memType does not return early, so it falls through to the company fields.
        if(request.memType != null && request.memType.equals("P")) {
            return list;
        }

        if(request.isCompanyCheck != null)
        {
            part = new MultiPartItem();
            part.name = "isCompanyCheck";
            part.value = request.isCompanyCheck;
            list.add(part);
        }

        if(request.comFormType != null)
        {
            part = new MultiPartItem();
            part.name = "comFormType";
            part.value = request.comFormType;
            list.add(part);
        }

        if(request.comName != null)
        {
            part = new MultiPartItem();
            part.name = "comName";
            part.value = request.comName;
            list.add(part);
        }

        if(request.businessNo != null)
        {
            part = new MultiPartItem();
            part.name = "businessNo";
            part.value = request.businessNo;
            list.add(part);
        }

        if(request.comBusiType != null)
        {
            part = new MultiPartItem();
            part.name = "comBusiType";
            part.value = request.comBusiType;
            list.add(part);
        }

        if(request.ceoName != null)
        {
            part = new MultiPartItem();
            part.name = "ceoName";
            part.value = request.ceoName;
            list.add(part);
        }

        if(request.uptae != null)
        {
            part = new MultiPartItem();
            part.name = "uptae";
            part.value = request.uptae;
            list.add(part);
        }

        if(request.upjong != null)
        {
            part = new MultiPartItem();
            part.name = "upjong";
            part.value = request.upjong;
            list.add(part);
        }

        if(request.comAddress != null)
        {
            part = new MultiPartItem();
            part.name = "comAddress";
            part.value = request.comAddress;
            list.add(part);
        }

        if(request.accBankNo != null)
        {
            part = new MultiPartItem();
            part.name = "accBankNo";
            part.value = request.accBankNo;
            list.add(part);
        }

        if(request.accNo != null)
        {
            part = new MultiPartItem();
            part.name = "accNo";
            part.value = request.accNo;
            list.add(part);
        }

        if(request.accOwner != null)
        {
            part = new MultiPartItem();
            part.name = "accOwner";
            part.value = request.accOwner;
            list.add(part);
        }

        if(request.damdangName != null)
        {
            part = new MultiPartItem();
            part.name = "damdangName";
            part.value = request.damdangName;
            list.add(part);
        }

        if(request.damdangEmail != null)
        {
            part = new MultiPartItem();
            part.name = "damdangEmail";
            part.value = request.damdangEmail;
            list.add(part);
        }

        if(request.damdangTel != null)
        {
            part = new MultiPartItem();
            part.name = "damdangTel";
            part.value = request.damdangTel;
            list.add(part);
        }

        // Document files are named by fixed field names rather than by values from the payload.
        if(!TextUtils.isEmpty(request.fileName_comLiceCopy)) {
            part = new MultiPartItem();
            part.filePath = request.fileName_comLiceCopy;
            part.value = "LiceCopy";
            list.add(part);
        }

        if(!TextUtils.isEmpty(request.fileName_comAccCopy)) {
            part = new MultiPartItem();
            part.filePath = request.fileName_comAccCopy;
            part.value = "AccCopy";
            list.add(part);
        }

        return list;
    }

    /**
     * Unlike the other builders, most fields here are added without a null check. priceCont and
     * tags get "" defaults, but the remaining text values go to upload as they are, and upload
     * reads the bytes of each text value. The caller therefore needs to fill them.
     */
    public ArrayList<MultiPartItem> helpAddParts(HelpAddRequest request)
    {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        part = new MultiPartItem();
        part.name = "cateNo1";
        part.value = request.cateNo1;
        list.add(part);

        part = new MultiPartItem();
        part.name = "cateNo2";
        part.value = request.cateNo2;
        list.add(part);

        part = new MultiPartItem();
        part.name = "latLng";
        part.value = request.latLng;
        list.add(part);

        part = new MultiPartItem();
        part.name = "addressOld";
        part.value = request.addressOld;
        list.add(part);

        part = new MultiPartItem();
        part.name = "addressNew";
        part.value = request.addressNew;
        list.add(part);

        part = new MultiPartItem();
        part.name = "addressAdd";
        part.value = request.addressAdd;
        list.add(part);

        part = new MultiPartItem();
        part.name = "subject";
        part.value = request.subject;
        list.add(part);

        part = new MultiPartItem();
        part.name = "contents";
        part.value = request.contents;
        list.add(part);

        part = new MultiPartItem();
        part.name = "priceCont";
        part.value = TextUtils.isEmpty(request.priceCont) ? "" : request.priceCont;
        list.add(part);

        part = new MultiPartItem();
        part.name = "doTime";
        part.value = request.doTime;
        list.add(part);

        part = new MultiPartItem();
        part.name = "tags";
        part.value = TextUtils.isEmpty(request.tags) ? "" : request.tags;
        list.add(part);

        part = new MultiPartItem();
        part.name = "limitDate";
        part.value = request.limitDate;
        list.add(part);

        // Gallery images are sent as file parts named by their type.
        if (request.gallery != null) {
            for (int i = 0; i < request.gallery.size(); i++) {
                part = new MultiPartItem();
                part.filePath = request.gallery.get(i).path;
                part.value = request.gallery.get(i).type;
                list.add(part);
            }
        }


        return list;
    }

    /**
     * Flattens a volunteer payload. price is a single field here rather than indexed rows.
     * asRefund and tags always appear with "" for null, and gallery files are named by sequence.
     * saveAsTalent and TalentImgs come last when non-null.
     */
    public ArrayList<MultiPartItem> volunteerParts(VolunteerRequest request)
    {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        if (request.cateNo1 != null) {
            part = new MultiPartItem();
            part.name = "cateNo1";
            part.value = request.cateNo1;
            list.add(part);
        }
        if (request.cateNo2 != null) {
            part = new MultiPartItem();
            part.name = "cateNo2";
            part.value = request.cateNo2;
            list.add(part);
        }
        if (request.latLng != null) {
            part = new MultiPartItem();
            part.name = "latLng";
            part.value = request.latLng;
            list.add(part);
        }
        if (request.addressNew != null) {
            part = new MultiPartItem();
            part.name = "addressNew";
            part.value = request.addressNew;
            list.add(part);
        }
        if (request.addressOld != null) {
            part = new MultiPartItem();
            part.name = "addressOld";
            part.value = request.addressOld;
            list.add(part);
        }
        if (request.addressAdd != null) {
            part = new MultiPartItem();
            part.name = "addressAdd";
            part.value = request.addressAdd;
            list.add(part);
        }
        if (request.subject != null) {
            part = new MultiPartItem();
            part.name = "subject";
            part.value = request.subject;
            list.add(part);
        }
        if (request.contents != null) {
            part = new MultiPartItem();
            part.name = "contents";
            part.value = request.contents;
            list.add(part);
        }
        if (request.price != null) {
            part = new MultiPartItem();
            part.name = "price";
            part.value = request.price;
            list.add(part);
        }
        if (request.priceCont != null) {
            part = new MultiPartItem();
            part.name = "priceCont";
            part.value = request.priceCont;
            list.add(part);
        }
        if (request.workDay != null) {
            part = new MultiPartItem();
            part.name = "workDay";
            part.value = request.workDay;
            list.add(part);
        }
        if (request.isTaxBill != null) {
            part = new MultiPartItem();
            part.name = "isTaxBill";
            part.value = request.isTaxBill;
            list.add(part);
        }

        part = new MultiPartItem();
        part.name = "asRefund";
        part.value = request.asRefund == null ? "" : request.asRefund;
        list.add(part);

        part = new MultiPartItem();
        part.name = "tags";
        part.value = request.tags == null ? "" : request.tags;
        list.add(part);

        if (request.gallery != null) {
            for (int i = 0; i < request.gallery.size(); i++) {
                part = new MultiPartItem();
                part.filePath = request.gallery.get(i).path;
                part.value = request.gallery.get(i).sequence;
                list.add(part);
            }
        }

        if(request.saveAsTalent != null) {
            part = new MultiPartItem();
            part.name = "saveAsTalent";
            part.value = request.saveAsTalent;
            list.add(part);
        }

        if(request.TalentImgs != null) {
            part = new MultiPartItem();
            part.name = "TalentImgs";
            part.value = request.TalentImgs;
            list.add(part);
        }

        return list;
    }

    /**
     * Builds an update of a help post. priceCont and tags are always sent with "" for null or
     * empty, while doTime and limitDate are added only when non-null, although helpAddParts always
     * adds them. Gallery files are named by sequence, and RearrangedImgs and DeletedTalentImgNos
     * are added only when non-empty.
     */
    public ArrayList<MultiPartItem> helpUpdateParts(HelpUpdateRequest request)
    {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        if(request.cateNo1 != null) {
            part = new MultiPartItem();
            part.name = "cateNo1";
            part.value = request.cateNo1;
            list.add(part);
        }

        if(request.cateNo2 != null) {
            part = new MultiPartItem();
            part.name = "cateNo2";
            part.value = request.cateNo2;
            list.add(part);
        }

        if(request.latLng != null) {
            part = new MultiPartItem();
            part.name = "latLng";
            part.value = request.latLng;
            list.add(part);
        }

        if(request.addressOld != null) {
            part = new MultiPartItem();
            part.name = "addressOld";
            part.value = request.addressOld;
            list.add(part);
        }

        if(request.addressNew != null) {
            part = new MultiPartItem();
            part.name = "addressNew";
            part.value = request.addressNew;
            list.add(part);
        }

        if(request.addressAdd != null) {
            part = new MultiPartItem();
            part.name = "addressAdd";
            part.value = request.addressAdd;
            list.add(part);
        }

        if(request.subject != null) {
            part = new MultiPartItem();
            part.name = "subject";
            part.value = request.subject;
            list.add(part);
        }

        if(request.contents != null) {
            part = new MultiPartItem();
            part.name = "contents";
            part.value = request.contents;
            list.add(part);
        }

        // Always present, so clearing the text on the client sends an empty value rather than
        // omitting the field.
        part = new MultiPartItem();
        part.name = "priceCont";
        part.value = TextUtils.isEmpty(request.priceCont) ? "" : request.priceCont;
        list.add(part);

        if(request.doTime != null) {
            part = new MultiPartItem();
            part.name = "doTime";
            part.value = request.doTime;
            list.add(part);
        }


        part = new MultiPartItem();
        part.name = "tags";
        part.value = TextUtils.isEmpty(request.tags) ? "" : request.tags;
        list.add(part);

        if(request.limitDate != null) {
            part = new MultiPartItem();
            part.name = "limitDate";
            part.value = request.limitDate;
            list.add(part);
        }

        // Gallery images are named by sequence, as in the other update builders.
        if (request.gallery != null) {
            for (int i = 0; i < request.gallery.size(); i++) {
                part = new MultiPartItem();
                part.filePath = request.gallery.get(i).path;
                part.value = request.gallery.get(i).sequence;
                list.add(part);
            }
        }

        if(!TextUtils.isEmpty(request.RearrangedImgs)) {
            part = new MultiPartItem();
            part.name = "RearrangedImgs";
            part.value = request.RearrangedImgs;
            list.add(part);
        }


        if(!TextUtils.isEmpty(request.DeletedTalentImgNos)) {
            part = new MultiPartItem();
            part.name = "DeletedTalentImgNos";
            part.value = request.DeletedTalentImgNos;
            list.add(part);
        }

        return list;
    }


    /**
     * Flattens a volunteer update. It follows volunteerParts but adds priceName and drops
     * saveAsTalent and TalentImgs. RearrangedImgs and DeletedTalentImgNos are added after the
     * gallery files, only when non-empty.
     */
    public ArrayList<MultiPartItem> volunteerUpdateParts(VolunteerUpdateRequest request)
    {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        if (request.cateNo1 != null) {
            part = new MultiPartItem();
            part.name = "cateNo1";
            part.value = request.cateNo1;
            list.add(part);
        }

        if (request.cateNo2 != null) {
            part = new MultiPartItem();
            part.name = "cateNo2";
            part.value = request.cateNo2;
            list.add(part);
        }

        if (request.latLng != null) {
            part = new MultiPartItem();
            part.name = "latLng";
            part.value = request.latLng;
            list.add(part);
        }

        if (request.addressNew != null) {
            part = new MultiPartItem();
            part.name = "addressNew";
            part.value = request.addressNew;
            list.add(part);
        }

        if (request.addressOld != null) {
            part = new MultiPartItem();
            part.name = "addressOld";
            part.value = request.addressOld;
            list.add(part);
        }

        if (request.addressAdd != null) {
            part = new MultiPartItem();
            part.name = "addressAdd";
            part.value = request.addressAdd;
            list.add(part);
        }

        if (request.subject != null) {
            part = new MultiPartItem();
            part.name = "subject";
            part.value = request.subject;
            list.add(part);
        }

        if (request.contents != null) {
            part = new MultiPartItem();
            part.name = "contents";
            part.value = request.contents;
            list.add(part);
        }

        if (request.priceName != null) {
            part = new MultiPartItem();
            part.name = "priceName";
            part.value = request.priceName;
            list.add(part);
        }

        if (request.price != null) {
            part = new MultiPartItem();
            part.name = "price";
            part.value = request.price;
            list.add(part);
        }

        if (request.priceCont != null) {
            part = new MultiPartItem();
            part.name = "priceCont";
            part.value = request.priceCont;
            list.add(part);
        }

        if (request.workDay != null) {
            part = new MultiPartItem();
            part.name = "workDay";
            part.value = request.workDay;
            list.add(part);
        }

        if (request.isTaxBill != null) {
            part = new MultiPartItem();
            part.name = "isTaxBill";
            part.value = request.isTaxBill;
            list.add(part);
        }

        // asRefund and tags are always sent, with "" only for null; an empty string passes through
        // unchanged.
        part = new MultiPartItem();
        part.name = "asRefund";
        part.value = request.asRefund == null ? "" : request.asRefund;
        list.add(part);

        part = new MultiPartItem();
        part.name = "tags";
        part.value = request.tags == null ? "" : request.tags;
        list.add(part);

        if (request.gallery != null) {
            for (int i = 0; i < request.gallery.size(); i++) {
                part = new MultiPartItem();
                part.filePath = request.gallery.get(i).path;
                part.value = request.gallery.get(i).sequence;
                list.add(part);
            }
        }

        if(!TextUtils.isEmpty(request.RearrangedImgs)) {
            part = new MultiPartItem();
            part.name = "RearrangedImgs";
            part.value = request.RearrangedImgs;
            list.add(part);
        }


        if(!TextUtils.isEmpty(request.DeletedTalentImgNos)) {
            part = new MultiPartItem();
            part.name = "DeletedTalentImgNos";
            part.value = request.DeletedTalentImgNos;
            list.add(part);
        }

        return list;
    }

    /**
     * Builds a support inquiry from title, contents and email when each is non-null, then adds
     * each attached image as a file part named by its type.
     */
    public ArrayList<MultiPartItem> customerCenterParts(CustomerCenterRequest request)
    {
        MultiPartItem part;
        ArrayList<MultiPartItem> list = new ArrayList<MultiPartItem>();

        if(request.title != null)
        {
            part = new MultiPartItem();
            part.name = "title";
            part.value = request.title;
            list.add(part);
        }

        if(request.contents != null)
        {
            part = new MultiPartItem();
            part.name = "contents";
            part.value = request.contents;
            list.add(part);
        }

        if(request.email != null)
        {
            part = new MultiPartItem();
            part.name = "email";
            part.value = request.email;
            list.add(part);
        }

        if(request.gallery != null) {
            for (int i = 0; i < request.gallery.size(); i++) {
                part = new MultiPartItem();
                part.filePath = request.gallery.get(i).path;
                part.value = request.gallery.get(i).type;
                list.add(part);
            }
        }

        return list;
    }

}
