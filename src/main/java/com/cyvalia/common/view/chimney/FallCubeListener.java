/*
 * Lets the fall manager report each new cube's audio and changes to the clickable state.
 */
package com.cyvalia.common.view.chimney;

public interface FallCubeListener {

    //播放传过来的当前下落方块的音频
    void onFallStart(String audioUrl);

    //切换方块的可点击状态
    void onFallClickChanege(boolean isUnCLickTemp);



}
