package com.cyvalia.common.view.control;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 弹窗里播放用的点播控制条：不能切换全屏，没有歌词按钮
 */
public class VodControlView3 extends VodControlView {

    public VodControlView3(@NonNull Context context) {
        super(context);
        mFullScreen.setVisibility(GONE);
        ivVedioLrc.setVisibility(GONE);
    }
}
