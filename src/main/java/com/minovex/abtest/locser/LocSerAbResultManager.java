package com.minovex.abtest.locser;

import com.drarania.abcenter.bridge.AbUserTagManager;
import com.minovex.abtest.locser.remote.LocSerData;
import com.minovex.abtest.locser.remote.LocSerDataLoader;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbThreadUtil;
import com.minovex.abtest.util.IOUtil;

import java.util.HashMap;
import java.util.Map;

/** The server-side split: its stored answer, and a new one from the server on request. */
public class LocSerAbResultManager {
    private static final LocSerAbResultManager instance = new LocSerAbResultManager();
    private static final String CACHE_FILE = "abtestLocSerCache";
    private AbInitParams initParams;
    private volatile LocSerData data;

    public interface Callback {
        void onResult(boolean success);
    }

    public static LocSerAbResultManager get() {
        return instance;
    }

    public void init(AbInitParams initParams) {
        this.initParams = initParams;
    }

    /** Loads the stored answer; runs on the A/B thread. */
    public void getLocalResult() {
        if (initParams != null && data == null) {
            data = LocSerData.getFromJson(IOUtil.loadAbTestDataFromDisk(initParams.getContext(), CACHE_FILE), false);
        }
    }

    public Map<String, Object> getParams() {
        LocSerData current = data;
        return current == null ? new HashMap<>() : current.getParams();
    }

    /** Asks the server; a new answer is stored and replaces the old one. Answers on the main thread. */
    public void requestRemoteResult(Callback callback) {
        AbInitParams params = initParams;
        AbThreadUtil.runOnSingleThread(() -> {
            LocSerData remote = params == null ? null
                    : new LocSerDataLoader(params).getRemoteLocSerData(AbUserTagManager.get().generaAbUserTagData());
            if (remote != null) {
                data = remote;
                IOUtil.saveAbTestDataToDisk(params.getContext(), CACHE_FILE, remote.toJson());
            }
            AbThreadUtil.runOnUiThread(() -> callback.onResult(remote != null));
        });
    }
}
