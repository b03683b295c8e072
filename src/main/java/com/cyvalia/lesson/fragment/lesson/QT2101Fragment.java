/*
 * Shows one choice question: its text, a column of lettered option rows and an optional audio
 * clip, and grades the user's taps into the detail record. onCreate reads the Question from the
 * arguments, onCreateView binds the views and calls initData, and initData builds the rows through
 * creatChoiceProject and restores earlier picks. Tapping a row updates choiced and subResult, then
 * copies subResult into detail. Visibility hints can arrive before any view exists, so the flag is
 * stored and initData starts audio later if the page is already visible.
 */
package com.cyvalia.lesson.fragment.lesson;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalia.api.entity.lep.QuestionBankDetailOutList;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.lesson.apiQuestion;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.List;

public class QT2101Fragment extends BaseFragment {

    /**
     * Choice questions taken from qt; only the first element is read.
     */
    private List<apiQuestion> list;
    private Question qt;
    /**
     * Option rows in creation order; each row's tag is its index in the option list.
     */
    private List<TextView> choiceItems;
    /**
     * Letters the user has picked, in tap order.
     */
    private List<String> choiced;
    private Context context;
    /**
     * Correct letters. One entry means single choice (one row selected, round yuan_* icons); more
     * means multiple choice (rows toggle, square fang_* icons).
     */
    private List<String> answerList;
    TextView tvSparkPraCText;
    LinearLayout llSparkPraCContain;
    private String audioUrl;
    RelativeLayout rlAudio;
    NewRoundProgressBar rpbAudio;
    /**
     * -1 until the first tap, then 1 when the picks are right and 0 otherwise.
     */
    private int subResult = -1;
    /**
     * Kept so initData can start audio when the page was made visible before its view existed.
     */
    private boolean isVisibleToUser = false;

    /**
     * This question type does nothing here.
     */
    @Override
    public void getNewAnser(boolean isMyAnswe) {

    }

    /**
     * rpbAudio is null until onCreateView runs, so an early hint only records the flag. Becoming
     * visible plays audioUrl and becoming hidden stops and resets the player.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (rpbAudio==null){
            return;
        }
        if (isVisibleToUser){
            rpbAudio.playMedia(audioUrl,false);
        }else {
            rpbAudio.stopAndReset();
        }
    }

    /**
     * Without arguments qt stays null, and initData then builds nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    /**
     * The views are bound before initData runs, because initData writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.qt2101_fragment, container, false);
        context = getActivity();
        tvSparkPraCText = view.findViewById(R.id.tvSparkPraCText);
        llSparkPraCContain = view.findViewById(R.id.llSparkPraCContain);
        rlAudio = view.findViewById(R.id.rl_audio);
        rpbAudio = view.findViewById(R.id.rpb_audio);
        initData();
        return view;
    }

    /**
     * Expects qt to carry at least one choice question, since element 0 is read without a check.
     * When answerList is null or empty it returns before setting the text, the rows, the detail
     * fields or the audio.
     */
    private void initData() {
        if (qt == null) {
            return;
        }
        // A new record on each view creation; subResult still holds the grade from earlier taps,
        // and it is copied in below.
        detail = new WorkQuestionDetail();
        list = qt.getApiChoiceQuestions();
        List<QuestionBankDetailOutList> questionBList = list.get(0).getQuestionBankDetailOutList();
        answerList = list.get(0).getAnswerList();
        if (answerList == null || answerList.size() == 0) {
            return;
        }
        String questionText = qt.getQuestionText();
        if (!TextUtils.isEmpty(questionText)) {
            questionText = FragmentChoseUtils.ReplaceStringes(questionText);
            tvSparkPraCText.setText(questionText);
        }
        // Created once per fragment instance; earlier picks are reused, while rows are rebuilt for
        // each new view.
        if (choiceItems == null) {
            choiceItems = new ArrayList<>();
        }
        // Rows from an earlier view belong to the old layout. Emptying the list lets
        // creatChoiceProject's size check pass, so the rows are rebuilt in the new container.
        choiceItems.clear();
        if (choiced == null) {
            choiced = new ArrayList<>();
        }

        creatChoiceProject(questionBList);
        detail.setQuestionNum(qt.getQuestionNum());
        detail.setQuestionTitle(qt.getQuestionTitle());
        detail.setQuestionType(qt.getQuestionType());
        detail.setSubResult(subResult);
        // -1 marks the wrong answer and the score as not yet set.
        detail.setWrongAnswer("-1");
        detail.setScore(-1);
        // The correct answer is copied only when the type matches this exact string.
        if (detail.getQuestionType().equals("选择题")) {
            detail.setRightAnswer(qt.getApiChoiceQuestions().get(0).getCorrectAnswer());
        }
        // The audio view is registered as an observer of this fragment's view lifecycle.
        getViewLifecycleOwner().getLifecycle().addObserver(rpbAudio);
        audioUrl = qt.getAudioUrl();
        // Expects a non-null audio URL. An empty one skips playback and hides the audio area
        // below.
        if(!audioUrl.isEmpty()){
            if (isVisibleToUser){
                rpbAudio.playMedia(audioUrl,false);
            }
            // Any play limit other than -1 switches the progress bar to mode 1.
            if (qt.getPlayLimit()!=-1){
                rpbAudio.setMode(1);
            }
        }
        rlAudio.setVisibility(!audioUrl.isEmpty()?View.VISIBLE:View.GONE);

    }

