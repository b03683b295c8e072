// Stand-in for com.stkouyu.listener.OnInitEngineListener (SkEgn speech-scoring SDK, which no registry
// serves and whose cloud can't be had). Written from its callers.
package com.stkouyu.listener;

public interface OnInitEngineListener {
    void onStartInitEngine();

    void onInitEngineSuccess();

    void onInitEngineFailed(String errorInfo);
}
