/*
 * Wraps one shared OkHttp client in a singleton that sends JSON POST requests, multipart file
 * uploads and file downloads, and hands every outcome to a caller's callback on the main thread
 * through mHandler. Most request paths read the server reply as a JSON envelope with a numeric
 * "code", a "result" and a "msg". Code 0 goes to onSuccess. Other codes and unreadable replies go
 * to onError as text. Transport errors go to onFailures. The builder-style path keeps state on the
 * singleton: setTag and addParameter/addParameters must be called before startRequest, which sends
 * the collected parameters under "data" and then empties the map, while the tag stays set.
 */
package com.cyvalia.common.lepRequest.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.WebSettings;

import com.facebook.stetho.common.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyvalia.common.R;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.StringTUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求管理中心
 */
public class lelCommonRequest {
    /**
     * Holds the single instance, created on first use by getInstance and never replaced
     * afterwards.
     */
    private static lelCommonRequest mCommonRequest;
    /**
     * Client shared by every request; cancelAllTag walks its dispatcher, so only calls made
     * through this instance can be cancelled there.
     */
    private static OkHttpClient mConnection;
    /**
     * Bound to the main looper; every callback and listener call in this class is posted through
     * it, so callers may touch UI directly in them.
     */
    private Handler mHandler;
    private Gson gson;
    /**
     * Attached by startRequest to each request it builds; startRequest never resets it, so the tag
     * stays on later requests until setTag is called again.
     */
    private Object tag=null;
    /**
     * Parameters collected by addParameter/addParameters and drained by startRequest. Because the
     * instance is shared, anything added here goes into whichever startRequest runs next.
     */
    ArrayMap<String,Object> map=new ArrayMap<>();

    /**
     * Private so that instances come only from getInstance; it sets a 60-second limit on
     * connecting, reading and writing separately.
     */
    private lelCommonRequest() {
        mConnection = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();

        mHandler = new Handler(Looper.getMainLooper());
        gson = new Gson();
    }

    /**
     * Lazy double-checked creation: the outer null check skips the lock once the instance exists,
     * and the inner check stops a second thread that also saw null from building another instance.
     */
    public static lelCommonRequest getInstance() {
        if (mCommonRequest == null) {
            synchronized (lelCommonRequest.class) {//设置同步，保证多线程没有问题
                if (mCommonRequest == null) {
                    mCommonRequest = new lelCommonRequest();
                }
            }
        }
        return mCommonRequest;
    }

