/*
 * The welcome page of the guide test. It picks a greeting audio by system language, plays it when
 * the view is created and again whenever the page becomes visible, and stops it when the page is
 * hidden. Either of its two text buttons moves the host GuideLessonActivity to the next page; the
 * second also shows a toast first.
 */
package com.cyvalia.lesson.fragment.opw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvalia.api.entity.lesson.question.QTChoice;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.opw.GuideLessonActivity;
import com.cyvalia.lesson.fragment.BasisQTFragment;

import java.util.ArrayList;

public class QTTestZeroFragment extends BasisQTFragment<QTChoice> {

    private GuideLessonActivity context;
    NewRoundProgressBar rpbAudio;
    TextView tvOpwRecReaOk;
    TextView tvOpwRecReaUn;
    private boolean hasStarted = false;
    private String audioUrl;

    @Override
    public void getParameter(Bundle bundle) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (GuideLessonActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qttest0_fragment, container, false);
        tvOpwRecReaOk = rootView.findViewById(R.id.tvOpwRecReaOk);
        tvOpwRecReaUn = rootView.findViewById(R.id.tvOpwRecReaUn);
        rpbAudio = rootView.findViewById(R.id.rpb_audio);

        tvOpwRecReaOk.setOnClickListener(this);
        tvOpwRecReaUn.setOnClickListener(this);
        initData();
        return rootView;
    }

    private void initData() {
        // The language code picks the file: "en" gives welcometest_en.mp3, "ct" gives
        // welcometest_ft.mp3, and any other value gives the default welcometest.mp3.
        if (AppUtils.getSysTemLalanguage(context).equals("en")) {
            audioUrl = "welcometest_en.mp3";
        } else if (AppUtils.getSysTemLalanguage(context).equals("ct")) {
            audioUrl = "welcometest_ft.mp3";
        } else {
            audioUrl = "welcometest.mp3";
        }
        getViewLifecycleOwner().getLifecycle().addObserver(rpbAudio);
        rpbAudio.playMedia(audioUrl, true);
        // The registered callback plays the same audioUrl again.
        rpbAudio.setCallbackplay(() -> {
            rpbAudio.playMedia(audioUrl, true);
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hasStarted = true;
            // context is set in onCreate; before then only hasStarted is recorded and nothing
            // plays.
            if (context == null) return;
            rpbAudio.playMedia(audioUrl, true);
        } else {
            // Stops only if a visible call was seen, so a hidden call before the first show does
            // not reset the bar.
            if (hasStarted) {
                hasStarted = false;
                rpbAudio.stopAndReset();
            }
        }
    }

    @Override
    public void setFragment() {

    }

    @Override
    public int setLayoutId() {
        return 0;
    }

    /**
     * Adds no question entry, unlike the other test pages; this page records no answer.
     */
    @Override
    public void initQTDetail(ArrayList<QTChoice> qtList) {

    }

    @Override
    public void onClick(View v, int vid) {
        if (vid == R.id.tvOpwRecReaOk) {
            context.changeGuidNextPage();
        } else if (vid == R.id.tvOpwRecReaUn) {
            // The toast is shown before advancing; both buttons end on the same page change.
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.pleaseopenvoice));
            context.changeGuidNextPage();
        }
    }
}