    /**
     * Rows are created only when choiceItems is empty, one per non-null option. A null option is
     * skipped, but the loop index is still used as the tag, so tags follow positions in
     * questionBList.
     */
    private void creatChoiceProject(List<QuestionBankDetailOutList> questionBList) {
        if (choiceItems.size() == 0) {
            for (int i = 0; i < questionBList.size(); i++) {
                QuestionBankDetailOutList questionBankDetailOutList = questionBList.get(i);
                if (questionBankDetailOutList == null) {
                    continue;
                }
                TextView textView = new TextView(context);
                // getDimension returns pixels, so the size is given in COMPLEX_UNIT_PX to avoid
                // scaling it twice.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.cyvalia.common.R.dimen.dp_14));
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setText(questionBankDetailOutList.getOptionValueType() + "");
                textView.setTag(i);
                // Only the first four rows get a letter icon: fang_* when more than one answer is
                // correct, yuan_* when exactly one is. A fifth or later row has no icon.
                if (i == 0) {
                    int resourceId;
                    if (answerList.size() != 1) {
                        resourceId = com.cyvalia.common.R.drawable.fang_a_selector;
                    } else {
                        resourceId = com.cyvalia.common.R.drawable.yuan_a_selector;
                    }
                    Drawable drawable = getResources().getDrawable(resourceId);
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else if (i == 1) {
                    int resourcec;
                    if (answerList.size() != 1) {
                        resourcec = com.cyvalia.common.R.drawable.fang_b_selector;
                    } else {
                        resourcec = com.cyvalia.common.R.drawable.yuan_b_selector;
                    }
                    Drawable drawablec = getResources().getDrawable(resourcec);
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawablec, null, null, null);
                } else if (i == 2) {
                    int resourcer;
                    if (answerList.size() != 1) {
                        resourcer = com.cyvalia.common.R.drawable.fang_c_selector;
                    } else {
                        resourcer = com.cyvalia.common.R.drawable.yuan_c_selector;
                    }
                    Drawable drawabler = getResources().getDrawable(resourcer);
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawabler, null, null, null);
                } else if (i == 3) {
                    int resourced;
                    if (answerList.size() != 1) {
                        resourced = com.cyvalia.common.R.drawable.fang_d_selector;
                    } else {
                        resourced = com.cyvalia.common.R.drawable.yuan_d_selector;
                    }
                    Drawable drawabled = getResources().getDrawable(resourced);
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawabled, null, null, null);
                }
                textView.setCompoundDrawablePadding((int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_9));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins((int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_12),
                        (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_12),
                        (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_12),
                        (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_12));
                textView.setLayoutParams(params);
                choiceItems.add(textView);
                llSparkPraCContain.addView(textView);
                // Runs once per created row and resets the listener on every row so far. After the
                // last pass each row has one listener bound to its own tag.
                setTextViewClickListener();
            }
        }
        // Reselects rows for letters picked before the view was rebuilt.
        if (choiced.size() != 0) {
            setDataInfo(choiced);
        }
    }

    /**
     * Option index maps to a letter: 0 to A, 1 to B, 2 to C, 3 to D. Any later option also answers
     * "A".
     */
    private void setTextViewClickListener() {
        for (int i = 0; i < choiceItems.size(); i++) {
            TextView textView = choiceItems.get(i);
            int position = (Integer) textView.getTag();
            // position is read once here, so each lambda grades the letter of its own row.
            textView.setOnClickListener((v) -> {
                String answerValue;
                switch (position) {
                    case 0:
                        answerValue = "A";
                        break;
                    case 1:
                        answerValue = "B";
                        break;
                    case 2:
                        answerValue = "C";
                        break;
                    case 3:
                        answerValue = "D";
                        break;
                    default:
                        answerValue = "A";
                        break;
                }
                // Single choice: every row is cleared, the tapped one is selected and it replaces
                // any earlier pick. Example: answer "B", tap on row 2 gives "C" and subResult 0.
                if (answerList.size() == 1) {
                    for (int m = 0; m < choiceItems.size(); m++) {
                        choiceItems.get(m).setSelected(false);
                    }
                    textView.setSelected(true);
                    choiced.clear();
                    choiced.add(answerValue);
                    if (answerList.get(0).equals(answerValue)) {
                        subResult = 1;
                    } else {
                        subResult = 0;
                    }
                } else {
                    // Multiple choice: a tap toggles the row and adds or removes its letter.
                    if (textView.isSelected()) {
                        textView.setSelected(false);
                        choiced.remove(answerValue);
                    } else {
                        textView.setSelected(true);
                        choiced.add(answerValue);
                    }
                    // Grading happens only when the number of picks equals the number of answers.
                    // Each answer found among the picks adds one to count. Example: answers [A, C]
                    // with picks [C, A] gives count 2 and result 1; picks [A, B] give count 1 and
                    // result 0.
                    if (choiced.size() == answerList.size()) {
                        int count = 0;
                        for (int c = 0; c < answerList.size(); c++) {
                            for (int p = 0; p < choiced.size(); p++) {
                                if (choiced.get(p).equals(answerList.get(c))) {
                                    count++;
                                }
                            }
                        }
                        if (count == answerList.size()) {
                            subResult = 1;
                        } else {
                            subResult = 0;
                        }
                    } else {
                        subResult = 0;
                    }
                }
                // Written on every tap, so detail always holds the latest grade.
                detail.setSubResult(subResult);
            });
        }
    }

    /**
     * Selects rows by letter, A to D mapping to rows 0 to 3; any other letter is ignored. Needs as
     * many rows as the highest letter requires.
     */
    private void setDataInfo(List<String> choiced) {
        for (int i = 0; i < choiced.size(); i++) {
            String value = choiced.get(i);
            if (value.equals("A")) {
                choiceItems.get(0).setSelected(true);
            } else if (value.equals("B")) {
                choiceItems.get(1).setSelected(true);
            } else if (value.equals("C")) {
                choiceItems.get(2).setSelected(true);
            } else if (value.equals("D")) {
                choiceItems.get(3).setSelected(true);
            }
        }
    }
}
