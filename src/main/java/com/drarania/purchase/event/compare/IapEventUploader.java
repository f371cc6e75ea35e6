/*
 * Sends one stored event payload to the comparison-event endpoint over HTTP. The constructor
 * copies the credentials and app identity from the init parameter and builds a single OkHttp
 * client with 30-second timeouts. The client logs full request and response bodies when logging is
 * enabled. upload gzips and base64-encodes the JSON, signs the encoded text, picks the debug or
 * production path, and posts synchronously. It reports success only for status 200.
 */
package com.drarania.purchase.event.compare;

import android.os.Build;

import okhttp3.logging.HttpLoggingInterceptor;

import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.Utils;
import com.drarania.purchase.util.PurchaseLogUtil;

import java.util.concurrent.TimeUnit;

import codec.GzipBase64;
import codec.Md5Hash;
import codec.StringBytes;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 对比测试事件上报器
 * 事件 JSON 经 gzip + base64 后以 POST text/plain 上报。
 *
 */
public class IapEventUploader {

    private static final String TAG = "Purchase_IapEventUploader";
    private static final String BASE_URL = "https://api.example";
    private static final String PATH_PROD = "/v1/iap-event";
    private static final String PATH_DEBUG = "/v1/debug-iap-event";

    /**
     * The body is base64 text after encoding, so it is sent as text/plain rather than JSON.
     */
    private static final MediaType MEDIA_TYPE_TEXT_PLAIN = MediaType.parse("text/plain");

    private final String mProductionId;
    private final String mKeyId;
    private final String mSecret;
    private final String mAppVersion;
    private final String mBundleId;
    private final boolean isDebug;
    private final OkHttpClient mOkHttpClient;

    public IapEventUploader(PurchaseInitParameter parameter) {
        this.mProductionId = parameter.getProductionId();
        this.mKeyId = parameter.getIapKeyId();
        this.mSecret = parameter.getIapSecret();
        this.isDebug = parameter.isDebug();
        this.mAppVersion = Utils.getVersionName(parameter.getContext());
        this.mBundleId = parameter.getContext().getPackageName();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> PurchaseLogUtil.log(TAG, "eventUpload " + message));
        // BODY logs headers and full request and response bodies through PurchaseLogUtil. NONE
        // turns request logging off.
        logging.setLevel(parameter.isShowLog() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        this.mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        PurchaseLogUtil.log(TAG, "uploader created. isDebug=" + isDebug
                + ", productionId=" + mProductionId
                + ", keyId=" + mKeyId
                + ", appVersion=" + mAppVersion
                + ", bundleId=" + mBundleId);
    }

    /**
     * Compresses the string's bytes with gzip and returns the base64 text, which becomes the
     * request body.
     */
    private String gzipBase64(String s) {
        return GzipBase64.encode(StringBytes.toBytes(s));
    }

    private String md5Hex(String s) {
        return Md5Hash.hash(s);
    }

    /**
     * 上报一条已封装好的事件 JSON。
     * 本方法同步执行网络请求，不切换线程。
     */
    public boolean upload(String eventJsonStr) {
        boolean success = false;
        Response response = null;
        try {
            // Gzip 并 Base64
            String body = gzipBase64(eventJsonStr);

            // md5(body + secret) 为签名
            String signature = md5Hex(body + mSecret);

            // The debug flag selects the path, and the key id and signature travel as query
            // parameters rather than headers.
            String url = BASE_URL + (isDebug ? PATH_DEBUG : PATH_PROD) + "?key_id=" + mKeyId + "&signature=" + signature;
            PurchaseLogUtil.log(TAG, "upload start. path=" + (isDebug ? PATH_DEBUG : PATH_PROD)
                    + ", eventJson length=" + eventJsonStr.length());
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("production-id", mProductionId)
                    .addHeader("app-version", mAppVersion)
                    .addHeader("user-agent", "android/" + Build.VERSION.RELEASE + " " + mBundleId + "/" + mAppVersion)
                    .post(RequestBody.create(body, MEDIA_TYPE_TEXT_PLAIN))
                    .build();

            response = mOkHttpClient.newCall(request).execute();
            // Any other status, including 201 or 204, counts as a failure, so the row stays queued
            // and is retried.
            success = response.code() == 200;

            PurchaseLogUtil.log(TAG, "upload finish. code=" + response.code());
        } catch (Throwable e) {
            // 上报异常静默处理，记录日志
            PurchaseLogUtil.log(TAG, "upload failed. error=" + e);
        } finally {
            // Closing the response frees its connection, whether or not the status was 200.
            if (response != null) response.close();
        }
        return success;
    }
}
