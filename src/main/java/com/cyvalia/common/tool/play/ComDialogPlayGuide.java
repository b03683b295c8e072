/*
 * Shows a full-screen, non-cancelable dialog that plays a guide video in a loop. The video URL is
 * routed through a local caching proxy server. The close button releases the player, dismisses the
 * dialog and reports back through OnCloseListener.
 */
package com.cyvalia.common.tool.play;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.player.VideoView;
import com.cyvalia.common.R;
import com.cyvalia.common.util.cache.ProxyVideoCacheManager;
import com.cyvalia.common.view.textview.StrokeTextView;

/**
 * 全屏播放引导视频的对话框，视频通过本地代理缓存循环播放
 */
public class ComDialogPlayGuide extends Dialog implements View.OnClickListener {

    private OnCloseListener listener;
    private Context mContext;
    private VodControlView vodControlView;
    private VideoView plvTeachVedio;
    private StrokeTextView tvClose;
    private RelativeLayout rlPlayVideoGuidBg;
    private String mUrl;
    /**
     * Obtained in initPlayer, which must run before playVedio uses it to build the proxy URL.
     */
    private HttpProxyCacheServer cacheServer;

    public ComDialogPlayGuide(Context context, int themeResId, String url, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.listener = listener;
        mUrl = url;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Touching outside and pressing back both do nothing, so the close button is the only way
        // out.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initView();
    }

    private void initView() {
        plvTeachVedio = (VideoView) findViewById(R.id.plvTeachVedio);

        rlPlayVideoGuidBg = (RelativeLayout) findViewById(R.id.rlPlayVideoGuidBg);
        rlPlayVideoGuidBg.setVisibility(View.VISIBLE);
        tvClose = (StrokeTextView) findViewById(R.id.tvClose);
        tvClose.setOnClickListener(this);

        // An empty or null URL skips player setup and playback, leaving only the background and
        // close button.
        if (!TextUtils.isEmpty(mUrl)) {
            initPlayer(mUrl);
            playVedio(mUrl);
        }
    }

    private void initPlayer(String url) {
        cacheServer = ProxyVideoCacheManager.getProxy(mContext);
        plvTeachVedio.setLooping(true);
    }

    private void playVedio(String url) {
        // The player loads a local proxy address, and the proxy fetches the real URL and caches
        // it.
        String proxyUrl = cacheServer.getProxyUrl(url);
        plvTeachVedio.setUrl(proxyUrl);
        plvTeachVedio.start();
    }


    @Override
    public void onClick(View v) {
        // Without a listener, clicks on the close button are ignored.
        if (v.getId() == R.id.tvClose && listener != null) {
            // The player is released before dismissing, so playback stops and its resources are
            // freed.
            destroyVV();
            dismiss();
            listener.onClick(this, true);
        }
    }

    private void destroyVV() {
        if (plvTeachVedio != null) {
            plvTeachVedio.release();
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
