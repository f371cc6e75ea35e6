/*
 * Fetches the full A/B experiment configuration over HTTP for one production id and reports how
 * each fetch ended. The constructor fixes the endpoint and an OkHttp client once. getRemoteConfig
 * is the public entry point: it calls requestAbFullConfig synchronously on the calling thread,
 * maps any thrown exception to a result code, and sends that code with the elapsed time to
 * AbEventManager. A stored version code goes out as an entity tag so the server can answer that
 * nothing changed, which comes back as a null config just like a failure.
 */
package com.minovex.abtest.business.remote;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import okhttp3.logging.HttpLoggingInterceptor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.AbEventManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbConfigVersionUtil;
import com.minovex.abtest.util.AbDebugUtil;
import com.minovex.abtest.util.AbTestLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AbConfigLoader {

    private final AbInitParams mAbInitParams;
    private final String mUrl;
    private final OkHttpClient mOkHttpClient;

    /**
     * Result codes reported with each fetch. Only SUCCESS comes with a non-null config, and
     * NO_UPDATE means the server answered 304.
     */
    private static final int CONFIG_RESULT_SUCCESS = 0;
    private static final int CONFIG_RESULT_FAIL = 1;
    private static final int CONFIG_RESULT_JSON_ERROR = 2;
    private static final int CONFIG_RESULT_NO_UPDATE = 3;

    public AbConfigLoader(AbInitParams initParams) {
        mAbInitParams = initParams;
        // Full request and response bodies are logged only when logging is enabled; otherwise the
        // interceptor stays in the chain but logs nothing.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> AbTestLog.log("getRemoteConfig: " + message));
        if (mAbInitParams.isShowLog()) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // The remote stage flag overrides both the debug and the release host, so it wins even in
        // a debug build.
        String baseUrl = mAbInitParams.isDebug() ? "https://api-test.service.example/" : "https://api-abtest-cdn.service.example/";
        if (AbDebugUtil.isIsRemoteStage()) {
            baseUrl = "https://api-stage.service.example/";
        }
        mUrl = baseUrl + "pm/abtest/v6.1/production/" + initParams.getProductionId() + "/params";

    }

    /**
     * 实验对比平台配置请求接口
     */
    private AbTotalConfig requestAbFullConfig(AbUserTagData data) throws Throwable {
        HttpUrl.Builder builder = HttpUrl.parse(mUrl).newBuilder();
        final Context context = mAbInitParams.getContext();
        builder.addQueryParameter("expOriginType", AbCenterHelper.From.ABTEST_SDK.getName());
        builder.addQueryParameter("firstAppVersion", data.getFirstAppVersion());
        builder.addQueryParameter("groupId", AbCenterUtil.getGroupId(context));
        builder.addQueryParameter("country", AbCenterUtil.getCountry(context));
        String url = builder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("If-None-Match", String.valueOf(AbConfigVersionUtil.getAbVersionCode()))
                .build();
        Response response = mOkHttpClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            // OkHttp counts only 200 to 299 as successful, so a 304 lands in this branch and is
            // told apart from other errors by its own exception type.
            if (response.code() == 304) {
                throw new ConfigNotUpdateException("config not update");
            }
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
        JSONObject jsonObject = new JSONObject(s);
        // getJSONObject throws JSONException when the body has no data object, as does the parse
        // above for a non-JSON body; the caller reports both as a JSON error rather than a network
        // failure.
        JSONObject data1 = jsonObject.getJSONObject("data");
        return new AbTotalConfig(data1.toString());
    }

    @Nullable
    public AbTotalConfig getRemoteConfig(AbUserTagData data1) {

        // elapsedRealtime is monotonic, so the reported duration is not affected by wall-clock
        // changes. For example, a start of 5000 and an end of 5320 reports 320 ms.
        long startMills = SystemClock.elapsedRealtime();

        AbTotalConfig remoteConfig = null;
        int configResult = CONFIG_RESULT_SUCCESS;
        try {
            remoteConfig = requestAbFullConfig(data1);
        } catch (ConfigNotUpdateException e) {
            configResult = CONFIG_RESULT_NO_UPDATE;
        } catch (JSONException e) {
            configResult = CONFIG_RESULT_JSON_ERROR;
        } catch (Throwable e) {
            configResult = CONFIG_RESULT_FAIL;
        }
        AbEventManager.sendConfigGetEvent(configResult, SystemClock.elapsedRealtime() - startMills);

        return remoteConfig;
    }

    /**
     * Signals a 304 reply so that getRemoteConfig can report NO_UPDATE instead of FAIL.
     */
    public static class ConfigNotUpdateException extends Exception {
        public ConfigNotUpdateException(String msg) {
            super(msg);
        }
    }
}