    /**
     * Handles enveloped replies. On code 0 it picks the payload in three ways: a String typle gets
     * the raw "result" text; an empty jsonTyple deserialises all of "result" into typle; otherwise
     * "result" must be an object and only its jsonTyple field is deserialised. For example, with
     * reply {"code":0,"result":{"list":[1,2]}} and jsonTyple "list", Gson parses "[1,2]" into
     * typle.
     */
    private void requestData(final Request request, final String jsonTyple, final lelCommonRequestCallback callback) {

        mConnection.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A failure whose text contains "closed" is dropped with no callback at all, so
                // neither onFailures nor onRequsetResultUI runs for it.
                if (e.toString().contains("closed")) {
                    return;
                }
                callbackOnFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it, so the body is not
                    // read again below.
                    String requestResult = response.body().string();
                    LogUtil.d("xf_CommonRequest", "Result:" + requestResult + "url:" + request.url());
                    try {
                        JSONObject json = new JSONObject(requestResult);
                        int code = json.getInt("code");
                        if (code == 0) {
                            // For String typle the payload is passed through without Gson.
                            // org.json's getString turns a nested object or array into its JSON
                            // text, so the caller may receive JSON as a string.
                            if (callback.typle == String.class) {
                                String result = json.getString("result");
                                callbackOnSuccess(result, callback);
                            } else {
                                if (jsonTyple.equals("")) {
                                    String result = json.getString("result");
                                    Object ob = gson.fromJson(result, callback.typle);
                                    callbackOnSuccess(ob, callback);
                                } else {
                                    String result = json.getJSONObject("result").getString(jsonTyple);
                                    Object ob = gson.fromJson(result, callback.typle);
                                    callbackOnSuccess(ob, callback);
                                }
                            }
                        } else {
                            // These three codes are passed as their digits instead of the server
                            // message, so callers compare the message against "-6006", "-8018" or
                            // "-2".
                            if (code == -6006) {
                                callbackOnError(callback, "-6006");
                            } else if (code == -8018) {
                                callbackOnError(callback, "-8018");
                            } else if (code == -2) {
                                callbackOnError(callback, "-2");
                            } else {
                                String result = json.getString("msg");
                                callbackOnError(callback, result);
                            }
                        }
                    } catch (JSONException | JsonSyntaxException e) {
                        e.printStackTrace();
                        callbackOnError(callback, "请求超时");
                    }
                } else {
                    // The body of a non-2xx reply is never read, so it is closed here to release
                    // the connection.
                    response.close();
                    callbackOnError(callback, "请求超时");
                }

            }
        });
    }

    /**
     * 下载文件
     */
    public void download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {
        try {
            // Only the Referer header is added here; unlike buildRequest, no User-Agent is
            // replaced.
            final Request request = new Request.Builder().url(url).addHeader("Referer", "oss.app.example").build();
            mConnection.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Like every other listener call here, this one is posted through mHandler,
                    // so it runs on the main thread.
                    callbackFilesError(e, listener);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status is reported as an IOException carrying the code, e.g. "HTTP
                    // 404", and nothing is written to disk.
                    if (!response.isSuccessful()) {
                        response.close();
                        callbackFilesError(new IOException("HTTP " + response.code()), listener);
                        return;
                    }
                    InputStream is = null;
                    // The body is copied in 2048-byte chunks, and each chunk is written before
                    // progress is computed.
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    // 储存下载文件的目录
                    File dir = new File(destFileDir);

                    // The result of mkdirs is not checked; if the folder still cannot be used,
                    // opening the FileOutputStream throws and the catch below reports it.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, destFileName);

                    try {
                        is = response.body().byteStream();
                        // The total size comes from the Content-Length header and is the divisor
                        // of the progress percentage.
                        long total = response.body().contentLength();
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Worked example: total 6000 and sum 1500 after some reads gives
                            // 1500/6000*100 = 25. The float value is truncated by the int cast.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            callbackFilesLaoding(progress, listener);
                        }
                        File filesName = new File(dir, destFileName);
                        file.renameTo(filesName);
                        // Flushes before success is posted; the streams themselves are closed in
                        // the finally block afterwards.
                        fos.flush();
                        // 下载完成
                        callbackFilesSuccess(file, listener);
                    } catch (Exception e) {
                        // Any error while reading or writing is sent to the listener. The finally
                        // block still runs, and a close that fails there sends another failure, so
                        // one download can report more than once.
                        callbackFilesError(e, listener);
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                            callbackFilesError(e, listener);
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            callbackFilesError(e, listener);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors thrown while building or enqueuing the request, for example an
            // unparsable url rejected by Request.Builder, and reports them the same way.
            callbackFilesError(e, listener);
        }
    }

    /**
     * Each of these three helpers only hops to the main thread before calling the listener; none
     * of them adds onRequsetResultUI as the request callbacks do.
     */
    private void callbackFilesSuccess(final File file, final OnDownloadListener callback) {
        mHandler.post(() -> callback.onDownloadSuccess(file));
    }

    private void callbackFilesError(final Exception e, final OnDownloadListener callback) {
        mHandler.post(() -> callback.onDownloadFailed(e));
    }

    private void callbackFilesLaoding(final int progress, final OnDownloadListener callback) {
        mHandler.post(() -> callback.onDownloading(progress));
    }

    /**
     * Parses the reply with Gson into a fastjson JSONObject and, on code 0, passes that whole
     * envelope, not just "result", to onSuccess. The string parameter only selects this overload.
     */
    private void requestData(final Request request, final lelCommonRequestCallback callback, String Common) {

        mConnection.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (e.toString().contains("closed")) {
                    return;
                }
                callbackOnFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String requestResult = response.body().string();
                    com.alibaba.fastjson.JSONObject json;
                    try {
                        // An empty body makes Gson return null, and malformed JSON throws; both
                        // leave json null so that the check below reports it.
                        json = new Gson().fromJson(requestResult, com.alibaba.fastjson.JSONObject.class);
                    } catch (JsonSyntaxException e) {
                        json = null;
                    }
                    // getInteger returns null when "code" is absent, so a reply without a code
                    // gets the same timeout message as unparsable text.
                    Integer codeValue = json == null ? null : json.getInteger("code");
                    if (codeValue == null) {
                        callbackOnError(callback, "请求超时");
                        return;
                    }
                    int code = codeValue;
                    if (code == 0) {
                        callbackOnSuccess(json, callback);
                    } else {
                        // Only -6006 and -8018 are passed as digits here; -2 falls through and
                        // gets the server "msg", which is null if that key is absent.
                        if (code == -6006) {
                            callbackOnError(callback, "-6006");
                        } else if (code == -8018) {
                            callbackOnError(callback, "-8018");
                        } else {
                            String result = json.getString("msg");
                            callbackOnError(callback, result);
                        }
                    }
                } else {
                    response.close();
                    callbackOnError(callback, "请求超时");
                }

            }
        });
    }

    /**
     * Checks only whether the call succeeded. Code 0 delivers the literal "requestResultSuccess"
     * instead of any payload. Unlike the other overloads, every failure is reported, including
     * those whose text mentions "closed".
     */
    private void requestData(final Request request, final lelCommonRequestCallback callback) {

        mConnection.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackOnFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String requestResult = response.body().string();
                    LogUtil.e("CommonRequest", "Result:" + requestResult + "url:" + request.url());
                    try {

                        JSONObject json = new JSONObject(requestResult);
                        int code = json.getInt("code");
                        if (code == 0) {
                            callbackOnSuccess("requestResultSuccess", callback);
                        } else {
                            if (code == -6006) {
                                callbackOnError(callback, "-6006");
                            } else if (code == -8018) {
                                callbackOnError(callback, "-8018");
                            } else {
                                String result = json.getString("msg");
                                callbackOnError(callback, result);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackOnError(callback, "请求超时");
                    }
                } else {
                    response.close();
                    callbackOnError(callback, "请求超时");
                }

            }
        });
    }

    /**
     * Runs onSuccess on the main thread and turns anything it throws into onFailures.
     * onRequsetResultUI runs afterwards either way, so it fires exactly once per posted outcome.
     */
    private void callbackOnSuccess(final Object t, final lelCommonRequestCallback callback) {

        mHandler.post(() -> {
            try {
                callback.onSuccess(t);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailures(e);
                LogUtil.e("e__",e.toString());
            }
            callback.onRequsetResultUI();
        });
    }

    /**
     * Pairs a transport failure with onRequsetResultUI, in that order, on the main thread.
     */
    private void callbackOnFailure(final lelCommonRequestCallback callback, final Exception e) {

        mHandler.post(() -> {
            callback.onFailures(e);
            callback.onRequsetResultUI();
        });
    }

    /**
     * Text-only error path used by every request type. The message is the server msg, a code
     * string, or the timeout text.
     */
    private void callbackOnError(final lelCommonRequestCallback callback, final String msg) {

        mHandler.post(() -> {
            callback.onError(msg);
            callback.onRequsetResultUI();
        });
    }

    /**
     * Overload for lelRequestCallback that also passes the numeric server code; startRequest uses
     * it when the callback is of that type.
     */
    private void callbackOnError(final lelRequestCallback callback,final int code, final String msg) {

        mHandler.post(() -> {
            callback.onError(code,msg);
            callback.onRequsetResultUI();
        });
    }
    /**
     * Sends data as the JSON body and parses the reply by typle and jsonTyple, as described for
     * the first requestData.
     */
    public void upLoadData(String data, String url,String jsonTyple, final lelCommonRequestCallback callback) {
       requestData(buildRequest(url,data),jsonTyple, callback);
    }

    /**
     * Same as above, but the request carries tag so that cancelAllTag can stop it.
     */
    public void upLoadData(String data, String url,String jsonTyple,Object tag,final lelCommonRequestCallback callback) {
        requestData(buildRequest(url,data,tag),jsonTyple, callback);
    }

    /**
     * Sends data as the JSON body; the callback only learns whether the server code was 0.
     */
    public void upLoadData(String data, String url, final lelCommonRequestCallback callback) {
        requestData(buildRequest(url,data), callback);
    }

    /**
     * Despite the name, this builds the same JSON POST as the others, with tag attached. Only
     * success or failure is reported, with no payload.
     */
    public void upLoadDataGet(String data, String url,Object tag, final lelCommonRequestCallback callback) {
        requestData(buildRequest(url,data,tag), callback);
    }

    /**
     * The Common argument is ignored; the literal "Common" just routes to the overload that passes
     * the whole parsed envelope.
     */
    public void upLoadData(String data, String url, final lelCommonRequestCallback callback,String Common) {
        requestData(buildRequest(url,data), callback, "Common");
    }
    /**
     * Every JSON request gets the Referer header and the WebView default User-Agent. removeHeader
     * before addHeader leaves a single User-Agent value.
     */
    private Request buildRequest(String url,String data){
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("Referer", "oss.app.example");
        requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", WebSettings.getDefaultUserAgent(ConfigApplication.instance));
        requestBuilder.post(buildRequestBodyJson(data));
        return requestBuilder.build();

    }
    private Request buildRequest(String url,String data,Object tag){
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("Referer", "oss.app.example");
        requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", WebSettings.getDefaultUserAgent(ConfigApplication.instance));
        // The tag is what cancelAllTag compares with equals to find this call.
        requestBuilder.tag(tag);
        requestBuilder.post(buildRequestBodyJson(data));
        return requestBuilder.build();

    }
    private RequestBody buildRequestBodyJson(String data) {
        // The body is sent as UTF-8 JSON text exactly as given; data is not checked or re-encoded.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
        return requestBody;
    }

    /**
     * 停止请求
     */
    public void cancelAllTag(Object tag) {
        if (mConnection != null) {
            for (Call call : mConnection.dispatcher().queuedCalls()) {
                Object t = call.request().tag();
                if (t != null) {
                    if (t.equals(tag)) {
                        call.cancel();
                    }
                }
            }
            for (Call call : mConnection.dispatcher().runningCalls()) {
                if (call.request().tag() != null) {
                    if (call.request().tag().equals(tag)) {
                        call.cancel();
                    }
                }
            }
        }
    }

    /**
     * 上传单个文件
     */
    public void upLoadFiles(int type, String filesPath, final lelCommonRequestCallback callback) {
        // The form fields come from a HashMap, so their order in the multipart body is not fixed.
        // The single file follows them as the "files" part.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("authCode", "YOUR_AUTH_CODE");
        params.put("authKey", "YOUR_AUTH_KEY");
        params.put("type", String.valueOf(type));
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("mp3/mp4");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            builder.addFormDataPart(key, params.get(key));
        }
        File file = new File(filesPath);
        MultipartBody.Builder multipartBuilder = builder.addFormDataPart("files", file.getName(), RequestBody.create(MEDIA_TYPE_MARKDOWN, file));
        RequestBody requestBody = multipartBuilder.build();
        // Goes to lelConsts.UPLOAD_FILES_PATH without the Referer or User-Agent headers that
        // buildRequest adds.
        final Request request = new Request.Builder().url(lelConsts.UPLOAD_FILES_PATH).post(requestBody).build();
        mConnection.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackOnFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String requestResult = response.body().string();
                    LogUtil.e("CommonRequest", "Result:" + requestResult + "url:" + request.url());
                    try {
                        JSONObject json = new JSONObject(requestResult);
                        int code = json.getInt("code");
                        if (code == 0) {
                            // On code 0, "result" must be a JSON array, and only its first element
                            // is returned as text. An empty array makes getString(0) throw, and
                            // the catch reports the timeout message.
                            JSONArray array = json.getJSONArray("result");
                            if (array != null) {
                                String result = array.getString(0);
                                callbackOnSuccess(result, callback);
                            }
                        } else {
                            String result = json.getString("msg");
                            callbackOnError(callback, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackOnError(callback, "请求超时");
                    }
                } else {
                    response.close();
                    callbackOnError(callback, "请求超时");
                }
            }
        });
    }

    /**
     * 上传多个文件
     */
    public void upLoadFiles(int type, List<String> filePaths, final lelCommonRequestCallback callback) {
        // Same form fields as the single-file upload.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("authCode", "YOUR_AUTH_CODE");
        params.put("authKey", "YOUR_AUTH_KEY");
        params.put("type", String.valueOf(type));
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("mp3/mp4");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            builder.addFormDataPart(key, params.get(key));
        }
        // Each path adds another part that is also named "files", so the server receives them as
        // repeated fields in list order. An empty list sends only the form fields.
        for (String path : filePaths) {
            File file = new File(path);
            MultipartBody.Builder multipartBuilder = builder.addFormDataPart("files", file.getName(), RequestBody.create(MEDIA_TYPE_MARKDOWN, file));

        }
        RequestBody requestBody = builder.build();
        final Request request = new Request.Builder().url(lelConsts.UPLOAD_FILES_PATH).post(requestBody).build();
        mConnection.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackOnFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String requestResult = response.body().string();
                    try {
                        JSONObject json = new JSONObject(requestResult);
                        int code = json.getInt("code");
                        if (code == 0) {
                            // Unlike the single-file upload, "result" here is deserialised with
                            // Gson into the callback's typle; getString gives nested JSON as text
                            // for Gson to parse.
                            String result = json.getString("result");
                            if (result != null) {
                                Object obj = gson.fromJson(result, callback.typle);
                                callbackOnSuccess(obj, callback);
                            }
                        } else {
                            String result = json.getString("msg");
                            callbackOnError(callback, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackOnError(callback, "请求超时");
                    }
                } else {
                    response.close();
                    callbackOnError(callback, "请求超时");
                }
            }
        });
    }

    /**
     * 上传音频
     */
    public void upLoadVoice(String filePath, final lelCommonRequestCallback callback) {
        // The voice upload sends no "type" field, only these two credentials and one "files" part.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("authCode", "YOUR_VOICE_AUTH_CODE");
        params.put("authKey", "YOUR_AUTH_KEY");
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("mp3/mp4");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            builder.addFormDataPart(key, params.get(key));
        }
        File file = new File(filePath);
        MultipartBody.Builder multipartBuilder = builder.addFormDataPart("files", file.getName(), RequestBody.create(MEDIA_TYPE_MARKDOWN, file));
        RequestBody requestBody = multipartBuilder.build();
        // Posts to lelConsts.UPLOAD_VOICE_PATH. The reply is handled like the single-file upload:
        // the first array element is returned as text.
        final Request request = new Request.Builder().url(lelConsts.UPLOAD_VOICE_PATH).post(requestBody).build();
        mConnection.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackOnFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String requestResult = response.body().string();
                    LogUtil.e("CommonRequest", "Result:" + requestResult + "url:" + request.url());
                    try {
                        JSONObject json = new JSONObject(requestResult);
                        int code = json.getInt("code");
                        if (code == 0) {
                            JSONArray array = json.getJSONArray("result");
                            if (array != null) {
                                String result = array.getString(0);
                                callbackOnSuccess(result, callback);
                            }
                        } else {
                            String result = json.getString("msg");
                            callbackOnError(callback, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackOnError(callback, "请求超时");
                    }
                } else {
                    response.close();
                    callbackOnError(callback, "请求超时");
                }
            }
        });
    }

    /**
     * 上传多个文件到指定地址
     */
    public void upLoadInfo(String url, final List<String> filePaths, final lelCommonRequestCallback callback) {
        // Credentials match the voice upload. Parts are sent as application/octet-stream, not the
        // media type used by the other uploads.
        HashMap<String, String> params = new HashMap<>();
        params.put("authCode", "YOUR_VOICE_AUTH_CODE");
        params.put("authKey", "YOUR_AUTH_KEY");
        final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/octet-stream");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            builder.addFormDataPart(key, params.get(key));
        }
        MultipartBody.Builder multipartBuilder;

        // Adds one "files" part per path in list order; the builder variable is reassigned but the
        // parts accumulate on builder itself.
        for (String path : filePaths) {
            File file = new File(path);
            multipartBuilder = builder.addFormDataPart("files", file.getName(), RequestBody.create(MEDIA_TYPE_MARKDOWN, file));
        }

        RequestBody requestBody = builder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Goes to the caller's url with no extra headers. The reply is handled like the multi-file
        // upload: "result" is deserialised into typle.
        mConnection.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackOnFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String requestResult = response.body().string();
                    LogUtil.e("CommonRequest", "Result:" + requestResult + "url:" + request.url());
                    try {
                        JSONObject json = new JSONObject(requestResult);
                        int code = json.getInt("code");
                        if (code == 0) {
                            String result = json.getString("result");
                            if (result != null) {
                                Object obj = gson.fromJson(result, callback.typle);
                                callbackOnSuccess(obj, callback);
                            }
                        } else {
                            String result = json.getString("msg");
                            callbackOnError(callback, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackOnError(callback, "请求超时");
                    }
                } else {
                    response.close();
                    callbackOnError(callback, "请求超时");
                }
            }
        });
    }


    public Object getTag() {
        return tag;
    }

    /**
     * Returns this so calls can be chained, e.g.
     * getInstance().setTag(x).addParameter(...).startRequest(...).
     */
    public lelCommonRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The value goes into the shared map; a repeated key overwrites the earlier value.
     */
    public lelCommonRequest addParameter(String key, Object value) {
        map.put(key, value);
        return this;
    }
    /**
     * Reads arguments as key, value pairs, using toString() for keys. For ("page", 1, "size", 20)
     * it stores page=1 and size=20. With an odd count the last item is dropped, e.g. ("a", 1, "b")
     * stores only a=1.
     */
    public lelCommonRequest addParameters(Object... objects) {
        for (int i = 0; i < objects.length/2; i++) {
            map.put(objects[i*2].toString(), objects[i*2+1]);
        }
        return this;
    }
    /**
     * Builds the envelope from StringTUtils.OuterParametersTokenFast, puts the collected
     * parameters under "data", and posts it with the current tag. Reply handling follows the first
     * requestData, with two differences. String typle is honoured in both the "result" and
     * jsonTyple branches. A lelRequestCallback also receives the numeric server code.
     */
    public void startRequest(String url, String jsonTyple, final lelCommonRequestCallback callback){
        ConfigApplication app = ConfigApplication.instance;
        try {
            com.alibaba.fastjson.JSONObject json = StringTUtils.OuterParametersTokenFast(app);
            com.alibaba.fastjson.JSONObject data=new com.alibaba.fastjson.JSONObject();
            for (Map.Entry<String,Object> entry: map.entrySet()){
                data.put(entry.getKey(),entry.getValue());
            }
            // Cleared only after copying succeeds. If OuterParametersTokenFast throws, the map
            // keeps its entries and they go out with the next startRequest.
            map.clear();
            json.put("data",data);
            final Request request = buildRequest(url,json.toString(),tag);
            mConnection.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.toString().contains("closed")) {
                        return;
                    }
                    callbackOnFailure(callback, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String requestResult = response.body().string();
                        LogUtil.e("back_Result", "Result:" + requestResult);
                        LogUtil.e("CommonRequest", "Result:" + requestResult + "url:" + request.url());
                        try {
                            JSONObject object = new JSONObject(requestResult);
                            int code = object.getInt("code");
                            if (code == 0) {
                                // TextUtils.isEmpty treats both null and "" as "use the whole
                                // result", unlike the first requestData, which calls equals on
                                // jsonTyple.
                                if (TextUtils.isEmpty(jsonTyple)) {
                                    String result = object.getString("result");

                                    Object ob = (callback.typle == String.class) ? result : gson.fromJson(result, callback.typle);
                                    callbackOnSuccess(ob, callback);

                                } else {
                                    String result = object.getJSONObject("result").getString(jsonTyple);
                                    Object ob = (callback.typle == String.class) ? result : gson.fromJson(result, callback.typle);
                                    callbackOnSuccess(ob, callback);
                                }
                            } else {
                                if (code == -6006) {
                                    if (callback instanceof lelRequestCallback) {
                                        callbackOnError(((lelRequestCallback) callback), code, "-6006");
                                    } else {
                                        callbackOnError(callback, "-6006");
                                    }
                                } else if (code == -8018) {
                                    // -8018 always takes the text-only path, even for a
                                    // lelRequestCallback, so such callers see no numeric code for
                                    // it.
                                    callbackOnError(callback, "-8018");
                                } else if (code == -2) {
                                    if (callback instanceof lelRequestCallback) {
                                        callbackOnError(((lelRequestCallback) callback), code, "-2");
                                    } else {
                                        callbackOnError(callback, "-2");
                                    }
                                } else {
                                    String result = object.getString("msg");
                                    if (callback instanceof lelRequestCallback) {
                                        callbackOnError(((lelRequestCallback) callback), code, result);
                                    } else {
                                        callbackOnError(callback, result);
                                    }
                                }
                            }
                        } catch (JSONException | JsonSyntaxException e) {
                            e.printStackTrace();
                            if (callback instanceof lelRequestCallback) {
                                // -111111 is the numeric code given to lelRequestCallback for
                                // unparsable replies and for non-2xx statuses; plain callbacks get
                                // only the timeout text.
                                callbackOnError(((lelRequestCallback) callback), -111111, "请求超时");
                            } else {
                                callbackOnError(callback, "请求超时");
                            }
                        }
                    } else {
                        response.close();
                        if (callback instanceof lelRequestCallback) {
                            callbackOnError(((lelRequestCallback) callback), -111111, "请求超时");
                        } else {
                            callbackOnError(callback, "请求超时");
                        }
                    }

                }
            });
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
            // Errors raised while building the envelope are reported with the app's getdataerror
            // string. The error is posted to the main thread like every other outcome, and no
            // request is sent.
            callbackOnError(callback, app.getString(R.string.getdataerror));
        }

    }
}
