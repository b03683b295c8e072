/*
 * A single two-choice question page in the guide lesson. It plays a prompt audio when the page
 * becomes visible, takes the learner's pick from two image buttons, and moves the host
 * GuideLessonActivity on to the next page. onCreateView inflates the view and routes clicks to
 * this fragment's onClick(View, int). setUserVisibleHint starts and stops the prompt, and each
 * pick is written into the first question entry before the page advances.
 */
package com.cyvalia.lesson.fragment.opw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvalia.api.entity.lesson.question.QTChoice;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.activity.opw.GuideLessonActivity;
import com.cyvalia.lesson.fragment.BasisQTFragment;

import java.util.ArrayList;

public class QTTestOneFragment extends BasisQTFragment<QTChoice> {

    private GuideLessonActivity context;
    NewRoundProgressBar rpbOpwLessAudio;
    ImageView ivOpwLessBtnA;
    ImageView ivOpwLessBtnB;
    RelativeLayout rlOpwLessAudio;
    /**
     * Chosen answer: -1 before any pick, 0 for button A, 1 for button B.
     */
    private int subResult = -1;
    /**
     * Set by each visible call, so a later hidden call stops the audio only after it was started
     * here, and only once.
     */
    private boolean hasStarted = false;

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
        View rootView = inflater.inflate(R.layout.qttest1_fragment, container, false);

        rpbOpwLessAudio = rootView.findViewById(R.id.rpb_audio);
        ivOpwLessBtnA = rootView.findViewById(R.id.ivOpwLessBtnA);
        ivOpwLessBtnB = rootView.findViewById(R.id.ivOpwLessBtnB);
        rlOpwLessAudio = rootView.findViewById(R.id.rlOpwLessAudio);

        rpbOpwLessAudio.setOnClickListener(this);
        ivOpwLessBtnA.setOnClickListener(this);
        ivOpwLessBtnB.setOnClickListener(this);

        initData();
        return rootView;
    }

    private void initData() {
        // Registers the progress bar as an observer of the view's lifecycle rather than the
        // fragment's, so it gets the view's events.
        getViewLifecycleOwner().getLifecycle().addObserver(rpbOpwLessAudio);
        if (ivOpwLessBtnA.isSelected()) {
            subResult = 0;
        } else if (ivOpwLessBtnB.isSelected()) {
            subResult = 1;
        }
        rlOpwLessAudio.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hasStarted = true;
            // context is assigned in onCreate, so a call that arrives earlier only records
            // hasStarted and plays nothing.
            if (context == null) return;
            rpbOpwLessAudio.playMedia("zimua.mp3", true);
        } else {
            if (hasStarted) {
                hasStarted = false;
                rpbOpwLessAudio.stopAndReset();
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

    @Override
    public void initQTDetail(ArrayList<QTChoice> qtList) {
        // Adds one empty QTChoice; onClick later writes the answer into entry 0 of detail's
        // question list.
        QTChoice qtdetail = new QTChoice();
        qtList.add(qtdetail);
    }

    @Override
    public void onClick(View v, int vid) {
        if (vid == R.id.rpb_audio) {
            rpbOpwLessAudio.playMedia("zimua.mp3", true);
        } else if (vid == R.id.ivOpwLessBtnA) {
            ivOpwLessBtnA.setSelected(true);
            ivOpwLessBtnB.setSelected(false);
            // The selected states are swapped first, so A and B are never both shown selected;
            // then the index is stored and the page advances.
            subResult = 0;
            detail.getQtList().get(0).setSubResult(subResult);
            context.changeGuidNextPage();
        } else if (vid == R.id.ivOpwLessBtnB) {
            ivOpwLessBtnA.setSelected(false);
            ivOpwLessBtnB.setSelected(true);
            subResult = 1;
            detail.getQtList().get(0).setSubResult(subResult);
            context.changeGuidNextPage();
        }
    }
}
