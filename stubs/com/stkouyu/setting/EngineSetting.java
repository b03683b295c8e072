// Stand-in for com.stkouyu.setting.EngineSetting (SkEgn speech-scoring SDK, which no registry serves and
// whose cloud can't be had). Written from its callers: holds the engine-init listener.
package com.stkouyu.setting;

import android.content.Context;

import com.stkouyu.listener.OnInitEngineListener;

public final class EngineSetting {
    private static EngineSetting instance;
    private OnInitEngineListener onInitEngineListener;

    private EngineSetting() {
    }

    public static synchronized EngineSetting getInstance(Context context) {
        if (instance == null) {
            instance = new EngineSetting();
        }
        return instance;
    }

    public void setOnInitEngineListener(OnInitEngineListener listener) {
        this.onInitEngineListener = listener;
    }

    public OnInitEngineListener getOnInitEngineListener() {
        return onInitEngineListener;
    }
}
