package com.cyvalia.common.view.control;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 平板上的点播控制条：在底部控制条之外，顶部有返回按钮和视频标题，底部多了“下一集”和“选集”。
 * 点击回调OnContainerClickListener：1 下一集，2 选集，3 返回
 */
public class VodControlView1 extends VodControlView {

    public static final int CLICK_NEXT = 1;
    public static final int CLICK_LIST = 2;
    public static final int CLICK_BACK = 3;

    private View topContainer;
    private TextView tvTitle;
    private OnContainerClickListener listener;

    public VodControlView1(@NonNull Context context) {
        super(context);
        topContainer = findViewById(com.cyvalia.common.R.id.top_container);
        tvTitle = findViewById(com.cyvalia.common.R.id.tvVodTitle);
        findViewById(com.cyvalia.common.R.id.ivVodBack).setOnClickListener(v -> click(CLICK_BACK));
        findViewById(com.cyvalia.common.R.id.tvVodNext).setOnClickListener(v -> click(CLICK_NEXT));
        findViewById(com.cyvalia.common.R.id.tvVodList).setOnClickListener(v -> click(CLICK_LIST));
    }

    @Override
    protected int getLayoutId() {
        return com.cyvalia.common.R.layout.dkplayer_layout_vod_control_1;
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
     * 当前视频的标题
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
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
