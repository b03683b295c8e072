package com.cyvalia.common.view.control;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 手机上的点播控制条：在底部控制条之外，顶部有返回按钮、视频标题、集数和课程名，底部多了“选集”。
 * 点击回调OnContainerClickListener：2 选集，3 返回
 */
public class VodControlView2 extends VodControlView {

    public static final int CLICK_LIST = 2;
    public static final int CLICK_BACK = 3;

    private View topContainer;
    private TextView tvTitle;
    private TextView tvCount;
    private TextView tvTempTitle;
    private OnContainerClickListener listener;

    public VodControlView2(@NonNull Context context) {
        super(context);
        topContainer = findViewById(com.cyvalia.common.R.id.top_container);
        tvTitle = findViewById(com.cyvalia.common.R.id.tvVodTitle);
        tvCount = findViewById(com.cyvalia.common.R.id.tvVodCount);
        tvTempTitle = findViewById(com.cyvalia.common.R.id.tvVodTempTitle);
        findViewById(com.cyvalia.common.R.id.ivVodBack).setOnClickListener(v -> click(CLICK_BACK));
        findViewById(com.cyvalia.common.R.id.tvVodList).setOnClickListener(v -> click(CLICK_LIST));
    }

    @Override
    protected int getLayoutId() {
        return com.cyvalia.common.R.layout.dkplayer_layout_vod_control_2;
    }

    private void click(int type) {
        if (listener != null) {
            listener.onClick(type);
        }
    }

    public void setOnContainerClickListener(OnContainerClickListener listener) {
        this.listener = listener;
    }

    /**
     * @param title     当前视频的标题
     * @param count     集数，例如“共5集”
     * @param tempTitle 课程名
     */
    public void setTitle(String title, String count, String tempTitle) {
        tvTitle.setText(title);
        tvCount.setText(count);
        tvTempTitle.setText(tempTitle);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        // 顶部标题栏跟底部控制条一起显示和隐藏
        topContainer.setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) {
            topContainer.startAnimation(anim);
        }
    }

    public interface OnContainerClickListener {
        void onClick(int type);
    }
}
