/*
 * Asks the server for its split of the user into experiments by posting the user's tag data as
 * JSON, and turns the data object of the reply into a LocSerData. The constructor fixes the
 * endpoint and a client with 30-second timeouts. getRemoteLocSerData runs the request
 * synchronously, turns every error into a null result with a log line, and records the call's
 * duration in a static field.
 */
package com.minovex.abtest.locser.remote;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import okhttp3.logging.HttpLoggingInterceptor;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbDebugUtil;
import com.minovex.abtest.util.AbTestLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LocSerDataLoader {

    private final AbInitParams mAbInitParams;
    private final String mUrl;
    private final OkHttpClient mOkHttpClient;
    /**
     * Duration in milliseconds of the most recent getRemoteLocSerData call on any instance, set
     * whether the call succeeded or failed. For a start of 1200 and an end of 1650 it holds 450.
     */
    public static long REQUEST_COST_TIME;

    public LocSerDataLoader(AbInitParams initParams) {
        mAbInitParams = initParams;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> AbTestLog.log("服务端分流: " + message));
        if (mAbInitParams.isShowLog()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        mOkHttpClient = new OkHttpClient
                .Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Debug builds pick the test host, and the remote stage flag overrides either choice.
        String baseUrl = mAbInitParams.isDebug() ? "https://api-test.service.example/" : "https://api.service.example/";
        if (AbDebugUtil.isIsRemoteStage()) {
            baseUrl = "https://api-stage.service.example/";
        }
        mUrl = baseUrl + "pm/abtest/server/v5/perf/production/" + initParams.getProductionId() + "/params";

    }

    private String request(AbUserTagData data) throws Throwable {
        final Context context = mAbInitParams.getContext();
        JSONObject params = new JSONObject();
        params.put("business_type", "I");
        params.put("exp_origin_type", "A");
        // The user's tag data is nested under user_info, as built by its own toJSONObject for this
        // context.
        params.put("user_info", data.toJSONObject(context));

        RequestBody requestBody = RequestBody.create(params.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(mUrl)
                .post(requestBody)
                .build();
        Response response = mOkHttpClient.newCall(request).execute();
        // This request sends no conditional header, so every status outside 200 to 299, 304
        // included, is a plain failure.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("response not successful");
        }

        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("response body is null");
        }
        String s = body.string();
        if (TextUtils.isEmpty(s)) {
            throw new IOException("response body to string is null");
        }
        // Only the data object is kept and re-serialized; a missing data key or a non-JSON body
        // throws JSONException here.
        s = new JSONObject(s).getJSONObject("data").toString();
        return s;
    }

    @Nullable
    public LocSerData getRemoteLocSerData(AbUserTagData data) {
        LocSerData locSerData;

        long startMills = SystemClock.elapsedRealtime();

        try {
            String s = request(data);
            locSerData = LocSerData.getFromJson(s, true);
        } catch (Throwable e) {
            AbTestLog.log("服务端分流失败: " + e);
            locSerData = null;
        }
        REQUEST_COST_TIME = SystemClock.elapsedRealtime() - startMills;

        return locSerData;
    }


}
